/* Stand-in for the StartApp ad network SDK, an ad service not served here: only what the app calls. */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
