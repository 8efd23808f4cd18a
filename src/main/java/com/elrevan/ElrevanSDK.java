/*
 * A singleton facade through which the game reaches initialization, Activity lifecycle forwarding,
 * login, payment, account requests, sharing and ads. Most methods log a tag and hand off to the
 * channel object from ThirdBaseInit.getBase(), to LoginController, or to the optional ad (AdSdk)
 * and analytics (DotSDK) modules. Calls to those optional modules sit behind a Class.forName check
 * inside a try that drops failures. initStatistics must run first: it stores the context that
 * getInitBean and SdkConfig's static initialisers read, and it loads the InitBean. Login and pay
 * entry points share state with BaseSdk's static callbacks and SplashScreenDialog's static flags,
 * so login calls made while the splash shows are deferred rather than run.
 */
package com.elrevan;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elrevan.ad.AdSdk;
import com.elrevan.dot.DotSDK;
import com.elrevan.init.InitUtils;
import com.elrevan.init.common.bean.InitBean;
import com.elrevan.init.common.bean.ThirdInitBean;
import com.elrevan.init.common.bean.WSInitBean;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.subscribers.ProgressSubscriber;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.init.splash.SplashScreenDialog;
import com.elrevan.init.splash.SplashScreenLauncher;
import com.elrevan.login.ElreVanController;
import com.elrevan.login.only.LoginController;
import com.elrevan.paysdk.only.OnlyPayUtils;
import com.elrevan.product.ProductUtils;
import com.elrevan.share.ShareController;
import com.elrevan.share.ShareDestination;
import com.elrevan.share.ShareEntry;
import com.elrevan.share.ShareListener;
import com.elrevan.thirdsdk.BaseSdk;
import com.elrevan.thirdsdk.ThirdBaseInit;
import com.elrevan.thirdsdk.ThirdGo;
import com.elrevan.thirdsdk.ThirdSdk;
import com.elrevan.thirdsdk.tencent.TencentAloneSDK;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

public class ElrevanSDK {
	/**
	 * Holds the Context last passed to initStatistics or setContext. getInitBean and SdkConfig's
	 * initialisers read it through getContext, so it can be an Application rather than an
	 * Activity.
	 */
	public Context mActivity;
	/**
	 * Init data from InitUtils.getInitBeanData. It is filled by initStatistics, or lazily by
	 * getInitBean when still null.
	 */
	public InitBean mloginBean;
	/**
	 * The last non-null role data given to setPayInitData or submitRoleData, and what
	 * getThirdInitBean returns.
	 */
	public ThirdInitBean thirdInitBean;
	private static ElrevanSDK mElrevanSDK;
	private static final int TIME_DIFFERENCE = 3600000;

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private ElrevanSDK() {
	}

	/**
	 * Delegates with a null WSInitBean, so InitUtils builds the init data from the context alone.
	 */
	public static void initStatistics(Context application) {
		initStatistics(application, null);
	}

	/**
	 * Runs in a fixed order: store the context, set up the network manager, then load the init
	 * data. Any exception is printed and swallowed, so a failed step leaves the later fields unset
	 * while the method still returns normally.
	 */
	@Deprecated
	public static void initStatistics(Context application, WSInitBean
			wsInitBean) {

		try {

			// The context is stored before the other steps, so anything in them that reads
			// getContext already finds it.
			mElrevanSDK = getInstance();
			mElrevanSDK.mActivity = application;
			GameSDKApiNetManager.initNetApiManager(application,
					new ProgressSubscriber<>());
			// Finds this process's name by matching its pid in the running-process list. The loop
			// stops at the first match, and processName stays null if nothing matches.
			int pid = android.os.Process.myPid();
			ActivityManager activityManager = (ActivityManager) application
					.getSystemService(Context.ACTIVITY_SERVICE);
			// 获取当前进程的名称
			String processName = null;
			for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					processName = appProcess.processName;
					break;
				}
			}

			// 获取数据
			mElrevanSDK.mloginBean = InitUtils.getInitBeanData(application, wsInitBean);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Context getContext() {
		return mActivity;
	}

	public void setContext(Context context) {
		this.mActivity = context;
	}

