/*
 * Runs a remote-controlled, full-screen IPTV client: a WebView shows the portal's menus while a
 * SimpleExoPlayer in a PlayerView plays the streams. The page controls the native side through the
 * ArtIPTV bridge, sending stream and subtitle addresses, its page name, preview mode and seek
 * times. The native side answers with javascript: URLs that call the page's Player, Messu, MessuTV
 * and MessuVC objects. Key presses are dispatched normally and then interpreted from shared state:
 * mypage, vplay, rcu, rcolor, preview and picker. Bridge work that touches views is posted to
 * main-thread Handlers, and an inactivity countdown restarted by every key ends the process.
 */
package org.garvozo.artiptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements TimerReceiver.Message {

    /**
     * Feeds measured throughput to the AdaptiveTrackSelection built in onCreate, which uses it to
     * pick among a stream's variant qualities.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    //// variables
    public static int preview = -1;
    /**
     * Set by the page through setRCU and reset to 0 by ENTER. While it is nonzero the arrow keys
     * send color messages (rccolor) instead of seeking or stopping the preview, and BACK on the
     * main menu does not close the app.
     */
    public static int rcu = 0;
    /**
     * Color choice from setRcolor. The arrow keys send a color only while it is 0, and OK on the
     * menu/TV pages closes the overlay when it is 3 and reopens it otherwise.
     */
    public static int rcolor = 0;
    /**
     * 1 while the page has asked for a password with the soft keyboard forced open (see callpass);
     * ENTER and BACK on the password field set it back to 0.
     */
    public static int mpassw = 0;
    /**
     * Starts as four hours in milliseconds, but once the sleep countdown ticks it holds the
     * seconds left, e.g. 59 when the on-screen warning first appears.
     */
    public static int restart = 4*60*60*1000;

    //// web view
    private String mypage = "";
    /**
     * Screen width in pixels and the full-screen player height derived from it in onCreate;
     * myscreen uses both for preview 0.
     */
    private static int videox, videoy;

    ////// media
    private int msear;
    /**
     * One player serves the whole activity; PlayVideo re-prepares it with a new MediaSource for
     * each stream instead of creating another instance.
     */
    private SimpleExoPlayer player;
    /**
     * Kept so PlayVideo can remove the previous listener before adding a new one, which leaves
     * exactly one listener attached.
     */
    private Player.EventListener playerListener;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    /**
     * Working value for relative seeks, in milliseconds; each key reads the current position into
     * it before adding or subtracting.
     */
    private long position = 0;
    /**
     * Stream address last sent by the page through url(); PlayVideo always builds its source from
     * this value.
     */
    private static String murl;
    private static String msrt;
    /**
     * Playback state read throughout the key handling: 0 stopped, 1 playing (set by PlayVideo), 2
     * paused by PLAY_PAUSE or MENU on the video-club or EPG pages.
     */
    private int vplay = 0;

    ///// subtitle
    int endctrltime = 0;
    /**
     * Index in stime/etime/titles where the subtitle loop resumes its forward scan; backward seeks
     * reset it to 0 so earlier titles can be found again.
     */
    private int currtitl = 0;
    /**
     * 1 while a subtitle is on screen and the loop waits for endctrltime, 0 while it searches for
     * the next title to show.
     */
    private int showtitl = 0;
    /**
     * Only ever set to 1, by OK on the main menu or TV page; while it is 0 the NEXT and
     * FAST_FORWARD keys seek forward one minute.
     */
    private int ctrlOK = 0;

    ///// other
    private int seektime = 0;
    /**
     * Countdown text shown only in the last minute before the inactivity timer ends the app; every
     * key-down hides it again.
     */
    private TextView brojacv;
    /**
     * Install-time serial from getSN, handed to the page through getSNM.
     */
    private String mysn;
    /**
     * Network kind found by getMacAddress: 1 Ethernet, 2 Wi-Fi, -1 neither; only a positive value
     * leads to a MAC lookup.
     */
    private int nettype = -1;
    private boolean wnett = false;
    /**
     * Interface name, eth0 or wlan0, whose hardware address getMacAddress reads.
     */
    private String callnet = "";
    /**
     * Set by the page through setHLS. Outside the EPG page, 0 makes PlayVideo use a progressive
     * extractor source and any other value an HLS source.
     */
    private int isHLS = 0;
    /**
     * Screen on/off receiver; finish unregisters it and sets this to null so it is unregistered
     * only once.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Current inactivity countdown; startTimer replaces it on each key-down after cancelTimer has
     * stopped the previous one.
     */
    CountDownTimer cTimer = null;
    /**
     * Subtitle start times in milliseconds as decimal strings, matched by index to etime and
     * titles; ReadTextTask replaces all three lists together.
     */
    ArrayList<String> stime = new ArrayList<>();
    ArrayList<String> etime = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();
    /**
     * Password text kept between prompts; callpass puts it back into the field, and LEFT on the
     * preview pages clears it.
     */
    private String lastpassw = "";
    /**
     * Set to 1 by msidebar; the next BACK/DEL or SPACE clears it and sends MessuVC.picker() to the
     * page instead of the usual back handling.
     */
    private int picker = 0;
    /**
     * Logout choice on the exit page, toggled by LEFT and RIGHT and read by erunnable one second
     * after OK.
     */
    private int mlogout = 0;
    /**
     * Inactivity limit in milliseconds (four hours), used as the CountDownTimer length.
     */
    private int forcount = 4*60*60*1000;
    ///// views
    private PlayerView playerView;
    /**
     * Static so the Runnables and bridge callbacks can reach it; every native-to-page call goes
     * through loadUrl with a javascript: URL on this view.
     */
    private static WebView mWebView;
    private EditText edSearch;
    private EditText edpassv;

    /////transition
    private Handler mHandler;
    /**
     * All four Handlers are created on the main thread in onCreate: mHandler runs bridge requests
     * that touch views, sHandler the exit check, mPosition the position reports and sPosition the
     * subtitle loop.
     */
    private Handler sHandler;
    private Handler mPosition;
    private Handler sPosition;
    /**
     * Matches the TIMER broadcast action whose messages TimerReceiver forwards to getMsg.
     */
    private IntentFilter tintentfilter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hides the navigation bar, goes full screen and keeps the display on during playback;
        // inactivity is handled by the app's own countdown instead.
        super.onCreate(savedInstanceState);

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Screen on and off broadcasts go to ScreenReceiver; onResume and onPause read its
        // wasScreenOn flag to decide whether to restart or stop playback.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        //screen off if using next filter
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);

        // Broadcasts with this action reach getMsg through TimerReceiver's Message callback, so
        // messages "1" and "2" can resume or stop playback from outside the activity.
        tintentfilter = new IntentFilter("org.garvozo.artiptv.TIMER");
        TimerReceiver timerReceiver = new TimerReceiver();
        timerReceiver.setMessage(this);
        registerReceiver(timerReceiver, tintentfilter);

        setContentView(R.layout.activity_main);

        // The MAC is read before the page loads because onPageFinished captures mymac and sends it
        // to the page whenever a page finishes loading.
        String  mymac = getMacAddress().toUpperCase();
        mysn = getSN();

        playerView = findViewById(R.id.player_view);
        edpassv = findViewById(R.id.edPassw);
        edSearch = findViewById(R.id.edSearch);
        brojacv = findViewById(R.id.brojac);
        brojacv.setVisibility(View.GONE);

        ///// initialization
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(
                /** context= */ this,
                /** drmSessionManager= */ null,
                /** extensionRendererMode= */ DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector =  new DefaultTrackSelector(trackSelectionFactory);
        // Renderers at indices 2 and 3 stay switched off for every stream this selector chooses
        // tracks for.
        trackSelector.setParameters(
                new DefaultTrackSelector.ParametersBuilder()
                        .setRendererDisabled(2, true)
                        .setRendererDisabled(3, true)
                        .build());

        player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector);

        playerView.setPlayer(player);
        // FILL stretches the video over the whole view; the player listener later switches to FIT
        // on the video-club page once a stream is ready.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // Every MediaSource built in PlayVideo opens its data through this factory, so all
        // requests carry the same user agent.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ddplayer"));

        //// initialization handlers for transition
        mHandler = new Handler();
        sHandler = new Handler();
        mPosition = new Handler();
        sPosition = new Handler();

        ///// videox
        videox = getWindowManager().getDefaultDisplay().getWidth();

        // Picks the full-screen player height from the width: 1920 gives 1080, while 1280 or less
        // gives 720.
        if (videox > 1280) { videoy = 1080;} else { videoy = 720; }

        ////// start webview
        mWebView = findViewById(R.id.activity_main_webview);
        // Exposes WebAppInterface to the page's JavaScript as the global ArtIPTV; its methods are
        // the only way the page changes playback and the native fields.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "ArtIPTV");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Disables the app cache and clears cached data, then blanks and reloads the view before
        // loading the portal, so the page is fetched fresh on each start.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.clearCache(true);
        mWebView.loadUrl("about:blank");
        mWebView.reload();
        mWebView.loadUrl("http://portal.example:88/stalker_portal/c/emagand6.html");

        /////////////// web hook
        mWebView.setWebViewClient(new WebViewClient()
        {
            // Runs after every completed load, including later navigations inside the WebView, so
            // the page always receives the device MAC.
            @Override
            public void onPageFinished(WebView view, String url) {
                // call javascript function
                mWebView.loadUrl("javascript:Messu.mess('" + mymac + "')");
            }
        });

        /////////////// search tv
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches start at three characters: 'ne' sends nothing, 'new' calls
                // Player.searchbf with the escaped text and then MessuVC.search().
                if (s.toString().length() > 2) {
                    mWebView.loadUrl("javascript:Player.searchbf('" + jsEscape(s.toString()) + "')");
                    mWebView.loadUrl("javascript:MessuVC.search()");
                }
            }
        });

        ////// digits password
        edpassv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit sends the field's whole current text to MessuTV.passw, an emptied
                // field sends nothing, and focus is requested again so digit keys keep landing in
                // the field.
                if (s.toString().length() != 0) {
                    mWebView.loadUrl("javascript:MessuTV.passw('" + s.toString() + "')");
                }
                edpassv.requestFocus();
            }
        });

        edpassv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
       });
    }

    ////// escape text for a javascript string literal
    private static String jsEscape(String text) {
        // Backslashes are doubled before apostrophes are escaped, so the backslash added for a
        // quote is not doubled again: it's becomes it\'s and a\b becomes a\\b, both staying inside
        // the single-quoted literals built for loadUrl.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    ////// serial number from the first install time
    private String getSN(){

        // Uses the package's firstInstallTime, milliseconds since the epoch, as a decimal string,
        // so the value stays the same across launches and changes only when the app is installed
        // again.
        PackageManager pm = getApplicationContext().getPackageManager();
        String packName = getApplicationContext().getPackageName();
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.valueOf(packInfo.firstInstallTime);
    }

    @Override
    protected void onResume() {

        // Playback restarts on resume only when ScreenReceiver.wasScreenOn is false; onPause stops
        // the player under the opposite condition.
        if (!ScreenReceiver.wasScreenOn) { PlayVideo();        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (ScreenReceiver.wasScreenOn) {  player.stop();  }
        super.onPause();
    }

    ////// remote resume/pause from TimerReceiver: "1" plays the stream again, "2" stops it
    @Override
    public void getMsg(String msg) {
        // Both checks run on the same string; any other message is ignored.
        if (msg.equals("1")) { PlayVideo(); }
        if (msg.equals("2")) { player.stop(); }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // The player is stopped before finish, which ends the whole process rather than only this
        // activity.
        player.stop();
        super.onStop();
        finish();
    }

    @Override
    public void onDestroy() {
        // Destruction goes through finish, so the WebView is torn down and the process exits even
        // when the system destroys the activity.
        finish();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Tears down the WebView, the screen receiver and the countdown, then finishAffinity and
        // System.exit(0) end the task and the process, so code after a finish call does not run.
        mWebView.removeAllViews();
        mWebView.clearView();
        mWebView.destroy();
        // The null check and reset guard against unregistering the receiver twice if finish is
        // entered again.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        cancelTimer();
        finishAffinity();
        System.exit(0);
    }

    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void saveToc(String html) throws IOException {
            // Overwrites the private file toc in the app's files directory with the page's string,
            // encoded in the platform default charset; readToc returns the same text.
            File f = new File(mContext.getFilesDir(), "toc");
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(html.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                fos.close();
            }
        }

        @JavascriptInterface
        public String getSNM() { return mysn; }

        @JavascriptInterface
        public String readToc() throws IOException {
            // Reads the whole toc file into a buffer sized from its length and decodes it with the
            // default charset, matching the encoding saveToc used.
            File f = new File(mContext.getFilesDir(), "toc");
            byte[] buffer = new byte[(int) f.length()];
            if (f.exists()){
                FileInputStream fis = new FileInputStream(f);
                try {
                    fis.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    fis.close();
                }
            }
            return new String(buffer);
        }

        /**
         * Downloads a SubRip-style subtitle file off the main thread and parses it into parallel
         * start, end and text lists.
         */
        private class ReadTextTask extends AsyncTask<URL, Void, String> {
            // the titles are read into the task's own lists, which onPostExecute hands to the display loop
            private final ArrayList<String> stime = new ArrayList<>();
            private final ArrayList<String> etime = new ArrayList<>();
            private final ArrayList<String> titles = new ArrayList<>();

            @Override
            protected String doInBackground(URL... urls) {
                BufferedReader reader = null;
                try {

                    reader = new BufferedReader(
                            new InputStreamReader(urls[0].openStream()));
                    String line;
                    String value = "";
                    // Non-empty lines build one block with newlines restored, and a blank line
                    // ends the block and parses it: '7\n00:00:01,000 -->
                    // 00:00:02,500\nHello\nWorld\n' yields start 1000, end 2500 and text
                    // 'Hello\nWorld\n'.
                    while ((line = reader.readLine()) != null) {
                        if (line.length() > 0) {
                            value += line;
                            value += "\n";
                        } else {

                            // Groups 2 and 4 are the start and end times; group 6, with DOTALL,
                            // takes everything after the end time up to the block's end, so a
                            // multi-line title stays in one entry.
                            Pattern p = Pattern.compile("(\\d+\\s)([\\d:,]+)( --> )([\\d:,]+)(\\s)(.*)",Pattern.DOTALL);
                            Matcher m = p.matcher(value);

                            while(m.find()){

                                stime.add(timeMs(m.group(2)));
                                etime.add(timeMs(m.group(4)));
                                titles.add(m.group(6));

                            }
                            value = "";

                        }
                    }

                    // Parses the last block, which stays unparsed inside the loop when the file
                    // does not end with a blank line.
                    Pattern p = Pattern.compile("(\\d+\\s)([\\d:,]+)( --> )([\\d:,]+)(\\s)(.*)",Pattern.DOTALL);
                    Matcher m = p.matcher(value);

                    while(m.find()){

                        stime.add(timeMs(m.group(2)));
                        etime.add(timeMs(m.group(4)));
                        titles.add(m.group(6));
                    }

                } catch (IOException e) {
                } finally {
                    // Read errors are swallowed, so whatever entries were parsed before the
                    // failure are still published by onPostExecute.
                    try { if (reader != null) reader.close(); } catch (IOException e) {}
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {

                // Runs on the main thread: replaces the activity's lists, rewinds the scan state
                // and sets stotalDelay so srunnable keeps rescheduling itself from the first
                // title.
                MainActivity.this.stime = stime;
                MainActivity.this.etime = etime;
                MainActivity.this.titles = titles;
                endctrltime =0;
                currtitl = 0;
                showtitl = 0;
                stotalDelay = 1;
                sPosition.post(srunnable);
            }

        }

        /**
         * Converts one SRT timestamp to milliseconds by joining the seconds and millisecond digits
         * before parsing: '01:02:03,456' gives 1*3600000 + 2*60000 + 3456 = 3723456. Results of
         * several matches in one string are concatenated as text.
         */
        private String timeMs(String a) {

            String times = "";

            Pattern p = Pattern.compile("(\\d+):(\\d{2}):(\\d{2}),(\\d{3})");
            Matcher m = p.matcher(a);

            while (m.find()) {

                times = times + (Integer.parseInt(m.group(1))*3600000 + Integer.parseInt(m.group(2))*60000 + Integer.parseInt(m.group(3) + m.group(4)));

            }
            return times;
        }

        @JavascriptInterface
        public void screen(String scr) {

        }

        @JavascriptInterface
        public void showToast(String page) {
            // The page reports its current screen name here, and mypage then selects what every
            // remote key does in dispatchKeyEvent.
            mypage = page;
        }

        @JavascriptInterface
        public void play() {
            // Posted because the player was created on, and must be used from, the main thread;
            // the Runnable is posted once, so PlayVideo runs a single time per call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    PlayVideo();
                    mHandler.removeCallbacks(this);

                }
            });
        }

        @JavascriptInterface
        public void debug(String msg) {

        }

        @JavascriptInterface
        public void setHLS(int setH) {
            // Read only by PlayVideo, so a change takes effect on the next play() or remote
            // resume.
            isHLS = setH;
        }

        @JavascriptInterface
        public void url(String muri) {
            // Stores the next stream address without starting it. The first URL also moves preview
            // from -1 to 0, which makes myscreen use full-screen geometry and stops BACK on the
            // main menu from closing the app.
            murl = muri;
            if (preview == -1) { preview = 0; }
        }

        @JavascriptInterface
        public void srt(String msr) {
            // Starts a new ReadTextTask for the subtitle address; an address that URL cannot parse
            // is ignored and the current subtitles stay.
            msrt = msr;
            try {
                new ReadTextTask().execute(new URL(msrt));
            } catch (MalformedURLException e) {}
        }

        @JavascriptInterface
        public void setPage(String pages) {
            // Parsed on the bridge thread, so a non-numeric value throws before anything is
            // posted; the repositioning itself runs on the main thread.
            preview = Integer.parseInt(pages);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    myscreen();
                    mHandler.removeCallbacks(this);
                }
            });
        }

        @JavascriptInterface
        public void setRcolor(String color) {
            rcolor = Integer.parseInt(color);
        }

        @JavascriptInterface
        public void setRCU(String rs) {
            rcu = Integer.parseInt(rs);
        }

        @JavascriptInterface
        public void mpassword(String pasw) {
            // The value decides in callpass whether the soft keyboard is forced open (1) or hidden
            // (anything else).
            mpassw = Integer.parseInt(pasw);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callpass();
                    mHandler.removeCallbacks(this);
                }
            });
        }

        @JavascriptInterface
        public void msearch(String mtxt) {
            // Kept until dispatchKeyEvent hides the search field and resets it to 0.
            msear = Integer.parseInt(mtxt);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callsearch();
                    mHandler.removeCallbacks(this);
                }
            });
        }
        @JavascriptInterface
        public void msidebar() {
            // Marks an open picker; the next BACK/DEL or SPACE closes it through MessuVC.picker().
            picker = 1;
        }
        @JavascriptInterface
        public void setTime(String mtime) {
            // Parsed on the bridge thread; the seek itself is posted because the player belongs to
            // the main thread.
            seektime = Integer.parseInt(mtime);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    time();
                    mHandler.removeCallbacks(this);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // BACK is handled in dispatchKeyEvent; the default action, which would close the activity, stays off
    }

    /**
     * The normal dispatch runs first, so the WebView and any focused field still receive the key;
     * the app's own handling is then layered on key-down, chosen by mypage, vplay, rcu, rcolor,
     * preview and picker. The value from the normal dispatch is returned for every key except 0.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean modifiedDispatch = super.dispatchKeyEvent(event);

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Any key-down counts as activity: the warning is hidden and the sleep countdown
            // starts over from forcount.
            brojacv.setVisibility(View.GONE);
            cancelTimer();
            startTimer();

            // Any key-down while the search field is visible closes it after the normal dispatch
            // has delivered the key, and clears msear; clearing the text fires the watcher with an
            // empty string, which sends nothing.
            if (edSearch.getVisibility() == View.VISIBLE){
                msear = 0;
                View view = this.getCurrentFocus();
                if (view != null) {InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(view.getWindowToken(), 0);}
                mWebView.requestFocus();
                edSearch.setText("");
                edSearch.setVisibility(View.GONE);
            }

            switch( event.getKeyCode() ) {

                // BACK falls through to DEL, so both keys share this handling; only BACK also
                // forwards a DEL to the page on the video-club and EPG pages.
                case KeyEvent.KEYCODE_BACK:

                case KeyEvent.KEYCODE_DEL:

                    // Closes the app only before any stream URL has arrived (preview -1), with no
                    // overlay open, on the main menu and with nothing playing.
                    if (preview == -1){
                        if ((rcu == 0 ) && ("main_menu".equals(mypage)) && (vplay == 0)) {
                            finish();
                        }
                    }
                    // With the password field open, BACK either cancels a keyboard prompt (mpassw
                    // 1) by sending an empty password, or submits the typed digits and keeps them
                    // in lastpassw; either way the keyboard is hidden and focus returns to the
                    // WebView.
                    if (edpassv.getVisibility() == View.VISIBLE){
                        if (mpassw == 1) {
                            mpassw = 0;
                            mWebView.loadUrl("javascript:MessuTV.passw('')");
                            lastpassw = "";
                        } else {
                            mWebView.loadUrl("javascript:MessuTV.passw('" + edpassv.getText().toString() + "')");
                            lastpassw = edpassv.getText().toString();
                        }
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        mWebView.requestFocus();
                        edpassv.setText("");
                        edpassv.setVisibility(View.GONE);
                    }

                    if (picker == 1){
                        picker = 0;
                        mWebView.loadUrl("javascript:MessuVC.picker()");

                    } else {
                        // Leaving a video page stops a playing stream, ends the subtitle loop
                        // through stotalDelay and sets vplay to 0.
                        if ((mypage.equals("vclub.show")) || (mypage.equals("epg_simple.show"))){
                            if (vplay == 1) {
                                player.setPlayWhenReady(false);
                                player.stop();
                            }
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            }
                            stotalDelay = 0;
                            vplay = 0;
                        }
                        else {
                            // On the menu or TV page a DEL is forwarded only when nothing plays,
                            // and mypage becomes main_menu without waiting for the page to report
                            // it.
                            if ((mypage.equals("main_menu")) || (mypage.equals("tv.show"))) {
                                if (vplay == 0) {
                                    mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                    mypage = "main_menu";
                                }
                            }
                            else {
                                if (mypage.equals("audioclub_show")){
                                    mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                    mypage = "main_menu";
                                }
                            }
                        }
                    }

                    break;

                // Returns true for the 0 key, although the normal dispatch above has already
                // delivered it.
                case KeyEvent.KEYCODE_0:
                    return true;

                // H shares the MENU handling, which toggles the overlay on the TV preview and on a
                // stopped video-club page, and pauses or resumes on the video-club and EPG pages.
                case KeyEvent.KEYCODE_H:

                case KeyEvent.KEYCODE_MENU:
                    if ((mypage.equals("tv.show")) && (preview == 1)) {
                        if (rcu == 1) {
                            mWebView.loadUrl("javascript:Player.rcu('0')");
                            rcolor = 0;
                        } else {
                            mWebView.loadUrl("javascript:Player.rcu('1')");
                        }
                    }
                    if (mypage.equals("vclub.show")) {
                        // vplay works as a toggle: 1 pauses and becomes 2, 2 resumes and becomes
                        // 1; each switch restarts the position reports and sends FORWARD_DEL to
                        // the page.
                        switch (vplay) {
                            case 0:
                                if (rcu == 1) {
                                    mWebView.loadUrl("javascript:Player.rcu('0')");
                                    rcolor = 0;
                                } else {
                                    mWebView.loadUrl("javascript:Player.rcu('1')");
                                }
                                break;
                            case 1:
                                player.setPlayWhenReady(false);
                                mPosition.post(runnable);
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                vplay = 2;
                                break;
                            case 2:
                                player.setPlayWhenReady(true);
                                mPosition.post(runnable);
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                vplay = 1;
                                break;
                        }
                    }
                    if (mypage.equals("epg_simple.show")) {
                        switch (vplay) {
                            case 1:
                                player.setPlayWhenReady(false);
                                mPosition.post(runnable);
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                vplay = 2;
                                break;
                            case 2:
                                player.setPlayWhenReady(true);
                                mPosition.post(runnable);
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                vplay = 1;
                                break;
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_SPACE:
                    if (picker == 1) {
                        picker = 0;
                        mWebView.loadUrl("javascript:MessuVC.picker()");
                    }
                    break;

                case KeyEvent.KEYCODE_ENTER:
                    // ENTER confirms a keyboard password prompt: it hides the keyboard, calls
                    // MessuTV.passwch with an empty argument and keeps the typed text in lastpassw
                    // before clearing the field.
                    if (mpassw == 1) {
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        mpassw = 0;
                        mWebView.requestFocus();
                        mWebView.loadUrl("javascript:MessuTV.passwch('')");
                        lastpassw = edpassv.getText().toString();
                        edpassv.setText("");
                        edpassv.setVisibility(View.GONE);
                    }
                    // On the video-club and TV pages ENTER also closes the overlay and the search
                    // field and resets rcu and rcolor to 0.
                    if ((mypage.equals("vclub.show")) || (mypage.equals("tv.show"))) {
                        mWebView.loadUrl("javascript:Player.rcu('0')");
                        rcolor = 0;
                        edSearch.setText("");
                        edSearch.setVisibility(View.GONE);
                        rcu = 0;
                    }
                    // The exit page closes the app on ENTER at once, while OK there goes through
                    // erunnable and the mlogout choice.
                    if (mypage.equals("exit")) {
                        finish();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: /////// play/pause
                    // Same pause/resume toggle as MENU; with vplay 0 nothing happens.
                    if (mypage.equals("vclub.show") || (mypage.equals("epg_simple.show"))) {
                        switch (vplay) {
                            case 1:
                                player.setPlayWhenReady(false);
                                mPosition.post(runnable);
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                vplay = 2;
                                break;
                            case 2:
                                player.setPlayWhenReady(true);
                                mPosition.post(runnable);
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                vplay = 1;
                                break;

                        }
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP: //////// stop
                    // Stop only pauses a playing stream without stopping the player, then forwards
                    // DEL to the page, ends the subtitle loop and sets vplay to 0.
                    if ((mypage.equals("vclub.show")) || (mypage.equals("epg_simple.show"))) {
                        if (vplay == 1) {
                            player.setPlayWhenReady(false);
                        }
                        mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        stotalDelay = 0;
                        vplay = 0;
                    } else {
                        if ((mypage.equals("main_menu")) || (mypage.equals("tv.show"))) {
                            if (vplay == 0) {
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            }
                        } else {
                            if (mypage.equals("audioclub_show")) {
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                                mypage = "main_menu";
                            }
                        }
                    }
                    break;

                // UP jumps ten minutes forward while a video-club or EPG stream plays, e.g. from
                // 125000 ms to 725000 ms. On a playing TV page with the overlay open and rcolor 0
                // it selects color 3 instead.
                case KeyEvent.KEYCODE_DPAD_UP: //////// UP
                    if (vplay == 1) {
                        if ((mypage.equals("vclub.show")) || (mypage.equals("epg_simple.show"))){
                            position = player.getCurrentPosition();
                            position = position + (1000 * 60 * 10);
                            player.seekTo(position);
                            mPosition.post(runnable);
                            mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                        } else {
                            if (mypage.equals("tv.show")){
                                if ((rcu != 0) && (rcolor == 0)){
                                    mWebView.loadUrl("javascript:Player.rccolor('3')");
                                    mWebView.loadUrl("javascript:MessuTV.messy()");
                                }
                            }
                        }
                    } else {
                        // When nothing plays, UP on the video-club overlay sends MessuVC.messy(),
                        // closes the overlay and resets rcu and rcolor.
                        if (mypage.equals("vclub.show")) {
                            if ((rcu != 0) && (rcolor == 0)) {
                                mWebView.loadUrl("javascript:MessuVC.messy()");
                                mWebView.loadUrl("javascript:Player.rcu('0')");
                                rcolor = 0;
                                rcu = 0;
                            }
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT: //////// right
                    // LEFT and RIGHT both flip mlogout between 0 and 1 on the exit page.
                    if (mypage.equals("exit")){
                        if (mlogout == 0) {
                            mlogout = 1;
                        } else {
                            mlogout = 0;
                        }
                    }
                    if ((mypage.equals("main_menu")) || (mypage.equals("tv.show"))){
                        // In preview on the menu/TV pages without overlay, RIGHT pauses the
                        // preview and sets vplay to 0; with rcu at 1 it closes the overlay
                        // instead.
                        if ((preview == 1) && (rcu == 0)) {
                            vplay = 0;
                            player.setPlayWhenReady(false);
                        }
                        if (rcu == 1) {
                            mWebView.loadUrl("javascript:Player.rcu('0')");
                            rcolor = 0;
                        }
                    }
                    // Seeks one minute forward in a playing video-club or EPG stream when no
                    // overlay is open; the subtitle scan already moves forward from currtitl, so
                    // it is not reset here.
                    if (vplay == 1) {
                        if ((rcu == 0) && ((mypage.equals("vclub.show")) || (mypage.equals("epg_simple.show")))) {
                            position = player.getCurrentPosition();
                            position = position + (1000 * 60);
                            player.seekTo(position);
                            mPosition.post(runnable);
                            mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                        }
                    }
                    else {
                        if (mypage.equals("vclub.show")) {
                            if ((rcu != 0) && (rcolor == 0)) {
                                mWebView.loadUrl("javascript:Player.rccolor('4')");
                                mWebView.loadUrl("javascript:MessuVC.messb()");
                            }
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: //////// next

                case KeyEvent.KEYCODE_MEDIA_NEXT: ////////
                    // Seeks one minute forward on any page, but only while ctrlOK is still 0.
                    if (ctrlOK == 0) {
                        position = player.getCurrentPosition();
                        position = position + (1000 * 60);
                        player.seekTo(position);
                        mPosition.post(runnable);
                        mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    // Seeks one minute back on any page; endctrltime and currtitl are reset so the
                    // subtitle scan starts again from the first title, since titles before the old
                    // index may be due again.
                    position = player.getCurrentPosition();
                    position = position - (1000 * 60);
                    player.seekTo(position);
                    mPosition.post(runnable);
                    mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                    endctrltime = 0;
                    currtitl = 0;
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT: //////// left
                    if (mypage.equals("exit")){
                        if (mlogout == 0) {
                            mlogout = 1;
                        } else {
                            mlogout = 0;
                        }
                    }
                    if ((mypage.equals("main_menu")) || (mypage.equals("tv.show"))){
                        // In preview on the menu/TV pages LEFT clears the remembered password and,
                        // without overlay, stops the preview stream; with the overlay open and
                        // rcolor 0 it selects color 2.
                        if (preview == 1) {
                            lastpassw = "";
                            if (rcu == 0){
                                player.stop();
                                player.setPlayWhenReady(false);
                                vplay = 0;
                            }else {
                                if (rcolor == 0){
                                    mWebView.loadUrl("javascript:Player.rccolor('2')");
                                    mWebView.loadUrl("javascript:MessuTV.messg()");
                                }
                            }
                        }
                    }
                    if (vplay == 1) {
                        if (((mypage.equals("vclub.show")) || (mypage.equals("epg_simple.show"))) && (rcu == 0)) {
                            position = player.getCurrentPosition();
                            position = position - (1000 * 60);
                            player.seekTo(position);
                            mPosition.post(runnable);
                            mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                            endctrltime = 0;
                            currtitl = 0;
                        }
                    } else {
                        if (mypage.equals("vclub.show")) {
                            if ((rcu != 0) && (rcolor == 0)) {
                                mWebView.loadUrl("javascript:Player.rccolor('2')");
                                mWebView.loadUrl("javascript:MessuVC.messg()");
                            }
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN: //////// down
                    // DOWN mirrors UP: ten minutes back with the subtitle scan reset while a
                    // video-club or EPG stream plays, otherwise color 1 on the TV or video-club
                    // overlay.
                    if (vplay == 1) {
                        if ((mypage.equals("vclub.show")) || (mypage.equals("epg_simple.show"))){
                            position = player.getCurrentPosition();
                            position = position - (1000 * 60 * 10);
                            player.seekTo(position);
                            mPosition.post(runnable);
                            mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                            endctrltime = 0;
                            currtitl = 0;
                        } else {
                            if (mypage.equals("tv.show")){
                                if ((rcu != 0) && (rcolor == 0)){
                                    mWebView.loadUrl("javascript:Player.rccolor('1')");
                                    mWebView.loadUrl("javascript:MessuTV.messr()");
                                }
                            }
                        }
                    } else {
                        if (mypage.equals("vclub.show")) {
                            if ((rcu != 0) && (rcolor == 0)) {
                                mWebView.loadUrl("javascript:Player.rccolor('1')");
                                mWebView.loadUrl("javascript:MessuVC.messr()");
                            }
                        }
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER: //////// ok
                    // OK on the menu/TV pages sets ctrlOK and, with the overlay open, toggles it:
                    // color 3 closes it, anything else reopens it, and rcolor is cleared both
                    // ways.
                    if ((mypage.equals("main_menu")) || (mypage.equals("tv.show"))){
                        ctrlOK = 1;
                        if (rcu > 0){
                            if (rcolor == 3){
                                mWebView.loadUrl("javascript:Player.rcu('0')");
                                rcolor = 0;
                            }else {
                                mWebView.loadUrl("javascript:Player.rcu('1')");
                                rcolor = 0;
                            }
                        }
                    }else
                    {
                        // On the video pages OK forces preview to 0; while a stream is playing or
                        // paused it restarts the position reports and sends FORWARD_DEL, otherwise
                        // it closes an overlay that has a color chosen.
                        if ((mypage.equals("vclub.show")) || (mypage.equals("epg_simple.show"))){
                            if (preview != 0){
                                preview = 0;
                            }
                            if (vplay > 0) {
                                mPosition.post(runnable);
                                mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                            } else {
                                if (rcu > 0){
                                    if (rcolor > 0){
                                        mWebView.loadUrl("javascript:Player.rcu('0')");
                                        rcolor = 0;
                                    }
                                }
                            }
                        }else {
                            if (mypage.equals("exit")){
                                // The exit decision is left to erunnable on sHandler, which reads
                                // mlogout one second later.
                                sHandler.post(erunnable);
                            }
                        }
                    }
                    break;

                // The color keys send their color directly, without the rcu/rcolor checks the
                // arrow keys apply: yellow 3, green 2, red 1, and blue 4 on the video-club page.
                case KeyEvent.KEYCODE_PROG_YELLOW: //////// yellow
                    if (mypage.equals("tv.show")){
                        mWebView.loadUrl("javascript:Player.rccolor('3')");
                        mWebView.loadUrl("javascript:MessuTV.messy()");
                    }
                    if (mypage.equals("vclub.show")){
                        mWebView.loadUrl("javascript:MessuVC.messy()");
                        mWebView.loadUrl("javascript:Player.rcu('0')");
                    }
                    break;

                case KeyEvent.KEYCODE_PROG_BLUE: //////// blue
                    if ((mypage.equals("main_menu")) || (mypage.equals("tv.show"))){
                        mWebView.loadUrl("javascript:Player.rcu('0')");
                    }
                    if (mypage.equals("vclub.show")){
                        mWebView.loadUrl("javascript:Player.rccolor('4')");
                        mWebView.loadUrl("javascript:MessuVC.messb()");
                    }
                    break;

                case KeyEvent.KEYCODE_PROG_GREEN: //////// green
                    if ((mypage.equals("main_menu")) || (mypage.equals("tv.show"))){
                        mWebView.loadUrl("javascript:Player.rccolor('2')");
                        mWebView.loadUrl("javascript:MessuTV.messg()");
                    }
                    if (mypage.equals("vclub.show")){
                        mWebView.loadUrl("javascript:Player.rccolor('2')");
                        mWebView.loadUrl("javascript:MessuVC.messg()");
                    }
                    break;

                case KeyEvent.KEYCODE_PROG_RED: //////// red
                    if ((mypage.equals("tv.show"))){
                        mWebView.loadUrl("javascript:Player.rccolor('1')");
                        mWebView.loadUrl("javascript:MessuTV.messr()");
                    }
                    if ((mypage.equals("vclub.show"))){
                        mWebView.loadUrl("javascript:Player.rccolor('1')");
                        mWebView.loadUrl("javascript:MessuVC.messr()");
                    }
                    break;

                default:

                    break;
            }
        }
        return modifiedDispatch;
    }
    ///////////// sleep countdown after a long time without input
    void startTimer() {
        // Counts down forcount milliseconds in one-second ticks; it is first started by the first
        // key-down and restarted by every later one, so it finishes only after four hours without
        // input.
        cTimer = new CountDownTimer(forcount, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The int cast applies to the milliseconds before the division; four hours is
                // 14400000 ms, within int range, so 59999 ms left gives 59.
                restart = (int) millisUntilFinished / 1000;
                if (restart < 60){
                    brojacv.setVisibility(View.VISIBLE);
                    brojacv.setText(restart + " sec to Sleep!\nuse remote control!!");
                }
            }

            @Override
            public void onFinish() {
                // On expiry playback is stopped, vplay is cleared and the whole process ends
                // through finish.
                brojacv.setVisibility(View.GONE);
                player.stop();
                player.setPlayWhenReady(false);
                vplay = 0;
                finish();
            }
        };
        cTimer.start();
    }

    void cancelTimer() {
        // Null until the first key-down creates a countdown.
        if (cTimer != null) cTimer.cancel();
    }
    //////////////////// screen
    public void myscreen(){

        // Moves the player only while no overlay is open: preview 1 puts it in a fixed window
        // (875x515 at 925,120 on screens wider than 1280, 585x340 at 620,87 otherwise), preview 0
        // fills videox by videoy, and any other value, such as the initial -1, leaves it as it is.
        if (rcu == 0) {

            if (preview == 1){

                if (videox > 1280){
                    playerView.setX(925);
                    playerView.setY(120);
                    playerView.setLayoutParams(new FrameLayout.LayoutParams(875, 515));
                }
                else {
                    playerView.setX(620);
                    playerView.setY(87);
                    playerView.setLayoutParams(new FrameLayout.LayoutParams(585, 340));
                }
            }
            else {
                if (preview == 0){
                    playerView.setX(0);
                    playerView.setY(0);
                    playerView.setLayoutParams(new FrameLayout.LayoutParams(videox, videoy));
                }
            }
        }
    }

    private void callpass(){

        // Shows the password field with focus and the last entry; setting the text fires the
        // password watcher, so a non-empty remembered password reaches the page at once. Focus is
        // requested first so getCurrentFocus returns the field.
        edpassv.setVisibility(View.VISIBLE);
        edpassv.requestFocus();
        edpassv.setText(lastpassw);

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mpassw == 1) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        }
    }

    private void callsearch() {

        // Opens an empty, focused search field; dispatchKeyEvent closes it again on the next
        // key-down it sees.
        edSearch.setVisibility(View.VISIBLE);
        edSearch.requestFocus();
        edSearch.setText("");
    }

    private void time(){
        // seektime is in seconds, so '90' from the page seeks to 90000 ms; the position reports
        // restart and the page receives FORWARD_DEL.
        player.seekTo(seektime*1000);
        mPosition.post(runnable);
        mWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
    }

    private void PlayVideo() {

        // Stops whatever plays, then builds a source for murl: the EPG page always uses HLS, other
        // pages follow isHLS, where 0 means a progressive extractor source that accepts TS streams
        // whose keyframes are not IDR frames.
        player.stop();

        if(mypage.equals("epg_simple.show")){
            HlsMediaSource hlsSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(murl));
            // Both flags reset position and state, so every call starts the new stream from its
            // default position with a fresh timeline.
            player.prepare(hlsSource, true, true);
        } else {
            if (isHLS == 0){
                DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                defaultExtractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
                ExtractorMediaSource extractor = new ExtractorMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(defaultExtractorsFactory)
                        .createMediaSource(Uri.parse(murl));
                player.prepare(extractor, true, true);
            }
            else
            {
                HlsMediaSource hlsSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(murl));
                player.prepare(hlsSource, true, true);
            }
        }

        // Swapping the listener keeps only one attached, however often PlayVideo runs.
        player.removeListener(playerListener);
        playerListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // The listener reacts only while vplay is 1, so a paused (2) or stopped (0) stream
                // is left alone. On the TV page buffering seeks to 0 and an idle player retries;
                // an ended stream on any page is started again through PlayVideo.
                if (vplay == 1) {

                    switch (playbackState) {

                        case Player.STATE_BUFFERING:
                            if (mypage.equals("tv.show")) {
                                player.seekTo(0);
                            }
                            break;

                        case Player.STATE_ENDED:
                            player.seekTo(0);
                            PlayVideo();

                            break;

                        // On the TV page readiness starts playback and keeps FILL; the video-club
                        // page switches to FIT so the picture keeps its aspect ratio.
                        case Player.STATE_READY:
                            if (mypage.equals("tv.show")) {
                                player.setPlayWhenReady(true);
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                                player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                            }
                            if (mypage.equals("vclub.show")) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                            }
                            break;

                        case Player.STATE_IDLE:
                            if (mypage.equals("tv.show")) {
                                player.retry();
                            }
                            break;
                    }
                }

            }

            public void onPlayWhenReadyCommitted() { }
            @Override
            public void onPlayerError(ExoPlaybackException error) { }
        };
        player.addListener(playerListener);

        // vplay becomes 1 only after the listener is attached, marking the stream as playing for
        // the key handling and for the listener itself.
        player.setPlayWhenReady(true);
        vplay = 1;
    }

    private Boolean isNetworkAvailable() {
        // True when an active network exists and is connected or connecting; the Wi-Fi and
        // Ethernet checks call this before reading the network type.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public Boolean isWifiConnected() {
        // Reports Wi-Fi only when the active network's type is TYPE_WIFI.
        Boolean isWifiConnected = false;

        if (isNetworkAvailable()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifiConnected = true;
            }
        }

        return isWifiConnected;
    }

    public Boolean isEthernetConnected() {
        // Reports Ethernet only when the active network's type is TYPE_ETHERNET.
        Boolean isEthernetConnected = false;
        if (isNetworkAvailable()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                isEthernetConnected = true;
            }
        }
        return isEthernetConnected;
    }

    public static String loadFileAsString(String fileName) throws java.io.IOException{
        // Reads a whole text file through a 1024-char buffer, appending only the count each read
        // returns, and closes the reader even when reading throws.
        final int BUFLEN=1024;
        BufferedReader
                in= new BufferedReader(new FileReader(fileName), BUFLEN);
        StringBuffer buffer= new StringBuffer(BUFLEN);
        try {
            char[] chars= new char[BUFLEN];
            int read= 0;
            while ((read= in.read(chars)) != -1)
                buffer.append(chars, 0, read);
        } finally {
            in.close();
        }
        return buffer.toString();
    }

    //****************  get mac ************

    public String getInterfaceMacAddress(String interfaceName) {

        // Scans all interfaces for the one whose name matches, ignoring case, and formats its
        // hardware address as colon-separated two-digit uppercase hex, so six bytes give 17
        // characters. A missing interface, a null address or any exception returns an empty
        // string.
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:",aMac));
                // Drops the colon appended after the last byte.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return  buf.toString().toUpperCase();
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }

    public String getMacAddress() {
        // Ethernet takes precedence and Wi-Fi is checked only when Ethernet is not active: an
        // active Wi-Fi network sets nettype 2 and reads wlan0, and with neither the fixed error
        // text is returned.
        wnett =  isEthernetConnected();

        if (wnett == false) {
            wnett = isWifiConnected();
            if (wnett == false){
                nettype = -1;
            }
            else {
                nettype = 2;
                callnet = "wlan0";
            }
        }
        else {
            nettype = 1;
            callnet = "eth0";
        }

        String mm = "Wrong MAC on device!!";

        if (nettype > 0) {
            mm = getInterfaceMacAddress(callnet);
        }
        return mm;
    }

    ////// subtitle display loop
    int stotalDelay = 0;
    /**
     * Runs on sPosition and reschedules itself every millisecond while stotalDelay is above 0.
     * While searching it walks forward from currtitl to the first title whose start has passed and
     * whose end has not, shows it and waits; once the position reaches endctrltime it hides the
     * title and, after the last one, stops.
     */
    Runnable srunnable = new Runnable() {
        @Override
        public void run() {

            if (stotalDelay > 0) {

                long position = player.getCurrentPosition();

                if (showtitl == 0) {
                    for (int i= currtitl; i < stime.size(); i++ ){
                        // Titles already past their end are skipped: at 5000 ms with titles
                        // 1000-2500 and 4000-6000, the first is passed over, the second shown, and
                        // currtitl becomes 2.
                        if (position >= Integer.parseInt(stime.get(i)) ) {
                            endctrltime = Integer.parseInt(etime.get(i));
                            if (position < endctrltime){

                                currtitl = i + 1;
                                showtitl = 1;

                                String txt = titles.get(i);
                                // Only the first two lines are sent: two or more lines use
                                // showtwo, a single line showone. The trailing newline from
                                // parsing adds no element, because split drops trailing empty
                                // strings, so 'Hello\nWorld\n' gives two lines.
                                String[] arrOfStr = txt.split("\n");
                                if (arrOfStr.length > 1){
                                    mWebView.loadUrl("javascript:Player.showtwo('" + jsEscape(arrOfStr[0]) +"','" + jsEscape(arrOfStr[1]) + "')");
                                } else {

                                    mWebView.loadUrl("javascript:Player.showone('"+ jsEscape(arrOfStr[0]) +"')");
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if (position >= endctrltime) {

                        showtitl = 0;
                        mWebView.loadUrl("javascript:Player.hide('1')");
                        // currtitl equals the list size only after the last entry was shown, so
                        // hiding that title ends the loop.
                        if (currtitl == stime.size()){
                            stotalDelay = 0;
                        }
                    }
                }
                sPosition.postDelayed(srunnable, 1);
            } else {
                // Once stopped the loop does not reschedule; a new ReadTextTask starts it again by
                // setting stotalDelay and posting it.
                stotalDelay = 0;
                sPosition.removeCallbacks(this);
            }
        }
    };

    /**
     * Exit-page check posted by OK. After sleeping one second on the handler's thread it ends the
     * app through onDestroy if logout (mlogout 1) was chosen; otherwise it resets the choice and
     * sets mypage back to main_menu.
     */
    Runnable erunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mypage.equals("exit")){
                if (mlogout == 1) {
                    onDestroy();
                }
                mlogout = 0;
                mypage = "main_menu";
            }
            sHandler.removeCallbacks(this);
        }
    };

    ////****************! report duration and current position every second ***************************
    int totalDelay = 0;
    /**
     * Each post sends six reports: runs 1 to 5 send duration and position and repost one second
     * later, run 6 sends only the duration, then stops and resets totalDelay. Posting again while
     * a chain runs shares that counter, so both chains end sooner. An unknown duration is sent as
     * C.TIME_UNSET.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            long duration = player.getDuration();

            mWebView.loadUrl("javascript:Player.takeMediaLEN('" + duration + "')");
            totalDelay++;

            if ((totalDelay <= 5)) {
                mWebView.loadUrl("javascript:Player.curpos('" + player.getCurrentPosition() + "')");
                mPosition.postDelayed(runnable, 1000);
            } else {
                mPosition.removeCallbacks(this);
                totalDelay = 0;
            }
        }
    };

}
