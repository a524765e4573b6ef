/*
 * Download progress counters: Downloader sets fileSize from the HEAD response and starts complete
 * at zero.
 */
package com.taltetro.colorkeepr.bean;

public class LoadInfo {

	private int fileSize;
	private int complete;

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}
}
