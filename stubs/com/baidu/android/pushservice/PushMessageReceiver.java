/*
 * Stand-in for the Baidu push SDK's PushMessageReceiver (the SDK can't be had here): a
 * BroadcastReceiver that hands the stand-in's broadcasts (see PushManager) to the callbacks.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String event = intent.getStringExtra(PushManager.EVENT);
		String title = intent.getStringExtra("title");
		String description = intent.getStringExtra("description");
		String custom = intent.getStringExtra("custom");
		if (PushManager.EVENT_BIND.equals(event)) {
			// In this stub onBind always gets errorCode 0 and the current time as requestId, so a
			// bind never fails; the Baidu SDK passes a nonzero code when binding fails.
			onBind(context, 0, intent.getStringExtra("appid"), intent.getStringExtra("userid"),
					intent.getStringExtra("channelid"), String.valueOf(System.currentTimeMillis()));
		} else if (PushManager.EVENT_MESSAGE.equals(event)) {
			onMessage(context, intent.getStringExtra("message"), custom);
		} else if (PushManager.EVENT_ARRIVED.equals(event)) {
			onNotificationArrived(context, title, description, custom);
		} else if (PushManager.EVENT_CLICKED.equals(event)) {
			onNotificationClicked(context, title, description, custom);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
