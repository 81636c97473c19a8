/*
 * Holds app-wide constants: timing values in milliseconds, broadcast action and extra-key strings,
 * notification channel strings, analytics event names, ad-frequency counters, and integer codes
 * for download status and repeat mode. Everything is static and final, so the values are fixed at
 * compile time and read directly by other classes. The nested STATUS and PLAYBACK classes have
 * private constructors, so they act only as namespaces and are never instantiated. SplashActivity
 * reads SHOW_REWARDED_ADS_OPEN_APP to choose which ad it loads.
 */
package music.song.collection.virzha;

/**
 * Class used for setting app configuration
 */

public class Config {
    /**
     * Schedule update currently played time in msec
     */
    public static final int SCHEDULE_UPDATE_PLAYED_TIME = 30000;

    /**
     * Shuffle starts off unless other code changes it.
     */
    public static final boolean DEFAULT_SHUFFLE = false;

    /**
     * This string and the stream-error string below share the package-style prefix used by the
     * other action strings in this class, which keeps them apart from other apps' actions.
     */
    public static final String MEDIA_PLAYER_PREPARE_ERROR = "com.music.song.collection.prepare.error";

    public static final String MEDIA_PLAYER_STREAM_ERROR = "com.music.song.collection.stream.error";

    /**
     * Key under which a stream-error message id can travel alongside the stream-error action.
     */
    public static final String KEY_MEDIA_PLAYER_STREAM_ERROR_MESSAGE_ID = "player_error_message_id";

    /**
     * delay before song playback, when press next/prev button
     */
    public static final int INTERVAL_CLICK = 500;

    // Broadcast event
    public static final String SONG_STATE = "com.music.song.collection.song.state";
    /**
     * These three action strings share the prefix of SONG_STATE, so all broadcast actions in this
     * class start the same way.
     */
    public static final String ACTION_CURRENT_PLAYING_SONG = "com.music.song.collection.playing.song";
    public static final String ACTION_PLAYING_TIME = "com.music.song.collection.playing.time";
    public static final String ACTION_SEND_SONG_STATE = "com.music.song.collection.action.song.state";

    /**
     * Short keys without the package prefix, unlike the action strings above.
     */
    public static final String CURRENT_PLAYING_SONG = "current.playing.song";
    public static final String PLAYBACK_NOTIFICATION_TOUCHED = "playback_notification_touched";
    public static final String MEDIA_PLAYER_FOCUS = "media_player_focus";
    public static final String MEDIA_PLAYER_PAUSED = "media_player_paused";
    public static final String MEDIA_PLAYER_STARTED = "media_player_started";
    public static final String MEDIA_PLAYER_LYRIC_PREPARED = "media_player_lyric_prepared";

    /**
     * when song played/ started
     */
    public static final String MEDIA_PLAYER_SONG_CHANGED = "media_player_song_changed";
    /**
     * Key string that sits beside BROADCAST_TIME_PERIOD below, whose value is in milliseconds.
     */
    public static final String MEDIA_PLAYER_CURRENT_TIME = "media_player_current_time";
    /**
     * when song loading completed and playing
     */
    public static final String MEDIA_PLAYER_BIT_RATE_LOADED = "media_player_bit_rate_load";

    /**
     * value time period broadcast, in ms
     */
    public static final int BROADCAST_TIME_PERIOD = 1000;

    /**
     * Notification id; a second notification posted with the same id replaces the first instead of
     * adding another.
     */
    public static final int NOTIFY_ID = 1;

    /**
     * Notification channelId
     */
    public static final String NOTIFICATION_CHANNEL_ID_MUSIC_PLAYER = "notification_channel_id_music_player";
    /**
     * Name and description strings that go with the channel id above.
     */
    public static final String NOTIFICATION_CHANNEL_ID_MUSIC_PLAYER_NAME = "music_player_widget";
    public static final String NOTIFICATION_CHANNEL_ID_MUSIC_PLAYER_DESCRIPTION = "Music widget";

    /**
     * Event name strings for analytics; the values contain spaces and capitals, so they must be
     * matched exactly.
     */
    public static final String EVENT_PLAYER = "Player";
    public static final String EVENT_PLAY = "Play";
    public static final String EVENT_VIEW_SCREEN = "View Screen";
    public static final String EVENT_SHARE = "Share";
    public static final String EVENT_LOAD_ADS = "Load Ads";
    public static final String EVENT_RATE_APP = "Rate App";

    /**
     * define number of open app to show full page with rewarded
     */
    public static final int SHOW_REWARDED_ADS_OPEN_APP = 5;

    /**
     * Both ad counters are 5; SplashActivity loads a rewarded ad only when the open count modulo 5
     * is 0, for example on the 5th and 10th opens.
     */
    public static final int SHOW_NATIVE_ADS_EACH_LIST = 5;

    /**
     * Download and playback status codes, each defined as the previous value plus one starting
     * from DOWNLOADING = 0, so inserting a new code in the middle shifts every value after it.
     */
    public static class STATUS {
        public static final int DOWNLOADING = 0;
        public static final int FAILED = DOWNLOADING + 1; // 1
        public static final int RE_DOWNLOAD = FAILED + 1; // 2
        public static final int COMPLETED = RE_DOWNLOAD + 1; // 3
        public static final int IDLE = COMPLETED + 1; // 4 when song not in cached playlist
        public static final int PLAYING = IDLE + 1; // 5
        public static final int STOP_DOWNLOAD = PLAYING + 1; // 6

        private STATUS() {}
    }



    /**
     * Repeat modes chained the same way: REPEAT_ONE = 0, REPEAT_ALL = 1, NO_REPEAT = 2.
     */
    public static class PLAYBACK {
        public static final int REPEAT_ONE = 0;
        public static final int REPEAT_ALL = REPEAT_ONE + 1;
        public static final int NO_REPEAT = REPEAT_ALL + 1;

        private PLAYBACK() {}
    }

    /**
     * Resolves to 1, that is REPEAT_ALL.
     */
    public static final int DEFAULT_REPEAT = PLAYBACK.REPEAT_ALL;

    /**
     * Media notification actions
     */
    public interface ACTION {
        /**
         * Fields declared in an interface are implicitly public static final, so these need no
         * modifiers; each value ends in an upper-case verb after the shared action prefix.
         */
        String ACTION_NONE = "com.music.song.collection.action.NONE";
        String ACTION_PLAY = "com.music.song.collection.action.PLAY";
        String ACTION_PAUSE = "com.music.song.collection.action.PAUSE";
        String ACTION_PREVIOUS = "com.music.song.collection.action.PREVIOUS";
        String ACTION_NEXT = "com.music.song.collection.action.NEXT";
        String ACTION_STOP = "com.music.song.collection.action.STOP";

    }


}
