package org.garvozo.artiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingWebView.class)
public class MainActivityTest {

    /** Keeps every URL the WebView is given and every key sent to the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();
        static final List<Integer> keys = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event.getKeyCode());
            return true;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private MainActivity.WebAppInterface portal;

    @Before
    public void launch() {
        RecordingWebView.urls.clear();
        RecordingWebView.keys.clear();
        MainActivity.preview = -1;
        MainActivity.rcu = 0;
        MainActivity.rcolor = 0;
        MainActivity.mpassw = 0;
        ScreenReceiver.wasScreenOn = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.activity_main_webview);
        portal = (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("ArtIPTV");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SimpleExoPlayer player() {
        return (SimpleExoPlayer) ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /** The portal shows a page, gives a stream and plays it. */
    private void play(String page, String url) {
        portal.showToast(page);
        portal.url(url);
        portal.play();
        idle();
    }

    @Test
    public void startLoadsPortalAndSendsMacWhenPageHasFinished() {
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        ShadowWebView page = shadowOf(web);
        assertEquals("http://portal.example:88/stalker_portal/c/emagand6.html", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("ArtIPTV") instanceof MainActivity.WebAppInterface);

        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals("javascript:Messu.mess('WRONG MAC ON DEVICE!!')", page.getLastLoadedUrl());
    }

    @Test
    public void timerBroadcastStopsTheStreamAndPlaysItAgain() {
        play("vclub.show", "http://vod.example/film.mp4");

        activity.sendBroadcast(new Intent("org.garvozo.artiptv.TIMER").putExtra("MCOM", "onPause"));
        idle();
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());

        MediaSource stopped = player().getMediaSource();
        activity.sendBroadcast(new Intent("org.garvozo.artiptv.TIMER").putExtra("MCOM", "onResume"));
        idle();
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        assertNotSame(stopped, player().getMediaSource());
        assertEquals(Uri.parse("http://vod.example/film.mp4"), player().getMediaSource().getUri());
    }
}
