package com.elrevan.init.splash;

import android.app.Activity;

import com.elrevan.ElreVanCallBack;

public class SplashScreenLauncher {

    public static void showSplash(Activity activity, ElreVanCallBack callback) {
        SplashScreenDialog2 dialog = new SplashScreenDialog2(activity, callback);
        dialog.show();
    }
}
