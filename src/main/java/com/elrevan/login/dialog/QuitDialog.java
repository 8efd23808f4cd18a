/*
 * Centered dialog built from a layout resource, which a touch outside it does not close. Both the
 * close image and the quit text only cancel the dialog.
 */
package com.elrevan.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevan.utils.MyResource;

public class QuitDialog extends Dialog {

    public QuitDialog(Context context) {
        // The style is resolved by name through MyResource.
        super(context, MyResource.getStyleID("ws_pay_showSelfDialog"));
        initView();
    }

    void initView() {
        // Failures to find the layout or views are printed, which leaves the dialog with no click
        // handlers.
        try {
            int ws_sdk_quit_ly = MyResource.getLayoutId("ws_sdk_do_quit_dilog");
            int ws_sdk_quit_img = MyResource.getViewID("ws_sdk_quit_img");
            int ws_sdk_bt_close = MyResource.getViewID("ws_sdk_bt_close");
            int ws_sdk_bt_quit = MyResource.getViewID("ws_sdk_bt_quit");
            getWindow().setGravity(Gravity.CENTER);
            setContentView(ws_sdk_quit_ly);
            setCanceledOnTouchOutside(false);
            ImageView bt_close = findViewById(ws_sdk_bt_close);
            ImageView view = findViewById(ws_sdk_quit_img);

            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog only, with nothing reported to the caller.
                    cancel();
                }
            });

            TextView textView = findViewById(ws_sdk_bt_quit);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does the same as the close image: it only cancels the dialog.
                    cancel();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
