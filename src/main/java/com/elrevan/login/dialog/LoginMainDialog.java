/*
 * Runs a full-screen login dialog built from four stacked panels: a chooser of login methods
 * (panel one), phone number plus SMS code (two), ws account and password (three), and a shared
 * register or forgot-password form (four). The constructor inflates the layout, hides the methods
 * switched off in an assets JSON config, and marks the last-used method from shared preferences.
 * show() then attaches the cancel and back-key handling. Every click goes through onClick, which
 * validates the inputs and hands a request to LoginController or WsTicketContoller. A successful
 * login dismisses the dialog and passes the result to the static loginCallBack, so
 * addLoginListener must be called before any login can finish.
 */
package com.elrevan.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.login.only.LoginController;
import com.elrevan.login.only.WsTicketContoller;
import com.elrevan.login.utils.CountDownTimerUtils;
import com.elrevan.thirdsdk.BaseSdk;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.MyResource;
import com.elrevan.utils.WSDeviceUtil;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

import java.util.Map;

/**
 * Acts as the one click listener for every button wired in initView; onClick tells the buttons
 * apart by comparing view.getId() with the int id fields resolved by name.
 */
public class LoginMainDialog extends Dialog implements View.OnClickListener {
    /**
     * Panels one to four. Navigation hides one panel and shows another, and the back-key handler
     * tests which one isShown to choose its action.
     */
    LinearLayout loginBottomOne;
    LinearLayout loginBottomTwo;
    LinearLayout loginBottomThird;
    LinearLayout loginBottomFour;
    LinearLayout dialogBaseLL;
    EditText phoneEdt;
    EditText codeEdt;
    EditText wsPhoneEdt;
    EditText wsPsEdt;
    Activity mContext = null;
    ImageView loginTopLogo;
    TextView loginTopText;
    RelativeLayout loginLLWs1;
    RelativeLayout loginLLwx;
    RelativeLayout loginLLqq;
    RelativeLayout loginLLTourist;
    RelativeLayout loginLLWs2;
    TextView wsTitle;
    TextView wsToDo;
    EditText wsPhoneEdtFR;
    EditText wsPsEdtFR;
    EditText wsCodeEdtFR;
    TextView btnCode;
    TextView wsGetCode;
    /**
     * True while panel one is meant to be reachable. hideView clears it when only the phone or
     * only the ws method remains, so back on panel two or three cancels the dialog instead of
     * returning to an empty chooser.
     */
    boolean isBackOne = true;
    boolean isShow = true;
    /**
     * Counts the visible entries in the bottom row: wx, qq, tourist and ws2. hideView subtracts
     * one for each hidden entry, and showLastImg divides by twice this value; at zero (all four
     * hidden) it places no badge. The phone entry (loginLLWs1) is not counted.
     */
    int bottomContent = 4;
    /**
     * Chooses the request sent by panel four's submit button: true sends a password reset through
     * wsTicketForgot, false sends a registration through wsTicketRegister. The forgot and register
     * links set it before the panel appears.
     */
    boolean isForgot;
    /**
     * Static, so one listener is shared by every instance of this dialog; a later addLoginListener
     * on any instance replaces it for all of them.
     */
    static ElreVanCallBack loginCallBack;

    /**
     * The order matters: applyCompat sets the window flags before initView calls setContentView,
     * hideView needs the views that initView found, and showLastImg reads bottomContent after
     * hideView has lowered it.
     */
    public LoginMainDialog(Activity context) {
        super(context, MyResource.getStyleID("ws_pay_showSelfDialog"));
        this.mContext = context;
        applyCompat();
        initView();
        hideView();
        showLastImg();
    }

    public void addLoginListener(ElreVanCallBack callBack) {
        this.loginCallBack = callBack;
    }

