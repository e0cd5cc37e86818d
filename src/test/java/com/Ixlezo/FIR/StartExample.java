/*
 * Runs the app once in Robolectric as a manual demo and prints what came back instead of
 * asserting. It launches MainActivity with Play Services present and lets registration finish. It
 * then converts a dp value, delivers one push, cancels notifications, and prints the logs and
 * results. The msgType, enemyName and dp system properties drive it, with defaults 3, none and 10.
 * It reuses the helpers of MainActivityTest and GcmPushTest.
 */
package com.Ixlezo.FIR;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start: does the host's part (device, engine, push server) and prints what came back.
 * mvn -q test -Dtest=StartExample -DmsgType=3 -DenemyName=Ann -Ddp=10
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivityTest.installPlayServices(app);
        // Unlike MainActivityTest.launch, this also gives the window focus.
        Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        String id = UnityJavaBridge.getGCMRegistrationId();
        // A non-numeric dp property makes parseInt throw NumberFormatException.
        float pixels = UnityJavaBridge.getRealPixels(Integer.parseInt(System.getProperty("dp", "10")));
        String enemyName = System.getProperty("enemyName");
        // With no enemyName property the key is left out entirely, so msgType 3 reaches the
        // "Online Match Started" text.
        Notification notification = enemyName == null
                ? GcmPushTest.push("msgType", System.getProperty("msgType", "3"))
                : GcmPushTest.push("msgType", System.getProperty("msgType", "3"), "enemyName", enemyName);
        UnityJavaBridge.cancelNotifications();
        // An activity exists after the launch above, so cancelNotifications clears everything and
        // left is expected to be 0, as MainActivityTest checks.
        int left = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            System.out.println("log: " + item.msg);
        }
        System.out.println("registration id: " + id);
        System.out.println("pixels: " + pixels);
        System.out.println(notification == null ? "notification: none" : "notification: "
                + GcmPushTest.text(notification, Notification.EXTRA_TITLE) + " / "
                + GcmPushTest.text(notification, Notification.EXTRA_TEXT) + " / ticker " + notification.tickerText);
        System.out.println("notifications left after cancelNotifications: " + left);
    }
}
