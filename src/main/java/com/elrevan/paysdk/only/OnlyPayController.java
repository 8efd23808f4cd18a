package com.elrevan.paysdk.only;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevan.paysdk.adapter.BaseController;
import com.elrevan.utils.MyResource;
import com.elrevan.utils.WSMethodUtils;

/**
 * Adds one payment row per enabled bit to the root view and keeps a single selection. The selected
 * row's tag is the value returned to the caller.
 */
public class OnlyPayController extends BaseController implements View.OnClickListener {

    private Context mContext;
    private View mCurSelectView;
    private ViewGroup mRootview;
    private int type = 0;

    /**
     * Bit flags that the constructor's type combines with OR. For example, 17 shows both rows, and
     * 0 shows none.
     */
    public static final int COMPONENT_ALIPAY = 1;
    public static final int COMPONENT_WECHAT = 16;

    public static final String TYPE_ALIPAY = "type_alipay";
    public static final String TYPE_WECHAT = "type_wechat";
    public static final String TYPE_UNKNOWN = "type_error";


    private boolean isWechatAvailable = true;

    public OnlyPayController(int type) {
        this.type = type;
    }

    @Override
    public void initView(Context context, ViewGroup rootview) {
        mContext = context;
        mRootview = rootview;


        // Checked once per initView. Availability is not rechecked later.
        isWechatAvailable = WSMethodUtils.isWeixinAvailable(mContext);

        View defaultItem = null;
        // WeChat is added first, so it appears on top and becomes the default when available. When
        // unavailable it shows a gray, disabled row that cannot receive clicks and is never the
        // default.
        if ((type & COMPONENT_WECHAT) != 0) {
            int ws_pay_paytype_wx = MyResource.getStringID("ws_pay_paytype_wx");
            int ws_pay_icon_wechat_pay = MyResource.getDrawableId("ws_pay_icon_wechat_pay");
            int ws_pay_icon_wechat_gray = MyResource.getDrawableId("ws_pay_icon_wechat_gray");
            if (isWechatAvailable) {
                View item = addItemView(mContext.getResources().getString(ws_pay_paytype_wx)
                        , ws_pay_icon_wechat_pay, TYPE_WECHAT);
                defaultItem = item;
            } else {
                View item = addItemView(mContext.getResources().getString(ws_pay_paytype_wx)
                        , ws_pay_icon_wechat_gray, TYPE_WECHAT);
                item.setEnabled(false);
            }

        }

        if ((type & COMPONENT_ALIPAY) != 0) {
            int ws_pay_paytype_zfb = MyResource.getStringID("ws_pay_paytype_zfb");
            int ws_pay_icon_alipay_client = MyResource.getDrawableId("ws_pay_icon_alipay_client");
            View item = addItemView(mContext.getResources().getString(ws_pay_paytype_zfb)
                    , ws_pay_icon_alipay_client, TYPE_ALIPAY);
            // Alipay becomes the default only when no usable WeChat row was added.
            if (defaultItem == null) {
                defaultItem = item;
            }
        }

        // With no usable row, nothing is selected and getSelectedValue returns TYPE_UNKNOWN.
        if (defaultItem != null) {
            onClickInternal(defaultItem);
        }

    }

    private View addItemView(String labelName, int iconId, String type) {
        return addItemView(labelName, iconId, type, false);
    }

    private View addItemView(String labelName, int iconId, String type, boolean isLast) {

        int ws_pay_dialog_game_paytype_item = MyResource.getLayoutId("ws_pay_dialog_game_paytype_item");
        int tv_lable = MyResource.getViewID("tv_lable");
        int iv_icon = MyResource.getViewID("iv_icon");
        int ws_pay_item_bg = MyResource.getViewID("ws_pay_item_bg");
        int ws_bg_white = MyResource.getColorID("ws_bg_white");
        int ws_pay_icon_wechat_gray = MyResource.getDrawableId("ws_pay_icon_wechat_gray");
        int ws_pay_c3 = MyResource.getColorID("ws_pay_c3");

        View container = View.inflate(mContext, ws_pay_dialog_game_paytype_item, null);
        ImageView icon = container.findViewById(iv_icon);
        icon.setImageResource(iconId);
        TextView labelTv = container.findViewById(tv_lable);
        labelTv.setText(labelName);

        container.setOnClickListener(this);
        // This tag string is exactly what getSelectedValue returns.
        container.setTag(type);
        RelativeLayout itemBg = container.findViewById(ws_pay_item_bg);
        itemBg.setBackgroundColor(mContext.getResources().getColor(ws_bg_white));
        mRootview.addView(container);
        return container;
    }

    private void onClickInternal(View v) {
        int iv_select = MyResource.getViewID("iv_select");
        int ws_pay_icon_game_pay_unselect2 = MyResource.getDrawableId("ws_pay_icon_game_pay_unselect2");
        int ws_pay_icon_game_pay_selected = MyResource.getDrawableId("ws_pay_icon_game_pay_selected");

        // 清除选中标识
        if (mCurSelectView != null) {
            ImageView select = mCurSelectView.findViewById(iv_select);
            select.setImageResource(ws_pay_icon_game_pay_unselect2);
        }
        mCurSelectView = v;
        ImageView iv = mCurSelectView.findViewById(iv_select);
        iv.setImageResource(ws_pay_icon_game_pay_selected);
    }

    @Override
    public void onClick(View v) {
        onClickInternal(v);
    }


    @Override
    public String getSelectedValue() {
        // Returns TYPE_UNKNOWN until some row has been selected.
        return mCurSelectView == null ? TYPE_UNKNOWN : (String) mCurSelectView.getTag();
    }

}
