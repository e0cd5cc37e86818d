/*
 * Holds static state reached from Unity: MainActivity.onCreate stores the activity and any saved
 * registration id, and background registration replaces the id. Calls that need the activity fall
 * back when it is still null.
 */
package com.Ixlezo.FIR;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

/*
 * Static entry points used from the Unity side.
 */
public class UnityJavaBridge {


    public static MainActivity mainActivity = null;

    private static DisplayMetrics m_displayMetrics = new DisplayMetrics();
    private static String m_gcmRegId;

    public static void setGCMRegistrationId(String _id){
        m_gcmRegId = _id;
    }

    public static String getGCMRegistrationId(){
        return m_gcmRegId;
    }

    public static void cancelNotifications() {
        if (mainActivity != null) {
            GcmIntentService.cancelNotifications(mainActivity);
        } else {
            Log.e(MainActivity.TAG, "mainActivity not set");
        }
    }

    /**
     * Converts density-independent units to pixels using the current display; at density 2.0, 10
     * gives 20.0. Before the activity is set, the value comes back unchanged.
     */
    public static float getRealPixels(int _value) {
        if (mainActivity != null) {
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(m_displayMetrics);
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _value, m_displayMetrics);
        } else {
            return _value;
        }
    }
}
