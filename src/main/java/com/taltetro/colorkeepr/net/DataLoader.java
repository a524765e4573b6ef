/*
 * Two-level string cache keyed by a request string: getData checks a soft-reference memory map
 * first and falls back to a file in the datacache directory, while saveData writes to both. A
 * single instance is created lazily from the first Context passed in.
 */
package com.taltetro.colorkeepr.net;

import android.content.Context;

import com.taltetro.colorkeepr.utils.CommUtil;

import java.io.File;

public class DataLoader{
	
	private static DataLoader dataLoader = null;
	private DataMemoryCache memoryCache = null;
	private DataLocalCache localCache = null;
	
	private DataLoader(Context context) {
		super();
		this.memoryCache = new DataMemoryCache();
		this.localCache = new DataLocalCache(context,"datacache");
	}

	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static DataLoader getInstance(Context context){
		if (dataLoader == null){
			dataLoader = new DataLoader(context);
		}
		return dataLoader;
	}
	
	public String getData(String url){
		if (url == null){
			return null;
		} else {
			String data = memoryCache.getData(url);
			// A memory miss, including a reference cleared by the collector, reads the file
			// instead; that text is returned without being put back into memory, and a missing
			// file returns null.
			if(data == null){
				File f = localCache.getDataFile(url);
			    if (f.exists()){
			    	return CommUtil.fileToString(f.getAbsolutePath());
			    }
			}
			return data;
		}
	}
	
	public void saveData(String data, String url){
		memoryCache.putData(url, data);
		File f = localCache.getDataFile(url);
		CommUtil.stringToFile(data,f.getAbsolutePath());
	}
	
}
