/*
 * Downloads an APK whose URL arrives as the "path" intent extra and shows the progress in
 * notification 100. onStartCommand works out the target file, posts the notification and submits
 * DownloadAPPTask. That task asks Downloader for the file size and completed bytes, starts the
 * download and then runs UpdateProgressTask to redraw the percentage every three seconds.
 * Downloader reports through the handler: message 1 adds bytes, 2 means failure and 3 means
 * completion, which opens the installer and stops the service. max and progress are kept in
 * kilobytes and are shared across these threads as volatile fields.
 */
package com.taltetro.colorkeepr.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.taltetro.colorkeepr.bean.LoadInfo;
import com.taltetro.colorkeepr.net.Downloader;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.utils.CommUtil;

import java.io.File;

/**
 * 更新 APP
 */
public class UpdateAPPService extends Service{
	private Context context = null;
	// 进度条最大刻度
	private volatile long max = 0;
	// 下载好的内容大小
	private volatile long progress = 0;
	private Notification notification = null;
	private NotificationManager notificationManager = null;
	// Apk下载目录
	private File desFile = null;
	// APK下载地址
	private String path = null;
	// 判断Service是否已经在运行，防止多次启动而误操作
	private boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// running keeps a second start from launching another download while one is active;
		// onDestroy resets it.
		if (!running) {
			running = true;
			this.context = this;
			path = intent.getStringExtra("path");
			// The file takes the last segment of the URL, so a/b/app.apk becomes app.apk in the SD
			// base directory.
			desFile = new File(CommUtil.getSDBaseDir(), path.substring(path
					.lastIndexOf("/") + 1));
			if (!desFile.getParentFile().exists()) {
				desFile.getParentFile().mkdirs();
			}
			// 数据初始化完毕，发送通知栏信息
			sendNotification();
			ExecutorUtil.getInstance().submit(new DownloadAPPTask());
		}
		// If the system kills the service, it is restarted with the same intent redelivered.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 在通知栏发送下载进度相关信息
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification() {
		notification = new Notification();
		// icon,提示文本
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "下载开始";

		notification
				.setLatestEventInfo(this, "想租房版本更新", "下载中...0%", null);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(100, notification);
	}

	/**
	 * 打开APK
	 * 
	 * @param file
	 */
	private void openFile(File file) {

		if (file != null) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// 设置intent的action为ACTION_VIEW
			intent.setAction(Intent.ACTION_VIEW);
			// 设置intent的data和Type属性。
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			// 跳转
			startActivity(intent);
		}

	}

	@Override
	public void onDestroy() {
		max = 0;
		progress = 0;
		running = false;
		super.onDestroy();
	}

	/**
	 * 子线程执行下载APK
	 * 
	 */
	private class DownloadAPPTask implements Runnable {
		@Override
		public void run() {
			Downloader downloader = new Downloader(path,
					desFile.getAbsolutePath(), 1, UpdateAPPService.this,
					handler);
			LoadInfo loadInfo = downloader.getDownloaderInfors();
			if (loadInfo == null) {// 获取下载信息失败
				handler.sendEmptyMessage(2);
			} else {
				// Sizes become kilobytes; for example, a 2,097,152-byte file gives max 2048.
				max = loadInfo.getFileSize() / 1024;
				progress = loadInfo.getComplete() / 1024;
				// 开始下载文件
				downloader.download();
				// 开启进度条更新线程
				ExecutorUtil.getInstance().submit(new UpdateProgressTask());
			}
		}
	}

	/**
	 * 子线程--更新进度条
	 * 
	 */
	private class UpdateProgressTask implements Runnable {

		@Override
		public void run() {

			// The loop runs until progress reaches max, or stops at once when the handler zeroes
			// both. For example, progress 512 of max 2048 shows 512*100/2048 = 25%.
			while (progress < max) {
				// 更新进度
				notification.setLatestEventInfo(context,"彩掌柜版本更新","下载中..." + String.format("%d",progress * 100/ max) + "%",null);
				notificationManager.notify(100, notification);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 用于刷新进度条
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 is a byte count reduced to whole kilobytes by integer division, so 1500
				// bytes adds 1, matching the units of max.
				progress += msg.arg1 / 1024;
				break;
			case 2:
				// 文件下载失败
				max = 0;
				progress = 0;
				notificationManager.cancel(100);
				Toast.makeText(UpdateAPPService.this, "下载失败！",
						Toast.LENGTH_SHORT).show();
				stopSelf();
				break;
			case 3:
				// 下载完毕后取消通知并打开APK
				max = 0;
				progress = 0;
				notificationManager.notify(100, notification);
				notificationManager.cancel(100);
				openFile(desFile);
				stopSelf();
				break;
			}

		}
	};

}