    /**
     * Back-key navigation that mirrors the on-screen back arrows. It acts only on ACTION_UP, so
     * each press is handled once rather than on both down and up.
     */
    public void initKeyListener() {
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // On the chooser the dialog is cancelled and false is returned, so the key is
                    // not reported as consumed; every other branch returns true and consumes it.
                    if (loginBottomOne.isShown()) {
                        dialog.cancel();
                        return false;
                    } else if (loginBottomTwo.isShown()) {
                        if (isBackOne) {
                            loginBottomTwo.setVisibility(View.GONE);
                            loginBottomOne.setVisibility(View.VISIBLE);
                        } else {
                            dialog.cancel();
                        }
                    } else if (loginBottomThird.isShown()) {
                        if (isBackOne) {
                            loginBottomThird.setVisibility(View.GONE);
                            loginBottomOne.setVisibility(View.VISIBLE);
                        } else {
                            dialog.cancel();
                        }

                    } else if (loginBottomFour.isShown()) {
                        loginBottomFour.setVisibility(View.GONE);
                        loginBottomThird.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The result is delivered to BaseSdk.elreVanLoginCallBack, not to the callBack argument. Every
     * cancel reports code -6.
     */
    public void setOnCancelListener(final ElreVanCallBack callBack) {

        this.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                ElreVanResult result = new ElreVanResult();
                result.code = ResultCode.LoginCannle.getCode();
                result.msg = "登录取消";
                BaseSdk.elreVanLoginCallBack.onFinshed(result);
            }
        });
    }

    /**
     * Resource ids looked up by name through MyResource in initView rather than through a
     * generated R class. onClick matches clicks against these fields, so each one has to be
     * assigned before the dialog is shown.
     */
    int dialog_ll_base;
    int login_bottom_one;
    int login_top_logo;
    int login_bottom_two;
    int login_top_text;
    int login_edt_phone;
    int login_edt_code;
    int login_btn_code;
    int login_btn_phone;
    int ws_login_main_elrevan;
    int ws_login_back_third;
    int login_bottom_third;
    int ws_login_edt_phone;
    int ws_login_edt_ps;
    int ws_login_btn;
    int login_bottom_four;
    int ws_login_regist;
    int ws_login_forgot;
    int ws_login_back_four;
    int ws_login_title_four;
    int ws_login_btn_code_regist_forgot;
    int ws_login_edt_code_regist_forgot;
    int ws_login_edt_ps_regist_forgot;
    int ws_phone_edt_regist_forgot;
    int ws_login_btn_regist_forgot;
    int login_ll_ws1;
    int login_ll_wx;
    int login_ll_qq;
    int login_ll_tourist;
    int login_ll_ws2;
    int ws_login_wx_last;
    int ws_login_qq_last;
    int ws_login_yk_last;
    int ws_login_ws_last;
    int ws_login_phone_last;

    int ws_pay_back_one;
    int ws_pay_back_two;
    int ws_login_main_wachat;
    int ws_sdk_login_phone;
    int ws_login_main_qq;
    int ws_sdk_login_ly;
    int ws_sdk_login_tourist;

    //初始化视图
    void initView() {
        // All the setup runs in one try block. An exception at any step is printed, and every view
        // after that step stays unbound.
        try {
            // The orientation flag from the init bean picks the portrait or landscape layout. Both
            // layouts need every id looked up below, since findViewById results are used without
            // null checks.
            if (ElrevanSDK.getInitBean().isOrientation()) {
                ws_sdk_login_ly = MyResource
                        .getLayoutId("ws_sdk_do_main_dialog_portrait");
            } else {
                ws_sdk_login_ly = MyResource
                        .getLayoutId("ws_sdk_do_main_dialog_landscape");
            }
            ws_sdk_login_tourist = MyResource.getViewID("ws_login_main_tourist");
            ws_login_main_wachat = MyResource.getViewID("ws_login_main_wachat");
            ws_sdk_login_phone = MyResource.getViewID("ws_login_main_phone");
            ws_login_main_qq = MyResource.getViewID("ws_login_main_qq");
            ws_pay_back_one = MyResource.getViewID("ws_pay_back_one");
            ws_pay_back_two = MyResource.getViewID("ws_pay_back_two");
            login_bottom_one = MyResource.getViewID("login_bottom_one");
            login_top_logo = MyResource.getViewID("login_top_logo");
            login_bottom_two = MyResource.getViewID("login_bottom_two");
            login_top_text = MyResource.getViewID("login_top_text");
            login_edt_phone = MyResource.getViewID("login_edt_phone");
            login_edt_code = MyResource.getViewID("login_edt_code");
            login_btn_code = MyResource.getViewID("login_btn_code");
            login_btn_phone = MyResource.getViewID("login_btn_phone");
            ws_login_main_elrevan = MyResource.getViewID("ws_login_main_elrevan");
            ws_login_back_third = MyResource.getViewID("ws_login_back_third");
            login_bottom_third = MyResource.getViewID("login_bottom_third");
            ws_login_edt_phone = MyResource.getViewID("ws_login_edt_phone");
            ws_login_edt_ps = MyResource.getViewID("ws_login_edt_ps");
            ws_login_btn = MyResource.getViewID("ws_login_btn");
            login_bottom_four = MyResource.getViewID("login_bottom_four");
            ws_login_regist = MyResource.getViewID("ws_login_regist");
            ws_login_forgot = MyResource.getViewID("ws_login_forgot");
            ws_login_back_four = MyResource.getViewID("ws_login_back_four");
            ws_login_title_four = MyResource.getViewID("ws_login_title_four");
            ws_login_btn_code_regist_forgot = MyResource
                    .getViewID("ws_login_btn_code_regist_forgot");
            ws_login_edt_code_regist_forgot = MyResource
                    .getViewID("ws_login_edt_code_regist_forgot");
            ws_login_edt_ps_regist_forgot = MyResource
                    .getViewID("ws_login_edt_ps_regist_forgot");
            ws_phone_edt_regist_forgot = MyResource
                    .getViewID("ws_phone_edt_regist_forgot");
            ws_login_btn_regist_forgot = MyResource
                    .getViewID("ws_login_btn_regist_forgot");
            dialog_ll_base = MyResource.getViewID("dialog_ll_base");
            login_ll_ws1 = MyResource.getViewID("login_ll_ws1");
            login_ll_wx = MyResource.getViewID("login_ll_wx");
            login_ll_qq = MyResource.getViewID("login_ll_qq");
            login_ll_tourist = MyResource.getViewID("login_ll_tourist");
            login_ll_ws2 = MyResource.getViewID("login_ll_ws2");
            ws_login_wx_last = MyResource.getViewID("ws_login_wx_last");
            ws_login_qq_last = MyResource.getViewID("ws_login_qq_last");
            ws_login_yk_last = MyResource.getViewID("ws_login_yk_last");
            ws_login_ws_last = MyResource.getViewID("ws_login_ws_last");
            ws_login_phone_last = MyResource.getViewID("ws_login_phone_last");

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 设置显示位置
            lp.gravity = Gravity.CENTER;
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // 去掉上下对话框之间的边隙
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // 设置参数到窗口
            getWindow().setAttributes(lp);
            // ADJUST_PAN pans the full-screen window when the keyboard opens instead of resizing
            // it, so the stacked panels keep their sizes while a field is being typed in.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // 设置对话框的布局
            setContentView(ws_sdk_login_ly);
            //点击外部不可取消
            this.setCanceledOnTouchOutside(false);
            dialogBaseLL = this.findViewById(dialog_ll_base);
            // The base layout gets an explicit height from WSDeviceUtil.getWindowHeight instead of
            // MATCH_PARENT, so its height follows that measured window height.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    WSDeviceUtil.getWindowHeight(mContext));
            dialogBaseLL.setLayoutParams(params);
            loginBottomOne = (LinearLayout) this
                    .findViewById(login_bottom_one);
            loginBottomTwo = (LinearLayout) this
                    .findViewById(login_bottom_two);
            loginBottomThird = (LinearLayout) this
                    .findViewById(login_bottom_third);
            loginTopLogo = this.findViewById(login_top_logo);
            loginTopText = this.findViewById(login_top_text);
            loginBottomFour = (LinearLayout) this
                    .findViewById(login_bottom_four);
            loginLLWs1 = this.findViewById(login_ll_ws1);

            ViewGroup.LayoutParams loginWs1 = loginLLWs1.getLayoutParams();
            // The phone entry is as wide as the screen minus 80dp in portrait or minus 100dp in
            // landscape. For example, if 80dp comes to 240px on a 1080px-wide screen, the entry is
            // 840px wide.
            if (ElrevanSDK.getInitBean().isOrientation()) {
                loginWs1.width = WSUtils.getScreenWidth(mContext) - WSUtils.dip2px(mContext, 80);
            } else {
                loginWs1.width = WSUtils.getScreenWidth(mContext) - WSUtils.dip2px(mContext, 100);
            }
            loginLLWs1.setLayoutParams(loginWs1);

            loginLLwx = this.findViewById(login_ll_wx);
            loginLLqq = this.findViewById(login_ll_qq);
            loginLLTourist = this.findViewById(login_ll_tourist);
            loginLLWs2 = this.findViewById(login_ll_ws2);
            wsPhoneEdt = this.findViewById(ws_login_edt_phone);
            wsPsEdt = this.findViewById(ws_login_edt_ps);
            ImageView tourist = (ImageView) this
                    .findViewById(ws_sdk_login_tourist);
            tourist.setOnClickListener(this);

            ImageView wachat = (ImageView) this
                    .findViewById(ws_login_main_wachat);
            wachat.setOnClickListener(this);

            LinearLayout phone = (LinearLayout) this
                    .findViewById(ws_sdk_login_phone);

            // The ws_login_main_phone container takes half the screen width in portrait and a
            // third of it in landscape, using integer division: a 1000px width gives 500px or
            // 333px.
            int width =    WSUtils.getScreenWidth(mContext);
            ViewGroup.LayoutParams layoutParams = phone.getLayoutParams();
            if (ElrevanSDK.getInitBean().isOrientation()) {
                layoutParams.width = width / 2;
            } else {
                layoutParams.width = width / 3;
            }
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            phone.setLayoutParams(layoutParams);
            phone.setOnClickListener(this);

            ImageView qqLogin = (ImageView) this
                    .findViewById(ws_login_main_qq);
            qqLogin.setOnClickListener(this);

            ImageView wsLogin = (ImageView) this
                    .findViewById(ws_login_main_elrevan);
            wsLogin.setOnClickListener(this);

            TextView wsBtnLogin = this.findViewById(ws_login_btn);
            wsBtnLogin.setOnClickListener(this);

            TextView wsForgot = this.findViewById(ws_login_forgot);
            wsForgot.setOnClickListener(this);

            TextView wsRegist = this.findViewById(ws_login_regist);
            wsRegist.setOnClickListener(this);

            ImageView wsBack = this.findViewById(ws_login_back_four);
            wsBack.setOnClickListener(this);

            wsTitle = this.findViewById(ws_login_title_four);
            wsToDo = (TextView) this
                    .findViewById(ws_login_btn_regist_forgot);
            wsToDo.setOnClickListener(this);

            wsPhoneEdtFR = (EditText) this
                    .findViewById(ws_phone_edt_regist_forgot);
            wsPsEdtFR = (EditText) this
                    .findViewById(ws_login_edt_ps_regist_forgot);
            wsCodeEdtFR = (EditText) this
                    .findViewById(ws_login_edt_code_regist_forgot);

            wsGetCode = (TextView) this
                    .findViewById(ws_login_btn_code_regist_forgot);
            wsGetCode.setOnClickListener(this);

            phoneEdt = this.findViewById(login_edt_phone);
            codeEdt = this.findViewById(login_edt_code);
            TextView loginPhone = (TextView) this
                    .findViewById(login_btn_phone);
            loginPhone.setOnClickListener(this);

            btnCode = this.findViewById(login_btn_code);
            btnCode.setOnClickListener(this);

            ImageView back = this.findViewById(ws_pay_back_one);
            back.setOnClickListener(this);

            ImageView backTwo = this.findViewById(ws_pay_back_two);
            backTwo.setOnClickListener(this);

            ImageView backThird = (ImageView) this
                    .findViewById(ws_login_back_third);
            backThird.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shared by the wx, qq, tourist and phone-code logins, which differ only in the member level
     * and fields set on the request. On code 200 the dialog is dismissed before the result reaches
     * loginCallBack. Any other code shows the returned message as a toast, or nothing when the
     * message is empty, and the dialog stays open for another try.
     */
    private void doLogin(ElrevanLoginRequest loginRequest) {
        LoginController.getInstance().wsLogin(mContext, false, loginRequest, new ElreVanCallBack() {
            @Override
            public void onFinshed(ElreVanResult elreVanResult) {
                if (elreVanResult.code == 200) {
                    dismiss();
                    elreVanResult.data.get("");
                    loginCallBack.onFinshed(elreVanResult);
                } else {
                    if (!TextUtils.isEmpty(elreVanResult.msg))
                        Toast.makeText(mContext, elreVanResult.msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    //获取验证码
    private void getCode(String number) {
        // Requests an SMS code for panel two. On code 200 it starts a CountDownTimerUtils on
        // btnCode, 60000 ms long with 1000 ms ticks. The timer goes into the same field that panel
        // four's timer uses, so initForgotRegistView can later cancel this one too.
        ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
        loginRequest.setMobile(number);
        LoginController.getInstance().wsGetCode(mContext, true, loginRequest, new ElreVanCallBack() {
            @Override
            public void onFinshed(ElreVanResult elreVanResult) {
                if (elreVanResult.code == 200) {
                    countDownTimerUtils = new CountDownTimerUtils(btnCode, 60000, 1000);
                    countDownTimerUtils.start();
                } else {
                    Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void show() {
        if (isShow) {
            this.setOnCancelListener(BaseSdk.elreVanLoginCallBack);
            this.initKeyListener();
            super.show();
        }
    }

    @Override
    public void onClick(View view) {

        // A single if-else chain on the clicked id. Panels change only by flipping visibility: the
        // register and forgot links move from panel three to four, and the back arrows on panels
        // two and three return to panel one unless isBackOne is false, in which case they cancel
        // the dialog.
        int id = view.getId();
        if (id == ws_login_main_wachat) {
            ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
            loginRequest.setMember_level(LoginController.WX_LOGIN);
            doLogin(loginRequest);

        } else if (id == ws_sdk_login_tourist) {
            ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
            loginRequest.setMember_level(LoginController.GUEST_LOGIN);
            doLogin(loginRequest);
        } else if (id == ws_sdk_login_phone) {
            // isShown is true only when the view and all its ancestors are visible, so this
            // switches to panel two only while the chooser is on screen.
            if (loginBottomOne.isShown())
                showPhoneLogin();
        } else if (id == ws_login_main_qq) {
            ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
            loginRequest.setMember_level(LoginController.QQ_LOGIN);
            doLogin(loginRequest);

        } else if (id == login_btn_phone) {
            //手机号
            if (!TextUtils.isEmpty(phoneEdt.getText().toString()) &&
                    WSUtils.isPhone(phoneEdt.getText().toString())) {
                // The phone number is checked first, so the empty-code toast appears only after
                // the number has passed WSUtils.isPhone.
                if (TextUtils.isEmpty(codeEdt.getText().toString())) {
                    Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
                    loginRequest.setMobile(phoneEdt.getText().toString());
                    // Member level "1" marks a phone-code login; showLastImg maps a stored "1" to
                    // the phone badge.
                    loginRequest.setMember_level("1");
                    loginRequest.setValidationCode(codeEdt.getText().toString());
                    // Phone-code login still goes through doLogin, so it succeeds and fails the
                    // same way as the one-tap methods.
                    doLogin(loginRequest);
                }
            } else {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();

            }

        } else if (id == login_btn_code) {
            //验证码
            if (!TextUtils.isEmpty(phoneEdt.getText().toString()) && WSUtils.isPhone(phoneEdt.getText().toString())) {
                getCode(phoneEdt.getText().toString());
            } else {
                Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        } else if (id == ws_pay_back_two) {
            if (isBackOne) {
                loginBottomTwo.setVisibility(View.GONE);
                loginBottomOne.setVisibility(View.VISIBLE);
            } else {
                cancel();
            }
        } else if (id == ws_pay_back_one) {
            // The back arrow on panel one always cancels, and cancelling reports a result through
            // the listener set in show().
            cancel();
        } else if (id == ws_login_back_third) {
            if (isBackOne) {
                loginBottomThird.setVisibility(View.GONE);
                loginBottomOne.setVisibility(View.VISIBLE);
            } else {
                cancel();
            }
        } else if (id == ws_login_main_elrevan) {
            showWsAccountLogin();
        } else if (id == ws_login_btn) {
            wsLogin();
        } else if (id == ws_login_regist) {
            // Register and forgot share panel four, and isForgot records which one is open. The
            // form and the last-started countdown are reset, then the title, submit text and
            // get-code button are restored before panel three is swapped for panel four.
            isForgot = false;
            initForgotRegistView();
            wsTitle.setText("微赛账号注册");
            wsToDo.setText("注   册");
            wsGetCode.setText("获取验证码");
            wsGetCode.setClickable(true);
            loginBottomFour.setVisibility(View.VISIBLE);
            loginBottomThird.setVisibility(View.GONE);
        } else if (id == ws_login_forgot) {
            // Same as register, except that isForgot = true sends the submit button's request to
            // wsTicketForgot.
            isForgot = true;
            initForgotRegistView();
            wsTitle.setText("忘记密码");
            wsToDo.setText("修改密码");
            wsGetCode.setText("获取验证码");
            wsGetCode.setClickable(true);
            loginBottomFour.setVisibility(View.VISIBLE);
            loginBottomThird.setVisibility(View.GONE);
        } else if (id == ws_login_back_four) {
            loginBottomFour.setVisibility(View.GONE);
            loginBottomThird.setVisibility(View.VISIBLE);
        } else if (id == ws_login_btn_regist_forgot) {
            wsForgotOrRegist();
        } else if (id == ws_login_btn_code_regist_forgot) {
            wsGetCode();
        }
    }

    //微赛登录
    private void wsLogin() {
        // Account-and-password login through WsTicketContoller rather than LoginController. Unlike
        // doLogin, loginCallBack is called before dismiss, and a failure shows the returned
        // message without checking whether it is empty.
        String phone = wsPhoneEdt.getText().toString();
        String password = wsPsEdt.getText().toString();
        // Validation stops at the first problem, so a bad phone number is reported even when the
        // password is also empty.
        if (!TextUtils.isEmpty(phone) && WSUtils.isPhone(phone)) {
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
                loginRequest.setMobile(phone);
                loginRequest.setPassword(password);
                WsTicketContoller.wsTicketLogin(mContext, true, loginRequest, new ElreVanCallBack() {
                    @Override
                    public void onFinshed(ElreVanResult elreVanResult) {
                        if (elreVanResult.code == 200) {
                            loginCallBack.onFinshed(elreVanResult);
                            dismiss();
                        } else {
                            Toast.makeText(mContext, elreVanResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    private void wsForgotOrRegist() {
        // Checks run in the order phone, password, code, and only the first problem gets a toast.
        // Both requests carry the same three fields; isForgot alone chooses the endpoint.
        String phone = wsPhoneEdtFR.getText().toString();
        String password = wsPsEdtFR.getText().toString();
        String code = wsCodeEdtFR.getText().toString();
        if (!TextUtils.isEmpty(phone) && WSUtils.isPhone(phone)) {
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(code)) {
                Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
                loginRequest.setMobile(phone);
                loginRequest.setPassword(password);
                loginRequest.setValidationCode(code);
                if (isForgot) {
                    WsTicketContoller.wsTicketForgot(mContext, true, loginRequest, new ElreVanCallBack() {
                        @Override
                        public void onFinshed(ElreVanResult elreVanResult) {
                            // A successful reset returns to panel three but leaves the typed
                            // values in panel four until initForgotRegistView clears them on the
                            // next visit.
                            if (elreVanResult.code == 200) {
                                Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_SHORT).show();
                                loginBottomFour.setVisibility(View.GONE);
                                loginBottomThird.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(mContext, elreVanResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    WsTicketContoller.wsTicketRegister(mContext, true, loginRequest, new ElreVanCallBack() {
                        @Override
                        public void onFinshed(ElreVanResult elreVanResult) {
                            // A successful registration also returns to panel three without
                            // logging in; the user still has to sign in there with the new
                            // password.
                            if (elreVanResult.code == 200) {
                                Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                                loginBottomFour.setVisibility(View.GONE);
                                loginBottomThird.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(mContext, elreVanResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        } else {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds whichever countdown was started last, by getCode on btnCode or by wsGetCode on the
     * panel-four button. Each start replaces the reference without cancelling the earlier timer.
     */
    CountDownTimerUtils countDownTimerUtils;

    /**
     * Mirrors getCode for panel four, but goes through wsTicketSendSMS and runs the countdown on
     * wsGetCode. The register and forgot links reset this button's text and clickable state each
     * time panel four opens.
     */
    private void wsGetCode() {
        String phone = wsPhoneEdtFR.getText().toString();
        if (!TextUtils.isEmpty(phone) && WSUtils.isPhone(phone)) {

            ElrevanLoginRequest loginRequest = new ElrevanLoginRequest();
            loginRequest.setMobile(phone);
            WsTicketContoller.wsTicketSendSMS(mContext, true, loginRequest, new ElreVanCallBack() {
                @Override
                public void onFinshed(ElreVanResult elreVanResult) {
                    if (elreVanResult.code == 200) {
                        countDownTimerUtils = new CountDownTimerUtils(wsGetCode, 60000, 1000);
                        countDownTimerUtils.start();
                    } else {
                        Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the last-started countdown and empties the three panel-four fields. Callers then
     * reset the get-code button's text and clickable state themselves, after this runs.
     */
    private void initForgotRegistView() {
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
        wsPhoneEdtFR.setText("");
        wsCodeEdtFR.setText("");
        wsPsEdtFR.setText("");
    }

    private void hideView() {
        // The config is read through ElrevanSDK.getInstance().mActivity, not mContext. A missing or
        // empty file, or one with no "LOGIN" key, leaves every method shown.
        String data = WSUtils.getFromAssets(ElrevanSDK.getInstance().mActivity, "elrevan/ws_sdk_config.json");
        if (!TextUtils.isEmpty(data)) {
            // The whole config is parsed once. The LOGIN value is then turned back into a string
            // and parsed a second time, so it has to be a JSON object itself.
            Map mapData = WSJsonParser.getMapForJson(data);
            if (mapData.containsKey("LOGIN")) {
                Map<String, Object> dataMap = WSJsonParser.getMapForJson(mapData.get("LOGIN").toString());
                boolean hidePhone = isHideView("PHONE", dataMap);
                boolean hideWx = isHideView("WX", dataMap);
                boolean hideQq = isHideView("QQ", dataMap);
                boolean hideTourist = isHideView("TOURIST", dataMap);
                boolean hideWs = isHideView("ELREVAN_WS", dataMap);
                if (hidePhone) {
                    loginLLWs1.setVisibility(View.GONE);
                }
                if (hideWx) {
                    loginLLwx.setVisibility(View.GONE);
                    bottomContent--;
                }
                if (hideQq) {
                    loginLLqq.setVisibility(View.GONE);
                    bottomContent--;
                }
                if (hideTourist) {
                    loginLLTourist.setVisibility(View.GONE);
                    bottomContent--;
                }
                if (hideWs) {
                    loginLLWs2.setVisibility(View.GONE);
                    bottomContent--;
                }
                // This applies only when wx, qq and tourist are all hidden. If exactly one of the
                // phone and ws entries is left, the dialog opens straight on that panel, and
                // isBackOne is cleared so back cancels instead of returning to an empty chooser.
                // If both are left, the chooser offers them. If neither is left, isShow is cleared
                // and show() never opens the dialog.
                if (hideWx && hideQq && hideTourist) {
                    if (!hidePhone && hideWs) {
                        showPhoneLogin();
                        isBackOne = false;
                    } else if (hidePhone && !hideWs) {
                        showWsAccountLogin();
                        isBackOne = false;
                    } else if (hidePhone && hideWs) {
                        isShow = false;
                        Toast.makeText(mContext, "请选择至少一个登录方式", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * An entry is hidden only when its key is present and its value parses to 1; missing keys and
     * other integers keep it visible. For example, {"WX":1,"QQ":0} hides wx only. A value whose
     * text is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private boolean isHideView(String flag, Map dataMap) {
        return dataMap.containsKey(flag) && 1 == Integer.valueOf(dataMap.get(flag).toString());
    }

    // 切换到手机验证码登录
    private void showPhoneLogin() {
        loginBottomOne.setVisibility(View.GONE);
        loginBottomTwo.setVisibility(View.VISIBLE);
        codeEdt.setText("");
        btnCode.setClickable(true);
    }

    // 切换到微赛账号登录
    private void showWsAccountLogin() {
        loginBottomThird.setVisibility(View.VISIBLE);
        loginBottomOne.setVisibility(View.GONE);
    }


    /**
     * On KitKat and later the window gets FLAG_FULLSCREEN, which hides the status bar; older
     * versions keep the default window. It runs in the constructor before setContentView.
     */
    private void applyCompat() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showLastImg() {
        // Reads the last login method from the "OnlyLogin" preferences, defaulting to "0". "0" and
        // any other value that matches no case leave imageView null, so no badge is shown.
        String lastLogin = WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).get("lastLogin", "0");


        ImageView imageView = null;
        switch (lastLogin) {

            case LoginController.WX_LOGIN:
                imageView = findViewById(ws_login_wx_last);
                break;
            case LoginController.GUEST_LOGIN:
                imageView = findViewById(ws_login_yk_last);
                break;
            case LoginController.QQ_LOGIN:
                imageView = findViewById(ws_login_qq_last);
                break;
            case LoginController.WS_LOGIN:
                imageView = findViewById(ws_login_ws_last);
                break;
            // The phone badge is shown at its layout size, and return skips the sizing below,
            // because the phone entry sits outside the bottom row that bottomContent counts.
            case "1":
                imageView = findViewById(ws_login_phone_last);
                imageView.setVisibility(View.VISIBLE);
                return;
        }

        if (null != imageView && bottomContent > 0) {
            imageView.setVisibility(View.VISIBLE);
            int windowWidth = WSUtils.getScreenWidth(mContext) ;
            // Splits the screen width minus 100dp into twice as many slots as there are visible
            // bottom entries. For example, with a 1080px width, 100dp at 300px and all four
            // entries visible, baseWidth = 780 / 8 = 97.
            int baseWidth = (windowWidth - WSUtils.dip2px(mContext, 100)) / (bottomContent * 2);
            int imageWidth;
            // Below 60dp the badge is 30px narrower than baseWidth; otherwise it is 60dp wide.
            // With 60dp at 180px, 97 < 180 gives a 67px badge.
            if (baseWidth < WSUtils.dip2px(mContext, 60)) {
                imageWidth = baseWidth - 30;
            } else {
                imageWidth = WSUtils.dip2px(mContext, 60);
            }

            // Only landscape gets an explicit badge size and position: height is half the width,
            // left margin is 10dp plus baseWidth, and top margin is 10dp. Portrait keeps the
            // layout's own params.
            if (!ElrevanSDK.getInitBean().isOrientation()) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth / 2);
                layoutParams.leftMargin = WSUtils.dip2px(mContext, 10) + baseWidth;
                layoutParams.topMargin = WSUtils.dip2px(mContext, 10);
                imageView.setLayoutParams(layoutParams);
            }
        }
    }


}
