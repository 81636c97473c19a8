/*
 * Shows ads on the splash screen, then opens MainActivity. onCreate calls init, which logs the
 * screen and asks for location permission; loadAds runs whether permission is granted or denied.
 * loadAds counts app opens and picks a splash ad, a rewarded ad or an interstitial. The ad
 * callbacks set isRewardedAdsLoad or isInterstitialAdsLoad, and onResume moves to the next page
 * once either flag is true. Back presses are ignored, so the screen can be left only through
 * nextPage.
 */
package music.song.collection.virzha.activity;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.List;
import java.util.Random;

import music.song.collection.virzha.Config;
import music.song.collection.virzha.MainApp;
import music.song.collection.virzha.R;
import music.song.collection.virzha.utils.PreferenceManager;
import music.song.collection.virzha.utils.Utils;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;
    /**
     * These two flags are the only gate on leaving the splash screen; onResume checks them each
     * time the activity comes back to the front.
     */
    private boolean isRewardedAdsLoad = false;
    private boolean isInterstitialAdsLoad = false;
    /**
     * Kept so that loadSplashAds, which runs later from a permission callback, can pass the
     * original state to the splash ad.
     */
    Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.savedInstanceState = savedInstanceState;
        init();
    }

    @Override
    protected void onResume() {
        // The rewarded-video instance is resumed, paused and destroyed along with the activity;
        // the null checks cover lifecycle calls that come before init has created it.
        if (mRewardedVideoAd != null) mRewardedVideoAd.resume(this);
        super.onResume();
        // After a full-screen ad closes, the activity resumes and leaves here if an ad has set a
        // flag.
        if (isInterstitialAdsLoad || isRewardedAdsLoad) nextPage();
    }

    @Override
    protected void onPause() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onDestroy() {
        if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    private void init() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "View Screen Splash");

        // The rewarded instance is taken with the application context, and its listener is
        // attached after the permission check starts, before any rewarded load can be requested.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(MainApp.getInstance());
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        loadAds();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        Timber.e("Permission Denied: %s", deniedPermissions.toString());
                        loadAds();
                    }
                })
                .setDeniedMessage(R.string.msg_need_permission)
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Timber.i("onRewardedVideoAdLoaded");
                // The rewarded ad is shown as soon as it loads.
                mRewardedVideoAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Timber.i("onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Timber.i("onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Timber.i("onRewardedVideoAdClosed");
                // Closing the ad before onRewarded fires requests another rewarded ad, so the user
                // stays here until a reward is earned.
                if (!isRewardedAdsLoad) loadRewardedAds();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Timber.i("onRewarded " + rewardItem);
                // Setting the flag here lets the next onResume continue to MainActivity.
                isRewardedAdsLoad = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Timber.i("onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Timber.i("onRewardedVideoAdFailedToLoad " + i);
                // If the rewarded ad fails to load, an interstitial is tried instead.
                loadInterstitialAds();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Timber.i("onRewardedVideoCompleted");
            }
        });
    }

    /**
     * Starts the StartApp SDK, turns off its automatic splash, and records a consent value with
     * the current time; loadAds calls this before any StartApp ad is shown.
     */
    private void initStartApp() {
        StartAppSDK.init(this,  getString(R.string.startapp_app_id), true);
        StartAppAd.disableSplash();
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                true);
    }

    private void loadSplashAds() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Load Ads Splash StartApp");
        StartAppAd.showSplash(this, savedInstanceState);
    }

    /**
     * The stored open count is read, with -1 treated as 0, then incremented and saved. For
     * example, -1 becomes 1 and a stored 4 becomes 5. A random value of 0 or 1 picks the branch.
     * On 1, the StartApp splash is shown and both flags are set at once. On 0, a count divisible
     * by SHOW_REWARDED_ADS_OPEN_APP (5) loads a rewarded ad, and any other count loads an
     * interstitial.
     */
    private void loadAds() {
        initStartApp();
        int openAppCount = PreferenceManager.getInstance().getOpenAppCount();
        if (openAppCount == -1) openAppCount = 0;
        openAppCount++;
        PreferenceManager.getInstance().setOpenAppCount(openAppCount);
        Timber.i("openAppCnt " + openAppCount);
        final Random random = new Random();
        int adType = random.nextInt(2);
        if (adType == 1) {
            loadSplashAds();
            isInterstitialAdsLoad = true;
            isRewardedAdsLoad = true;
        } else {
            if (openAppCount % Config.SHOW_REWARDED_ADS_OPEN_APP == 0) {
                loadRewardedAds();
            } else {
                loadInterstitialAds();
            }
        }
    }

    private void loadRewardedAds() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Load Ads Rewarded Splash AdMob");
        String adIds = getString(R.string.rewarded_ad_unit_id_splash);
        mRewardedVideoAd.loadAd(adIds, Utils.getAdsAdRequest());
    }

    /**
     * A new interstitial object is created on each call. Load success and load failure both set
     * the flag. On success the ad is shown; on failure the StartApp splash is shown instead. When
     * either screen closes, the next onResume continues.
     */
    private void loadInterstitialAds() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Load Ads Interstitial Splash AdMob");
        String adIds = getString(R.string.interstitial_ad_unit_id_splash);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(adIds);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isInterstitialAdsLoad = true;
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isInterstitialAdsLoad = true;
                loadSplashAds();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        AdRequest adRequest = Utils.getAdsAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * finish() removes the splash screen from the back stack, so back from MainActivity does not
     * return here.
     */
    private void nextPage() {
        Timber.d("nextPage");
        startActivity(MainActivity.getStartIntent(this));
        finish();
    }
}
