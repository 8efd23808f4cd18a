/*
 * Stand-in for the Unity player's message bridge (outside code, not available here): there is no
 * Unity scene to receive a message, so each message is written to the log with tag "Unity"
 * ("object.method: message"), where a run or a test reads what Unity would have received.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
