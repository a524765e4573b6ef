/*
 * Runnable request without caching: it encrypts and signs a parameter map, fetches the reply once,
 * and passes the decoded data list or an error message to the OnHttpComplete callback. run builds
 * the URL and hands the raw reply to parseJSONResult, which decrypts with KEY, URL-decodes, parses
 * the JSON and chooses between onComplete and onError.
 */
package com.taltetro.colorkeepr.net;

import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class CommHttpTask<T> implements HttpTask {

	private Map<String, Object> map = null;
	private String method = null;
	private OnHttpComplete<T> onHttpComplete = null;

	public CommHttpTask(Map<String, Object> map, String method,
			OnHttpComplete<T> onHttpComplete) {
		super();
		this.map = map;
		this.method = method;
		this.onHttpComplete = onHttpComplete;
	}

	@Override
	public void run() {
		try {
			// Same request format as the cached task: the JSON of the map is DES-encrypted with
			// KEY, and the sign is an MD5 of KEY, the labels, method, the encrypted params and KEY
			// again.
			String param = Algorithm.DesEncrypt(JSONObject.fromObject(map).toString(), KEY);
			String sign = Algorithm.Md5Encrypt(KEY + "Method" + method + "Params"
					+ param + KEY);
			String url = BASEPATH + "?Method=" + method + "&Params=" + param
					+ "&Sign=" + sign;
			System.out.println(url);
			String result = HttpRequest.get(url);
			// openCache is passed as false; nothing in this class stores the reply.
			parseJSONResult(result, false);
		} catch (Exception e) {
			e.printStackTrace();
			if (onHttpComplete != null) {
				onHttpComplete.onError("网络异常");
			}
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void parseJSONResult(String result, boolean openCache) {
		if (!CommUtil.isEmpty(result)){
			try {
				String json = URLDecoder.decode(
						Algorithm.DesDecrypt(result, KEY), "UTF-8");
				System.out.println(json);
				JSONObject obj = JSONObject.fromObject(json);
				// A positive total means success; otherwise the server's msg goes to onError, and
				// a missing total or msg throws into the catch below and becomes the generic
				// network error.
				if (obj.getInt("total") > 0) {
					JSONArray arr = null;
					// The literal text null for data leaves the list null, so onComplete can
					// receive null instead of an empty list.
					if (!obj.getString("data").equals("null")){
						arr = obj.getJSONArray("data");
					}
					List<T> data = null;
					if (arr != null) {
						data = (List<T>) JSONSerializer.toJava(arr);
					}
					if (onHttpComplete != null) {
						onHttpComplete.onComplete(data);
					}
				} else {
					if (onHttpComplete != null) {
						onHttpComplete.onError(obj.getString("msg"));
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				if (onHttpComplete != null) {
					onHttpComplete.onError("网络异常");
				}
			}
		} else if (onHttpComplete != null) {
			onHttpComplete.onError("网络异常");
		}
	}

}
