/*
 * Creates and closes the loading dialog around a request. GameSDKApiNetManager calls onStart
 * before starting the request thread, and onFinish on the main thread before the listener.
 */
package com.elrevan.init.common.net.subscribers;

import android.app.Activity;
import android.content.Context;

import com.elrevan.init.common.utils.NetLoadingDialog;

/**
 * 请求的加载框: 只在 context 为 Activity 时显示, 在主线程调用
 */
public class ProgressSubscriber<T> {

    // 请求开始, 显示加载框; 不显示时返回 null
    public NetLoadingDialog onStart(Context context) {
        // A finishing Activity gets no dialog, and any non-Activity context, such as the
        // application, returns null.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            NetLoadingDialog loadingDialog = new NetLoadingDialog(context);
            loadingDialog.setCancelable(false);
            loadingDialog.startAnim();
            return loadingDialog;
        }
        return null;
    }

    // 请求结束, 关闭加载框
    public void onFinish(NetLoadingDialog loadingDialog) {
        // Accepts null and a dialog that is no longer showing, doing nothing in both cases.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
