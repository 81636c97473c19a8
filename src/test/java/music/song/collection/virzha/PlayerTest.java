/*
 * Drives the home screen's player by clicking views of a Robolectric MainActivity, then checks
 * both the views and the state of the MAMusicService it plays through. Each test gets a new Device
 * and stores shuffle off and repeat mode 1 before the activity starts, so song order and
 * end-of-song behaviour are predictable. The helpers click a list row or a button and then advance
 * time with device.idle, so playback progress and service callbacks land before any assertion
 * reads them. The service is always fetched fresh through device.service rather than cached. The
 * tests rely on the bundled list holding six songs with ids "1" to "6" in row order.
 */
package music.song.collection.virzha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

import music.song.collection.virzha.activity.MainActivity;
import music.song.collection.virzha.model.SongModel;
import music.song.collection.virzha.service.MAMusicService;
import music.song.collection.virzha.utils.PreferenceManager;
import music.song.collection.virzha.utils.Utils;

/** The player of the home screen, bound to MAMusicService. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Replaced in openHome for every test and released in endRun, so no player or preference state
     * is meant to carry from one test to the next.
     */
    private Device device;
    private MainActivity main;

    @Before
    public void openHome() {
        device = Device.create(true);
        // Written before start() so every test begins in list order with repeat mode 1; the repeat
        // tests count their taps from this value (1, then 0, 2, and back to 1).
        PreferenceManager.getInstance().setShuffle(false);
        PreferenceManager.getInstance().setRepeat(1);
        main = (MainActivity) device.start(MainActivity.class);
    }

    @After
    public void endRun() {
        Device.end();
    }

    /**
     * Positions are adapter positions, so position 1 is the second row and plays the song with id
     * "2".
     */
    private void tapSong(int position) {
        RecyclerView list = main.findViewById(R.id.rv);
        // RecyclerView only creates holders for rows that are laid out; without the scroll and the
        // short idle, findViewHolderForAdapterPosition returns null for rows off screen.
        list.scrollToPosition(position);
        device.idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.song_row).performClick();
        // 1600 ms lets the song load and play long enough that the mini progress bar is already
        // above zero.
        device.idle(1600);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        device.idle(600);
    }

    private MAMusicService service() {
        return device.service(MAMusicService.class);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Compares the drawable resource id recorded by Robolectric rather than pixels, so play and
     * pause icons are told apart by R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappedSongShowsInMiniBarAndPlayer() {
        tapSong(1);
        assertEquals("Second Tune", text(R.id.txtSongMini));
        assertEquals("Sample Artist B", text(R.id.txtArtistMini));
        assertEquals("Second Tune", text(R.id.title_holder1));
        assertEquals("Sample Artist B", text(R.id.album_holder2));
        assertTrue(text(R.id.lyric_text).startsWith("Placeholder lyric for song 2."));
        // The second song lasts 4000 ms, which the timer formats as 0 minutes and 4 seconds.
        assertEquals("0:04", text(R.id.song_duration));
        ProgressBar progress = main.findViewById(R.id.progressMini);
        assertEquals(4000, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        // The position label must use the same formatter as the progress value it shows.
        assertEquals(Utils.milliSecondsToTimer(progress.getProgress()), text(R.id.song_position));
        assertNotNull(((ImageView) main.findViewById(R.id.image_holder_main)).getDrawable());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(R.id.btnPlay));
        assertEquals(R.drawable.ic_pause_white_24dp, icon(R.id.btnPlayMini));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_sheet).getVisibility());
    }

    @Test
    public void playFabPlaysAllSongs() {
        tap(R.id.fabPlay);
        // The second idle adds time after the tap's own 600 ms so the queue is built and playback
        // has started.
        device.idle(600);
        assertTrue(service().isPlaying());
        // The HashSet collapses entries that are equal by song id, so 6 shows that all six songs
        // are queued, whatever their order.
        assertEquals(6, new HashSet<SongModel>(service().getAllPlaybackQueue()).size());
        assertEquals(service().getAllPlaybackQueue().get(0), service().getPlayingSong());
    }

    @Test
    public void playPauseFromMiniBarAndPlayer() {
        tapSong(0);
        tap(R.id.btnPlayMini);
        assertFalse(service().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(R.id.btnPlay));
        // While paused, the position must not move during the 500 ms idle.
        int paused = service().getCurrentPosition();
        device.idle(500);
        assertEquals(paused, service().getCurrentPosition());
        tap(R.id.btnPlay);
        assertTrue(service().isPlaying());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(R.id.btnPlayMini));
        // Resuming continues from the paused position instead of restarting, so the position
        // grows.
        assertTrue(service().getCurrentPosition() > paused);
    }

    @Test
    public void nextAndPrevious() {
        tapSong(0);
        tap(R.id.btnNext);
        assertEquals("2", service().getPlayingSong().getSongId());
        assertTrue(service().isPlaying());
        tap(R.id.btnPrev);
        assertEquals("1", service().getPlayingSong().getSongId());
        tap(R.id.btnPrev);
        // Previous from the first song wraps to the last one, id "6".
        assertEquals("6", service().getPlayingSong().getSongId());
    }

    @Test
    public void shuffleIsToggledAndKept() {
        // Each tap flips both the service's shuffle flag and the stored preference.
        tap(R.id.btnShuffle);
        assertTrue(service().getShuffle());
        assertTrue(PreferenceManager.getInstance().getShuffle());
        tap(R.id.btnShuffle);
        assertFalse(service().getShuffle());
        assertFalse(PreferenceManager.getInstance().getShuffle());
    }

    @Test
    public void repeatCyclesOneNoneAllAndIsKept() {
        // Taps cycle the stored mode 1 to 0 (repeat one), 0 to 2 (repeat all), 2 back to 1 (no
        // repeat), and the icon follows the mode.
        tap(R.id.btnRepeat);
        assertEquals(0, PreferenceManager.getInstance().getRepeat());
        assertEquals(R.drawable.ic_repeat_one_24dp, icon(R.id.btnRepeat));
        tap(R.id.btnRepeat);
        assertEquals(2, PreferenceManager.getInstance().getRepeat());
        assertEquals(R.drawable.ic_repeat_24dp, icon(R.id.btnRepeat));
        tap(R.id.btnRepeat);
        // After the full cycle the service's replay mode matches the stored value 1 again.
        assertEquals(1, service().getReplayMode());
        assertEquals(1, PreferenceManager.getInstance().getRepeat());
    }

    /**
     * Seeks to 800 ms before the end and idles 1200 ms, so the song finishes and roughly 400 ms of
     * whatever follows has played.
     */
    private void playToTheEnd(int position) {
        tapSong(position);
        service().seek(service().getDuration() - 800);
        device.idle(1200);
    }

    @Test
    public void endOfSongFollowsRepeatMode() {
        tap(R.id.btnRepeat); // repeat one
        playToTheEnd(2);
        assertEquals("3", service().getPlayingSong().getSongId());
        // In repeat-one mode the same song, id "3", restarts, so the position is back below one
        // second.
        assertTrue(service().isPlaying() && service().getCurrentPosition() < 1000);
        tap(R.id.btnRepeat);
        tap(R.id.btnRepeat); // repeat all
        // Position 5 is the last song; with repeat all, its end wraps to id "1".
        playToTheEnd(5);
        assertEquals("1", service().getPlayingSong().getSongId());
        assertTrue(service().isPlaying());
        tap(R.id.btnRepeat);
        tap(R.id.btnRepeat); // no repeat
        // With no repeat, finishing the last song stops playback.
        playToTheEnd(5);
        assertFalse(service().isPlaying());
    }

    @Test
    public void seekBarMovesPlayback() {
        tapSong(5);
        SeekBar seekBar = main.findViewById(R.id.seekbar_player);
        // Calls the listener's start and stop tracking around setProgress, as a user drag would;
        // setProgress alone would not show that the seek happens when tracking stops.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(5000);
        listener.onStopTrackingTouch(seekBar);
        int position = service().getCurrentPosition();
        // The window above 5000 allows for the little playback that runs after the seek; the
        // position is the assertion message.
        assertTrue(String.valueOf(position), position >= 4980 && position < 5200);
        assertTrue(service().isPlaying());
    }

    @Test
    public void lyricPanelShowsAndHides() {
        tapSong(0);
        tap(R.id.btnLyric);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lyric_layout).getVisibility());
        tap(R.id.btnLyric);
        assertEquals(View.GONE, main.findViewById(R.id.lyric_layout).getVisibility());
    }

    /**
     * Sends a 40-pixel upward drag through the nested-scrolling API, the path a coordinator parent
     * uses to move its app bar, with no touch events.
     */
    private void drag(View view) {
        ViewCompat.startNestedScroll(view, ViewCompat.SCROLL_AXIS_VERTICAL);
        ViewCompat.dispatchNestedPreScroll(view, 0, 40, new int[2], null);
        ViewCompat.stopNestedScroll(view);
        device.idle(100);
    }

    @Test
    public void draggingTheLyricLeavesTheAppBarWhileTheListMovesIt() {
        tapSong(0);
        // Expands the player first so the lyric panel is shown inside the open sheet.
        tap(R.id.layoutCollapse);
        tap(R.id.btnLyric);
        View appBar = main.findViewById(R.id.appBar);
        drag(main.findViewById(R.id.lyric_layout));
        // A drag on the lyric panel must leave the app bar in place.
        assertEquals(0, appBar.getTop());
        tap(R.id.back1);
        drag(main.findViewById(R.id.rv));
        // Once the player is collapsed, the same 40-pixel drag on the list moves the app bar up by
        // exactly 40.
        assertEquals(-40, appBar.getTop());
    }

    @Test
    public void playerExpandsAndCollapsesWithTheButtons() {
        tapSong(0);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet));
        tap(R.id.layoutCollapse);
        device.idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // While the player is expanded, the play button, rate button and share menu must not show.
        assertNotVisible(R.id.fabPlay);
        assertNotVisible(R.id.btnRate);
        assertNotVisible(R.id.bmbShare);
        tap(R.id.back1);
        device.idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabPlay).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnRate).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bmbShare).getVisibility());
        tap(R.id.layoutCollapse);
        device.idle(1000);
        // System back on an expanded player collapses it.
        device.back();
        device.idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
    }

    private void assertNotVisible(int id) {
        // Accepts INVISIBLE or GONE, and a failure names the view by its resource entry name.
        assertTrue(main.getResources().getResourceEntryName(id), main.findViewById(id).getVisibility() != View.VISIBLE);
    }
}
