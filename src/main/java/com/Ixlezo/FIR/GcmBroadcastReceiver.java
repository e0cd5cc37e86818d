/*
 * Forwards every broadcast it receives to GcmIntentService by giving the intent an explicit
 * component. It starts the service with startWakefulService, so the device stays awake until the
 * service releases the lock.
 */
package com.Ixlezo.FIR;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM push broadcasts and hands them to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context _context, Intent _intent) {
		// Explicitly name GcmIntentService as the one to handle the intent.
		ComponentName comp = new ComponentName(_context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(_context, _intent.setComponent(comp));
		// Marks the ordered broadcast as handled by this receiver.
		setResultCode(Activity.RESULT_OK);
	}
}
