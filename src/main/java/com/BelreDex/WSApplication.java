/*
 * At process start, sets up SDK statistics first and then ad initialisation, both given the
 * application context.
 */
package com.BelreDex;

import android.app.Application;

import com.elrevan.ElrevanSDK;

/**
 * 应用启动: 初始化 SDK 数据, 再初始化广告
 */
public class WSApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ElrevanSDK.initStatistics(this);
		ElrevanSDK.getInstance().elreVanAdInit(this);
	}
}
