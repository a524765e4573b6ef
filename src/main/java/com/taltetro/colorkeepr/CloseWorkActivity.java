/*
 * Shows the user's completed work, first from a local cache and then from the server. onCreate
 * binds an empty list to a WorkAdapter and queues GetWorkCompleteTask with the stored uid. The
 * task looks up a cached response under the request URL and posts it if it holds entries, then
 * fetches fresh data, caches it and posts again. The handler passes the message's Boolean to the
 * adapter's setStatus before showing the list: true for cached data, false for fresh data.
 */
package com.taltetro.colorkeepr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.taltetro.colorkeepr.adapter.WorkAdapter;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.bean.Work;
import com.taltetro.colorkeepr.net.DataLoader;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloseWorkActivity extends BaseActivity {

	private ListView complete_list = null;
	private WorkAdapter workAdapter = null;
	
	private List<Work> data = null;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case Constants.SUCCESS:
					// msg.obj must be a Boolean here; every SUCCESS this task posts carries one.
					workAdapter.setStatus((Boolean)msg.obj);
					workAdapter.setData(data);
					workAdapter.notifyDataSetChanged();
					break;
				case Constants.FAIL:
					toastShow((String)msg.obj);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_work);
		
		initView();
		
		data = new ArrayList<Work>();
		workAdapter = new WorkAdapter(context, data);
		workAdapter.setFlag(false);
		complete_list.setAdapter(workAdapter);
		
		SharedPreferences preferences = SharedPreferenceUtil.getSharedPreferences("user", context);
		String uid = SharedPreferenceUtil.query(preferences, "uid");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		ExecutorUtil.getInstance().submit(new GetWorkCompleteTask(map, "get.work.complete"));
	}

	@Override
	public void initView() {
		complete_list = (ListView)findViewById(R.id.complete_list);
	}
	
	@Override
	public void click(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
	
	private class GetWorkCompleteTask implements Runnable {
		private Map<String, Object> map = null;
		private String method = null;
		
		public GetWorkCompleteTask(Map<String, Object> map, String method) {
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				String Params = Algorithm.DesEncrypt(gson.toJson(map), "YOUR_KEY");
				// signature: MD5 over key + method + params + key
				String Sign = Algorithm.Md5Encrypt("YOUR_KEY" + "Method"+ method + "Params" + Params + "YOUR_KEY");
				String url = "http://api.example/" + "?Method=" + method + "&Params=" + Params + "&Sign=" + Sign;
				// show cached data first, then refresh from the network
				String cache = DataLoader.getInstance(context).getData(url);
				if(cache != null) {
					Result<Work> res = gson.fromJson(cache, new TypeToken<Result<Work>>(){}.getType());
					if(res.getTotal() > 0) {
						data = res.getData();
						sendMessage(handler, Constants.SUCCESS, true);
					}
				}
				String str = HttpRequest.get(url);
				if(CommUtil.isEmpty(str)) {
					sendMessage(handler, Constants.FAIL, "网络异常");
				} else {
					String result = Algorithm.DesDecrypt(str, "YOUR_KEY");
					result = URLDecoder.decode(result, "UTF-8");
					// Saved before the total check, so a response with no entries also overwrites
					// the cache for this URL.
					DataLoader.getInstance(context).saveData(result, url);
					Result<Work> res = gson.fromJson(result, new TypeToken<Result<Work>>(){}.getType());
					if(res.getTotal() > 0) {
						data = res.getData();
						sendMessage(handler, Constants.SUCCESS, false);
					} else {
						// If cached data was shown earlier, this toast appears while the cached
						// list stays on screen.
						sendMessage(handler, Constants.FAIL, res.getMsg());
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
