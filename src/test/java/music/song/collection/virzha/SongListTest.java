/*
 * Checks the home screen's song list built from the bundled data: row count and texts, the art,
 * the marking of the tapped row, and the ad row. Each test starts a new MainActivity and reads
 * rows through a helper that scrolls before fetching the row's holder, because RecyclerView only
 * binds laid-out rows. Tapping a row is checked through the MAMusicService state and through the
 * row's background colour.
 */
package music.song.collection.virzha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.song.collection.virzha.activity.MainActivity;
import music.song.collection.virzha.service.MAMusicService;

/** The song list of the bundled data, a tapped song plays and its row is marked. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    private Device device;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void openHome() {
        device = Device.create(true);
        main = (MainActivity) device.start(MainActivity.class);
        list = main.findViewById(R.id.rv);
    }

    @After
    public void endRun() {
        Device.end();
    }

    /**
     * Scrolls and idles so the holder exists; the holder would otherwise be null for rows off
     * screen.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        device.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEveryBundledSong() {
        // The adapter counts six songs.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Morning Placeholder", text(row(0), R.id.song_name));
        assertEquals("Sample Artist A", text(row(0), R.id.song_artist));
        assertEquals("Sixth Chorus", text(row(5), R.id.song_name));
        assertTrue(((android.widget.ImageView) row(5).findViewById(R.id.song_art)).getDrawable() != null);
    }

    @Test
    public void tappedRowPlaysThatSongAndIsMarked() {
        row(2).findViewById(R.id.song_row).performClick();
        device.idle(1500);
        MAMusicService service = device.service(MAMusicService.class);
        assertTrue(service.isPlaying());
        assertEquals("3", service.getPlayingSong().getSongId());
        int accent = ContextCompat.getColor(main, R.color.colorAccent);
        // The playing row's background is a plain colour equal to the accent colour.
        assertEquals(accent, ((ColorDrawable) row(2).findViewById(R.id.song_row).getBackground()).getColor());
        // Another row must not be marked: its background is either not a plain colour or a
        // different one.
        assertTrue(!(row(1).findViewById(R.id.song_row).getBackground() instanceof ColorDrawable)
                || ((ColorDrawable) row(1).findViewById(R.id.song_row).getBackground()).getColor() != accent);
    }

    @Test
    public void rowFiveShowsTheNativeAdOnceItArrives() {
        // The fifth row, position 4, shows the ad block with the first ad's title, while position
        // 3 keeps it hidden.
        View adRow = row(4).findViewById(R.id.ad_row);
        assertEquals(View.VISIBLE, adRow.getVisibility());
        assertEquals("Ad 1", text(row(4), R.id.ad_title));
        assertEquals(View.GONE, row(3).findViewById(R.id.ad_row).getVisibility());
    }
}
