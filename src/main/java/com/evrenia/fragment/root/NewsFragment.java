package com.evrenia.fragment.root;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.utility.Utils;

/**
 * Root tab showing the music news page (string news_url) in a WebView with JavaScript on. Links
 * open inside the same WebView, and the back broadcast MainActivity sends while this page is shown
 * takes the WebView one page back.
 */
public class NewsFragment extends Fragment {

    private WebView webNews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        webNews = v.findViewById(R.id.webNews);
        webNews.getSettings().setJavaScriptEnabled(true);
        webNews.setWebViewClient(new NewsWebViewClient());
        webNews.loadUrl(getString(R.string.news_url));
        Utils.trackEvent("News", "NewsFragment", "root");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the page is in front, matching the unregister in onPause.
        getActivity().registerReceiver(backAction, new IntentFilter("com.beatmusix.backACTION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(backAction);
    }

    /**
     * Sent by MainActivity on Back (with a "time" extra, not read here). At the first page there is
     * nothing to go back to, and the WebView stays as it is.
     */
    private BroadcastReceiver backAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webNews != null && webNews.canGoBack()) {
                webNews.goBack();
            }
        }
    };

    /**
     * Keeps every followed link inside the news WebView instead of handing it to a browser.
     */
    private static class NewsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