	/**
	 * Returns the init data, loading it on first use from the stored context with no WSInitBean.
	 * If initStatistics never ran, that context is null. A NameNotFoundException is printed, and
	 * null is returned.
	 */
	public static InitBean getInitBean() {
		if (mElrevanSDK == null) {
			mElrevanSDK = getInstance();
		}
		if (mElrevanSDK.mloginBean == null) {
			try {
				mElrevanSDK.mloginBean = InitUtils.getInitBeanData(mElrevanSDK.mActivity, null);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return mElrevanSDK.mloginBean;
	}


	/**
	 * Lazy singleton with double-checked locking. The outer check skips the lock once the instance
	 * exists, and the inner check stops two racing threads from each creating one.
	 */
	public static ElrevanSDK getInstance() {
		try {
			if (mElrevanSDK == null) {
				synchronized (ElrevanSDK.class) {
					if (mElrevanSDK == null) {
						mElrevanSDK = new ElrevanSDK();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mElrevanSDK;
	}

	/**
	 * Permission results go first to the channel object, then to AdSdk. A ClassNotFoundException
	 * for the ad module is ignored, so the channel still receives the result when ads are absent.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		WSLog.i("elreVanSdk", "onRequestPermissionsResult");
		ThirdBaseInit.getBase().onRequestPermissionsResult(activity,
				requestCode, permissions, grantResults);
		try {
			if (Class.forName("com.elrevan.ad.AdSdk") != null) {
				AdSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
			}
		} catch (ClassNotFoundException e) {

		}
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		WSLog.i("elreVanSdk", "onActivityResult");
		ThirdBaseInit.getBase().onActivityResult(activity, requestCode,
				resultCode, data);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		WSLog.i("elreVanSdk", "onNewIntent");
		ThirdBaseInit.getBase().onNewIntent(activity, intent);

	}

	/**
	 * Returns the channel object's decision as a boxed Boolean.
	 */
	public Boolean onBackPressed(Activity activity) {
		WSLog.i("elreVanSdk", "onBackPressed");
		return ThirdBaseInit.getBase().onBackPressed(activity);
	}

	/**
	 * Each static lifecycle method logs and passes the Activity to the channel object. For some
	 * events it also reaches the ad module, checked through com.elrevan.ad.BaseAd, or the
	 * analytics module, checked through com.elrevan.dot.DotSDK. Any exception from those optional
	 * calls is dropped.
	 */
	public static void onDestroy(Activity activity) {
		WSLog.i("elreVanSdk", "onDestroy");
		ThirdBaseInit.getBase().onDestroy(activity);
		try {
			if (Class.forName("com.elrevan.ad.BaseAd") != null) {
				AdSdk.getInstance().onDestroy(activity);

			}
		} catch (Exception e) {
		}
	}

	/**
	 * On API 23 and above, READ_PHONE_STATE is requested with request code 1 if it is denied. The
	 * Activity receives the result and can pass it to onRequestPermissionsResult. The following
	 * log line runs whether or not a request was made.
	 */
	public static void onStart(Activity activity) {
		WSLog.i("elreVanSdk", "onStart");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (ActivityCompat.checkSelfPermission(activity,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
					ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
				}
				WSLog.i("elreVanSdk", "requestPermissions>>>>>READ_PHONE_STATE");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The channel and analytics start calls run after the permission request is issued, not
		// after the user answers it.
		ThirdBaseInit.getBase().onStart(activity);
		try {
			if (Class.forName("com.elrevan.dot.DotSDK") != null) {
				DotSDK.getInstance(activity).onStart();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resume and pause reach the channel and the ad module, but not analytics.
	 */
	public static void onResume(Activity activity) {
		WSLog.i("elreVanSdk", "onResume");
		ThirdBaseInit.getBase().onResume(activity);

		try {
			if (Class.forName("com.elrevan.ad.BaseAd") != null) {
				AdSdk.getInstance().onResume(activity);
			}
		} catch (Exception e) {
		}
	}

	public static void onPause(Activity activity) {
		WSLog.i("elreVanSdk", "onPause");
		ThirdBaseInit.getBase().onPause(activity);

		try {
			if (Class.forName("com.elrevan.ad.BaseAd") != null) {
				AdSdk.getInstance().onPause(activity);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stop reaches the channel and analytics, but not ads, matching onStart.
	 */
	public static void onStop(Activity activity) {
		WSLog.i("elreVanSdk", "onStop");
		ThirdBaseInit.getBase().onStop(activity);
		try {
			if (Class.forName("com.elrevan.dot.DotSDK") != null) {
				DotSDK.getInstance(activity).onStop();
			}
		} catch (Exception e) {
		}
	}

	public static void onRestart(Activity activity) {
		WSLog.i("elreVanSdk", "onRestart");
		ThirdBaseInit.getBase().onRestart(activity);
	}

	public static void onConfigurationChanged(Activity activity,
			Configuration newConfig) {
		WSLog.i("elreVanSdk", "onConfigurationChanged");
		ThirdBaseInit.getBase().onConfigurationChanged(activity, newConfig);
	}

	/**
	 * Creation goes to the channel first, then analytics, then ads. Each optional module has its
	 * own try, so a missing analytics module does not stop the ad call.
	 */
	public static void onCreate(Activity activity) {
		WSLog.i("elreVanSdk", "onCreate");
		ThirdBaseInit.getBase().onCreate(activity);
		try {
			if (Class.forName("com.elrevan.dot.DotSDK") != null) {
				DotSDK.getInstance(activity).onCreate();
			}
		} catch (Exception e) {
		}
		try {
			if (Class.forName("com.elrevan.ad.BaseAd") != null) {
				AdSdk.getInstance().onCreate(activity);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Logout is handled entirely by the channel object.
	 */
	public void elreVanLogoutShow(Activity activity) {
		WSLog.i("elreVanSdk", "elreVanLogoutShow");
		ThirdBaseInit.getBase().logout(activity);
	}

	/**
	 * The callback is registered through addLoginListener, not addLogoutListener, before logout
	 * runs.
	 */
	public void elreVanLogoutShow(Activity activity, ElreVanCallBack callBack) {
		addLoginListener(callBack);
		elreVanLogoutShow(activity);
	}

	// 退出SDK
	public void elreVanExit(Activity activity,ElreVanCallBack callBack) {
		// The exit listener is registered before exit runs, so it is already in place when the
		// channel reports back.
		addExitListener(callBack);
		elreVanExit(activity);
	}

	public void elreVanExit(Activity activity) {
		WSLog.i("elreVanSdk", "elreVanExit");
		ThirdBaseInit.getBase().exit(activity);
	}

	/******************************************************************/
	/**
	 * 调用登录
	 *
	 * @param context
	 */
	public void elreVanLoginShow(Activity context) {
		// Passes isVertical false, loginType 0 and a null callback. With a null callback no
		// listener is registered, so only one already held by BaseSdk can hear the result.
		elreVanLoginShow(context, false, 0, null);
	}

	public void elreVanLoginShow(Activity context, boolean isVertical, ElreVanCallBack callBack) {
		elreVanLoginShow(context,isVertical,0,callBack);
	}

	/**
	 * 调用登录
	 *
	 * @param context
	 * @param callBack
	 */
	public void elreVanLoginShow(Activity context, ElreVanCallBack callBack) {
		elreVanLoginShow(context, false, 0, callBack);
	}

	/**
	 * 调用登录
	 *
	 * @param context
	 * @param loginType
	 * @param callBack
	 */
	public void elreVanLoginShow(Activity context, int loginType, ElreVanCallBack callBack) {
		elreVanLoginShow(context, false, loginType, callBack);
	}

	/**
	 * 调用登录
	 *
	 * @param context
	 * @param isVertical
	 * @param loginType
	 * @param callBack
	 */
	public void elreVanLoginShow(Activity context, boolean isVertical, int loginType, ElreVanCallBack callBack) {
		// On a worker thread the Toast is handed to the main thread and the call returns at once;
		// login is not started from it.
		WSLog.i("elreVanSdk", "elreVanLoginShow");
		if (!WSUtils.isMainThread()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "请在主线程中调用", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// callBack is registered only while BaseSdk.elreVanLoginCallBack is null, so a listener
		// already in place is not replaced.
		if (BaseSdk.elreVanLoginCallBack == null && callBack != null) {
			ThirdBaseInit.getBase().addLoginListener(callBack);
		}
		if (!SplashScreenDialog.showing) {
			ThirdBaseInit.getBase().login(context);
		} else {
			Log.e("ElreVanSdk", "闪屏未结束请不要调取登录!!!!!!!");
			SplashScreenDialog.loginShowEnabled = true;// 闪屏结束后直接调起登录
		}
	}

	/**
	 * Stores the role data on the singleton and submits it to the channel, as submitRoleData does
	 * but without the JSON log line. Null input is ignored.
	 */
	public void setPayInitData(Activity activity, ThirdInitBean thirdInitBean) {
		WSLog.i("elreVanSdk", "setPayInitData");
		if (thirdInitBean != null) {
			mElrevanSDK.thirdInitBean = thirdInitBean;
			ThirdBaseInit.getBase().submitRoleData(activity, thirdInitBean);
		}
	}

	public void submitRoleData(Activity activity, ThirdInitBean thirdInitBean) {
		WSLog.i("elreVanSdk", "submitRoleData");
		if (thirdInitBean != null) {
			// Writes through the static singleton rather than this. Since getInstance only ever
			// returns one object, the two are the same.
			mElrevanSDK.thirdInitBean = thirdInitBean;
			ThirdBaseInit.getBase().submitRoleData(activity, thirdInitBean);
			WSLog.i("elreVanSdk",
					"submitRoleData>>>>"+WSJsonParser.bean2Json(thirdInitBean));

		}
	}

	/**
	 * Static read of the singleton's role data. It stays null until setPayInitData or
	 * submitRoleData receives non-null data.
	 */
	public static ThirdInitBean getThirdInitBean() {
		return mElrevanSDK.thirdInitBean;
	}

	// SDK正常支付
	public void elreVanPayShow(Activity activity, WSPayBeanRequest wsPayBeanRequest, ElreVanCallBack callBack) {
		// The pay callback is registered only when none is set, so a listener already in BaseSdk
		// is kept and callBack is then not used.
		if (BaseSdk.elreVanPayCallBack == null) {
			addPayListener(callBack);
		}
		elreVanPayShow(activity, wsPayBeanRequest);
	}

	public void elreVanPayShow(Activity activity, WSPayBeanRequest wsPayBeanRequest) {
		WSLog.i("elreVanSdk", "elreVanPayShow");
		// Same worker-thread guard as elreVanLoginShow: the Toast goes to the main thread, the call
		// returns, and no payment is started from it.
		if (!WSUtils.isMainThread()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "请在主线程中调用", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		// wsPayBeanRequest must be non-null. An empty user id is reported as code -1 through the
		// registered pay callback, if any, instead of starting a payment.
		if (!TextUtils.isEmpty(wsPayBeanRequest.getUserID())) {
			// 判断类型
			ThirdGo thirdGo = ThirdBaseInit.getThirdGo();
			// elrevan and vivo_alone pay through the channel object. Every other channel goes
			// through ThirdSdk.wsThirdPay with the registered pay callback.
			switch (thirdGo) {
			case elrevan:
			case vivo_alone:
				ThirdBaseInit.getBase().pay(activity, wsPayBeanRequest);
				break;
			default:
				ThirdSdk.wsThirdPay(activity, false, wsPayBeanRequest, BaseSdk.elreVanPayCallBack);
				break;
			}
		} else {
			// Example: a request whose getUserID() is "" or null lands here and gets code -1 if a
			// pay listener is registered. With no listener, nothing is reported.
			ElreVanResult result = new ElreVanResult();
			result.code = -1;
			result.msg = "用户id为空";
			if (BaseSdk.elreVanPayCallBack != null) {
				BaseSdk.elreVanPayCallBack.onFinshed(result);
			}
		}

	}

	// 账号登录
	public void elreVanLogin(Activity activity, boolean isShowLoading,
			ElrevanLoginRequest elrevanLoginRequest, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanLogin");
		// Account login, registration, code requests, password recovery and phone binding all go
		// straight to the LoginController singleton with the caller's own callback. None of them
		// touch BaseSdk's listeners.
		LoginController.getInstance().initWsLogin(activity, isShowLoading, elrevanLoginRequest,
				elreVanCallBack);
	}

	// SDK注册
	public void wsSaiRegist(Activity activity, boolean isShowLoading,
			ElrevanLoginRequest elrevanLoginRequest, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "wsSaiRegist");
		LoginController.getInstance().wsRegist(activity, isShowLoading,
				elrevanLoginRequest, elreVanCallBack);
	}

	// SDK获取验证码
	public void elreVanGetCode(Activity activity, boolean isShowLoading,
			ElrevanLoginRequest elrevanLoginRequest, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanGetCode");
		LoginController.getInstance().wsGetCode(activity, isShowLoading,
				elrevanLoginRequest, elreVanCallBack);
	}

	// SDK忘记密码
	public void elreVanForgot(Activity activity, boolean isShowLoading,
			ElrevanLoginRequest elrevanLoginRequest, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanForgot");
		LoginController.getInstance().forgot(activity, isShowLoading,
				elrevanLoginRequest, elreVanCallBack);
	}

	// SDK自动登录
	public void elreVanAutoLogin(Activity activity, boolean isShowLoading,
			String token) {
		// Uses whatever login listener BaseSdk holds at the moment of the call, which may be null.
		elreVanAutoLogin(activity, isShowLoading, token, BaseSdk.elreVanLoginCallBack);// 调用自动登录回调监听回调
	}

	// SDK自动登录
	public void elreVanAutoLogin(Activity activity, boolean isShowLoading,
			String token, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanAutoLogin");
		// During the splash screen, the arguments are stored with setAutoLoginParams so that auto-login
		// can run with them after the splash ends.
		if (!SplashScreenDialog.showing) {
			WSLog.i("elreVanSdk", "SplashScreenDialog.showing>>>闪屏完成");
			LoginController.getInstance().wsAutoLogin(activity, isShowLoading,
					token, elreVanCallBack);
		} else {
			Log.e("ElreVanSdk", "闪屏未结束调用了自动登录");
			SplashScreenDialog.setAutoLoginParams(isShowLoading, token, elreVanCallBack);
			SplashScreenDialog.autoLoginEnabled = true;// 闪屏结束后直接调取登录
		}

	}

	public void elreVanShare(Activity context, ShareDestination dest,
			ShareEntry entry, ShareListener listener) {
		WSLog.i("elreVanSdk", "elreVanShare");
		ShareController.share(context, dest, entry, listener);
	}

	public void elreVanBindPhone(Activity activity, boolean isShowLoading,
			ElrevanLoginRequest elrevanLoginRequest, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanBindPhone");
		LoginController.getInstance().wsBindPhone(activity, isShowLoading,
				elrevanLoginRequest, elreVanCallBack);
	}

	public void elreVanBindPhoneShow(Activity activity, final String token,
			final ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanBindPhoneShow");
		// Binding goes through ElreVanController with only a token. elreVanBindPhone above sends a
		// full request to LoginController instead.
		ElreVanController.bind(activity, token, elreVanCallBack);
	}

	@Deprecated
	public void setLogConfig(boolean isLogConfig) {
		// Only logs the flag value. No setting changes.
		WSLog.i("elreVanSdk", isLogConfig + "");
	}

	// 支付
	public void elreVanPay(Activity activity, boolean isShowLoading,
			WSPayBeanRequest wsPayBeanRequest, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanPay");
		// A new OnlyPayUtils is built for each call, and this path bypasses the channel object and
		// BaseSdk's pay listener.
		new OnlyPayUtils(activity).wsDoPay(activity, isShowLoading, wsPayBeanRequest,
				elreVanCallBack);
	}

	// 获取产品列表
	public void elreVanGetProductList(Activity activity, String userId,
			boolean isShowLoading, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanGetProductList");
		ProductUtils.getProductList(activity, userId, isShowLoading,
				elreVanCallBack);
	}

	// 获取追踪
	public void elreVanGetTracker(Activity activity, String userId,
			boolean isShowLoading, ElreVanCallBack elreVanCallBack) {
		ProductUtils.getPayTracker(activity, userId, isShowLoading,
				elreVanCallBack);
	}

	/**
	 * Returns the same constant as the static getVersion.
	 */
	public String getSdkVersion() {
		WSLog.i("elreVanSdk", "getSdkVersion");
		return SdkConfig.SDK_VERSION;
	}

	public void setConfigure(Activity context, final String payPhone) {
		WSLog.i("elreVanSdk", "setConfigure");
		// An empty or null payPhone leaves any stored value as it was. Otherwise the value is
		// saved under "payPhone" in the private "configure" preferences.
		if (!TextUtils.isEmpty(payPhone)) {
			WSSharedPreferencesHelper.getInstance(context, "configure", Context.MODE_PRIVATE)
					.put("payPhone", payPhone);
		}
	}

	/**
	 * Registers unconditionally. By contrast, elreVanLoginShow and the three-argument
	 * elreVanPayShow register only when BaseSdk has no listener yet.
	 */
	public void addLoginListener(ElreVanCallBack callBack) {
		WSLog.i("elreVanSdk", "addLoginListener");
		ThirdBaseInit.getBase().addLoginListener(callBack);
	}

	public void addLogoutListener(ElreVanCallBack callBack) {
		WSLog.i("elreVanSdk", "addLogoutListener");
		ThirdBaseInit.getBase().addLogoutListener(callBack);
	}

	public void addExitListener(ElreVanCallBack callBack) {
		WSLog.i("elreVanSdk", "addExitListener");
		ThirdBaseInit.getBase().addExitListener(callBack);
	}

	public void addPayListener(ElreVanCallBack callBack) {
		WSLog.i("elreVanSdk", "addPayListener");
		ThirdBaseInit.getBase().addPayListener(callBack);
	}

	public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		WSLog.i("elreVanSdk", "onKeyDown");
		return ThirdBaseInit.getBase().onKeyDown(activity, keyCode, event);
	}

	public static String getVersion() {
		WSLog.i("elreVanSdk", "getVersion");
		return SdkConfig.SDK_VERSION;
	}

	public void tencentLogin(Activity activity, int loginType) {
		WSLog.i("elreVanSdk", "tencentLogin");
		TencentAloneSDK.login(activity, loginType);
	}

	/**
	 * While SplashScreenDialog.showing is true, elreVanLoginShow and elreVanAutoLogin only set
	 * splash flags instead of running.
	 */
	public void splashScreenShow(Activity activity, ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "splashScreenShow");
		SplashScreenLauncher.showSplash(activity, elreVanCallBack);
	}

	/******************************************************************/
	/** 以下是公共变现和广告接口 */
	public void AdVideoShow(Activity activity, String ad_id,
			ElreVanCallBack elreVanCallBack) {
		// Video, interstitial, banner and splash ads go through the channel object. The methods
		// further down go to AdSdk instead.
		WSLog.i("elreVanSdk", "AdVideoShow");
		ThirdBaseInit.getBase().AdVideoShow(activity, ad_id, elreVanCallBack);
	}

	public void AdIntersititialShow(Activity activity, String ad_id,
			ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "AdIntersititialShow");
		ThirdBaseInit.getBase().AdIntersititialShow(activity, ad_id,
				elreVanCallBack);
	}

	public void AdBannerShow(Activity activity, String ad_id, ViewGroup view,
			ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "AdBannerShow");
		ThirdBaseInit.getBase().AdBannerShow(activity, ad_id, view,
				elreVanCallBack);
	}

	public void AdSplashShow(Activity activity, String ad_id, ViewGroup view,
			ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "AdSplashShow");
		ThirdBaseInit.getBase().AdSplashShow(activity, ad_id, view,
				elreVanCallBack);
	}

	/*************************************************************
	 * 广告逻辑
	 **********************************************************/
	public boolean adIsReady(Activity context, String ws_advertise_id) {
		WSLog.i("elreVanSdk", "adIsReady");
		// Returns false when the ad module cannot be loaded or isReady throws. Otherwise it
		// returns what AdSdk reports.
		try {
			if (Class.forName("com.elrevan.ad.AdSdk") != null) {
				return AdSdk.getInstance()
						.isReady(context, ws_advertise_id);
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 展示广告
	 *
	 * @param context
	 * @param ws_advertise_id
	 *            广告id
	 * @param passback
	 *            //透传
	 * @param callBack
	 *            //回调接口
	 */
	public void elreVanAdShow(Activity context, String ws_advertise_id,
							String userId, String passback, ElreVanCallBack callBack) {
		WSLog.i("elreVanSdk", "elreVanAdShow");
		// If the ad module is missing or showAd throws, the exception is dropped and this code
		// never calls callBack.
		try {
			if (Class.forName("com.elrevan.ad.AdSdk") != null) {
				AdSdk.getInstance().showAd(context, ws_advertise_id, userId,
						passback, callBack);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Takes the Application rather than an Activity. It does nothing when the ad module is absent.
	 */
	public void elreVanAdInit(Application context) {
		WSLog.i("elreVanSdk", "elreVanAdInit");
		try {
			if (Class.forName("com.elrevan.ad.AdSdk") != null) {
				AdSdk.getInstance().adInit(context);
			}
		} catch (Exception e) {
		}
	}

	/******************************************************************/
	/** 激励视频付费接口 */
	public void elreVanAdIsPay(Activity context, final String userId,
			ElreVanCallBack elreVanCallBack) {
		WSLog.i("elreVanSdk", "elreVanAdIsPay");
		// Like the other AdSdk calls, this silently does nothing when the module is unavailable,
		// and elreVanCallBack is then not called.
		try {
			if (Class.forName("com.elrevan.ad.AdSdk") != null) {
				AdSdk.getInstance().isPay(context, userId, elreVanCallBack);
			}
		} catch (Exception e) {
		}
	}

}
