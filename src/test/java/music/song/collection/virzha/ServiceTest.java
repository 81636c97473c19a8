/*
 * Exercises the playback service from outside the activity: notification buttons sent as service
 * intents, the notification's own PendingIntents, the media session's callback, the media browser,
 * audio focus changes, the becoming-noisy broadcast, and songs that cannot play. Setup stores
 * shuffle off and repeat mode 1, then taps the first row, so each test starts with song id "1"
 * ("Morning Placeholder", 3000 ms) playing. The static field helper reads private fields by
 * reflection to reach the wifi lock and session objects that have no getters. After every step,
 * device.idle lets the service react before the next assertion.
 */
package music.song.collection.virzha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.song.collection.virzha.activity.MainActivity;
import music.song.collection.virzha.model.SongModel;
import music.song.collection.virzha.service.MAMusicService;
import music.song.collection.virzha.service.media.MAMediaPlayer;
import music.song.collection.virzha.service.media.MAMediaPlayerManager;
import music.song.collection.virzha.utils.PreferenceManager;

/** The playback service's notification, media session, interruptions and errors. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private Device device;
    private MainActivity main;
    private MAMusicService service;

    @Before
    public void playFirstSong() {
        device = Device.create(true);
        PreferenceManager.getInstance().setShuffle(false);
        PreferenceManager.getInstance().setRepeat(1);
        main = (MainActivity) device.start(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv);
        // Row 0 is laid out at start, so no scroll is needed before reading its holder.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_row).performClick();
        device.idle(1200);
        // Read after the click, once the tap has brought the service up.
        service = device.service(MAMusicService.class);
    }

    @After
    public void endRun() {
        Device.end();
    }

    private void send(String action) {
        // Sends the same actions as the notification's buttons, as a service start with an action.
        device.app.startService(new Intent(device.app, MAMusicService.class).setAction(action));
        device.idle(600);
    }

    private Notification notification() {
        // Reads the notification posted with id 1; it is null once the service has removed it.
        return shadowOf(device.app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsAct() throws Exception {
        // Applies the RemoteViews to a real parent so the song texts and button visibility can be
        // read.
        View view = notification().contentView.apply(device.app, new FrameLayout(device.app));
        assertEquals("Morning Placeholder", ((TextView) view.findViewById(R.id.widget_player_tv_song_name)).getText());
        assertEquals("Sample Artist A", ((TextView) view.findViewById(R.id.widget_player_tv_song_artist)).getText());
        // While playing, the notification shows its pause button.
        assertEquals(View.VISIBLE, view.findViewById(R.id.widget_player_bt_pause).getVisibility());
        send("com.music.song.collection.action.PAUSE");
        assertFalse(service.isPlaying());
        send("com.music.song.collection.action.PLAY");
        assertTrue(service.isPlaying());
        send("com.music.song.collection.action.NEXT");
        assertEquals("2", service.getPlayingSong().getSongId());
        send("com.music.song.collection.action.PREVIOUS");
        assertEquals("1", service.getPlayingSong().getSongId());
        // The notification's content intent expands the player sheet in the activity.
        notification().contentIntent.send();
        device.idle(600);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet)).getState());
        send("com.music.song.collection.action.STOP");
        assertFalse(service.isPlaying());
        // Stop removes the notification.
        assertNull(notification());
        // Stop must also release the wifi lock, read from a private field of the player manager.
        assertFalse(((WifiManager.WifiLock) field(service.getMediaPlayerManager(), MAMediaPlayerManager.class, "mWifiLock")).isHeld());
    }

    @Test
    public void removingThePlayingLastSongPlaysTheFirst() {
        // Previous from the first song wraps to the last, id "6".
        send("com.music.song.collection.action.PREVIOUS");
        assertEquals("6", service.getPlayingSong().getSongId());
        // Removing the song that is playing, here the last one, moves on to the first song and
        // keeps playing.
        service.removeSongFromPlaybackQueue("6");
        device.idle(600);
        assertNotNull(service.getPlayingSong());
        assertEquals("1", service.getPlayingSong().getSongId());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aReleasedPlayerPlaysAgain() {
        MAMediaPlayer player = service.getMediaPlayerManager().getCurrentMediaPlayer();
        // A released player asked to play must start again rather than stay silent.
        player.release();
        player.play();
        device.idle(600);
        assertTrue(player.isPlaying());
    }

    @Test
    public void swipingTheNotificationAwayStops() throws Exception {
        // The delete intent is what the system sends when the notification is swiped away.
        notification().deleteIntent.send();
        device.idle(600);
        assertFalse(service.isPlaying());
    }

    /**
     * Starts at the given class and walks up the superclass chain until a class declares the
     * field; NoSuchFieldException is thrown again only when no superclass remains.
     */
    private static Object field(Object object, Class<?> type, String name) throws Exception {
        for (; ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    /**
     * Robolectric's media controllers reach no session, so the commands go in where the system
     * hands them to the session: its callback.
     */
    @Test
    public void mediaSessionControlsAndPublishesTheSong() throws Exception {
        MediaSessionCompat session = (MediaSessionCompat) field(service, MAMusicService.class, "mSession");
        // Follows a chain of private fields: the compat session's implementation holds the last
        // metadata it published.
        Object impl = field(session, MediaSessionCompat.class, "mImpl");
        MediaMetadataCompat metadata = (MediaMetadataCompat) field(impl, impl.getClass(), "mMetadata");
        assertEquals("Morning Placeholder", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Sample Artist A", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // 3000 ms is the length of the first song.
        assertEquals(3000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
        // The framework session keeps a wrapper in its callback field, and the wrapper's own
        // callback field is the MediaSession.Callback the commands reach.
        Object handler = field(session.getMediaSession(), MediaSession.class, "mCallback");
        MediaSession.Callback controls = (MediaSession.Callback) field(handler, handler.getClass(), "mCallback");
        controls.onPause();
        assertFalse(service.isPlaying());
        controls.onPlay();
        assertTrue(service.isPlaying());
        controls.onSkipToNext();
        assertEquals("2", service.getPlayingSong().getSongId());
        controls.onSkipToPrevious();
        assertEquals("1", service.getPlayingSong().getSongId());
        device.idle(300);
        // A media button intent carrying a pause key-down event must pause like onPause.
        controls.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertFalse(service.isPlaying());
        controls.onStop();
        device.idle(300);
        // onStop removes the notification as the STOP action does.
        assertNull(notification());
    }

    @Test
    public void mediaBrowserListsTheQueue() {
        List<String> titles = new ArrayList<>();
        // A one-element array lets the connection callback refer to the browser while it is still
        // being constructed.
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(device.app, new ComponentName(device.app, MAMusicService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        // Subscribes to the root only after connecting, since getRoot is read from
                        // the connected browser.
                        browser[0].subscribe(browser[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                            @Override
                            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                                for (MediaBrowserCompat.MediaItem item : children) {
                                    titles.add(item.getDescription().getTitle().toString());
                                }
                            }
                        });
                    }
                }, null);
        browser[0].connect();
        // Waits up to 3000 ms for the children to load; the assertions below fail if none arrive.
        device.idleUntil(() -> !titles.isEmpty(), 3000);
        assertEquals(6, titles.size());
        assertEquals("Morning Placeholder", titles.get(0));
    }

    @Test
    public void unpluggedHeadphonesAndAudioFocusPause() {
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(device.app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // Transient loss with ducking keeps playing at volume 0.2.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.isPlaying());
        assertEquals(0.2f, service.getMediaPlayer().getVolume(), 0.001);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
        // Regaining focus after a full loss resumes playback and restores volume 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        assertEquals(1.0f, service.getMediaPlayer().getVolume(), 0.001);
        // The becoming-noisy broadcast, sent when headphones are unplugged, pauses playback.
        device.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        device.idle(300);
        assertFalse(service.isPlaying());
    }

    /**
     * Builds a song from JSON with a fixed image and lyric file and a chosen song file resource
     * name.
     */
    private static SongModel song(String id, String file) {
        return new Gson().fromJson("{songId:'" + id + "',songName:'Song " + id + "',artistName:'Artist',"
                + "image:'art_song_1',lyricFile:'lyric_1',songFile:'" + file + "'}", SongModel.class);
    }

    @Test
    public void songWithoutAudioIsSkipped() {
        // song_7 has no audio, so playback moves on to the next song in the given list, id "2".
        main.playSongFromPlaylistOrAlbum(Arrays.asList(song("7", "song_7"), song("2", "song_2")), 0);
        device.idle(1200);
        assertEquals("2", service.getPlayingSong().getSongId());
        assertTrue(service.isPlaying());
    }

    @Test
    public void unreadableAudioShowsTheErrorAndSkips() {
        // A lyric file given as the song file cannot be decoded, so the error toast shows and
        // playback moves on to id "3".
        main.playSongFromPlaylistOrAlbum(Arrays.asList(song("7", "lyric_1"), song("3", "song_3")), 0);
        device.idle(1200);
        assertEquals("This song cannot be played", ShadowToast.getTextOfLatestToast());
        assertEquals("3", service.getPlayingSong().getSongId());
        assertTrue(service.isPlaying());
    }
}
