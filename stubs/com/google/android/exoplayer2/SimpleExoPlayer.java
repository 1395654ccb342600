// Stand-in for ExoPlayer 2.x, which no registry here serves: only what MainActivity calls.
// A plain player that draws no video: it keeps the source it was prepared with, play-when-ready,
// the playback state and the position, which runs with the clock while it is ready and playing.
// Listeners hear of each change afterwards, on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    private long positionTakenAt;

    SimpleExoPlayer() {}

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Goes straight through BUFFERING to READY without loading anything, ignores resetState and
     * never reaches ENDED or reports an error. ExoPlayer, by contrast, loads the source in the
     * background and becomes ready only once media is buffered.
     */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        mediaSource = source;
        if (resetPosition) {
            seekTo(0);
        }
        setPlaybackState(STATE_BUFFERING);
        setPlaybackState(STATE_READY);
    }

    public void retry() {
        if (mediaSource != null && playbackState == STATE_IDLE) {
            prepare(mediaSource, false, false);
        }
    }

    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            takePosition();
            this.playWhenReady = playWhenReady;
            notifyListeners();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        positionTakenAt = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        boolean running = playWhenReady && playbackState == STATE_READY;
        return running ? positionMs + SystemClock.elapsedRealtime() - positionTakenAt : positionMs;
    }

    /** The length of the media is unknown here: no media is read. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    /** No video is drawn here, so there is nothing to scale. */
    public void setVideoScalingMode(int videoScalingMode) {}

    private void takePosition() {
        seekTo(getCurrentPosition());
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            takePosition();
            this.playbackState = playbackState;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }
}
