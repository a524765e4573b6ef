/*
 * Wraps HttpURLConnection for the app: each public method opens a connection through open, sends
 * its request and reads the answer. read turns a 200 response into a UTF-8 string and any other
 * status into null. Every exception is printed and turned into null, so callers see any failure
 * only as a null result.
 */
package com.taltetro.colorkeepr.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {

	private static final int TIMEOUT = 15000;

	static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Only 200 counts as success; a 201 or 204 also yields null, the same as a network
		// failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CommUtil.copy(in, out);
		in.close();
		return out.toString(Constants.UTF8);
	}

	/**
	 * GET请求，返回响应内容，失败返回null
	 */
	public static String get(String url) {
		try {
			return read(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以multipart/form-data提交参数和一个文件，返回响应内容，失败返回null
	 */
	public static String sendPostFile(String url, Map<String, String> params, String filePath) {
		// The current time in milliseconds makes the part separator differ from call to call.
		String boundary = "----colorkeepr" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The request method and headers must be set before getOutputStream, which starts the
			// request body.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			StringBuilder sb = new StringBuilder();
			// Each parameter becomes its own part: a boundary line, a disposition header, a blank
			// line, then the value.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--").append(boundary).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
				sb.append(entry.getValue()).append("\r\n");
			}
			File file = new File(filePath);
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n");
			sb.append("Content-Type: application/octet-stream\r\n\r\n");
			out.write(sb.toString().getBytes(Constants.UTF8));
			InputStream in = new FileInputStream(file);
			CommUtil.copy(in, out);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(Constants.UTF8));
			out.close();
			// The response is read only after the body stream has been closed.
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap downloadImageToBitmap(String url) {
		try {
			HttpURLConnection conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream returns null when the bytes are not a decodable image, so null can mean
			// bad data as well as a failed request.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
