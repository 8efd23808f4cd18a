/*
 * Builds WebViews for an activity and applies one fixed group of WebSettings to them. The settings
 * enable JavaScript, DOM storage, databases, file access and automatic image loading, and lay
 * pages out with a wide viewport in overview mode. On Lollipop and above they also allow mixed
 * content in compatibility mode.
 */
package com.elrevan.paysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressWarnings({"deprecation"})
@SuppressLint({"SetJavaScriptEnabled"})
public class MyWebView {
    public static WebView myWebView;

    // Returns a new WebView on every call.
    public static WebView initWebview(Activity activity){
        WebView webView = new WebView(activity);
        initView(webView);
        return webView;
    }

    /**
     * 设置WebView的各个属性
     * 这是对WebView的一些设置，所有的配置都可以在这里设置，
     * 参考WebSettings类
     * @param mWebView
     */
    private static void initView(WebView mWebView){
        if(mWebView==null)
            return;

        try{
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            //设置WebView属性，能够执行Javascript脚本
            WebSettings settings = mWebView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setBuiltInZoomControls(false);

            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);//这个属性应该是允许应用程序使用可以获取设备位置提供定位API站点
            //设置支持页面缩放
            settings.setSupportZoom(true);
            settings.setSaveFormData(true);// 保存表单数据
            // These calls sit in their own try so that a failure here still lets the remaining
            // settings be applied.
            try {
                settings.setDomStorageEnabled(true);
                settings.setAppCacheEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setAllowFileAccess(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            settings.setPluginState(WebSettings.PluginState.ON);// 打开插件
            //设置JS属性:允许javascript执行打开新窗口，默认为false
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            //自动加载图片
            settings.setLoadsImagesAutomatically(true);

            // setMediaPlaybackRequiresUserGesture exists from API 17 (JELLY_BEAN_MR1) on, hence
            // this guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // 媒体播放不需要用户手势
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
            settings.setSavePassword(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);// cache,默认使用缓存
            settings.setBlockNetworkImage(false);// 允许加载网络图片
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // With setUseWideViewPort below, the page is laid out at its own viewport width and
            // then zoomed out to fit the screen.
            settings.setLoadWithOverviewMode(true);
            // Long.MAX_VALUE places no app-side limit on the application cache size.
            settings.setAppCacheMaxSize(Long.MAX_VALUE);
            settings.setUseWideViewPort(true);
            //允许https平台请求Http的图片等资源（不含脚本），反之则不行
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
