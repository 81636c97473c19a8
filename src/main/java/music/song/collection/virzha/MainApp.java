/*
 * Sets up process-wide state once when the process starts: it stores the application object in a
 * static field, installs Timber's debug tree, fetches the FirebaseAnalytics instance and registers
 * an AppLifecycleObserver on the process lifecycle. Both static getters return null until onCreate
 * has run.
 */
package music.song.collection.virzha;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;

import music.song.collection.virzha.utils.AppLifecycleObserver;

import timber.log.Timber;

/**
 * The application: holds the instance and the analytics every screen logs to, and follows the
 * process lifecycle through AppLifecycleObserver.
 */
public class MainApp extends Application {
    private static MainApp instance;
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Both flags start false, and nothing in this class changes them.
     */
    public boolean appInBackground = false;
    public boolean appFromBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }

    public static MainApp getInstance() {
        return instance;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }
}
