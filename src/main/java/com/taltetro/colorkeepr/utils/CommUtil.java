/*
 * Holds small helpers for input checks, storage paths and file I/O. fileToString and stringToFile
 * use UTF-8 and print and swallow their errors.
 */
package com.taltetro.colorkeepr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CommUtil {

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 中国大陆手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmailNO(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDBaseDir() {
		// Paths end with a slash so callers can append a file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/colorkeepr/";
	}

	public static String getRootDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	public static String fileToString(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return out.toString(Constants.UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read failure, including a missing file, yields null.
			return null;
		}
	}

	public static void stringToFile(String data, String path) {
		try {
			File file = new File(path);
			// Missing parent directories are created first; a path with no parent throws here, and
			// the catch prints the error.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(data.getBytes(Constants.UTF8));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Neither stream is closed here; the callers own them.
	 */
	public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
