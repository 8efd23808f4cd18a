/*
 * Static helpers that drive ElrevanSDK against the activity from WSActivity.getInstance(). Login,
 * splash and ad calls are wrapped in Runnables posted with runOnUiThread, while
 * submitRoleDataFirst and Exit call the SDK on the calling thread. Results return to Unity through
 * UnitySendMessage on loginWindow, or through the listeners registered in WSActivity.onCreate.
 */
package com.BelreDex;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.ThirdInitBean;

public class WSClass {

	public static void SaiLoginShow(){
		Log.e("1111111111111111", "SaiLoginShow");
		final Runnable task = new Runnable() {
			@Override
			public void run() {

				// The login outcome arrives in the login listener registered in
				// WSActivity.onCreate, not here.
				ElrevanSDK.getInstance().elreVanLoginShow(WSActivity.getInstance());
			}
		};
		WSActivity.getInstance().runOnUiThread(task);
	}
	public static void ShowLogo(){
		Log.e("1111111111111111", "ShowLogo");
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				ElrevanSDK.getInstance().splashScreenShow(WSActivity.getInstance(), new ElreVanCallBack() {

					@Override
					public void onFinshed(ElreVanResult result) {
						// Only code 200 is forwarded, as the string "200"; other splash results
						// send nothing.
						if(result.getCode()==200){
							UnityPlayer.UnitySendMessage("loginWindow","ShowLogoRes",String.valueOf(result.getCode()));
						}
					}
				});
			}
		};
		WSActivity.getInstance().runOnUiThread(task);
	}
	public static void load(String id){

	}
	public static void show(){
		ShowActivery();
	}
	
	public static void submitRoleDataFirst(){
		ThirdInitBean thirdInitBean = new ThirdInitBean();
		thirdInitBean.setDoType(2);
		ElrevanSDK.getInstance().submitRoleData(WSActivity.getInstance(),thirdInitBean);
	}
	public static void Exit(){
		// The outcome reaches Unity through the exit listener's ExitBack message.
		ElrevanSDK.getInstance().elreVanExit(WSActivity.getInstance());
	}
	public static void ShowActivery(){
		Log.e("1111111111111111","ShowActivery");
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				// The ad is shown only when the SDK reports this same placement id ready;
				// otherwise nothing happens and no callback fires.
				if(ElrevanSDK.getInstance().adIsReady(WSActivity.getInstance(), "10080001")){
					ElrevanSDK.getInstance().elreVanAdShow(WSActivity.getInstance(), "10080001",WSActivity.id, "", new ElreVanCallBack() {
						
						@Override
						public void onFinshed(ElreVanResult result) {
							//广告播放完成
							Log.e("1111111111111111","ShowActiveryFinish");
						}
					});
				}
			}
		};
		WSActivity.getInstance().runOnUiThread(task);
	}
	
}
