/*
 * Checks, without Robolectric, the plain rules the player relies on: how milliseconds become time
 * labels, how song id strings are read as numbers, and that two SongModel objects count as equal
 * when their ids match. These rules decide what the player labels show and how songs are found or
 * removed in a queue.
 */
package music.song.collection.virzha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.song.collection.virzha.model.SongModel;
import music.song.collection.virzha.utils.Utils;

/** The rules the player rests on: time labels, song ids and song identity. */
public class RulesTest {

    @Test
    public void timeLabels() {
        // 999 ms truncates to 0 seconds, and 125000 ms is 2 minutes 5 seconds.
        assertEquals("0:00", Utils.milliSecondsToTimer(999));
        assertEquals("2:05", Utils.milliSecondsToTimer(125_000));
        // A negative time, and 100 minutes plus 1 ms, both fall back to "0:00" rather than a
        // label.
        assertEquals("0:00", Utils.milliSecondsToTimer(-1));
        assertEquals("0:00", Utils.milliSecondsToTimer(100 * 60 * 1000 + 1));
    }

    @Test
    public void songIdsAreReadAsNumbers() {
        assertEquals(12, Utils.getIntValueString("12"));
        // Text that is not a number yields 0 instead of throwing.
        assertEquals(0, Utils.getIntValueString("x"));
        assertTrue(Utils.isIntNumber("6"));
        assertFalse(Utils.isIntNumber(null));
    }

    @Test
    public void songsWithTheSameIdAreTheSameSong() {
        Gson gson = new Gson();
        // Gson's lenient parsing accepts unquoted keys and single-quoted values.
        SongModel first = gson.fromJson("{songId:'3',songName:'A'}", SongModel.class);
        SongModel copy = gson.fromJson("{songId:'3',songName:'B'}", SongModel.class);
        SongModel other = gson.fromJson("{songId:'4',songName:'A'}", SongModel.class);
        assertEquals(first, copy);
        assertEquals(first.hashCode(), copy.hashCode());
        assertNotEquals(first, other);
        List<SongModel> queue = new ArrayList<>(Arrays.asList(other, first));
        // List.remove matches by equals, so removing copy takes out first, which has the same id
        // but a different name.
        queue.remove(copy);
        assertEquals(Arrays.asList(other), queue);
    }
}
