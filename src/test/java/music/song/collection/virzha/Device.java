package music.song.collection.virzha;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContextImpl;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Does the part of the device that Robolectric leaves out, for the start command and the tests:
 * creates the manifest's content providers, launches the launcher activity, creates the app's
 * services when they are started or bound, launches the activities the app starts (pausing the one
 * below), resumes the one below when the top one finishes, and answers permission requests as told.
 * Time passes in step with real time.
 */
public final class Device {
    private static Device current;

    /** The analytics events the app logged since the device started, by name. */
    public static final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents for activities of other apps (store, browser, share targets, chooser), in order. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private boolean allowPermissions;
    private int startId;

    private Device(boolean allowPermissions) {
        this.allowPermissions = allowPermissions;
    }

    /** Starts the app as the launcher does; permission requests are allowed or denied as given. */
    public static Device launch(boolean allowPermissions) {
        Device device = create(allowPermissions);
        device.open(device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName()));
        return device;
    }

    /** Starts the app's process with its providers, and no activity yet. */
    public static Device create(boolean allowPermissions) {
        current = new Device(allowPermissions);
        events.clear();
        // A display of 60 frames a second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            PackageManager packageManager = current.app.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(current.app.getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            // The installer grants the permissions that need no asking.
            for (String permission : packageInfo.requestedPermissions) {
                if (!permission.contains("LOCATION")) shadowOf(current.app).grantPermissions(permission);
            }
            ProviderInfo[] providers = packageInfo.providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return current;
    }

    /**
     * Ends the run, as turning the device off does: its activities and services end, and the
     * process lifecycle goes to the background. Called after each test, so the next one starts
     * with nothing of this one left running.
     */
    public static void end() {
        if (current == null) return;
        for (int i = current.stack.size() - 1; i >= 0; i--) current.stack.get(i).close();
        for (ServiceController<? extends Service> controller : current.services.values()) controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        current = null;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(new ComponentName(app, serviceClass));
        return controller == null ? null : (T) controller.get();
    }

    /** Lets time pass, in steps of real time, doing the device's part after each step. */
    public void idle(long millis) {
        for (long left = millis; left > 0; left -= 50) {
            step(Math.min(50, left));
        }
    }

    /** Idles until the condition holds, at most the given time; returns whether it held. */
    public boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step(50);
        }
        return true;
    }

    /** The home key: the top activity goes to the background. */
    public void home() {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        idle(1000);
    }

    /** Back to the app from the background. */
    public void returnToApp() {
        stack.get(stack.size() - 1).restart().resume();
        idle(100);
    }

    /** The back key on the top activity. */
    public void back() {
        top().onBackPressed();
        idle(100);
    }

    /** The texts the activity shows, in the order of its views. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private void step(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean changed;
        do {
            changed = startedServices() | startedActivities() | permissionRequests() | finishedActivities();
            shadowOf(Looper.getMainLooper()).idle();
        } while (changed);
    }

    private boolean startedServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = serviceFor(intent);
            if (controller != null) controller.get().onStartCommand(intent, 0, ++startId);
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent());
            if (controller != null) controller.destroy();
            changed = true;
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ComponentName name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        return changed;
    }

    private ServiceController<? extends Service> serviceFor(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(app.getPackageName())) return null;
        return services.computeIfAbsent(name, n -> {
            try {
                return Robolectric.buildService(Class.forName(n.getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private boolean startedActivities() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
            changed = true;
        }
        return changed;
    }

    /** Starts the app's activity of that class, as an icon or a notification would, and waits for it. */
    public Activity start(Class<? extends Activity> activityClass) {
        open(new Intent(app, activityClass));
        idle(300);
        return top();
    }

    /** Starts an activity as the app or a notification would. */
    public void open(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        if (info == null || !info.packageName.equals(app.getPackageName())) {
            otherApps.add(intent);
            return;
        }
        try {
            Class<? extends Activity> activityClass = Class.forName(info.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && activityClass.isInstance(top.get())) {
                top.newIntent(intent);
                return;
            }
            if (top != null) top.pause();
            stack.add(Robolectric.buildActivity(activityClass, intent));
            stack.get(stack.size() - 1).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean permissionRequests() {
        boolean changed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request == null || !answered.add(request)) continue;
            int[] results = new int[request.requestedPermissions.length];
            if (allowPermissions) shadowOf(app).grantPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, allowPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            changed = true;
        }
        return changed;
    }

    private boolean finishedActivities() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) controller.pause();
            controller.stop().destroy();
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
            changed = true;
        }
        return changed;
    }

    /** ContextImpl's bindService, with the service created and its binder handed to the bind. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Binding extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            ServiceController<? extends Service> controller = current == null ? null : current.serviceFor(intent);
            if (controller != null) {
                shadowOf(current.app).setComponentNameAndServiceForBindServiceForIntent(
                        intent, intent.getComponent(), controller.get().onBind(intent));
            }
            return super.bindService(intent, connection, flags);
        }
    }

    /** Analytics as it is, with each logged event's name kept for the tests to read. */
    @Implements(FirebaseAnalytics.class)
    public static class Analytics {
        @RealObject
        private FirebaseAnalytics real;

        @Implementation
        public void logEvent(String name, Bundle params) {
            events.add(name);
            reflector(AnalyticsReflector.class, real).logEvent(name, params);
        }
    }

    @ForType(FirebaseAnalytics.class)
    interface AnalyticsReflector {
        @Direct
        void logEvent(String name, Bundle params);
    }
}
