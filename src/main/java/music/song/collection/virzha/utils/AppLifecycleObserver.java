/*
 * Mirrors app-wide foreground and background events into flags on the MainApp singleton. ON_START
 * clears appInBackground. ON_STOP sets both appInBackground and appFromBackground to true, and
 * this class never clears appFromBackground.
 */
package music.song.collection.virzha.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import music.song.collection.virzha.MainApp;

import timber.log.Timber;

public class AppLifecycleObserver implements LifecycleObserver {

    /**
     * Static, so every observer instance shares it; it only holds the value copied into MainApp.
     */
    private static boolean isInBackground = false;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        Timber.d("app went to foreground");
        isInBackground = false;
        MainApp.getInstance().appInBackground = isInBackground;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Timber.d("app went to background");
        isInBackground = true;
        MainApp.getInstance().appInBackground = isInBackground;
        MainApp.getInstance().appFromBackground = isInBackground;
    }

}
