/*
 * Stand-in for the Unity player's host activity (outside code, not available here): the Unity
 * engine is not in this build, so the host is a plain Activity whose lifecycle calls reach the
 * framework unchanged.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
