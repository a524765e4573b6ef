/*
 * Caches one SharedPreferences instance for each recognised file name and wraps string reads,
 * writes and clearing around it. Callers first get an instance from getSharedPreferences, then
 * pass it to save, query or clear. Each of those does nothing, or returns null, when given null,
 * so an unrecognised name turns storage off without an error.
 */
package com.taltetro.colorkeepr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class SharedPreferenceUtil {
	
	/**
	 * Each field is filled on the first request for its name and then kept for the life of the
	 * process, so the Context passed in later calls is ignored.
	 */
	private static SharedPreferences settingShared = null;
	private static SharedPreferences statisticsShared = null;
	private static SharedPreferences guideShared = null;
	private static SharedPreferences codeShared = null;
	private static SharedPreferences userShared = null;

	/**
	 * 获得SharedPreferences
	 * @param shared
	 * @param context
	 * @return
	 */
	public static SharedPreferences getSharedPreferences(String shared, Context context){
		if("setting".equals(shared)){
			if(settingShared == null){
				settingShared = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
			}
			return settingShared;
		}else if("statistics".equals(shared)){
			if(statisticsShared == null){
				statisticsShared = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
			}
			return statisticsShared;
		}else if("guide".equals(shared)){
			if(guideShared == null){
				guideShared = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
			}
			return guideShared;
		}else if("code".equals(shared)){
			if(codeShared == null){
				codeShared = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
			}
			return codeShared;
		}else if("user".equals(shared)){
			if(userShared == null){
				userShared = context.getSharedPreferences(shared, Context.MODE_PRIVATE);
			}
			return userShared;
		}
		// Any name other than the five checked above, null included, ends here, and no file is
		// opened for it.
		return null;
	}
	
	/**
	 * 保存数据
	 * @param shared
	 * @param key
	 * @param value
	 */
	public static void save(SharedPreferences shared, String key, String value){
		if(shared != null){
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(key, value);
			// commit writes synchronously on the calling thread before it returns.
			editor.commit();
		}
	}
	
	/**
	 * 保存数据
	 * @param shared
	 * @param map
	 */
	public static void save(SharedPreferences shared, Map<String, String> map){
		if(shared != null){
			SharedPreferences.Editor editor = shared.edit();
			// All entries go into one editor and one commit, so the whole map is written together,
			// and each entry overwrites any stored value under the same key.
			Iterator<String> iterator = map.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				editor.putString(key, map.get(key));
			}
			editor.commit();
		}
	}
	
	/**
	 * 获取数据
	 * 
	 * @param key		字段
	 */
	public static String query(SharedPreferences shared, String key) {
		if(shared != null){
			// A missing key yields null, the same result as passing a null shared argument.
			return shared.getString(key, null);
		}
		return null;
	}
	
	/**
	 * 清空数据
	 */
	public static void clear(SharedPreferences shared){
		if(shared != null){
			SharedPreferences.Editor editor = shared.edit();
			editor.clear();
			editor.commit();
		}
	}
	
}
