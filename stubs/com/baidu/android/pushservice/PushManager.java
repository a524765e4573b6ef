/*
 * Stand-in for the Baidu push SDK's start of the push service (the SDK can't be had here).
 * startWork binds at once: it broadcasts a bind event with a generated user id and channel id to
 * the app's own PushMessageReceiver. Every push event goes to the app as a broadcast with ACTION and
 * the extras below, so a test or a run can deliver messages and notifications the same way.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

	public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EVENT = "event";
	public static final String EVENT_BIND = "bind";
	public static final String EVENT_MESSAGE = "message";
	public static final String EVENT_ARRIVED = "arrived";
	public static final String EVENT_CLICKED = "clicked";

	public static void startWork(Context context, String apiKey) {
		Intent intent = event(context, EVENT_BIND);
		intent.putExtra("appid", apiKey);
		intent.putExtra("userid", UUID.randomUUID().toString().replace("-", ""));
		intent.putExtra("channelid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())));
		context.sendBroadcast(intent);
	}

	/** A push event for this app's receiver; the caller adds the event's extras. */
	public static Intent event(Context context, String event) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EVENT, event);
		return intent;
	}
}
