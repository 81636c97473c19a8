package music.song.collection.virzha;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.song.collection.virzha.activity.MainActivity;

/**
 * The start command: launches the app on Robolectric through the device helper, permissions
 * allowed, and prints each screen it passes (the activity and its texts) until the song list.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Device device = Device.launch(true);
        Activity shown = null;
        long end = System.currentTimeMillis() + 300_000;
        while (System.currentTimeMillis() < end) {
            Activity top = device.top();
            boolean songList = top instanceof MainActivity && ((RecyclerView) top.findViewById(R.id.rv)).getChildCount() > 0;
            if (top != null && (top != shown || songList)) {
                shown = top;
                print(top);
            }
            if (songList) return;
            device.idle(200);
        }
        throw new AssertionError("The song list was not reached");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        for (String text : Device.texts(activity)) System.out.println("   " + text);
    }
}
