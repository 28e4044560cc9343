/*
 * Shows the English Wikipedia page for the name passed in the launching intent inside an embedded
 * WebView, with a banner ad below it. onCreate configures the WebView and calls loadWeb, which
 * sends a Wikipedia opensearch query through the application's shared Volley queue. The response
 * listener extracts the page URL into wiki_url and only then calls setClient, so the page loads
 * after the request returns. Links tapped in the page open in the same WebView through
 * myWebViewClient.
 */
package com.evrenia.activity

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.evrenia.MainApplication
import com.evrenia.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class WikiActivity : BaseActivity() {

    private lateinit var webView: WebView
    /**
     * Empty until a response supplies a URL; setClient reads it, so it must be set before that
     * call.
     */
    var wiki_url: String = ""
    private lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wiki)
        webView = findViewById(R.id.web)
        webView.getSettings().setJavaScriptEnabled(true)
        // Overview mode with a wide viewport zooms out so the full page width fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setUseWideViewPort(true)
        // The client is set before any load so that every navigation stays inside this view.
        webView.setWebViewClient(myWebViewClient())
        loadWeb()


    mAdView = findViewById(R.id.adView)
    val adRequest = AdRequest.Builder().build()
    mAdView.loadAd(adRequest)
    }

    private fun loadWeb() {

        // Uri.encode escapes the name, so "Abbey Road" becomes "Abbey%20Road"; limit=1 asks for at
        // most one match.
        val url = "https://en.wikipedia.org/w/api.php?action=opensearch&search=" + Uri.encode(intent.getStringExtra("name")) + "&limit=1&namespace=0&format=json"
        Log.e("URL", "=" + url)
        val jsonArrayRequest = JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                try {
                    Log.e("response", "=" + response)

                    for (i in 0 until response.length()) {
                        Log.e("NUMBER", response.get(i).toString())

                        // The opensearch reply is an array of the query, titles, descriptions and
                        // URLs; the first element whose text contains "wikipedia" is taken as the
                        // URL list.
                        if (response.get(i).toString().contains("wikipedia")) {
                            // The matching entry is a JSON array string; strip brackets, quotes, escapes and whitespace to get the page URL
                            wiki_url = response.get(i).toString()
                            wiki_url = wiki_url.replace("[", "")
                            wiki_url = wiki_url.replace("]", "")
                            wiki_url = wiki_url.replace("\"", "")
                            wiki_url = wiki_url.trim().replace("\\", "")
                            wiki_url = wiki_url.trim().replace("\\s+", "")
                            Log.e("url", "=" + wiki_url)
                            setClient()
                            // If no element matches, nothing is loaded and the WebView stays
                            // blank.
                            break
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Error.Response", e.toString())
                }
            },
            Response.ErrorListener { error -> Log.e("Error.ResponseB", error.toString()) })
        (applicationContext as MainApplication).queue.add(jsonArrayRequest)
    }

    private fun setClient() {
        webView.loadUrl(wiki_url);
    }

    inner class myWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            // Returning true after loading the URL here keeps the link from being handed to
            // another app.
            return true
        }

    }
}
