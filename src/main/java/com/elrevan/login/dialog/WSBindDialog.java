/*
 * Shows a bottom-anchored dialog that binds a phone number to an account token. The user asks for
 * a verification code for a valid phone number, then sends the phone, the code and the token
 * through LoginController.wsBindPhone. The constructor stores the token and the result callback in
 * static fields, so every instance uses the values of the newest dialog. A successful bind
 * dismisses the dialog and passes on the server result, while cancelling (back arrow or system
 * back) reports code -1 through the same callback. Open it with show(), because that method
 * installs the cancel listener and sizes the window.
 */
package com.elrevan.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.login.only.LoginController;
import com.elrevan.login.utils.CountDownTimerUtils;
import com.elrevan.thirdsdk.BaseSdk;
import com.elrevan.utils.MyResource;
import com.elrevan.utils.WSUtils;

public class WSBindDialog extends Dialog{
	Activity mContext = null;
	/**
	 * Static, so all instances share it and each constructor call overwrites it; both the cancel
	 * listener and doBind report through it.
	 */
	static ElreVanCallBack bindCallBack;
	EditText phoneEdt, codeEdt;
	static String userToken;
	TextView btnCode;
	public WSBindDialog(Activity context,String token, ElreVanCallBack callBack) {
        // The theme style is looked up by name at runtime through MyResource, not through a
        // generated resource id.
        super(context, MyResource.getStyleID("ws_pay_showSelfDialog"));
        this.mContext = context;
        WSBindDialog.bindCallBack = callBack;
        WSBindDialog.userToken = token;
        // The fullscreen flag is set before initView calls setContentView.
        applyCompat();
        initView();

    }
    /**
     * Overloads Dialog's setter with an SDK callback type; the listener it installs reports code
     * -1 to the static bindCallBack.
     */
    public void setOnCancelListener(ElreVanCallBack callBack) {
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	ElreVanResult elreVanResult = new ElreVanResult();
            	elreVanResult.code = -1;
            	elreVanResult.msg = "取消绑定";
                bindCallBack.onFinshed(elreVanResult);
            }
        });
    }
    /**
     * Every layout and view id is looked up by name. Any failed lookup or wiring step is caught
     * and printed, so the dialog can appear with the remaining listeners not attached.
     */
    void initView() {
        try{
	        int ws_sdk_login_ly = MyResource.getLayoutId("ws_sdk_do_bind_dialog");
	        int ws_pay_back = MyResource.getViewID("ws_pay_back");
	        int login_edt_code = MyResource.getViewID("login_edt_code");
	        int login_btn_code = MyResource.getViewID("login_btn_code");
	        int login_btn_phone = MyResource.getViewID("login_btn_phone");
	        int login_edt_phone = MyResource.getViewID("login_edt_phone");

    	// show() later replaces this center gravity with bottom gravity.
    	getWindow().setGravity(Gravity.CENTER);
		setContentView(ws_sdk_login_ly);
    	setCanceledOnTouchOutside(false);
		phoneEdt = findViewById(login_edt_phone);
		codeEdt = findViewById(login_edt_code);
		TextView loginPhone = findViewById(login_btn_phone);
		loginPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number and a malformed one get the same toast; WSUtils.isPhone decides
                // the format.
                if (TextUtils.isEmpty(phoneEdt.getText().toString()) || !WSUtils.isPhone(phoneEdt.getText().toString())) {
                    Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code is only checked for emptiness; the server decides whether it is
                // correct.
                if (TextUtils.isEmpty(codeEdt.getText().toString())) {
                	Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                ElrevanLoginRequest elrevanLoginRequest = new ElrevanLoginRequest();
                elrevanLoginRequest.setMobile(phoneEdt.getText().toString());
                elrevanLoginRequest.setValidationCode(codeEdt.getText().toString());
                // The token comes from the static field, so it is the one passed to the most
                // recently constructed dialog.
                elrevanLoginRequest.setToken(userToken);
                doBind(elrevanLoginRequest);
            }
        });
		btnCode = findViewById(login_btn_code);
		btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneEdt.getText().toString())|| !WSUtils.isPhone(phoneEdt.getText().toString())) {
                   Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode(phoneEdt.getText().toString());

            }
        });

		ImageView back = findViewById(ws_pay_back);
		back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss(), cancel() fires the cancel listener installed in show(), so the
                // back arrow reports code -1.
                cancel();
            }
        });
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    /**
     * Only code 200 counts as success. The dialog is dismissed first, which does not fire the
     * cancel listener, and then the result goes to bindCallBack. Any other code leaves the dialog
     * open for another try and toasts the server message if there is one.
     */
    private void doBind(ElrevanLoginRequest elrevanLoginRequest){
        LoginController.getInstance().wsBindPhone(mContext, false, elrevanLoginRequest, new ElreVanCallBack() {
            @Override
            public void onFinshed(ElreVanResult result) {
                if (result.code == 200) {
                	dismiss();
                    bindCallBack.onFinshed(result);
                } else {
                    if (!TextUtils.isEmpty(result.msg)) {
                        Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Asks for a code for the given phone. On code 200 it starts a countdown on btnCode of 60000
     * ms in 1000 ms steps, which is 60 ticks. On failure the user sees no message.
     */
    private void getCode(String phone){
        ElrevanLoginRequest request = new ElrevanLoginRequest();
        request.setMobile(phone);
        LoginController.getInstance().wsGetCode(mContext, false, request, new ElreVanCallBack() {
            @Override
            public void onFinshed(ElreVanResult result) {
                if(result.code == 200){
                    CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(btnCode,
                            60000, 1000);
                    countDownTimerUtils.start();
                }
            }
        });
    }
    @Override
    public void show() {
    	// Installed on every show, so a cancel always reaches bindCallBack.
    	setOnCancelListener(BaseSdk.elreVanLoginCallBack);
        super.show();
        // The window attributes are changed after super.show(): bottom gravity, full width and
        // height that wraps the content. The decor padding is removed so the sheet reaches the
        // screen edges.
        WindowManager.LayoutParams lays = getWindow()
                .getAttributes();
        lays.gravity = Gravity.BOTTOM;
        lays.width = WindowManager.LayoutParams.MATCH_PARENT;
        lays.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lays);
    }

    private void applyCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }
}
