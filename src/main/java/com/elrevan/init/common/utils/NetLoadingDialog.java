/*
 * Dialog holding only a progress spinner on a transparent window, with no title and no dismissal
 * by outside touch.
 */
package com.elrevan.init.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络加载框: 透明背景上的转圈
 */
public class NetLoadingDialog extends Dialog {

    public NetLoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    // 显示加载框
    public void startAnim() {
        // Only shows; callers close it with dismiss, as ProgressSubscriber.onFinish does.
        show();
    }
}
