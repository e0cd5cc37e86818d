package com.Ixlezo.FIR;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles GCM intents passed on by GcmBroadcastReceiver, one at a time on the IntentService worker
 * thread, and turns game messages into status bar notifications.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Every notification uses this id, so each new one replaces the one before.
	 */
	public static final int NOTIFICATION_ID = 1;

	// RECEIVE 0-9
	public static final int MSG_TYPE_OPPONENTFOUND = 0;
	/**
	 * msgType arrives as a decimal string and is compared with these values; 0, 1 and any unknown
	 * value post nothing.
	 */
	public static final int MSG_TYPE_UNUSED = 1;
	public static final int MSG_TYPE_LONGTIMENOSEE = 2;
	public static final int MSG_TYPE_GAMESTARTED = 3;
    public static final int MSG_TYPE_HASTURN = 4;

	private static final String MSG_PARAM_TYPE = "msgType";
	private static final String MSG_PARAM_ENEMYNAME = "enemyName";

	public GcmIntentService() {
		super("GcmIntentService");

		Log.d(MainActivity.TAG,"GcmIntentService c'tor");
	}

    @Override
	protected void onHandleIntent(Intent _intent) {
		Bundle extras = _intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(_intent);

		// Intents without extras skip parsing but still release the wake lock below.
		if (!extras.isEmpty()) {
			// has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Just ignore any message
			 * types you're not interested in, or that you don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				Log.e(MainActivity.TAG,"[gcm] send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				Log.e(MainActivity.TAG,"[gcm] deleted msg: " + extras.toString());
			// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Post notification of received message.
				parseGcm(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(_intent);
	}

	private void parseGcm(Bundle _extras) {
		if(_extras.containsKey(MSG_PARAM_TYPE)){
			String typeStr = _extras.getString(MSG_PARAM_TYPE);
			// A non-numeric msgType makes parseInt throw NumberFormatException.
			int type = Integer.parseInt(typeStr);

			Log.d(MainActivity.TAG,"[gcm] type: "+type);

			if (type == MSG_TYPE_OPPONENTFOUND) {
				//nothing to do here
			} else if (type == MSG_TYPE_LONGTIMENOSEE) {
				String msg = "Long time no see!";
				String title = "STACK4";
				sendNotification(msg, title, null, false);
			}
            else if (type == MSG_TYPE_HASTURN) {
                //print your turn notification

                String msg = "It's your turn";
                String title = "STACK4";
                String ticker = "It's your turn";
                sendNotification(msg, title, ticker, true);
            }
			else if (type == MSG_TYPE_GAMESTARTED) {

                String enemyName = _extras.getString(MSG_PARAM_ENEMYNAME);

				//print match started notification
				String msg = "Online Match Started";
				// A missing or empty enemyName keeps the generic text.
				if(enemyName != null && !enemyName.isEmpty()){
					msg = "Match started with: " + enemyName;
				}				
				String title = "STACK4";
				String ticker = "Online match started";
				sendNotification(msg, title, ticker, true);				
			}
		}
		else{
			Log.e(MainActivity.TAG,"[gcm] not enough params: "+_extras.toString());
		}		
	}

	// Put the message into a notification and post it.
	private void sendNotification(String _text, String _title, String _ticker, Boolean _alarm) {
		//getting icon id
		int iconId = getApplicationContext().getResources().getIdentifier("app_icon", "drawable", getPackageName());

		NotificationManager notificationMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		//creating the PendingIntent for starting the app again
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

		// Request code and flags of 0 mean every notification gets the same PendingIntent, which
		// opens MainActivity.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(iconId).setContentTitle(_title)
				.setAutoCancel(true).setContentText(_text);

		//if not one time only, appear AND make some noise
		if(_alarm)
		{
			// Sound, vibration and lights all use the system defaults.
			mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
			// A later notification with the same id, posted while this one is still shown, does
			// not alert again.
			mBuilder.setOnlyAlertOnce(true);
		}

		if(_ticker != null)
			mBuilder.setTicker(_ticker);

		mBuilder.setContentIntent(contentIntent);
		notificationMgr.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Removes every notification this app posted, not only NOTIFICATION_ID.
	 */
	public static void cancelNotifications(ContextWrapper _activity) {
		NotificationManager notificationMgr = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);		
		notificationMgr.cancelAll();
	}
}
