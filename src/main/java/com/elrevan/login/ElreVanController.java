/*
 * Single static entry point that opens the phone-binding dialog for a token and hands the callback
 * to it.
 */
package com.elrevan.login;

import android.app.Activity;

import com.elrevan.ElreVanCallBack;
import com.elrevan.login.dialog.WSBindDialog;

/**
 * 绑定手机页面
 */
public class ElreVanController {

    public static void bind(Activity activity, String token, ElreVanCallBack callBack) {
        WSBindDialog wsBindDialog = new WSBindDialog(activity, token, callBack);
        wsBindDialog.show();
    }
}
