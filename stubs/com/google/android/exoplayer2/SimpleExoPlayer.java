/* Stand-in for the ExoPlayer 2.9 media player library (not served here): only what the app calls. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders no sound: prepare reads the media's length, and while playWhenReady is set the position
 * advances with SystemClock until the end. State changes reach the listeners on the main thread.
 */
public class SimpleExoPlayer implements Player {
    /**
     * Unlike ExoPlayer, this player plays no audio. prepare reads the WAV length synchronously on
     * the calling thread, and a main-thread timer moves the position and posts STATE_ENDED.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endRunnable = this::onEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long anchorTimeMs;
    private int preparation;
    private float volume = 1f;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        stop(true);
        int thisPreparation = ++preparation;
        state = STATE_BUFFERING;
        long duration;
        try {
            duration = ((ExtractorMediaSource) mediaSource).readDurationMs();
        } catch (IOException e) {
            handler.post(() -> {
                if (thisPreparation != preparation) return;
                state = STATE_IDLE;
                for (EventListener listener : listeners) listener.onPlayerError(ExoPlaybackException.createForSource(e));
            });
            return;
        }
        handler.post(() -> {
            if (thisPreparation != preparation) return;
            durationMs = duration;
            anchorTimeMs = SystemClock.uptimeMillis();
            changeState(STATE_READY);
        });
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        anchorTimeMs = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
    }

    /**
     * Only 0 or 100 is reported, never the share actually buffered.
     */
    public int getBufferedPercentage() {
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (state != STATE_READY || !playWhenReady) return positionMs;
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - anchorTimeMs);
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public void seekTo(int windowIndex, long positionMs) {
        // Unlike ExoPlayer, this ignores windowIndex and drops any seek made before the duration
        // is known; ExoPlayer throws for a bad window and keeps a seek made before prepare.
        if (durationMs == C.TIME_UNSET) return;
        this.positionMs = Math.max(0, Math.min(durationMs, positionMs));
        anchorTimeMs = SystemClock.uptimeMillis();
        if (state == STATE_ENDED) changeState(STATE_READY);
        scheduleEnd();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        handler.removeCallbacks(endRunnable);
        preparation++;
        positionMs = getCurrentPosition();
        if (reset) {
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
        if (state != STATE_IDLE) changeState(STATE_IDLE);
    }

    public void release() {
        stop(true);
        listeners.clear();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - positionMs));
        }
    }

    private void onEnded() {
        positionMs = durationMs;
        changeState(STATE_ENDED);
    }

    private void changeState(int newState) {
        state = newState;
        scheduleEnd();
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }
}
