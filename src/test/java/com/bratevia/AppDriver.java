package com.bratevia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.bratevia.datalayer.NotificationPrefs;
import com.bratevia.fragment.SettingsFragment;
import com.bratevia.util.AdsConsentManager;
import com.bratevia.util.BillingManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way the launcher does: the manifest's launch intent into SplashActivity,
 * then the activity it starts, with the main looper run in between.
 */
public final class AppDriver {
    private AppDriver() {
    }

    public static ActivityController<SplashActivity> launchSplash() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    /** Launches the splash and follows it into MainActivity, waiting for the chords to load. */
    public static ActivityController<MainActivity> startMain() {
        ActivityController<SplashActivity> splash = launchSplash();
        idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        return follow(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * Starts MainActivity with the given intent and lets DataLoader's background work run once the
     * activity is up, as the slower file read does on a device.
     */
    public static ActivityController<MainActivity> follow(Intent intent) {
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Gives the process-wide singletons a fresh start, as a new process would: Robolectric keeps
     * the statics of app classes between tests but gives each test a new App and new preferences,
     * which NotificationPrefs and BillingManager's client would otherwise not see. WorkManager is
     * the test one (on a device the manifest's InitializationProvider sets it up; Robolectric does
     * not run it). There is no network here, so the app's requests fail (see answerRequests).
     */
    public static void freshProcess() {
        WorkManagerTestInitHelper.closeWorkDatabase();
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(NotificationPrefs.class, "sUniqueInstance", null);
        NotificationPrefs.initialize();
        ReflectionHelpers.setStaticField(BillingManager.class, "mBillingClient", null);
        BillingManager.initialize(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AdsConsentManager.class, "isMobileAdsInitializeCalled", new AtomicBoolean(false));
        answerRequests(null);
    }

    /**
     * Plays a restart of the app's process: App starts over with a new App's fields, the system
     * runs its onCreate (which reads the saved state again), and the singletons start afresh.
     */
    public static void restartProcess() {
        App app = App.get();
        App blank = new App();
        for (Field field : App.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                ReflectionHelpers.setField(App.class, app, field.getName(), ReflectionHelpers.getField(blank, field.getName()));
            }
        }
        app.onCreate();
        freshProcess();
    }

    /**
     * Answers the app's Volley requests from here: each gets a 200 with this JSON body, or, for
     * null, a connection failure. Returns the count of finished requests.
     */
    public static AtomicInteger answerRequests(String json) {
        RequestQueue queue = new RequestQueue(new NoCache(), request -> {
            if (json == null) {
                throw new NoConnectionError();
            }
            return new NetworkResponse(200, json.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
        });
        AtomicInteger finished = new AtomicInteger();
        queue.addRequestFinishedListener(request -> finished.incrementAndGet());
        queue.start();
        App.get().getVolleyRequestQueue().stop();
        ReflectionHelpers.setField(App.class, App.get(), "mVolleyRequestQueue", queue);
        return finished;
    }

    /** Taps the settings button of the main screen and returns the settings dialog. */
    public static SettingsFragment openSettings(MainActivity main) {
        main.findViewById(R.id.settingsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Opens the spinner's drop-down and taps the row at the position, as the user does. */
    public static void pick(Spinner spinner, int position) {
        spinner.performClick();
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** What the app passed to System.exit, caught so the test JVM lives on. */
    public static final class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** Runs the action, which must end the process; returns the exit status it gave. */
    public static int expectExit(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
        } catch (ExitCalled exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(null);
        }
        throw new AssertionError("the app did not end the process");
    }
}
