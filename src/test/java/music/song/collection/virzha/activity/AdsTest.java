/*
 * Checks, through the event names Device records, the ad fallbacks and the screen and action
 * logging. The first test waits until the interstitial is flagged as failed and the ad layout
 * holds exactly one Banner, then checks each load was logged once and that leaving and returning
 * tries the interstitial again. The second test clicks play all and the lyric button and expects
 * the matching events.
 */
package music.song.collection.virzha.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.startapp.android.publish.ads.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.song.collection.virzha.Device;
import music.song.collection.virzha.R;

/** With no network AdMob fails, the fallback banner takes its place and the interstitial is tried again. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void endRun() {
        Device.end();
    }

    /**
     * Counts how many times one event name appears in Device.events.
     */
    private long count(String event) {
        return Device.events.stream().filter(event::equals).count();
    }

    @Test
    public void failedAdMobLoadsFallBackAndAreRetriedOnReturn() {
        Device device = Device.create(true);
        MainActivity main = (MainActivity) device.start(MainActivity.class);
        // Waits up to 120000 ms for both the failed-interstitial flag and a single Banner child in
        // the ad layout.
        assertTrue(device.idleUntil(() -> main.isInterstitialAdsFailedLoad
                && main.adLayout.getChildCount() == 1 && main.adLayout.getChildAt(0) instanceof Banner, 120_000));
        assertEquals(1, count("Load_Ads_Banner_StartApp"));
        assertEquals(1, count("Load_Ads_Interstitial_Main_AdMob"));
        device.home();
        // Going home and back triggers a second interstitial load attempt, so its count rises from
        // 1 to 2.
        device.returnToApp();
        assertEquals(2, count("Load_Ads_Interstitial_Main_AdMob"));
    }

    @Test
    public void screensAndActionsAreLogged() {
        Device device = Device.create(true);
        device.start(MainActivity.class);
        device.top().findViewById(R.id.fabPlay).performClick();
        device.idle(300);
        device.top().findViewById(R.id.btnLyric).performClick();
        device.idle(300);
        // The failure message prints every recorded event.
        assertTrue(Device.events.toString(), Device.events.containsAll(java.util.Arrays.asList(
                "View_Screen_Main", "Player_Play_All", "Player_Lyric_Show")));
    }
}
