/*
 * Stores the player's shuffle flag, repeat mode and a count of app opens in one private
 * SharedPreferences file, reached through a lazily created singleton. Setters write with apply(),
 * which updates the in-memory map at once and saves to disk asynchronously, so a getter called
 * straight after a setter already sees the new value. Getters fall back to the Config defaults, or
 * to 0 for the open count.
 */
package music.song.collection.virzha.utils;

import android.content.Context;
import android.content.SharedPreferences;

import music.song.collection.virzha.Config;
import music.song.collection.virzha.MainApp;

public class PreferenceManager {

    private static final String PREFS_NAME = "MAPrefsFile";
    private static final String KEY_SHUFFLE = "player_shuffle";
    private static final String KEY_REPEAT = "player_repeat";
    private static final String KEY_OPEN_APP_COUNT = "open_app_count";

    private SharedPreferences sharedPreferences;

    private PreferenceManager() {
        sharedPreferences = MainApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance() call, and class initialization
     * makes that thread-safe. MainApp.getInstance() must already return the application by then,
     * because the constructor needs it.
     */
    private static class SingletonHolder {
        private static final PreferenceManager INSTANCE = new PreferenceManager();
    }

    public static PreferenceManager getInstance() {
        return PreferenceManager.SingletonHolder.INSTANCE;
    }

    //set shuffle
    public void setShuffle(boolean enable) {
        sharedPreferences.edit().putBoolean(KEY_SHUFFLE, enable).apply();
    }

    //get shuffle
    public boolean getShuffle() {
        return sharedPreferences.getBoolean(KEY_SHUFFLE, Config.DEFAULT_SHUFFLE);
    }

    //set repeat
    public void setRepeat(int type) {
        sharedPreferences.edit().putInt(KEY_REPEAT, type).apply();
    }

    //get repeat
    public int getRepeat() {
        // Repeat mode is the default until the user has set it once.
        return sharedPreferences.getInt(KEY_REPEAT, Config.DEFAULT_REPEAT);
    }

    //set open app count
    public void setOpenAppCount(int count) {
        sharedPreferences.edit().putInt(KEY_OPEN_APP_COUNT, count).apply();
    }

    //get open app count
    public int getOpenAppCount() {
        return sharedPreferences.getInt(KEY_OPEN_APP_COUNT, 0);
    }
}
