/*
 * A Robolectric test of the News page: opened from drawer item 3, it must load the configured news
 * address with JavaScript on, keep a link from the live page inside the WebView, and answer Back
 * by going back in the WebView. Robolectric has no web engine, so shown() first checks which
 * address was requested and then adds it to the shadow history, giving Back a page to return to.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.evrenia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Test
    public void newsPageKeepsLinksInsideAndGoesBackOnBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectMenuItem(3);
        Screens.idleUntil("News", () -> main.findViewById(R.id.webNews) != null);
        WebView web = main.findViewById(R.id.webNews);
        String news = main.getString(R.string.news_url);
        shown(web, news);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A link on the page the server serves at that address, followed as the WebView would.
        String page;
        // Fetches the real page over the network, so the test needs the news server to be
        // reachable.
        try (InputStream in = new URL(news).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the first anchor with a double-quoted href, as written in the page's HTML.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // A true result means the app's client handles the link itself; shown() then checks it was
        // loaded into the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        shown(web, link.group(1));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is sent as a full press, key down then key up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screens.idleUntil("the news page to go back", () -> shadowOf(web).getGoBackInvocations() == 1);
        // With both pages pushed to the shadow history, one goBack lands on the news address
        // again.
        assertEquals(news, web.getOriginalUrl());
    }

    /** The WebView was asked for url; Robolectric has no web engine, so the page is recorded as loaded here. */
    private static void shown(WebView web, String url) {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(url);
    }
}
