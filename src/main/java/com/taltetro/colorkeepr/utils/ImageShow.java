/*
 * Fetches a bitmap on the shared executor while the calling thread blocks on get() for the result.
 * Relative urls are prefixed with Constants.IPPATH, and any failure returns null.
 */
package com.taltetro.colorkeepr.utils;

import android.graphics.Bitmap;

import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;

import java.util.concurrent.Callable;

public class ImageShow {

	/**
	 * 读取网络图片（相对路径取自接口服务器），失败时返回null；下载在线程池中进行，调用方等待其结果
	 */
	public static Bitmap getHttpBitmap(String url) {
		final String path = url.startsWith("http") ? url : Constants.IPPATH + url;
		try {
			return ExecutorUtil.getInstance().submit(new Callable<Bitmap>() {
				@Override
				public Bitmap call() {
					return HttpRequest.downloadImageToBitmap(path);
				}
			}).get();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
