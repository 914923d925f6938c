// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the Unity engine is not served here):
// the game activity that MainActivity extends; it is a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
