/*
 * Runnable request that encrypts and signs a parameter map, reports any stored reply for the same
 * request first, then fetches from the server and reports that reply too. run builds the request
 * and calls parseJSONResult, which decrypts, URL-decodes and parses the reply, stores it through
 * the shared DataLoader when total is positive, and hands the data list or an error message to the
 * OnHttpComplete callback. Because the cached reply and the live reply are parsed in turn, a
 * caller may see onComplete twice, or onComplete followed by onError.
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

public class CacheHttpTask<T> implements HttpTask {
	
	private Map<String, Object> map = null;
	private String method = null;
	private OnHttpComplete<T> onHttpComplete = null;
	private DataLoader dataLoader = null;
	
	public CacheHttpTask(Map<String, Object> map, String method,
			OnHttpComplete<T> onHttpComplete, DataLoader dataLoader) {
		super();
		this.map = map;
		this.method = method;
		this.onHttpComplete = onHttpComplete;
		this.dataLoader = dataLoader;
	}

	public void run() {
		try {
			// The map is serialized to JSON and DES-encrypted with KEY; the sign is an MD5 over
			// KEY, the literal labels, method, the encrypted params and KEY again.
			String param = Algorithm.DesEncrypt(JSONObject.fromObject(map).toString(), KEY);
			String sign = Algorithm.Md5Encrypt(KEY + "Method" + method + "Params" +param +KEY);
			String url = BASEPATH + "?Method=" + method + "&Params=" + param + "&Sign=" + sign;
			// show the cached response first, then refresh from the server
			String cache = dataLoader.getData(BASEPATH+method+map);
			if (!CommUtil.isEmpty(cache)){
				parseJSONResult(cache, false);
			}
			System.out.println(url);
			// An exception from the fetch, even after a cached reply was already delivered,
			// reaches the catch and reports the fixed network error.
			String result = HttpRequest.get(url);
			parseJSONResult(result, true);
		} catch (Exception e) {
			e.printStackTrace();
			if (onHttpComplete != null){
				onHttpComplete.onError("网络异常");
			}
		}	
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parseJSONResult(String result, boolean openCache) {
		if (!CommUtil.isEmpty(result)){
			try {
				// The reply is cached still encrypted, exactly as the server sent it; it is
				// decrypted with KEY and URL-decoded as UTF-8 only for parsing.
				String json = URLDecoder.decode(Algorithm.DesDecrypt(result, KEY), "UTF-8");
				System.out.println(json);
				JSONObject obj =  JSONObject.fromObject(json);
				// Only a positive total counts as success and is cached; zero or less sends the
				// reply's msg to onError, and a reply without total throws into the generic catch.
				if (obj.getInt("total") > 0){
					dataLoader.saveData(result, BASEPATH + method + map);
					// A data value of the literal text null yields a null list rather than an
					// empty one, so onComplete may receive null.
					JSONArray arr = obj.getString("data").equals("null") ? null : obj.getJSONArray("data");
					List<T> data = null;
					if (arr != null){
						// JSONSerializer.toJava turns the array into a List of plain objects; the
						// cast to List<T> is unchecked and element types are not verified.
						data = (List<T>)JSONSerializer.toJava(arr);
					}
					if (onHttpComplete != null){
						onHttpComplete.onComplete(data);
					}
				} else {
					if (onHttpComplete != null){
						onHttpComplete.onError(obj.getString("msg"));
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				if (onHttpComplete != null){
					onHttpComplete.onError("网络异常");
				}
			}
		} else if (onHttpComplete != null){
			onHttpComplete.onError("网络异常");
		}
	}


}
