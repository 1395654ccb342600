/*
 * Drives MainActivity through Robolectric the way the portal page and the remote control would,
 * and checks three things: the javascript the app sends back, the keys it forwards to the page,
 * and the player's state. The RecordingWebView shadow collects every loadUrl and every key
 * dispatched to the WebView in static lists. start() builds a fresh activity, fetches the
 * WebAppInterface the page sees as ArtIPTV and clears those lists, so each check sees only what
 * happened after launch. Posted work runs only when a test idles the main looper, so every portal
 * call is followed by idle() or idleFor() before its effect is asserted. MainActivity's statics
 * and ScreenReceiver's flag are reset before each test because they outlive any one activity.
 */
package org.garvozo.artiptv;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingWebView.class)
public class MainActivityTest {

    private static final String TV = "http://tv.example/channel.ts";
    private static final String VOD = "http://vod.example/film.m3u8";

    /** Keeps every URL the WebView is given and every key sent to the page. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because Robolectric makes a new shadow for each WebView, and every start() builds
         * a new one; start() and sent() clear them.
         */
        static final List<String> urls = new ArrayList<>();
        static final List<Integer> keys = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // The super call keeps ShadowWebView's record of the last loaded URL, which the first
            // test reads through getLastLoadedUrl.
            super.loadUrl(url);
        }

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event.getKeyCode());
            // Reports the key as handled without passing it on, so only the list shows what
            // MainActivity forwarded to the page.
            return true;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;
    private MainActivity.WebAppInterface portal;

    @Before
    public void launch() {
        // These are statics of MainActivity, so values left by an earlier test would carry into
        // the new activity; they are reset before it is built.
        MainActivity.preview = -1;
        MainActivity.rcu = 0;
        MainActivity.rcolor = 0;
        MainActivity.mpassw = 0;
        ScreenReceiver.wasScreenOn = true;
        start();
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible in that order, so the
        // activity is RESUMED and its WebView has already loaded the portal.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.activity_main_webview);
        // Taken from the WebView's shadow rather than built here, so calls reach the very instance
        // the page uses.
        portal = (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("ArtIPTV");
        // Cleared after setup, so the portal URL loaded at start never shows up in sent().
        RecordingWebView.urls.clear();
        RecordingWebView.keys.clear();
    }

    /**
     * Runs every task due now on the paused main looper without moving the clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the clock by the duration and runs delayed tasks as they fall due, which is how
     * timers and subtitles are tested.
     */
    private void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void key(int keyCode) {
        // Only ACTION_DOWN is sent, and the tests show that is enough for MainActivity to act;
        // idle() then runs whatever the key posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    /** The page's javascript: calls since the last look, without the prefix. */
    private List<String> sent() {
        List<String> calls = new ArrayList<>();
        for (String url : RecordingWebView.urls) {
            // Each recorded URL is taken to start with the javascript: prefix, so
            // javascript:Player.rcu('0') comes back as Player.rcu('0').
            calls.add(url.substring("javascript:".length()));
        }
        // Clearing makes each call return only what was sent since the previous one, which is why
        // tests call sent() just to discard earlier output.
        RecordingWebView.urls.clear();
        return calls;
    }

    private SimpleExoPlayer player() {
        return (SimpleExoPlayer) playerView().getPlayer();
    }

    private PlayerView playerView() {
        return activity.findViewById(R.id.player_view);
    }

    /** The portal shows a page, gives a stream and plays it. */
    private void play(String page, String url) {
        // The page name given through showToast decides how MainActivity treats keys and sources,
        // and the URL must be set before play() is called.
        portal.showToast(page);
        portal.url(url);
        portal.play();
        idle();
    }

    private void assertPlayerWindow(float x, float y, int width, int height) {
        // Position is compared with no tolerance, and size is read from the layout params rather
        // than measured, so no layout pass is needed.
        assertEquals(x, playerView().getX(), 0f);
        assertEquals(y, playerView().getY(), 0f);
        assertEquals(width, playerView().getLayoutParams().width);
        assertEquals(height, playerView().getLayoutParams().height);
    }

    private long moved(int keyCode) {
        // key() idles without moving the clock, so the difference is the seek alone; for example,
        // UP on VOD gives 600000.
        long before = player().getCurrentPosition();
        key(keyCode);
        return player().getCurrentPosition() - before;
    }

    /** finish() ends with System.exit(0): the exit is trapped, and the action must reach it. */
    private static void assertCloses(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so the test may still do anything else, while checkExit
        // turns System.exit into an exception that unwinds out of the action.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only if the action returned without calling System.exit.
            fail("the app did not close");
        } catch (SecurityException expected) {
            // The status is checked too, so an exit with status 1 would fail here.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so that later tests, and the runner's own exit, are not trapped.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void startLoadsPortalAndSendsMacWhenPageHasFinished() {
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        ShadowWebView page = shadowOf(web);
        assertEquals("http://portal.example:88/stalker_portal/c/emagand6.html", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("ArtIPTV") instanceof MainActivity.WebAppInterface);

        // The page finishing is simulated by calling the client's onPageFinished directly. Only
        // then is the device's MAC check reported to the page.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // In the default Robolectric environment the check fails and the page is told so.
        assertEquals(asList("Messu.mess('WRONG MAC ON DEVICE!!')"), sent());

        // Wi-Fi up, but no interface of its name: the app still starts
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A fresh activity is built so that the check runs again under the Wi-Fi network just set.
        start();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // The message now carries whatever getInterfaceMacAddress gives for wlan0, which is empty
        // for an interface that does not exist, as the last test shows.
        assertEquals(asList("Messu.mess('" + activity.getInterfaceMacAddress("wlan0") + "')"), sent());
    }

    @Test
    public void playPreparesProgressiveOrHlsSourceAndFollowsItsState() throws Exception {
        // On vclub.show, setHLS(1) gives an HlsMediaSource and a fitted picture; setHLS(0) on
        // tv.show gives a progressive ExtractorMediaSource and a filled one.
        portal.setHLS(1);
        play("vclub.show", VOD);
        assertTrue(player().getMediaSource() instanceof HlsMediaSource);
        assertEquals(Uri.parse(VOD), player().getMediaSource().getUri());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView().getResizeMode());

        portal.setHLS(0);
        play("tv.show", TV);
        assertTrue(player().getMediaSource() instanceof ExtractorMediaSource);
        assertEquals(Uri.parse(TV), player().getMediaSource().getUri());
        // READY together with playWhenReady shows that play() both prepared the source and started
        // playback.
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        assertTrue(player().getPlayWhenReady());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView().getResizeMode());

        // on tv.show a player gone idle is retried
        player().stop();
        // idle() delivers the posted IDLE state to the app's listener, whose retry prepares the
        // same source again.
        idle();
        assertEquals(Player.STATE_READY, player().getPlaybackState());

        // the EPG's archive is HLS whatever setHLS said
        play("epg_simple.show", VOD);
        assertTrue(player().getMediaSource() instanceof HlsMediaSource);

        // each play replaces the state listener and does not add one more
        Field listeners = SimpleExoPlayer.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(player())).size());
    }

    @Test
    public void setPagePutsPlayerInPreviewWindowOrFullScreen() {
        // setPage("1") puts the player in a preview window and setPage("0") makes it full screen;
        // the window values follow the screen size.
        portal.setPage("1");
        idle();
        assertPlayerWindow(620, 87, 585, 340);

        // with the remote's panel open the player stays where it is
        portal.setRCU("1");
        portal.setPage("0");
        idle();
        assertEquals(585, playerView().getLayoutParams().width);

        portal.setRCU("0");
        portal.setPage("0");
        idle();
        // Full screen means x is 0, the width is the display width and the height is 720 on the
        // default screen.
        assertEquals(0f, playerView().getX(), 0f);
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), playerView().getLayoutParams().width);
        assertEquals(720, playerView().getLayoutParams().height);

        // New qualifiers affect only activities built afterwards, hence start(). At 1920 by 1080
        // the preview window becomes 925, 120, 875, 515.
        RuntimeEnvironment.setQualifiers("w1920dp-h1080dp");
        start();
        portal.setPage("1");
        idle();
        assertPlayerWindow(925, 120, 875, 515);
        portal.setPage("0");
        idle();
        assertEquals(1920, playerView().getLayoutParams().width);
        assertEquals(1080, playerView().getLayoutParams().height);
    }

    @Test
    public void subtitlesShowEachTitleAtItsTimeAndHideItAtItsEnd() throws Exception {
        File srt = new File(activity.getCacheDir(), "film.srt");
        // Two titles: one line from 1 s to 2 s, and two lines from 3 s to 4.5 s; the apostrophe
        // checks the escaping in the sent javascript.
        Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:02,000\nIt's one\n\n"
                + "2\n00:00:03,000 --> 00:00:04,500\nLine one\nLine two\n").getBytes(StandardCharsets.UTF_8));
        // AsyncTask work runs at once on the calling thread, so the file is parsed synchronously
        // and only its result waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        play("vclub.show", VOD);

        portal.srt(srt.toURI().toString());
        idle();
        // At 999 ms nothing is shown yet, because the first title is due at 1000.
        idleFor(Duration.ofMillis(999));
        assertEquals(emptyList(), sent());
        // Moving on another 5000 ms passes every start and end, giving show and hide in time
        // order. Two-line titles use showtwo with one argument per line, and the quote is escaped
        // with a backslash.
        idleFor(Duration.ofMillis(5000));
        assertEquals(asList("Player.showone('It\\'s one')", "Player.hide('1')",
                "Player.showtwo('Line one','Line two')", "Player.hide('1')"), sent());

        // a seek into the second title shows it, not the first one that has ended
        play("vclub.show", VOD);
        // Seeking to 3 s before loading the file makes the second title the first one due; after
        // 10 ms the first, which ended at 2 s, must not appear.
        portal.setTime("3");
        idle();
        portal.srt(srt.toURI().toString());
        idle();
        idleFor(Duration.ofMillis(10));
        List<String> shown = sent();
        assertTrue(shown.toString(), shown.contains("Player.showtwo('Line one','Line two')"));
        assertFalse(shown.toString(), shown.contains("Player.showone('It\\'s one')"));
    }

    @Test
    public void setTimeAndArrowKeysSeekAndReportThePosition() {
        play("vclub.show", VOD);
        // Discards what play() sent, so the reports start with those after the seek.
        sent();
        // setTime takes seconds, so 600 becomes 600000 ms.
        portal.setTime("600");
        idle();
        assertEquals(600000, player().getCurrentPosition());
        // Over ten seconds the app first reports the media length, then the position, with exactly
        // five position reports in all.
        idleFor(Duration.ofSeconds(10));
        List<String> reports = sent();
        // The length is sent as the player gives it, so the expected text is built from
        // getDuration().
        assertEquals("Player.takeMediaLEN('" + player().getDuration() + "')", reports.get(0));
        assertEquals("Player.curpos('600000')", reports.get(1));
        int positions = 0;
        for (String report : reports) {
            positions += report.startsWith("Player.curpos(") ? 1 : 0;
        }
        assertEquals(5, positions);

        // On VOD, UP and DOWN seek ten minutes, while RIGHT, LEFT, fast-forward and previous seek
        // one minute; each is measured with time held still.
        assertEquals(600000, moved(KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(-600000, moved(KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(60000, moved(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(-60000, moved(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(60000, moved(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        assertEquals(-60000, moved(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        // At least one of the keys above is also forwarded to the page as FORWARD_DEL.
        assertTrue(RecordingWebView.keys.contains(KeyEvent.KEYCODE_FORWARD_DEL));

        // on live TV the arrows belong to the portal
        play("tv.show", TV);
        assertEquals(0, moved(KeyEvent.KEYCODE_DPAD_UP));
    }

    @Test
    public void playPauseAndStopKeysOnVod() {
        play("vclub.show", VOD);
        // PLAY_PAUSE toggles playWhenReady. RIGHT moving the position by 0 shows that seeking is
        // ignored while paused.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player().getPlayWhenReady());
        assertEquals(0, moved(KeyEvent.KEYCODE_DPAD_RIGHT));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player().getPlayWhenReady());

        // On epg_simple.show, MENU pauses and the H key resumes.
        portal.showToast("epg_simple.show");
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(player().getPlayWhenReady());
        key(KeyEvent.KEYCODE_H);
        assertTrue(player().getPlayWhenReady());

        RecordingWebView.keys.clear();
        // STOP pauses and sends DEL to the page.
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(player().getPlayWhenReady());
        assertTrue(RecordingWebView.keys.contains(KeyEvent.KEYCODE_DEL));
        // stopped: play/pause has nothing to resume
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void backStopsVodAndStepsThePortalBack() {
        // before the portal has named its page BACK does nothing
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(emptyList(), RecordingWebView.keys);

        // On VOD, BACK stops the player to IDLE, pauses it and sends exactly one DEL to the page.
        play("vclub.show", VOD);
        RecordingWebView.keys.clear();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        assertFalse(player().getPlayWhenReady());
        assertEquals(asList(KeyEvent.KEYCODE_DEL), RecordingWebView.keys);
    }

    @Test
    public void backReturnsTvToMainMenuWhereItClosesTheApp() {
        portal.showToast("tv.show");
        // On tv.show the first BACK sends DEL, and the second BACK closes the app with status 0.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(RecordingWebView.keys.contains(KeyEvent.KEYCODE_DEL));
        assertCloses(() -> key(KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void parentalPasswordIsSentAsTypedAndKeptForNextTime() {
        play("tv.show", TV);
        EditText field = activity.findViewById(R.id.edPassw);
        // mpassword("1") and mpassword("0") both show the field, but they differ in what BACK
        // does: after "0" it sends the text as typed, after "1" it sends an empty password and
        // clears the field.
        portal.mpassword("1");
        idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        // Each change of text is sent at once as MessuTV.passw.
        field.setText("12");
        assertEquals(asList("MessuTV.passw('12')"), sent());
        // ENTER confirms with passwch, closes the remote panel and hides the field.
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(asList("MessuTV.passwch('')", "Player.rcu('0')"), sent());
        assertEquals(View.GONE, field.getVisibility());

        portal.mpassword("0");
        idle();
        assertEquals("12", field.getText().toString());
        field.setText("123");
        // Discards the passw that the text change sent for 123, so the next call shows only what
        // BACK sends.
        sent();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(asList("MessuTV.passw('123')"), sent());
        assertEquals(View.GONE, field.getVisibility());

        // after mpassword("1") BACK gives up the password
        portal.mpassword("1");
        idle();
        sent();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(asList("MessuTV.passw('')"), sent());
        portal.mpassword("0");
        idle();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void searchSendsTextOfThreeCharactersAndNextKeyClosesIt() {
        portal.showToast("vclub.show");
        EditText search = activity.findViewById(R.id.edSearch);
        portal.msearch("1");
        idle();
        assertEquals(View.VISIBLE, search.getVisibility());
        // Two characters send nothing. With three or more, the text goes to searchbf with its
        // quote escaped, followed by MessuVC.search().
        search.setText("ab");
        assertEquals(emptyList(), sent());
        search.setText("it's");
        assertEquals(asList("Player.searchbf('it\\'s')", "MessuVC.search()"), sent());

        // The next key, here centre, hides and empties the field without sending anything, since
        // emptying leaves fewer than three characters.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("", search.getText().toString());
        assertEquals(emptyList(), sent());
    }

    @Test
    public void colourKeysSendMessagesByPage() {
        // Each colour key sends rccolor with its number (red 1, green 2, yellow 3, blue 4) and
        // then the page's message. On tv.show, blue only closes the remote panel; on vclub.show,
        // yellow sends messy and then closes it. On main_menu the keys send nothing.
        portal.showToast("tv.show");
        key(KeyEvent.KEYCODE_PROG_RED);
        assertEquals(asList("Player.rccolor('1')", "MessuTV.messr()"), sent());
        key(KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(asList("Player.rccolor('3')", "MessuTV.messy()"), sent());
        key(KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals(asList("Player.rccolor('2')", "MessuTV.messg()"), sent());
        key(KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(asList("Player.rcu('0')"), sent());

        portal.showToast("vclub.show");
        key(KeyEvent.KEYCODE_PROG_RED);
        assertEquals(asList("Player.rccolor('1')", "MessuVC.messr()"), sent());
        key(KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals(asList("MessuVC.messy()", "Player.rcu('0')"), sent());
        key(KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(asList("Player.rccolor('4')", "MessuVC.messb()"), sent());

        portal.showToast("main_menu");
        key(KeyEvent.KEYCODE_PROG_RED);
        assertEquals(emptyList(), sent());
    }

    @Test
    public void menuAndOkOpenOrCloseTheRemotePanelByItsState() {
        portal.showToast("tv.show");
        portal.setPage("1");
        idle();
        // MENU toggles the panel by the rcu value the page last gave through setRCU: with 0 it
        // opens, with 1 it closes.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(asList("Player.rcu('1')"), sent());
        portal.setRCU("1");
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(asList("Player.rcu('0')"), sent());

        // With rcu at 1, centre sends rcu 0 after setRcolor("3") and rcu 1 after setRcolor("1").
        portal.setRcolor("3");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(asList("Player.rcu('0')"), sent());
        portal.setRcolor("1");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(asList("Player.rcu('1')"), sent());

        portal.showToast("vclub.show");
        // On vclub.show with rcu still at 1, DOWN acts as the red key.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(asList("Player.rccolor('1')", "MessuVC.messr()"), sent());
    }

    @Test
    public void tableOfContentsIsKeptInTheAppsFiles() throws Exception {
        // With nothing saved, the read gives an empty string rather than an error, and a saved
        // text comes back unchanged.
        assertEquals("", portal.readToc());
        portal.saveToc("<ul><li>News</li></ul>");
        assertEquals("<ul><li>News</li></ul>", portal.readToc());
    }

    @Test
    public void serialIsTheFirstInstallTime() throws Exception {
        // getSNM gives the package's first install time in milliseconds as a decimal string.
        long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        assertEquals(String.valueOf(installed), portal.getSNM());
    }

    @Test
    public void sleepTimerWarnsInItsLastMinuteAndClosesTheApp() {
        play("tv.show", TV);
        TextView countdown = activity.findViewById(R.id.brojac);
        // A key press starts the four-hour sleep count, and 30 s before its end the countdown text
        // is visible.
        key(KeyEvent.KEYCODE_A);
        idleFor(Duration.ofHours(4).minusSeconds(30));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.getText().toString().endsWith(" sec to Sleep!\nuse remote control!!"));

        // Another key hides the countdown and restarts the count. 61 s before the new end it is
        // still hidden, and two more minutes reach the end, which closes the app.
        key(KeyEvent.KEYCODE_A);
        assertEquals(View.GONE, countdown.getVisibility());
        idleFor(Duration.ofHours(4).minusSeconds(61));
        assertEquals(View.GONE, countdown.getVisibility());
        assertCloses(() -> idleFor(Duration.ofMinutes(2)));
        // The stream was stopped before the exit.
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void exitPageReturnsToMainMenuOrLogsOut() {
        portal.showToast("exit");
        // On the exit page, RIGHT, LEFT and centre leave the app running and send nothing; the
        // only javascript comes from BLUE.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_PROG_BLUE);
        assertEquals(asList("Player.rcu('0')"), sent());

        // Here LEFT then centre closes the app.
        portal.showToast("exit");
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertCloses(() -> key(KeyEvent.KEYCODE_DPAD_CENTER));

        // On a fresh activity, ENTER on the exit page closes the app at once.
        start();
        portal.showToast("exit");
        assertCloses(() -> key(KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void screenOffKeepsThePlayerAndResumePlaysTheStreamAgain() {
        play("vclub.show", VOD);
        // With the screen on, pausing stops the player and resuming leaves it idle.
        controller.pause();
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        controller.resume();
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());

        // idle() lets the broadcast reach ScreenReceiver. With the flag false, pause then resume
        // prepares the same URL again and ends READY.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        controller.pause();
        controller.resume();
        idle();
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        assertEquals(Uri.parse(VOD), player().getMediaSource().getUri());

        // Once the screen is back on, pausing stops the player again.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        controller.pause();
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void timerBroadcastStopsTheStreamAndPlaysItAgain() {
        play("vclub.show", VOD);

        // A TIMER broadcast whose MCOM extra is onPause stops the player.
        activity.sendBroadcast(new Intent("org.garvozo.artiptv.TIMER").putExtra("MCOM", "onPause"));
        idle();
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());

        MediaSource stopped = player().getMediaSource();
        activity.sendBroadcast(new Intent("org.garvozo.artiptv.TIMER").putExtra("MCOM", "onResume"));
        idle();
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        // onResume prepares a new source object for the same URL rather than reusing the old one.
        assertNotSame(stopped, player().getMediaSource());
        assertEquals(Uri.parse(VOD), player().getMediaSource().getUri());
    }

    @Test
    public void sidebarPickerClosesWithSpaceOrBack() {
        portal.showToast("vclub.show");
        // After msidebar, SPACE closes the picker with MessuVC.picker(); a second SPACE sends
        // nothing because it is already closed.
        portal.msidebar();
        key(KeyEvent.KEYCODE_SPACE);
        assertEquals(asList("MessuVC.picker()"), sent());
        key(KeyEvent.KEYCODE_SPACE);
        assertEquals(emptyList(), sent());

        // BACK also closes the picker and is then not forwarded as DEL, so the portal does not
        // step back.
        portal.msidebar();
        RecordingWebView.keys.clear();
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(asList("MessuVC.picker()"), sent());
        assertFalse(RecordingWebView.keys.contains(KeyEvent.KEYCODE_DEL));
    }

    @Test
    public void helpersReadFilesAndNamedInterfacesMac() throws Exception {
        File file = new File(activity.getCacheDir(), "long.txt");
        StringBuilder text = new StringBuilder();
        // Three hundred lines check that the whole file comes back, line breaks included.
        for (int line = 0; line < 300; line++) {
            text.append("line ").append(line).append('\n');
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(text.toString(), MainActivity.loadFileAsString(file.getPath()));
        // A missing file throws FileNotFoundException rather than giving an empty string.
        try {
            MainActivity.loadFileAsString(new File(activity.getCacheDir(), "none").getPath());
            fail("a missing file was read");
        } catch (FileNotFoundException expected) {
        }

        // Loopback and an unknown name both give an empty string rather than null or an exception.
        assertEquals("", activity.getInterfaceMacAddress("lo"));
        assertEquals("", activity.getInterfaceMacAddress("no-such-interface"));
    }
}
