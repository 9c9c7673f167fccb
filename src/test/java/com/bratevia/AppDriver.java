package com.bratevia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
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
}
