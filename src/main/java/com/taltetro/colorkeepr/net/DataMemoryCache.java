/*
 * In-memory string cache whose values are held by soft references, so the collector may drop them
 * under memory pressure; the map itself is synchronized.
 */
package com.taltetro.colorkeepr.net;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DataMemoryCache {

	private Map<String, SoftReference<String>> dataCache = Collections.synchronizedMap(new HashMap<String, SoftReference<String>>());
	
	public String getData(String id){
		if (!dataCache.containsKey(id)){
			return null;
		} else {
			SoftReference<String> ref = dataCache.get(id);
			// A present key can still return null once its referent has been cleared, which
			// callers must treat as a miss.
			return ref.get();
		}
	}
	
	public void putData(String id, String data){
		dataCache.put(id, new SoftReference<String>(data));
	}
	
	public void clearData(){
		dataCache.clear();
	}
}
