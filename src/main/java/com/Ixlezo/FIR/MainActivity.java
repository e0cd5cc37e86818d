package com.Ixlezo.FIR;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.androidnative.AndroidNativeBridge;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Unity host activity. It publishes itself to UnityJavaBridge, loads or requests the GCM
 * registration id, and keeps the screen in immersive mode.
 */
public class MainActivity extends AndroidNativeBridge {
    /**
     * GCM sender ID (project number).
     */
    private String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "FIR";

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    private GoogleCloudMessaging gcm;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set global static entry point
        UnityJavaBridge.mainActivity = this;

        // get context
        context = getApplicationContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);

            // getRegistrationId returns "" rather than null, so the check below treats a missing
            // id and an outdated id the same way.
            UnityJavaBridge.setGCMRegistrationId( getRegistrationId(context) );

            if (UnityJavaBridge.getGCMRegistrationId().isEmpty()) {
                // Registration needs the network, so it runs off the main thread; the bridge gets
                // the id only when it completes.
                registerInBackground();
            }
        } else {
            Log.e(TAG, "checkPlayServices failed");
        }

        Log.d(TAG, "MainActivity.onCreate done");
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkPlayServices();

        SetImmersiveMode();
    }

    private void SetImmersiveMode(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // Hide navbar and statusbar
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            // Apply above flags to our current view
            findViewById(android.R.id.content).setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Whenever our window regains focus, set/re-set immersive mode
            SetImmersiveMode();
        }
    }

    /**
     * Only reports whether Play Services is available; no error dialog is shown when it is not.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return (resultCode == ConnectionResult.SUCCESS);
    }

    private SharedPreferences getGCMPreferences() {
        // The registration data is kept in these shared preferences.
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // A NameNotFoundException for the app's own package is rethrown unchecked, so callers need
        // no handler.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        Log.i(TAG, "App version reg: " + registeredVersion);
        Log.i(TAG, "App version cur: " + currentVersion);

        // A missing stored version reads as Integer.MIN_VALUE, which never equals a real
        // versionCode, so the id is discarded in that case too.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private void registerInBackground() {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";

                try {
                    // Covers the case where gcm was not yet assigned.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks until the server answers or throws IOException; on failure
                    // the bridge keeps its previous id.
                    String regid = gcm.register(SENDER_ID);

                    UnityJavaBridge.setGCMRegistrationId(regid);

                    // Keep the id for the next launch, for this app version only.
                    getGCMPreferences().edit()
                            .putString(PROPERTY_REG_ID, regid)
                            .putInt(PROPERTY_APP_VERSION, getAppVersion(context))
                            .commit();
                } catch (IOException ex) {
                    msg = "Error: " + ex.getMessage();

                    Log.e(TAG,msg);
                }
                // The returned text is only logged above and is not used by the task.
                return msg;
            }
        };
        task.execute();
    }
}
