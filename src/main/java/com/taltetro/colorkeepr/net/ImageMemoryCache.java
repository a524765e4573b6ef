/*
 * Bitmap cache keyed by url string that holds each bitmap through a soft reference in a
 * synchronized map, so the collector can reclaim images under memory pressure.
 */
package com.taltetro.colorkeepr.net;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageMemoryCache {

	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	public Bitmap getImage(String id){
		if (!imageCache.containsKey(id)){
			return null;
		} else {
			SoftReference<Bitmap> ref = imageCache.get(id);
			// Returns null both for unknown keys and for entries whose bitmap was reclaimed;
			// ImageLoader then falls back to disk.
			return ref.get();
		}
	}
	
	public void putImage(String id, Bitmap bitmap){
		imageCache.put(id, new SoftReference<Bitmap>(bitmap));
	}
	
	/**
	 * Drops all entries without recycling the bitmaps.
	 */
	public void clearImage(){
		imageCache.clear();
	}
}
