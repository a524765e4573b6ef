/*
 * Loads bitmaps into ImageViews from memory, disk and network in that order, through one lazily
 * created instance. displayImage records which url each view currently wants, shows any cached
 * bitmap at once and, unless asked to use the cache only, queues an ImageLoadTask on the shared
 * executor. The task downloads the image, caches it in memory, posts it to the view on the UI
 * thread and saves it as a PNG file, and it skips the download if the view has been bound to
 * another url in the meantime.
 */
package com.taltetro.colorkeepr.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

	private static ImageLoader imageLoader = null;
	private ImageMemoryCache memoryCache = null;
	private ImageLocalCache localCache = null;
	/**
	 * Weak keys let views be collected; each value is the latest url requested for that view, and
	 * imageViewReused compares against it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageLoader(Context context) {
		super();
		this.memoryCache = new ImageMemoryCache();
		this.localCache = new ImageLocalCache(context,"imagecache");
	}
	
	public static ImageLoader getInstance(Context context){
		if (imageLoader == null){
			imageLoader = new ImageLoader(context);
		}
		return imageLoader;
	}
	
	/**
	 * A null url does nothing, leaving the view and its previous mapping untouched.
	 */
	public void displayImage(String url, ImageView imageView, boolean iscache) {
		if (url != null){
			imageViews.put(imageView, url);
			Bitmap bitmap = memoryCache.getImage(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// On a memory miss the disk copy is shown if it decodes, but with iscache false a
				// download is still queued, so the view may refresh after showing the disk image;
				// with iscache true nothing is fetched.
				File f = localCache.getImageFile(url);
				if (f.exists()) {
					bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
					if (bitmap != null) {
						memoryCache.putImage(url, bitmap);
						imageView.setImageBitmap(bitmap);
					}
				}
				if(!iscache){
					// The task carries the url and view pair, which is checked against imageViews
					// before the download.
					ExecutorUtil.getInstance().submit(new ImageLoadTask(new ImageToLoad(url, imageView)));
				}
			}
		}
	}
	
	private class ImageLoadTask implements Runnable{
		private ImageToLoad imageToLoad = null;
		
		public ImageLoadTask(ImageToLoad imageToLoad) {
			super();
			this.imageToLoad = imageToLoad;
		}

		@Override
		public void run() {
			try {
				// The check runs once, before the download starts.
				if (imageViewReused(imageToLoad)){
					return ;
				}
				final Bitmap bitmap = HttpRequest.downloadImageToBitmap(imageToLoad.url);
				if (bitmap != null){
					memoryCache.putImage(imageToLoad.url, bitmap);
					// The view's context must be an Activity; otherwise the cast throws and is
					// only logged, and the bitmap stays in memory but is not saved to disk.
					Activity activity = (Activity) imageToLoad.imageView.getContext();
					activity.runOnUiThread(new Runnable() {					
						public void run() {
							imageToLoad.imageView.setImageBitmap(bitmap);
						}
					});
					File f = localCache.getImageFile(imageToLoad.url);
					FileOutputStream out = new FileOutputStream(f);
					// PNG is lossless, so the quality of 100 has no effect; this file is what
					// displayImage decodes for this url on a later memory miss.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	// true when the view has since been bound to another url
	private boolean imageViewReused(ImageToLoad imageToLoad) {
		// A null tag, where the view has no mapping, also counts as reused, so the download is
		// skipped.
		String tag = imageViews.get(imageToLoad.imageView);
        if (tag == null || !tag.equals(imageToLoad.url))
            return true;
        return false;
    }
	
	private class ImageToLoad {
		public String url;
		public ImageView imageView;

		public ImageToLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}
	
}
