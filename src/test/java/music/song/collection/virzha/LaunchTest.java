/*
 * Robolectric tests that start the app from its launcher intent and wait, in step with real time,
 * until MainActivity's list shows at least one row. They set the stored open count before launch
 * and check that it rose by one. They cover location permission both allowed and denied, and check
 * which ad event is logged first. Device.end after each test closes whatever the launch left
 * running.
 */
package music.song.collection.virzha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import music.song.collection.virzha.activity.MainActivity;
import music.song.collection.virzha.activity.SplashActivity;
import music.song.collection.virzha.utils.PreferenceManager;

/** The launcher's splash asks for location, counts the open, takes an ad path and opens the list. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void endRun() {
        Device.end();
    }

    /**
     * The list counts as shown only once the recycler has laid out child views, not merely when
     * MainActivity is on top.
     */
    private boolean songListShown(Device device) {
        return device.top() instanceof MainActivity
                && ((RecyclerView) device.top().findViewById(R.id.rv)).getChildCount() > 0;
    }

    @Test
    public void launchWithPermissionsAllowedReachesTheSongList() {
        PreferenceManager.getInstance().setOpenAppCount(0);
        Device device = Device.launch(true);
        Activity splash = device.top();
        assertTrue(splash instanceof SplashActivity);
        // Back on the splash must not finish it. The wait bounds are in real time, because Device
        // idles with real sleeps.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertTrue(device.idleUntil(() -> songListShown(device), 150_000));
        assertEquals(1, PreferenceManager.getInstance().getOpenAppCount());
        assertEquals(PackageManager.PERMISSION_GRANTED,
                device.app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(Device.events.contains("View_Screen_Splash"));
    }

    @Test
    public void launchWithPermissionsDeniedReachesTheSongList() {
        Device device = Device.launch(false);
        // Denial leads to an AlertDialog. After its negative button the launch must still reach
        // the list, with the permission still denied.
        assertTrue(device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10_000));
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(device.idleUntil(() -> songListShown(device), 150_000));
        assertEquals(PackageManager.PERMISSION_DENIED,
                device.app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void fifthOpenTriesARewardedAdUnlessStartAppIsChosen() {
        PreferenceManager.getInstance().setOpenAppCount(4);
        Device device = Device.launch(true);
        assertTrue(device.idleUntil(() -> songListShown(device), 200_000));
        // The first event whose name starts with Load_Ads shows which ad path ran. Either of the
        // two names passes, because the test cannot force which one the app picks.
        String firstAd = Device.events.stream().filter(e -> e.startsWith("Load_Ads")).findFirst().get();
        assertTrue(firstAd, firstAd.equals("Load_Ads_Rewarded_Splash_AdMob") || firstAd.equals("Load_Ads_Splash_StartApp"));
        assertEquals(5, PreferenceManager.getInstance().getOpenAppCount());
    }

    /** Before Android 6 the permission check answers at once, inside the splash's onCreate. */
    @Test
    public void fifthOpenBeforeAndroid6TriesTheRewardedAd() throws Exception {
        // A new process: lifecycle hooks each activity once per process, and before Android 10
        // ProcessLifecycleOwner needs that hook.
        ReflectionHelpers.setStaticField(Class.forName("androidx.lifecycle.LifecycleDispatcher"), "sInitialized", new AtomicBoolean());
        // The launch is repeated, at most 30 times, until the rewarded AdMob event appears,
        // because one launch may take the other path. Each round ends the previous device and
        // resets the count to 4.
        int launches = 0;
        do {
            assertTrue("AdMob's path never taken", launches++ < 30);
            Device.end();
            PreferenceManager.getInstance().setOpenAppCount(4);
            Device device = Device.create(true);
            int sdk = Build.VERSION.SDK_INT;
            // SDK_INT is faked only around open, where the splash's onCreate runs, and the finally
            // block restores it so later code and tests see the real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
            try {
                device.open(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
        } while (!Device.events.contains("Load_Ads_Rewarded_Splash_AdMob"));
        assertEquals(5, PreferenceManager.getInstance().getOpenAppCount());
    }
}
