package org.garvozo.artiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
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

    private MainActivity activity;
    private WebView web;

    @Before
    public void launch() {
        RecordingWebView.urls.clear();
        RecordingWebView.keys.clear();
        MainActivity.preview = -1;
        MainActivity.rcu = 0;
        MainActivity.rcolor = 0;
        MainActivity.mpassw = 0;
        ScreenReceiver.wasScreenOn = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.activity_main_webview);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
}
