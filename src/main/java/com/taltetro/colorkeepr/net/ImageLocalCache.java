/*
 * Gives image files the same url-keyed local storage that DataLocalCache uses for data.
 */
package com.taltetro.colorkeepr.net;

import android.content.Context;

import java.io.File;

/**
 * 图片的本地缓存，与数据缓存同样按url的hashCode存放
 */
public class ImageLocalCache extends DataLocalCache {

	public ImageLocalCache(Context context, String dir) {
		super(context, dir);
	}

	public File getImageFile(String url) {
		return getDataFile(url);
	}
}
