/*
 * Shows a full-screen splash dialog that steps through a chain of logo drawables, then reports
 * completion and runs any login requested meanwhile. The constructor loads the base logo, and
 * every delayMillis a Handler swaps in ws_splash_logo_1, _2 and so on until one is absent. It then
 * cancels the dialog and calls finishSplash. Static flags are shared with the rest of the SDK:
 * showing marks a splash in progress, and loginShowEnabled and autoLoginEnabled, with the values
 * from setAutoLoginParams, queue a login for when the splash ends. Without a base logo, the
 * constructor finishes at once and show does nothing.
 */
package com.elrevan.init.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.utils.MyResource;

public class SplashScreenDialog extends Dialog {

    /**
     * Set to 3000 in the constructor; the same delay is used for the first tick and for every
     * later one.
     */
    final int delayMillis;
    ImageView logoView;
    int logoRes;
    /**
     * Suffix of the next numbered logo to try; starts at 1 and goes back to 1 when the chain ends.
     */
    int logoIndex = 1;
    Activity activity = null;

    /**
     * Saved arguments for the deferred auto login; static, so the latest setAutoLoginParams call
     * wins across all dialogs, and they are read only in finishSplash.
     */
    static boolean isShowLoading;
    static String token;
    static ElreVanCallBack autoLoginCallBack;
    /**
     * Public so other code can ask for the login screen once the splash ends; finishSplash clears
     * it before opening the screen.
     */
    public static boolean loginShowEnabled = false;
    public static boolean autoLoginEnabled = false;
    /**
     * Static, so it reflects the most recent dialog: true from construction until that splash ends
     * or its host activity is gone.
     */
    public static boolean showing = false;
    private ElreVanCallBack callBack;

    public SplashScreenDialog(Activity activity, ElreVanCallBack callback) {
        // Resources are looked up by name through MyResource; the != 0 checks below treat 0 as
        // absent.
        super(activity, MyResource.getStyleID("ws_pay_showSelfDialog"));
        delayMillis = 3000;
        // 隐藏状态栏
        hideStatusBar();
        // Set before any early finish; finishSplash clears it again when there is no logo.
        showing = true;
        this.activity = activity;
        this.callBack = callback;

        int layoutResId = MyResource.getLayoutId("ws_sdk_splash_screen_dialog");
        int logoImgViewId = MyResource.getViewID("img_splash_screen");
        setContentView(layoutResId);

        logoView = findViewById(logoImgViewId);
        logoRes = MyResource.getDrawableId("ws_splash_logo");
        // Without ws_splash_logo, finishSplash runs inside the constructor, so the callback fires
        // before the caller even holds the dialog.
        if (logoRes != 0) {
            logoView.setImageResource(logoRes);
            // Handler() binds to the current thread's looper, so the constructor must run on a
            // thread that has one, normally the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On this path, the callback is never called and no further tick is posted.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        // 宿主已结束: 不再切图, 不调起登录, 闪屏留下的标记一并清掉
                        showing = loginShowEnabled = autoLoginEnabled = false;
                        return;
                    }
                    // Example: with ws_splash_logo_1 and _2 present, the ticks at 3, 6 and 9
                    // seconds show _1, show _2, then find _3 absent and end.
                    int nextLogoRes = MyResource.getDrawableId("ws_splash_logo_" + logoIndex);
                    if (nextLogoRes == 0) {
                        // cancel closes the dialog before the callback runs, so the game sees no
                        // splash when told it finished.
                        cancel();
                        showing = false;
                        // Resets the suffix so a later chain on this object would start from the
                        // first numbered logo.
                        logoIndex = 1;
                        finishSplash("");
                    } else {
                        logoView.setImageResource(nextLogoRes);
                        // 继续显示下一个图片
                        logoIndex = logoIndex + 1;
                        // Reposts the same runnable, continuing the chain without recursion.
                        handler.postDelayed(this, delayMillis);
                    }
                }
            }, delayMillis);
        } else {
            finishSplash("");
        }
    }

    /**
     * Stores into statics that finishSplash passes to elreVanAutoLogin, so these values must be
     * set before the splash ends if autoLoginEnabled is true.
     */
    public static void setAutoLoginParams(boolean isShowLoading, String token, ElreVanCallBack callBack) {
        SplashScreenDialog.isShowLoading = isShowLoading;
        SplashScreenDialog.token = token;
        SplashScreenDialog.autoLoginCallBack = callBack;

    }

    // 隐藏状态栏的方法
    private void hideStatusBar() {
        // The flag is applied only on API 19 and above; older devices keep the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Makes the splash unskippable: back presses are consumed, while other keys pass through.
     */
    public void disableBackKey() {
        // 拦截返回键
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 返回 true 表示消费了返回键事件，不会再往上传递
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void show() {
        // Only shown when the base logo exists; with no logo, the constructor has already finished
        // and nothing appears.
        if (logoRes != 0) {
            disableBackKey();
            super.show();
            // Applied after super.show() and written back with setAttributes, so the window fills
            // the screen with no decor padding.
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.getWindow().setAttributes(params);
        }
    }

    private void finishSplash(String msg) {
        // Always reports code 200, and both callers pass an empty msg.
        ElreVanResult elreVanResult = new ElreVanResult();
        elreVanResult.code = 200;
        elreVanResult.msg = msg;
        // Cleared here too, because the no-logo path never goes through the timer branch.
        showing = false;
        // The constructor's callback must be non-null; it runs before any queued login starts.
        callBack.onFinshed(elreVanResult);
        if (loginShowEnabled) {
            // Cleared before the call, so a flag left set cannot open the screen again from a
            // later splash.
            loginShowEnabled = false;
            ElrevanSDK.getInstance().elreVanLoginShow(activity);
        }
        // When both flags are set, the login screen opens first and the auto login runs second.
        if (autoLoginEnabled) {
            autoLoginEnabled = false;
            ElrevanSDK.getInstance().elreVanAutoLogin(activity, isShowLoading, token, autoLoginCallBack);
        }
    }
}
