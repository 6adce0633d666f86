/*
 * Reacts to storage broadcasts by updating the mounted flag in DataManager and re-measuring the
 * card.
 */
package com.neusoft.quickprint.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neusoft.quickprint.util.DataManager;

/**
 * 类名：SdCardActionReceiver.java
 * 功能概要：接受SD卡状态变化事件的接受器，用于重新测定SD卡容量
 */
public class SdCardActionReceiver extends BroadcastReceiver {

	private static final String TAG = "#SDP SdCardActionReceiver#";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive(Context, Intent) --> ENTER");
		Log.d(TAG, "onReceive(Context, Intent) --> " + intent.getAction());
		// When DataManager reports the app as not running, System.exit ends the whole process
		// before any action is checked.
		if (!DataManager.getInstance().isAppRun()) {
			Log.d(TAG, "onReceive(Context, Intent) --> Smart Device Print App is not Running");
			// 使App退出
			System.exit(0);
		}
		// Shared storage is recorded as unmounted and mounted storage as mounted, each followed by
		// a new measurement; other actions are only logged.
		if (Intent.ACTION_MEDIA_SHARED.equals(intent.getAction())) {
			Log.d(TAG, "onReceive(Context, Intent) --> SD Card Change To Shared");
			DataManager.getInstance().setSdCardMounted(false);
			DataManager.getInstance().measureSDCard();
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			Log.d(TAG, "onReceive(Context, Intent) --> SD Card Change To Media Mounted");
			DataManager.getInstance().setSdCardMounted(true);
			DataManager.getInstance().measureSDCard();
		}

		Log.i(TAG, "onReceive(Context, Intent) --> LEAVE");
	}

}
