/* Stand-in for the StartApp ad network SDK, an ad service not served here: only what the app calls. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartAppAd {
    /** The stand-in shows no splash of its own accord, so there is nothing to disable. */
    public static void disableSplash() {
    }

    /** Shows a placeholder splash screen over the activity; it closes itself. */
    public static void showSplash(Activity activity, Bundle savedInstanceState) {
        activity.startActivity(new Intent(activity, SplashScreenActivity.class));
    }
}
