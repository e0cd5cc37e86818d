// Stand-in for the game engine plug-in's host activity (engine code, not rebuilt): a plain Activity.
package com.androidnative;

import android.app.Activity;

public class AndroidNativeBridge extends Activity {
}
