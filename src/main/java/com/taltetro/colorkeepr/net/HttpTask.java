/*
 * Contract for network requests run on an executor: implementers share BASEPATH and KEY, parse
 * replies, and report results through OnHttpComplete.
 */
package com.taltetro.colorkeepr.net;

import java.util.List;

public interface HttpTask extends Runnable{
	public static final String BASEPATH = "http://server.example:9996/index.aspx";
	/**
	 * The implementations use KEY both as the DES key for params and replies and as the salt
	 * around the MD5 sign.
	 */
	public static final String KEY = "YOUR_KEY";
	
	void parseJSONResult(String result,boolean openCache);
	
	public interface OnHttpComplete<T>{
		void onComplete(List<T> result);
		void onError(String message);
	}
}
