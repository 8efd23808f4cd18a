/*
 * Full-screen dialog that shows the saved nickname, or the saved user id when no nickname is
 * stored, beside a spinning loader. After a 3-second countdown it calls
 * LoginController.wsAutoLogin with the stored token. Tapping the switch text clears the stored id,
 * nickname and token, stops the countdown, closes this dialog and opens LoginMainDialog with the
 * same callback. Cancelling the dialog also stops the countdown. The callback and the latest
 * instance are static, so addLoginListener only has to run before the countdown ends, and myCancel
 * can close the dialog from outside.
 */
package com.elrevan.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElrevanSDK;
import com.elrevan.login.only.LoginController;
import com.elrevan.utils.MyResource;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

/**
 * @Description: 自动登录页面  用户自动登录
 */
public class AutoLoginDialog extends Dialog {

    private Activity mContext;
    ImageView img;
    /**
     * Holds the most recently constructed dialog; each new instance replaces it. myCancel closes
     * it.
     */
    static AutoLoginDialog myAutoLoginDialog;
    LinearLayout bottomLayout, topLayout;

    TextView switchText;
    /**
     * Static, so every instance shares it. addLoginListener writes this field even though it uses
     * this.
     */
    static ElreVanCallBack loginCallBack;
    /**
     * Created and started at the end of initView. The switch click and the cancel listener both
     * stop it.
     */
    CountDownTimer mTimer;
    LinearLayout layoutBg;
    FrameLayout centerLayout;

    public AutoLoginDialog(Activity context) {
        // The style is looked up by name at runtime through MyResource.
        super(context, MyResource.getStyleID("ws_pay_showSelfDialog"));
        mContext = context;
        myAutoLoginDialog = this;
        // Runs before initView, so the fullscreen flag is already set when the content view is
        // set.
        applyCompat();
        initView();
    }

    public void addLoginListener(ElreVanCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    /**
     * Any exception here is printed. If it happens before startTime, the countdown never starts
     * and no auto login takes place.
     */
    void initView() {
        try {
            int ws_sdk_auto_login_ly = MyResource.getLayoutId("ws_sdk_do_auto_login");
            int auto_login_loding = MyResource.getViewID("auto_login_loding");
            int auto_login_xml = MyResource.getViewID("auto_login_xml");
            int auto_login_name = MyResource.getViewID("auto_login_name");
            int auto_login_switch = MyResource.getViewID("auto_login_switch");
            int auto_login_bottom = MyResource.getViewID("auto_login_bottom");
            int auto_login_top = MyResource.getViewID("auto_login_top");
            int auto_login_center = MyResource.getViewID("auto_login_center");
            getWindow().setGravity(Gravity.CENTER);
            setContentView(ws_sdk_auto_login_ly);
            setCanceledOnTouchOutside(false);
            img = findViewById(auto_login_loding);
            TextView txName = findViewById(auto_login_name);
            layoutBg = findViewById(auto_login_xml);
            switchText = findViewById(auto_login_switch);
            bottomLayout = findViewById(auto_login_bottom);
            topLayout = findViewById(auto_login_top);
            centerLayout = findViewById(auto_login_center);
            // Falls back to the saved "weuser_id" when no nickname is stored.
            String nickName = WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).get("nickName", "");
            if (TextUtils.isEmpty(nickName)) {
                nickName = WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).get("weuser_id", "");
            }
            txName.setText(nickName);
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Margins are derived from the screen height in pixels. For example, a height of 1920
            // gives margBg 384, so the background has 384 px top and bottom margins, and the top
            // and center sections are each 288 px tall.
            int height = wm.getDefaultDisplay().getHeight();
            int margBg = height / 5;
            // Portrait sizes scale with the screen height; landscape uses fixed dp margins.
            if (ElrevanSDK.getInitBean().isOrientation()) {//竖屏
                setViewMarginDp(switchText, 0, 40, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setViewMarginPx(layoutBg, WSUtils.dip2px(mContext, 30), margBg, WSUtils.dip2px(mContext, 30), margBg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                setViewMarginPx(topLayout, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, margBg * 3 / 4);
                setViewMarginPx(centerLayout, 0, 0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, margBg * 3 / 4);
            } else { //横屏展示
                // In landscape the top and center sections keep the layout parameters from the
                // layout file.
                setViewMarginDp(switchText, 0, 20, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setViewMarginDp(layoutBg, 50, 40, 50, 40, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            startImgAnimation();
            initKeyListener();
            switchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the stored credentials, so the saved-token path has nothing to use
                    // afterwards.
                    WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).put("weuser_id", "");
                    WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).put("nickName", "");
                    WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).put("token", "");
                    // The timer is stopped before the dialog closes, so onFinish cannot start an
                    // auto login after the user has switched.
                    mTimer.cancel();
                    cancel();
                    LoginMainDialog loginMainDialog = new LoginMainDialog(mContext);
                    loginMainDialog.addLoginListener(loginCallBack);
                    loginMainDialog.show();
                }
            });
            startTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动倒计时
     */
    private void startTime() {
        // Runs 3000 ms with 1000 ms ticks. onTick does nothing, so only onFinish matters.
        mTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The token is read when the timer finishes, not when the dialog opens. The dialog
                // itself is not closed here.
                String token = WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).get("token", "");
                LoginController.getInstance().wsAutoLogin(mContext, true, token, loginCallBack, true);
            }
        };
        mTimer.start();
    }

    /**
     * 加载动画
     */
    private void startImgAnimation() {
        // Rotates about its own center, one turn per 1.5 s. The repeat count INFINITE repeats
        // without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(1500);//设置动画持续周期
        rotate.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotate.setFillAfter(false);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(0);//执行前的等待时间
        img.setAnimation(rotate);
        img.startAnimation(rotate);
    }

    private void setViewMarginDp(View view, int leftDp, int topDp, int rightDp, int bottomDP, int width, int height) {
        // Replaces the view's layout parameters as a whole, so the width and height arguments
        // override those from the layout file. Margins are converted from dp with WSUtils.dip2px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(WSUtils.dip2px(mContext, leftDp), WSUtils.dip2px(mContext, topDp), WSUtils.dip2px(mContext, rightDp), WSUtils.dip2px(mContext, bottomDP));
        view.setLayoutParams(layoutParams);
    }

    private void setViewMarginPx(View view, int leftPx, int topPx, int rightPx, int bottomPx, int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(leftPx, topPx, rightPx, bottomPx);
        view.setLayoutParams(layoutParams);
    }


    /**
     * Closes the last constructed dialog and clears the reference, so repeat calls do nothing.
     * cancel also fires the listener that stops the timer.
     */
    public static void myCancel() {
        if (myAutoLoginDialog != null) {
            myAutoLoginDialog.cancel();
            myAutoLoginDialog = null;
        }
    }

    public void initKeyListener() {
        //当用户按下键盘上的按钮的时候触发
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false leaves every key to its default handling, so the back key can
                // still cancel the dialog.
                return false;
            }
        });
        // 返回键或 myCancel 关闭对话框时停掉倒计时, 不再用保存的 token 自动登录
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mTimer.cancel();
            }
        });
    }

    private void applyCompat() {
        // The fullscreen flag is set only on API 19 (KITKAT) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
