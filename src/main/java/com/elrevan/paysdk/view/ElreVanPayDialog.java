/*
 * Shows a bottom-anchored payment dialog with the product name, the price and one tile per
 * supported payment method, and starts the payment for the tile that is tapped. init fills the
 * header from mapData. The tiles are built once, on the first window focus, because they are sized
 * from the measured panel and container. payWithRequest installs the tile listener, which fills a
 * WSPayBeanRequest and hands it to OnlyPayUtils. For type 501, isCheckOrder and progressDialog
 * link openJumpOutProgress, its 10 s timeout, onStop and onReStart, which queries the order status
 * after the user returns.
 */
package com.elrevan.paysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.init.InitUtils;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.init.common.utils.NetLoadingDialog;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.paysdk.only.OnlyPayUtils;
import com.elrevan.utils.MoneyUtil;
import com.elrevan.utils.MyResource;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSSharedPreferencesHelper;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class ElreVanPayDialog extends Dialog {

    Context mContext;
    boolean isCloseProgress;
    ElreVanCallBack myCallBack;
    NetLoadingDialog progressDialog;
    /**
     * True from the moment a type-501 tile is chosen until either the 10 s timeout or the delayed
     * check in onReStart clears it; both of those act only while it is still true.
     */
    boolean isCheckOrder = false;

    /**
     * This constructor does not build any content; setData must be called before the dialog is
     * shown.
     */
    public ElreVanPayDialog(Context context) {
        super(context, MyResource.getStyleID("ws_pay_showSelfDialog"));
        mContext = context;
    }

    /**
     * Expects the keys product_name, product_price and productPayMents; productPayMents holds a
     * JSON list of maps, each with payment_type and productid or product_id.
     */
    Map mapData;
    OnlyPayUtils onlyPayUtils;

    public ElreVanPayDialog(Context context, Map map) {
        super(context, MyResource.getStyleID("ws_pay_showSelfDialog"));
        mapData = map;
        mContext = context;
        applyCompat();
        init();
    }

    public void onConfigurationChanged() {
        super.onContentChanged();
            if (payRelBg.isShown()) {
                payRelBg.setVisibility(View.GONE);
            } else {
                payRelBg.setVisibility(View.VISIBLE);
            }
    }

    public void setData(Map map) {
        mapData = map;
        init();
    }

    TextView tvProductName;
    TextView tvProductPrice;
    LinearLayout paymentContainer;
    HorizontalScrollView scrollView;
    RelativeLayout payRelBg;
    ImageView imgBack;
    TextView phoneRight;
    TextView phoneLeft;

    /**
     * Inflates the layout, binds the views and fills the header. Any failure, such as a missing
     * map key, is only printed, so the dialog can end up partly filled.
     */
    private void init() {
        try {
            int ws_pay_dialog = MyResource.getLayoutId("ws_pay_layout_show_dialog");
            int tv_productPrice = MyResource.getViewID("tv_productPrice");
            int tv_productName = MyResource.getViewID("tv_productName");
            int HS_Linerar = MyResource.getViewID("HS_Linerar");
            int pay_rel_bg = MyResource.getViewID("pay_rel_bg");
            int hs_view_scroll = MyResource.getViewID("hs_view_scroll");
            int ws_pay_back = MyResource.getViewID("ws_pay_back");
            int tv_phone_reght = MyResource.getViewID("tv_phone_reght");
            int tv_phone_left = MyResource.getViewID("tv_phone_left");

            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            setContentView(ws_pay_dialog);
            // Touching outside does not cancel the dialog, so the back key and the back icon are
            // the ways to cancel it.
            this.setCanceledOnTouchOutside(false);
            tvProductName = findViewById(tv_productName);
            tvProductPrice = findViewById(tv_productPrice);
            paymentContainer = findViewById(HS_Linerar);
            payRelBg = findViewById(pay_rel_bg);
            phoneRight = findViewById(tv_phone_reght);
            tvProductName.setText(mapData.get("product_name").toString());
            // Removing ".0" lets a number read back as text like "600.0" parse as the integer 600
            // before it is passed to MoneyUtil.convertCent2Yuan.
            tvProductPrice.setText("¥ " + MoneyUtil.convertCent2Yuan(Integer.parseInt(mapData.get("product_price").toString().replace(".0", ""))));
            scrollView = findViewById(hs_view_scroll);
            imgBack = findViewById(ws_pay_back);
            phoneLeft = findViewById(tv_phone_left);

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() fires the listener registered through
                    // setOnCancelListener(ElreVanCallBack), which reports code -8.
                    cancel();
                }
            });
            setPhone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isFirst = true;

    /**
     * Widths and heights are still zero until the window is laid out. Building the tiles on the
     * first focus gives real sizes, and isFirst stops later focus changes from adding a second set
     * of tiles.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (isFirst) {
                initPayType();
                isFirst = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    List<Object> payTypeData;

    /**
     * Lays the tiles out in one horizontal row with equal gaps. Each tile is an icon square plus a
     * label, and each records its list index so a tap can find its payment map.
     */
    private void initPayType() {
        try {
            int payViewWidth = payRelBg.getWidth();
            int layoutViewWidth;
            // The tile width is a sixth of the panel width, capped near 7/13 of the container
            // height. Example: a 1080 px panel gives 180; a 300 px height gives 300/3*2 = 200, so
            // the width stays 180, but a 240 px height gives 160 < 180, so the width becomes
            // 240/13*7 = 126.
            if (payViewWidth / 6 > paymentContainer.getHeight() / 3 * 2) {
                layoutViewWidth = paymentContainer.getHeight() / 13 * 7;
            } else {
                layoutViewWidth = payViewWidth / 6;
            }
            payTypeData = WSJsonParser.getListFromJson(mapData.get("productPayMents").toString());
            // This splits the leftover width into n+1 equal gaps. Example: 1080 px with 3 tiles of
            // 180 gives (1080-540)/4 = 135. An empty list divides by 1 rather than 0.
            int margin = (payViewWidth - (payTypeData.size() * layoutViewWidth)) / (payTypeData.size() + 1);
            // With a 100 px minimum margin, a long list overflows the panel and scrolls
            // horizontally: the row is then wider than the panel.
            if (margin < 100) {
                margin = 100;
            }
            // The row spans n tiles, each with a left gap, plus one trailing gap, and is never
            // narrower than the panel. Example: 5 tiles of 180 give a margin of 30, raised to 100,
            // so the row is max(1080, 5*280+100) = 1500 and scrolls.
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(Math.max(payViewWidth, payTypeData.size() * (layoutViewWidth + margin) + margin), FrameLayout.LayoutParams.MATCH_PARENT);
            containerParams.gravity = Gravity.CENTER_VERTICAL;
            paymentContainer.setLayoutParams(containerParams);
            int i;
            boolean isSet = false;
            for (i = 0; i < payTypeData.size(); i++) {
                isSet = false;
                LinearLayout tile = new LinearLayout(mContext);
                LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(layoutViewWidth, scrollView.getHeight());
                // Only the last tile also gets a right margin, so the row ends with the same gap
                // it starts with.
                if (i == payTypeData.size() - 1) {
                    tileParams.setMargins(margin, layoutViewWidth / 15, margin, 0);
                } else {
                    tileParams.setMargins(margin, layoutViewWidth / 15, 0, 0);
                }
                tile.setLayoutParams(tileParams);
                tile.setOrientation(LinearLayout.VERTICAL);
                tile.setGravity(Gravity.CENTER);
                TextView textChild = new TextView(mContext);
                textChild.setGravity(Gravity.CENTER);
                textChild.setTextColor(Color.BLACK);
                // A quarter of the tile width in pixels is converted to sp, so the label scales
                // with the tile rather than with the user's font setting.
                textChild.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(mContext, layoutViewWidth / 4));
                ImageView imgChild = new ImageView(mContext);
                LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(layoutViewWidth, layoutViewWidth);
                imgChild.setLayoutParams(childLayoutParams);
                // Only codes 1, 2 and 501 produce a tile. Any other entry is skipped, but the
                // index i is still used as the tag, so the tags of later tiles keep pointing at
                // the right entries in payTypeData.
                if (((Map) payTypeData.get(i)).get("payment_type").toString().replace(".0", "").equals("1")) {
                    imgChild.setImageResource(MyResource.getDrawableId("ws_pay_icon_wxpay"));
                    textChild.setText("微信支付");
                    isSet = true;
                } else if (((Map) payTypeData.get(i)).get("payment_type").toString().replace(".0", "").equals("2")) {
                    imgChild.setImageResource(MyResource.getDrawableId("ws_pay_icon_alipay"));
                    textChild.setText("支付宝");
                    isSet = true;
                } else if (((Map) payTypeData.get(i)).get("payment_type").toString().replace(".0", "").equals("501")) {
                    imgChild.setImageResource(MyResource.getDrawableId("ws_pay_icon_wxpay"));
                    textChild.setText("微信H5");
                    isSet = true;
                }
                if (isSet) {
                    tile.addView(imgChild);
                    tile.addView(textChild);
                    tile.setTag(i);
                    tile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Map map = (Map) payTypeData.get(Integer.valueOf(v.getTag().toString()));
                                // Copies product_id into productid when productid is missing. This
                                // changes the shared map that is held in payTypeData.
                                map.put("productid", map.containsKey("productid") ? map.get("productid") : map.get("product_id"));
                                payDialogListener.onClick(map);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    paymentContainer.addView(tile);
                }
            }
            scrollView.scrollTo(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PayDialogListener payDialogListener;

    public void setOnClickListener(PayDialogListener payDialogListener) {
        this.payDialogListener = payDialogListener;
    }

    public interface PayDialogListener {
        public void onClick(Map map);
    }

    /**
     * 在window创建之后，改变window的相关属性
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // The window is anchored to the bottom at full width, and the decor padding is zeroed so
        // the content reaches the screen edges.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        window.setAttributes(wl);
    }

    /**
     * Overload that turns any cancel into an ElreVanResult with code -8 for the caller's callback.
     */
    public void setOnCancelListener(final ElreVanCallBack callBack) {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface mDialog) {
                ElreVanResult mElreVanResult = new ElreVanResult();
                mElreVanResult.code = -8;
                mElreVanResult.msg = "支付取消";
                callBack.onFinshed(mElreVanResult);
            }
        });
    }

    /**
     * 点击支付方式后设置请求参数并发起支付
     */
    public void payWithRequest(final Activity activity, final boolean isShowLoading, final WSPayBeanRequest wsPayBeanRequest, final ElreVanCallBack callBack) {
        myCallBack = callBack;
        setOnClickListener(new PayDialogListener() {
            @Override
            public void onClick(Map map) {
                try {
                    // 兼容productid与product_id两种键名
                    if (map.containsKey("productid"))
                        wsPayBeanRequest.setProductId(map.get("productid").toString());
                    else
                        wsPayBeanRequest.setProductId(map.get("product_id").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without a product id no payment is attempted: the dialog closes and
                    // InitUtils.backError reports the failure through the callback.
                    dismiss();
                    InitUtils.backError(callBack);
                    return;
                }
                try {
                    switch (Integer.parseInt(map.get("payment_type").toString().replace(".0", ""))) {
                        case 1:
                            wsPayBeanRequest.setPayMentType(1);
                            break;
                        case 2:
                            wsPayBeanRequest.setPayMentType(2);
                            break;
                        case 501:
                            wsPayBeanRequest.setPayMentType(501);
                            openJumpOutProgress(activity);
                            isCheckOrder = true;
                            break;
                        // For any other code the request keeps whatever payment type it already
                        // had.
                        default:
                            break;
                    }
                    // Kept in a field so that onReStart can later query the status of this
                    // payment.
                    onlyPayUtils = new OnlyPayUtils(activity);
                    onlyPayUtils.wsDoPay(activity, isShowLoading, wsPayBeanRequest, new ElreVanCallBack() {
                        @Override
                        public void onFinshed(ElreVanResult elreVanResult) {
                            // Only codes 200 and -9 close the dialog and reach the caller. Any
                            // other result leaves the dialog open so another method can be chosen.
                            if (elreVanResult.code == 200 || elreVanResult.code == -9) {
                                dismiss();
                                callBack.onFinshed(elreVanResult);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    Handler timeoutHandler;

    /**
     * Cancels the pending 10 s timeout while the activity is stopped, so the loading dialog stays
     * up until onReStart handles the return.
     */
    public void onStop(Activity activity) {
        try {
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(progressRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 等待H5支付返回时，延迟5秒关闭加载框并查询订单状态
     */
    public void onReStart(final Activity activity) {
        WSLog.i("elreVanSdk",isCheckOrder+"");
        try {
            if (isCheckOrder) {
                // new Handler() binds to the calling thread's looper, so this must be called on a
                // thread that has one, normally the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && isCheckOrder) {
                            isCheckOrder = false;
                            progressDialog.dismiss();
                            progressDialog = null;
                            onlyPayUtils.getOrderStatus(activity, false);
                        }
                    }
                }, 5000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 超时后关闭等待跳出H5支付窗口的加载框
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && isCheckOrder) {
                isCheckOrder = false;
                WSLog.i("elreVanSdk", isCheckOrder + "jumpOutProgressDialog != null");
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    /**
     * Only the first call creates the loading dialog and its 10 s timeout. Later calls just
     * restart the animation if the dialog is hidden, without adding another timeout.
     */
    private void openJumpOutProgress(final Activity activity) {
        if (progressDialog == null) {
            progressDialog = new NetLoadingDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.startAnim();
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(progressRunnable, 10000);
        } else {
            if (!progressDialog.isShowing())
                progressDialog.startAnim();
        }
    }

    /**
     * Divides by scaledDensity. Example: 45 px at a scaledDensity of 3 gives 15 sp.
     */
    public float px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return pxValue / fontScale;
    }

    private void setPhone() {
        // Reads payPhone from the "configure" preferences. Both phone labels are shown only when
        // it is non-empty, and the number goes in the right-hand label.
        WSSharedPreferencesHelper wsSharedPreferencesHelper = WSSharedPreferencesHelper.getInstance(mContext, "configure", Context.MODE_PRIVATE);
        String strPhone = wsSharedPreferencesHelper.get("payPhone", "");
        if (!TextUtils.isEmpty(strPhone)) {
            phoneLeft.setVisibility(View.VISIBLE);
            phoneRight.setVisibility(View.VISIBLE);
            phoneRight.setText(strPhone);
        } else {
            phoneRight.setVisibility(View.GONE);
            phoneLeft.setVisibility(View.GONE);
        }

    }

    /**
     * 状态栏全屏
     */
    private void applyCompat() {
        // FLAG_FULLSCREEN hides the status bar while the dialog window is in front. It is applied
        // only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
