/*
 * Plays an embedded YouTube video in a WebView by loading an HTML page built around a video id.
 * The constructor configures the view and sets isAvaible when that succeeds. loadVideo loads the
 * page and sets isPlaying, then does nothing on later calls until stopPlayer clears the flag. The
 * WebView is held in a static field, so each new instance replaces the view that every instance
 * uses.
 */
package com.evrenia.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evrenia.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewPlayer {
    // Embedded YouTube player page that starts playback once the player is ready
    private static final String frameVideo = "<html><body style='background:black;margin:0px;padding:0px;'><script type='text/javascript' src='http://www.youtube.com/iframe_api'></script><script type='text/javascript'>var ytplayer;function onYouTubeIframeAPIReady(){ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}function onPlayerReady(a){ytplayer.playVideo();alert(\"5:\");} window.onresize = function() {ytplayer.setSize(window.innerWidth, window.innerHeight);}</script><iframe style='background:black;' id='playerId' type='text/html' width='100%%' height='100%%' src='http://www.youtube.com/embed/%s?enablejsapi=1&rel=0&playsinline=1&autoplay=1&controls=0&showinfo=0&iv_load_policy=3' frameborder='0'></body></html>";
    // Same page without the explicit playVideo call
    private static final String frameVideoNoStart = "<html><body style='background:black;margin:0px;padding:0px;'><script type='text/javascript' src='http://www.youtube.com/iframe_api'></script><script type='text/javascript'>var ytplayer;function onYouTubeIframeAPIReady(){ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}function onPlayerReady(a){alert(\"5:\");} window.onresize = function() {ytplayer.setSize(window.innerWidth, window.innerHeight);}</script><iframe style='background:black;' id='playerId' type='text/html' width='100%%' height='100%%' src='http://www.youtube.com/embed/%s?enablejsapi=1&rel=0&playsinline=1&autoplay=1&controls=0&showinfo=0&iv_load_policy=3' frameborder='0'></body></html>";

    private static WebView webView;
    public boolean isAvaible = false;
    public boolean isPlaying = false;

    public WebViewPlayer(Context context) {
        try {
            webView = new WebView(context);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.getSettings().setJavaScriptEnabled(true);
            // Lets the page start media without a tap, which the autoplay template relies on.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Consuming every touch keeps the user from interacting with the player page.
                    return true;
                }
            });
            this.isAvaible = true;
        } catch (Exception e) {
            // Any exception while creating or configuring the view leaves isAvaible false.
            this.isAvaible = false;
        }
    }

    public void loadVideo(String videoId, Context context) {
        if (!this.isPlaying) {
            // URL-encoding keeps characters such as & or ? in the id from altering the embed URL's
            // query.
            videoId = encodeVideoId(videoId);
            if (Utility.getVideoAutoplayEnable(context)) {
                // String.format puts the id in place of %s and turns each %% into a literal
                // percent, giving width='100%'.
                webView.loadDataWithBaseURL("http://www.youtube.com", String.format(frameVideo, videoId), "text/html", "UTF-8", "about:blank");
            } else {
                webView.loadDataWithBaseURL("http://www.youtube.com", String.format(frameVideoNoStart, videoId), "text/html", "UTF-8", "about:blank");
            }
            this.isPlaying = true;
        }
    }

    private static String encodeVideoId(String videoId) {
        // A null id passes through, and String.format then writes the text null into the URL.
        if (videoId == null) {
            return null;
        }
        try {
            return URLEncoder.encode(videoId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void addPlayerInView(RelativeLayout videoBox) {
        // addView throws for a view that already has a parent, so the view is detached first; a
        // null parent, or one that is not a RelativeLayout, throws here and is ignored.
        try {
            ((RelativeLayout) webView.getParent()).removeView(webView);
        } catch (Exception e) {
        }
        videoBox.addView(webView);
    }

    public WebView getWebView() {
        return webView;
    }

    public void stopPlayer() {
        try {
            ((RelativeLayout) webView.getParent()).removeView(webView);
        } catch (Exception e) {
        }
        // Loading about:blank unloads the player page, ending playback; clearing isPlaying lets
        // loadVideo run again.
        webView.loadUrl("about:blank");
        this.isPlaying = false;
    }
}
