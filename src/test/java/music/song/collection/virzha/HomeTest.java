/*
 * Robolectric tests of the main screen: the leave dialog on the back key, the rate button's two
 * routes to the store, and the six share buttons. Each test gets a fresh Device with permissions
 * allowed and MainActivity already started, and Device.end runs afterwards so no activity or
 * service carries over. Intents sent to other apps are read from Device.otherApps, where the last
 * one is the action under test.
 */
package music.song.collection.virzha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.nightonke.boommenu.BoomButtons.BoomButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import music.song.collection.virzha.activity.MainActivity;

/** Leaving the list, rating and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=music.song.collection.virzha";
    private Device device;
    private MainActivity main;

    @Before
    public void openHome() {
        device = Device.create(true);
        main = (MainActivity) device.start(MainActivity.class);
    }

    @After
    public void endRun() {
        Device.end();
    }

    /**
     * Builds a resolve entry that names an activity in the given package, so registering it makes
     * matching intents resolve as if that app were installed.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private Intent lastOpened() {
        return device.otherApps.get(device.otherApps.size() - 1);
    }

    @Test
    public void backAsksBeforeLeaving() {
        // The first back opens the dialog. Its neutral button must dismiss the dialog and leave
        // the activity running, and the positive button after a second back must end the activity.
        device.back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        device.idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        device.back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle(100);
        // Either state counts as leaving, because Device destroys a finishing activity on its next
        // step.
        assertTrue(main.isDestroyed() || main.isFinishing());
    }

    @Test
    public void rateOpensTheStorePage() {
        main.findViewById(R.id.btnRate).performClick();
        // No store app resolves the market intent yet, so this click must fall back to the web
        // store page.
        device.idle(600);
        assertEquals(Intent.ACTION_VIEW, lastOpened().getAction());
        assertEquals(Uri.parse(STORE_PAGE), lastOpened().getData());
        // Registering a store app for the market URI makes the next click send the market intent,
        // which then names that package's component.
        shadowOf(device.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=music.song.collection.virzha")), app("com.android.vending"));
        main.findViewById(R.id.btnRate).performClick();
        device.idle(600);
        assertEquals("com.android.vending", lastOpened().getComponent().getPackageName());
        assertEquals("market://details?id=music.song.collection.virzha", lastOpened().getDataString());
    }

    /**
     * Depth-first walk that collects BoomButton views; the menu's buttons are in the window only
     * while the menu is open.
     */
    private List<BoomButton> boomButtons(View view, List<BoomButton> found) {
        if (view instanceof BoomButton) found.add((BoomButton) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) boomButtons(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void eachShareButtonSendsTheStoreLinkToItsChannel() {
        // Only one channel app is registered as installed, so only its share goes direct and the
        // other five arrive as choosers.
        shadowOf(device.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .setType("text/plain").setPackage("com.whatsapp"), app("com.whatsapp"));
        // The expected channel for each button index; null marks the last button, which has no
        // target package.
        String[] channels = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp",
                "com.google.android.apps.plus", null};
        for (int index = 0; index < channels.length; index++) {
            main.findViewById(R.id.bmbShare).performClick();
            device.idle(100);
            List<BoomButton> buttons = boomButtons(main.getWindow().getDecorView(), new ArrayList<>());
            assertEquals(6, buttons.size());
            buttons.get(index).performClick();
            device.idle(100);
            assertTrue(boomButtons(main.getWindow().getDecorView(), new ArrayList<>()).isEmpty());
            Intent sent = lastOpened();
            if ("com.whatsapp".equals(channels[index])) {
                assertEquals("com.whatsapp", sent.getPackage());
            } else {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(STORE_PAGE, sent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Six clicks produce six outgoing intents, so each share opens exactly one.
        assertEquals(6, device.otherApps.size());
        assertTrue(Device.events.contains("Share_WhatsApp"));
    }
}
