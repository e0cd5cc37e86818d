/*
 * Robolectric tests that drive a push through the whole path: an ordered broadcast reaches
 * GcmBroadcastReceiver, which starts GcmIntentService under a wake lock, and the test then runs
 * the service by hand and reads the notification it posted under NOTIFICATION_ID. The helpers push
 * and text are shared with StartExample. The tests cover which msgType values post a notification,
 * with what text, alert defaults, flags and content intent.
 */
package com.Ixlezo.FIR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

    /** Delivers a push broadcast as the device would and returns the notification it left. */
    static Notification push(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        // Mirrors a device GCM delivery: the receive action, with the app's package name as
        // category.
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Extras come as key, value pairs, so ("msgType", "3", "enemyName", "Ann") adds two string
        // extras; an odd count fails on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            broadcast.putExtra(extras[i], extras[i + 1]);
        }
        app.sendOrderedBroadcast(broadcast, null);
        // The receiver's onReceive runs only when the main looper is idled, because
        // sendOrderedBroadcast queues it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The receiver must have taken a wake lock before the service runs; it is released once
        // the service finishes.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Robolectric records started services but does not run them, so the test builds the
        // service and calls onHandleIntent itself with the recorded intent.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        assertFalse(wakeLock.isHeld());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing was posted under that id, which otherMessagesPostNothing relies
        // on.
        return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void longTimeNoSeeIsQuiet() {
        // msgType 2 posts a quiet notification: no sound or vibration defaults, no ticker, and it
        // is removed when tapped.
        Notification notification = push("msgType", "2");
        assertEquals("STACK4", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Long time no see!", text(notification, Notification.EXTRA_TEXT));
        assertEquals(0, notification.defaults);
        assertNull(notification.tickerText);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void yourTurnAlertsAndOpensTheGame() {
        Notification notification = push("msgType", "4");
        assertEquals("It's your turn", text(notification, Notification.EXTRA_TEXT));
        assertEquals("It's your turn", notification.tickerText.toString());
        assertEquals(Notification.DEFAULT_ALL, notification.defaults);
        assertTrue((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void matchStartedNamesTheEnemyWhenGiven() {
        assertEquals("Match started with: Ann", text(push("msgType", "3", "enemyName", "Ann"), Notification.EXTRA_TEXT));
        // This second push posts under the same id, so the lookup returns this replacement, not
        // the "Ann" notification.
        Notification notification = push("msgType", "3");
        assertEquals("Online Match Started", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Online match started", notification.tickerText.toString());
    }

    @Test
    public void otherMessagesPostNothing() {
        // msgType 0 and 1 post nothing; a send_error or deleted_messages type posts nothing even
        // with msgType 2; a push with no msgType only logs "not enough params".
        assertNull(push("msgType", "0"));
        assertNull(push("msgType", "1"));
        assertNull(push("message_type", "send_error", "msgType", "2"));
        assertNull(push("message_type", "deleted_messages", "msgType", "2"));
        assertNull(push("enemyName", "Ann"));
        assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .anyMatch(l -> l.msg.startsWith("[gcm] not enough params")));
    }
}
