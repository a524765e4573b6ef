/*
 * Shows short toasts from a string or a string resource id. The String overload skips any message
 * that CommUtil.isEmpty rejects.
 */
package com.taltetro.colorkeepr.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, String msg){
		if(!CommUtil.isEmpty(msg)){
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showToast(Context context, int msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
