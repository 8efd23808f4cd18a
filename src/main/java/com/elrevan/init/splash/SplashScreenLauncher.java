/*
 * Creates a SplashScreenDialog for the activity, handing it the callback, and shows it
 * immediately.
 */
package com.elrevan.init.splash;

import android.app.Activity;

import com.elrevan.ElreVanCallBack;

public class SplashScreenLauncher {

    public static void showSplash(Activity activity, ElreVanCallBack callback) {
        SplashScreenDialog dialog = new SplashScreenDialog(activity, callback);
        dialog.show();
    }
}
