/*
 * Builds the list of payment methods inside a container view and tracks which row the user has
 * picked. The constructor takes a bit mask of FLAG_WECHAT and FLAG_ALIPAY. initView adds one row
 * per set bit to rootView, WeChat first, and selects a default row; clicks move the selection, and
 * getSelectedValue returns the type tag of the chosen row. initView must run before the other
 * methods, since it sets the context and rootView that row creation uses.
 */
package com.elrevan.paysdk.pay;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevan.paysdk.adapter.BaseController;
import com.elrevan.utils.MyResource;
import com.elrevan.utils.WSMethodUtils;

public class PayTypeController extends BaseController implements OnClickListener {
	public static final String TYPE_ERROR = "type_error";
	public static final String TYPE_ALIPAY = "type_alipay";
	public static final String TYPE_WECHAT = "type_wechat";

	public static final int FLAG_ALIPAY = 1;
	/**
	 * FLAG_WECHAT is 16 and FLAG_ALIPAY is 1, so a mask of 17 shows both rows and a mask of 0
	 * shows none.
	 */
	public static final int FLAG_WECHAT = 1 << 4;

	private Context context;
	private ViewGroup rootView;
	/**
	 * Stays null until a selectable row exists; getSelectedValue then returns TYPE_ERROR.
	 */
	private View selectedView;//当前选择
	private int payTypes = 0;
	private boolean wechatInstalled = true;

	public PayTypeController(int type) {
		this.payTypes = type;
	}

	@Override
	public void initView(Context context, ViewGroup rootView) {
		this.context = context;
		this.rootView = rootView;
		// WeChat availability is checked once per initView call and decides the WeChat row's icon,
		// enabled state and default status.
		this.wechatInstalled =  WSMethodUtils.isWeixinAvailable(this.context);
		//判断规则，优先微信
		View defaultItem = null;
		//微信
		if ((payTypes & FLAG_WECHAT) != 0) {
			int ws_pay_paytype_wx = MyResource.getStringID("ws_pay_paytype_wx");
			int ws_pay_icon_wechat_pay = MyResource.getDrawableId("ws_pay_icon_wechat_pay");
			int ws_pay_icon_wechat_gray = MyResource.getDrawableId("ws_pay_icon_wechat_gray");
            // Without WeChat the row is still shown, but with the gray icon and disabled, so it
            // takes no clicks and is never the default; a mask of 16 on such a device leaves
            // nothing selected.
            if (this.wechatInstalled) {
				defaultItem = createPayItem(this.context.getResources().getString(ws_pay_paytype_wx), ws_pay_icon_wechat_pay,
						TYPE_WECHAT);
			} else {
				createPayItem(this.context.getResources().getString(ws_pay_paytype_wx), ws_pay_icon_wechat_gray,
						TYPE_WECHAT).setEnabled(false);
			}
		}
		//支付宝
		if ((payTypes & FLAG_ALIPAY) != 0) {
			int ws_pay_paytype_zfb = MyResource.getStringID("ws_pay_paytype_zfb");
			int ws_pay_icon_alipay_client = MyResource.getDrawableId("ws_pay_icon_alipay_client");
			View item = createPayItem(this.context.getResources().getString(ws_pay_paytype_zfb), ws_pay_icon_alipay_client,
					TYPE_ALIPAY);
			// Alipay becomes the default only when no enabled WeChat row was made, so WeChat wins
			// when both are available.
			if (defaultItem == null) {
				defaultItem = item;
			}
		}
		if (defaultItem != null) {
			selectItem(defaultItem);
		}

	}

	private View createPayItem(String labelName, int iconId, String type) {
		return createPayItem(labelName, iconId, type, false);
	}

	/**
	 * Each row is tagged with its type string, which getSelectedValue later returns, and rows
	 * appear in rootView in the order they are created.
	 */
	private View createPayItem(String labelName, int iconId, String type, boolean isLast) {
		int ws_pay_dialog_game_paytype_item = MyResource.getLayoutId("ws_pay_dialog_game_paytype_item");
		int tv_lable = MyResource.getViewID("tv_lable");
		int iv_icon = MyResource.getViewID("iv_icon");
		int ws_pay_item_bg = MyResource.getViewID("ws_pay_item_bg");
		int ws_bg_white = MyResource.getColorID("ws_bg_white");
		int ws_pay_icon_wechat_gray = MyResource.getDrawableId("ws_pay_icon_wechat_gray");
		int ws_pay_c3 = MyResource.getColorID("ws_pay_c3");

        View view = View.inflate(this.context, ws_pay_dialog_game_paytype_item, null);
		ImageView iv = view.findViewById(iv_icon);
		iv.setImageResource(iconId);

		TextView tv = view.findViewById(tv_lable);
		tv.setText(labelName);

		view.setOnClickListener(this);
		view.setTag(type);
		RelativeLayout layout = view.findViewById(ws_pay_item_bg);
		layout.setBackgroundColor(context.getResources().getColor(ws_bg_white));
		rootView.addView(view);
		return view;
	}

	private void selectItem(View v) {
		int iv_select = MyResource.getViewID("iv_select");
		int ws_pay_icon_game_pay_unselect2 = MyResource.getDrawableId("ws_pay_icon_game_pay_unselect2");
		int ws_pay_icon_game_pay_selected = MyResource.getDrawableId("ws_pay_icon_game_pay_selected");

        // The previous row's check icon is reset before the new one is marked; clicking the
        // already selected row resets and then marks the same icon again, so it stays selected.
        if (selectedView != null) {
			ImageView iv1 = selectedView.findViewById(iv_select);
			iv1.setImageResource(ws_pay_icon_game_pay_unselect2);
		}
		selectedView = v;
		ImageView iv = selectedView.findViewById(iv_select);
		iv.setImageResource(ws_pay_icon_game_pay_selected);
	}

	@Override
	public void onClick(View v) {
		selectItem(v);
	}

	@Override
	public String getSelectedValue() {
		// The tag is always one of the TYPE_ strings set in createPayItem, so the cast holds for
		// any selected row.
		return selectedView == null ? TYPE_ERROR : (String) selectedView.getTag();
	}
}
