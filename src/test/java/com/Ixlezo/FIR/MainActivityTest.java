/*
 * Robolectric tests for MainActivity's startup. With Play Services installed, launching registers
 * with GCM in background work, stores the id in the "MainActivity" preferences with an app
 * version, and publishes it through UnityJavaBridge. A paused executor holds that background work
 * until launch runs it and then drains the main looper. The tests also cover reuse of a stored id,
 * failed registration, immersive mode, density-based pixels and cancelNotifications.
 */
package com.Ixlezo.FIR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Queues AsyncTask background work instead of running it at once, so launch decides when
     * registration happens.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // UnityJavaBridge keeps static state that would otherwise carry over from an earlier test.
        UnityJavaBridge.mainActivity = null;
        UnityJavaBridge.setGCMRegistrationId(null);
    }

    /**
     * The Play Services stub reports success only when this package is installed; tests that skip
     * this get SERVICE_MISSING.
     */
    static void installPlayServices(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // runAll runs the queued background work, such as registration; idling the main looper
        // then delivers its main-thread results.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void startRegistersOnceAndReusesTheStoredId() {
        installPlayServices(app);
        launch();
        String id = UnityJavaBridge.getGCMRegistrationId();
        assertFalse(id.isEmpty());
        assertEquals(id, prefs().getString(MainActivity.PROPERTY_REG_ID, ""));

        // A second launch must bring back the same id, so it reads the stored id instead of
        // registering again, which would give a new random id.
        UnityJavaBridge.setGCMRegistrationId(null);
        launch();
        assertEquals(id, UnityJavaBridge.getGCMRegistrationId());
    }

    @Test
    public void idOfAnotherAppVersionIsReplaced() {
        installPlayServices(app);
        // Stored version 0 differs from the current version, which the test expects to be 1
        // afterwards, so "old" is dropped and a fresh id registered.
        prefs().edit().putString(MainActivity.PROPERTY_REG_ID, "old").putInt("appVersion", 0).commit();
        launch();
        String id = UnityJavaBridge.getGCMRegistrationId();
        assertFalse(id.isEmpty());
        assertNotEquals("old", id);
        assertEquals(id, prefs().getString(MainActivity.PROPERTY_REG_ID, ""));
        assertEquals(1, prefs().getInt("appVersion", 0));
    }

    @Test
    public void failedRegistrationStoresNothing() {
        installPlayServices(app);
        // With no active network the stub's register throws IOException; the bridge then holds ""
        // and nothing is saved.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        assertEquals("", UnityJavaBridge.getGCMRegistrationId());
        assertFalse(prefs().contains(MainActivity.PROPERTY_REG_ID));
    }

    @Test
    public void withoutPlayServicesNothingIsRegistered() {
        MainActivity activity = launch();
        assertEquals(activity, UnityJavaBridge.mainActivity);
        // Without Play Services the id stays at the null set in setUp, unlike the "" left by a
        // failed registration.
        assertEquals(null, UnityJavaBridge.getGCMRegistrationId());
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .anyMatch(l -> l.msg.equals("checkPlayServices failed")));
    }

    @Test
    public void resumeSetsImmersiveMode() {
        int flags = launch().findViewById(android.R.id.content).getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Only the wanted bits are compared, so other visibility flags may also be set.
        assertEquals(wanted, flags & wanted);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void realPixelsFollowTheDensity() {
        // Before launch the factor is 1 (10 to 10); after launch the xhdpi density of 2 gives 20.
        assertEquals(10f, UnityJavaBridge.getRealPixels(10), 0f);
        launch();
        assertEquals(20f, UnityJavaBridge.getRealPixels(10), 0f);
    }

    @Test
    public void cancelNotificationsClearsAllOnlyWithAnActivity() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification());
        UnityJavaBridge.cancelNotifications();
        // With no activity launched yet, cancelNotifications leaves notification 7 in place.
        assertEquals(1, shadowOf(manager).size());
        launch();
        UnityJavaBridge.cancelNotifications();
        assertEquals(0, shadowOf(manager).size());
    }
}
