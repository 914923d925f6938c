// Stand-in for Unity's com.unity3d.player.UnityPlayer: UnitySendMessage writes every message Unity
// would receive to the log under the tag "Unity", so a run or a test (ShadowLog) can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Only logs here; Unity would call the method named method on the GameObject named obj,
        // passing msg.
        Log.i("Unity", obj + "." + method + " " + msg);
    }
}
