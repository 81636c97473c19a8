/*
 * Stateless static helpers used across the app for UI tweaks (FAB anchoring, vector drawables),
 * intents and broadcasts (store rating, audio effects, song state), number parsing, time
 * formatting, analytics, notifications and ads. The methods do not depend on each other, except
 * that setCurrentPlayingSongAsIdle validates its id with isIntNumber. No method keeps state. The
 * DRAWABLE_* constants choose which side of a TextView receives a drawable.
 */
package music.song.collection.virzha.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import music.song.collection.virzha.Config;
import music.song.collection.virzha.model.SongState;
import music.song.collection.virzha.service.media.MAMediaPlayer;

import timber.log.Timber;

public class Utils {
    /**
     * Position codes for the TextView overload of setVectorForPreLollipop; any other value leaves
     * the TextView unchanged.
     */
    public static final int DRAWABLE_LEFT = 1;
    public static final int DRAWABLE_RIGHT = 2;
    public static final int DRAWABLE_TOP = 3;
    public static final int DRAWABLE_BOTTOM = 4;

    /**
     * finish() lets the activity close, then System.exit(0) ends the whole process, so no code
     * after this call runs.
     */
    public static void exitApp(Activity activity) {
        activity.finish();
        System.exit(0);
    }

    /**
     * Firebase event names allow only letters, digits and underscores, so spaces and dots become
     * underscores, e.g. "play song.mp3" becomes "play_song_mp3". The event is sent with an empty
     * Bundle.
     */
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String type) {
        Bundle params = new Bundle();
        type = type.replace(' ', '_').replace('.', '_');
        firebaseAnalytics.logEvent(type, params);
    }

    /**
     * Same name rewriting as the overload above, but the caller's params are passed through
     * unchanged.
     */
    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String type, Bundle params) {
        type = type.replace(' ', '_').replace('.', '_');
        firebaseAnalytics.logEvent(type, params);
    }

    /**
     * Any value other than GONE or INVISIBLE counts as visible. A hidden FAB is left with no
     * anchor; a visible one is anchored to idFab before show(), and the anchor is cleared first in
     * both cases.
     */
    public static void setVisibilityFab(FloatingActionButton fab, int visibility, int idFab) {
        CoordinatorLayout.LayoutParams fabParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        fabParams.setAnchorId(View.NO_ID);
        fab.setLayoutParams(fabParams);
        if(visibility == View.GONE || visibility == View.INVISIBLE) {
            fabParams.setAnchorId(View.NO_ID);
            fab.setLayoutParams(fabParams);
            fab.hide();
        } else {
            fabParams.setAnchorId(idFab);
            fab.setLayoutParams(fabParams);
            fab.show();
        }
    }

    /**
     * Reads the resource in a single read() into a buffer sized by available(), then decodes it
     * with the platform default charset through ByteArrayOutputStream.toString(). If an exception
     * is thrown, the stack trace is printed and html stays empty.
     */
    public static String readFileFromRawDirectory(Context context, int resourceId){
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        String html = "";
        try {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(buffer);
            byteArrayOutputStream.close();
            inputStream.close();
            html = byteArrayOutputStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Below API 21 the vector is inflated through VectorDrawableCompat; from API 21 on, the
     * framework's themed Resources.getDrawable loads it.
     */
    public static Drawable setVectorForPreLollipop(int idResDrawable, Context context){
        Drawable drawable;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), idResDrawable, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(idResDrawable, context.getTheme());
        }
        return drawable;
    }

    public static void setVectorForPreLollipop(final TextView tv, int idResDrawable, Context context,
                                               int position){
        Drawable drawable;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), idResDrawable, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(idResDrawable, context.getTheme());
        }

        // Each case sets all four compound drawables, so the other three sides are cleared. An
        // unknown position hits default and nothing is set.
        switch (position) {
            case DRAWABLE_LEFT:
                tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            case DRAWABLE_RIGHT:
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            case DRAWABLE_TOP:
                tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case DRAWABLE_BOTTOM:
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                break;
            default:
                break;
        }
    }

    public static void openAppRating(Context context) {
        String appId = context.getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        boolean marketFound = false;

        // find all applications able to handle our rateIntent
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp: otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName, otherAppActivity.name
                );
                // make sure it does NOT open in the stack of your activity,
                // task reparenting if needed
                rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // this make sure only the Google Play app is allowed to
                // intercept the intent
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;

                // Stop at the first Play Store match so startActivity runs only once.
                break;
            }
        }
        // if GP not present on device, open web browser
        if (!marketFound) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            context.startActivity(webIntent);
        }
    }

    public static int dp2px(float dpVal)
    {
        // Scales by densityDpi / DENSITY_DEFAULT (160) from system resources, so no Context is
        // needed; e.g. 16 dp at 480 dpi gives round(16 * 3.0) = 48 px.
        return Math.round(
                dpVal * (( (float) Resources.getSystem().getDisplayMetrics().densityDpi)/ DisplayMetrics.DENSITY_DEFAULT ));
    }

    /**
     * Tells audio-effect apps, such as equalizers, that this package has an audio session open.
     * The session id is added only when a player is passed; with null, the broadcast carries just
     * the package name.
     */
    public static void sendBroadcastOpenAudioEffect(Context context, MAMediaPlayer mediaPlayer) {
        Intent intent = new Intent();
        intent.setAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        if (mediaPlayer != null) {
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mediaPlayer.getMediaPlayer()
                    .getAudioSessionId());
        }
        context.sendBroadcast(intent);
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range text, e.g. "3000000000", so a
     * result of 0 can't be told apart from a real "0".
     */
    public static int getIntValueString(String value) {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception ignored) {
        }
        return intValue;
    }

    public static boolean isIntNumber(String num) {
        boolean isInt;
        try {
            // parseInt throws NumberFormatException for null as well, so null yields false.
            Integer.parseInt(num);
            isInt = true;
        } catch(NumberFormatException e) {
            isInt = false;
        }
        return isInt;
    }

    public static void setCurrentPlayingSongAsIdle(Context context, String songId) {
        // SongState takes an int id, so non-numeric or null ids are skipped and no broadcast is
        // sent.
        if (songId != null && isIntNumber(songId)) {
            try {
                Intent songStateIntent = new Intent();
                songStateIntent.setAction(Config.ACTION_SEND_SONG_STATE);
                songStateIntent.putExtra(Config.SONG_STATE, new SongState(Integer.parseInt(songId), Config.STATUS.IDLE));
                context.sendBroadcast(songStateIntent);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }


    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString;

        // Negative values and anything above 100 minutes (6,000,000 ms) are shown as "0:00".
        if ((milliseconds < 0) || (milliseconds > (100*60*1000))) {
            return "0:00";
        }

        // Convert total duration into time
        int hours = (int)(milliseconds / (1000*60*60));
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to convert seconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public static String secondsToTimer(long currentDurationInSeconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString;

        // Convert total duration into time
        int hours = (int)( currentDurationInSeconds/(60*60));
        int minutes = (int)(currentDurationInSeconds % (60*60))/(60);
        int seconds = (int) ((currentDurationInSeconds % (60*60)) %(60));
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        // Prepending 0 to minutes if it is one digit
        if(minutes < 10){
            minutesString = "0" + minutes;
        }else{
            minutesString = "" + minutes;}

        finalTimerString = finalTimerString + minutesString + ":" + secondsString;

        return finalTimerString;
    }

    public static void cancelNotification(Context context) {
        try {
            // getSystemService can return null, which the following check covers.
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                // Only the player's notification is cancelled, and any failure is just logged.
                notificationManager.cancel(Config.NOTIFY_ID);
            }
        } catch (Exception e) {
            Timber.d(e.toString());
        }
    }

    /**
     * Builds a fresh default request on every call, with no extras or targeting added.
     */
    public static AdRequest getAdsAdRequest() {
        return new AdRequest.Builder().build();
    }

}
