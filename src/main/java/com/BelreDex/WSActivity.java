/*
 * Hosts the Unity player and passes Android lifecycle callbacks, back and key presses, activity
 * results and permission results to ElrevanSDK. Lifecycle callbacks run the superclass first,
 * while back and key presses let the SDK act first. On creation it publishes itself through the
 * static instance, configures the SDK and registers login, logout, exit and pay listeners. A login
 * with code 200 submits the weuser_id as role data, stores it in id and sends it to LoginBack on
 * loginWindow. WSClass reads instance and id, so its helpers rely on onCreate having run.
 */
package com.BelreDex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.ThirdInitBean;

/**
 * Unity host activity that passes each lifecycle event to ElrevanSDK and relays SDK results to the
 * Unity object "loginWindow".
 */
public class WSActivity extends UnityPlayerActivity    {
	/**
	 * Static so WSClass can reach the running activity; it is null until onCreate assigns it.
	 */
	public static WSActivity instance;
	/**
	 * Holds the weuser_id from the latest code-200 login; WSClass.ShowActivery passes it to the ad
	 * call, and it stays null before any such login.
	 */
	public static String id;
	public static WSActivity getInstance()
	{
		return instance;
	}
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("1111111111111111", "create");
		// Assigned before any SDK call because the login listener below submits role data through
		// instance.
		instance = this;
		ElrevanSDK.onCreate(this);
		ElrevanSDK.getInstance().setLogConfig(true);
	    ElrevanSDK.getInstance().setConfigure(this,"电话\ufffd?");
	    ElrevanSDK.getInstance().addLoginListener(new ElreVanCallBack() {

			@Override
			public void onFinshed(ElreVanResult result) {
				// Only 200 counts as success; every other code sends "fail" to Unity.
				if(result.getCode()==200){
					ThirdInitBean thirdInitBean = new ThirdInitBean();
					thirdInitBean.setGameRoleId(result.data.get("weuser_id").toString());
		   	   	 	// Role data here carries the login's user id with DoType 0, while
		   	   	 	// WSClass.submitRoleDataFirst sends DoType 2 with no role id.
		   	   	 	thirdInitBean.setDoType(0);
		   	   	 	ElrevanSDK.getInstance().submitRoleData(instance,thirdInitBean);
					Log.e("1111111111111111", "onFinshed200");
					id=result.data.get("weuser_id").toString();
					UnityPlayer.UnitySendMessage("loginWindow","LoginBack",result.data.get("weuser_id").toString());
   	 			}else{
   	 				Log.e("1111111111111111", "onFinshed fail");
					//登录失败
					UnityPlayer.UnitySendMessage("loginWindow","LoginBack","fail");
   	 			}
	    	}		    	
		});
	    ElrevanSDK.getInstance().addLogoutListener(new ElreVanCallBack() {

			@Override
			public void onFinshed(ElreVanResult result) {
	    	}		    	
		});
	    ElrevanSDK.getInstance().addExitListener(new ElreVanCallBack() {
			
			@Override
			public void onFinshed(ElreVanResult result) {
				// Only codes 200 and 100 reach Unity, sent as their decimal string such as "100";
				// any other exit result is dropped.
				if(result.getCode() == 200||result.getCode() == 100){
					UnityPlayer.UnitySendMessage("loginWindow","ExitBack",String.valueOf(result.getCode()));
				}
			}		    	

		});
		
		ElrevanSDK.getInstance().addPayListener(new ElreVanCallBack() {
			
			@Override
			public void onFinshed(ElreVanResult result) {
			}
		});
		
	}
	public void ShowLogo(){
	}

	@Override  
	protected void onStart() {
		super.onStart();
		ElrevanSDK.onStart(this);
	}   

	@Override  
	protected void onResume() {
		super.onResume();
		ElrevanSDK.onResume(this);
	}

	@Override  
	protected void onPause() {
		super.onPause();
		ElrevanSDK.onPause(this);
	}     

	@Override  
	protected void onStop() {
		super.onStop();
		ElrevanSDK.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ElrevanSDK.onDestroy(this);
	}


	@Override  
	protected void onRestart() {  
		super.onRestart();
		ElrevanSDK.onRestart(this);

	} 

	/**
	 * The SDK gets the back press first, and the default activity behaviour runs only when the SDK
	 * returns false.
	 */
	@Override  
	public void onBackPressed() {  
		//可以实现退出弹窗，调用退出Api等
		if(!ElrevanSDK.getInstance().onBackPressed(this)) {
			super.onBackPressed();

		}  
	} 


	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 // Returning true marks the key as consumed, so the Unity player never sees it.
		 if(ElrevanSDK.getInstance().onKeyDown(this, keyCode, event)){
			 return true;
		 }
		 else{
			 return super.onKeyDown(keyCode, event);
		 }
	} 


	@Override  
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		ElrevanSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);

	} 

	@Override  
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ElrevanSDK.getInstance().onRequestPermissionsResult(this,requestCode, permissions, grantResults);
	}
}
