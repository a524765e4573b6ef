/*
 * Lists the cities of one province and opens the next screen when a city is picked. onCreate reads
 * the province name and id from the starting intent, binds an empty list to the adapter and queues
 * a GetAreaListTask on the shared executor. The task runs off the UI thread, builds an encrypted
 * and signed request, replaces the data field with the parsed cities and posts SUCCESS or FAIL.
 * The handler then updates the adapter or shows a toast on the UI thread, and a tap forwards the
 * chosen city according to the activitytype extra.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltetro.colorkeepr.adapter.AreaAdapter;
import com.taltetro.colorkeepr.bean.ActivityType;
import com.taltetro.colorkeepr.bean.Area;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CityActivity extends BaseActivity {
	
	private ListView city_listview = null;
	private AreaAdapter cityAdapter = null;
	
	/**
	 * The worker thread replaces this list wholesale before it posts SUCCESS, and the handler then
	 * hands the new list to the adapter. Item clicks index into the same list, so each position
	 * matches the row on screen.
	 */
	private List<Area> data = null;
	
	private String province = null;
	/**
	 * Defaults to 0 when the starting intent has no provinceid extra; it is sent as headid and
	 * forwarded to DistrictActivity.
	 */
	private int provinceid = 0;
	
	/**
	 * Created on the UI thread while the activity is constructed, so handleMessage runs there and
	 * may safely touch the adapter and show toasts.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case Constants.SUCCESS:
					cityAdapter.setData(data);
					cityAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.activity_city);
		
		initView();
		data = new ArrayList<Area>();
		cityAdapter = new AreaAdapter(context, data);
		city_listview.setAdapter(cityAdapter);
		
		province = getIntent().getStringExtra("provincename");
		provinceid = getIntent().getIntExtra("provinceid", 0);
		
		SharedPreferences preferences = SharedPreferenceUtil.getSharedPreferences("user", context);
		String uid = preferences.getString("uid", "");
		// uid is an empty string if none is stored, and the request is still sent with it.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("act", 1);
		map.put("headid", provinceid);
		ExecutorUtil.getInstance().submit(new GetAreaListTask(map, "get.area.list"));
	}
	
	@Override
	public void initView() {
		city_listview = (ListView)findViewById(R.id.city_listview);
		city_listview.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	public void click(View v) {
		switch(v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
	
	private class GetAreaListTask implements Runnable {
		private Map<String, Object> map = null;
		private String method = null;
		
		public GetAreaListTask(Map<String, Object> map, String method) {
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				String Params = Algorithm.DesEncrypt(JSONObject.fromObject(map).toString(), "YOUR_KEY");
				// signature: MD5 over key + method + params + key
				String Sign = Algorithm.Md5Encrypt("YOUR_KEY" + "Method"+ method + "Params" + Params + "YOUR_KEY");
				String url = "http://api.example/" + "?Method=" + method + "&Params=" + Params + "&Sign=" + Sign;
				String str = HttpRequest.get(url);
				if(!CommUtil.isEmpty(str)) {
					String result = Algorithm.DesDecrypt(str, "YOUR_KEY");
					result = URLDecoder.decode(result, "UTF-8");
					JSONObject json = JSONObject.fromObject(result);
					// A total of 0 or less is treated as a failure, so the server's msg is shown
					// and the list currently on screen is left unchanged.
					int total = json.getInt("total");
					if(total > 0) {
						JSONArray array = json.getJSONArray("data");
						data = new ArrayList<Area>();
						for(int i=0; i<array.size(); i++) {
							JSONObject json2 = array.getJSONObject(i);
							Area city = new Area();
							city.setId(json2.getInt("id"));
							city.setName(json2.getString("name"));
							data.add(city);
						}
						handler.sendEmptyMessage(Constants.SUCCESS);
					} else {
						sendMessage(handler, Constants.FAIL, json.getString("msg"));
					}
				} else {
					sendMessage(handler, Constants.FAIL, "网络异常");
				}
			} catch(Exception e) {
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
		
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example: with province "A" and a tapped city "B", both branches send area "A B".
			// Only USERINFO also passes provinceid and the city's id.
			ActivityType type = (ActivityType)context.getIntent().getSerializableExtra("activitytype");
			Intent intent = null;
			Area city = data.get(position);
			switch(type) {
				case USERINFO:
					intent = new Intent(context, DistrictActivity.class);
					intent.putExtra("provinceid", provinceid);
					intent.putExtra("cityid", city.getId());
					break;
				case CARD:
					intent = new Intent(context, CardActivity.class);
					break;
			}
			intent.putExtra("area", province + " " + city.getName());
			startActivity(intent);
		}
	};

}
