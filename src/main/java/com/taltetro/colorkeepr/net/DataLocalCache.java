/*
 * Picks a cache directory for string data, on external storage when CommUtil.checkSD passes or the
 * app cache dir otherwise, creates it if needed, and maps each key to a file named by the key's
 * hash code.
 */
package com.taltetro.colorkeepr.net;

import android.content.Context;

import com.taltetro.colorkeepr.utils.CommUtil;

import java.io.File;

public class DataLocalCache {

	private File dataCacheDir = null;

	public DataLocalCache(Context context,String dir) {
		super();
		if (CommUtil.checkSD()) {
			dataCacheDir = new File(CommUtil.getSDBaseDir(), dir);
		} else {
			dataCacheDir = context.getCacheDir();
		}
		if (!dataCacheDir.exists()) {
			dataCacheDir.mkdirs();
		}
	}

	public File getDataFile(String url) {
		// The name is the decimal hashCode of the key, for example "abc" gives 96354; negative
		// hashes give names starting with a minus sign.
		String filename = String.valueOf(url.hashCode());
		File f = new File(dataCacheDir, filename);
		return f;
	}
	
	public void clear() {
		File[] files = dataCacheDir.listFiles();
		// listFiles returns null when the directory is missing or unreadable; the result of each
		// delete is not checked.
		if (files == null){
			return ;
		}
		for (File f : files) {
			f.delete();
		}
	}
	
}
