/*
 * Downloads one URL into a local file as parallel byte ranges. getDownloaderInfors must run first:
 * it sends a HEAD request, stores the length in fileSize and pre-sizes the local file. download
 * then splits the length into threadCount ranges and submits one task per range to the shared
 * executor. Each task writes its range at its own offset and reports every chunk. The task that
 * brings the shared counter to zero reports completion, and any exception sets the counter to -1
 * and reports failure.
 */
package com.taltetro.colorkeepr.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.colorkeepr.bean.LoadInfo;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程分段下载文件；通过handler报告进度：what=1 arg1为本次读取的字节数，what=2 下载失败，what=3 下载完成
 */
public class Downloader {

	private String path = null;
	private String localFile = null;
	private int threadCount = 1;
	private Context context = null;
	private Handler handler = null;
	private int fileSize = 0;

	public Downloader(String path, String localFile, int threadCount, Context context, Handler handler) {
		this.path = path;
		this.localFile = localFile;
		this.threadCount = threadCount;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 取得文件大小并创建本地文件，失败返回null
	 */
	public LoadInfo getDownloaderInfors() {
		try {
			HttpURLConnection conn = HttpRequest.open(path);
			conn.setRequestMethod("HEAD");
			fileSize = conn.getContentLength();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || fileSize <= 0) {
				return null;
			}
			// Pre-sizing the file lets each range be written at its own offset with seek, in any
			// order.
			RandomAccessFile file = new RandomAccessFile(localFile, "rwd");
			file.setLength(fileSize);
			file.close();
			LoadInfo loadInfo = new LoadInfo();
			loadInfo.setFileSize(fileSize);
			loadInfo.setComplete(0);
			return loadInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 分段启动下载线程，立即返回
	 */
	public void download() {
		// For example, fileSize 10000 with threadCount 3 gives block 3333 and the ranges 0-3332,
		// 3333-6665 and 6666-9999; the last range takes the remainder.
		int block = fileSize / threadCount;
		AtomicInteger running = new AtomicInteger(threadCount);
		for (int i = 0; i < threadCount; i++) {
			int start = i * block;
			int end = (i == threadCount - 1) ? fileSize - 1 : start + block - 1;
			ExecutorUtil.getInstance().submit(new DownloadTask(start, end, running));
		}
	}

	private class DownloadTask implements Runnable {
		private int start;
		private int end;
		private AtomicInteger running;

		public DownloadTask(int start, int end, AtomicInteger running) {
			this.start = start;
			this.end = end;
			this.running = running;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = HttpRequest.open(path);
				// The Range header asks the server for just this task's bytes, inclusive at both
				// ends.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				InputStream in = conn.getInputStream();
				// Mode "rwd" writes each change to the file content through to storage as it
				// happens.
				RandomAccessFile file = new RandomAccessFile(localFile, "rwd");
				file.seek(start);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = len;
					handler.sendMessage(msg);
				}
				file.close();
				in.close();
				// decrementAndGet is atomic, so only the task whose decrement reaches zero sends
				// the completion message.
				if (running.decrementAndGet() == 0) {
					handler.sendEmptyMessage(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				running.set(-1);
				handler.sendEmptyMessage(2);
			}
		}
	}
}
