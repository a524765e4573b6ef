/*
 * Loads a list of provinces from a remote service and opens CityActivity for the one tapped.
 * onCreate binds an empty list to the adapter and submits a GetAreaListTask to the shared
 * executor. The task builds a signed request, parses the reply into Area objects, stores them in
 * the data field and posts SUCCESS. The handler then gives that same list to the adapter, and item
 * clicks index the same field.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltetro.colorkeepr.adapter.AreaAdapter;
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

public class ProvinceActivity extends BaseActivity {

	private ListView province_listview = null;

	private AreaAdapter provinceAdapter = null;

	/**
	 * Replaced by the worker thread just before SUCCESS is posted; until then it is the empty list
	 * made in onCreate.
	 */
	private List<Area> data = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SUCCESS:
				provinceAdapter.setData(data);
				provinceAdapter.notifyDataSetChanged();
				break;
			case Constants.FAIL:
				toastShow((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		initView();
		province_listview.setOnItemClickListener(onItemClickListener);
		data = new ArrayList<Area>();
		provinceAdapter = new AreaAdapter(this, data);
		province_listview.setAdapter(provinceAdapter);
		// Falls back to an empty uid when none is stored, and that value is sent as-is.
		String uid = SharedPreferenceUtil
				.getSharedPreferences("user", context)
				.getString("uid", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("act", 0);
		ExecutorUtil.getInstance().submit(
				new GetAreaListTask(map, "get.area.list"));
	}

	@Override
	public void initView() {
		province_listview = (ListView) findViewById(R.id.province_listview);
	}

	@Override
	public void click(View view) {
		switch (view.getId()) {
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
				// The map is turned into JSON and passed through Algorithm.DesEncrypt. That value
				// is both the Params query value and part of the signed string, which puts the
				// labelled method and params between two copies of the key.
				String param = Algorithm.DesEncrypt(JSONObject.fromObject(map)
						.toString(), "YOUR_KEY");
				String sign = Algorithm.Md5Encrypt("YOUR_KEY" + "Method"
						+ method + "Params" + param + "YOUR_KEY");
				String url = "http://api.service.example/?Method=" + method + "&Params="
						+ param + "&Sign=" + sign;
				String result = HttpRequest.get(url);
				if (CommUtil.isEmpty(result)) {
					sendMessage(handler, Constants.FAIL, "网络异常");
					return;
				}
				// Decoding reverses the encoding steps: Algorithm.DesDecrypt, then UTF-8 URL
				// decoding, then JSON parsing.
				result = Algorithm.DesDecrypt(result, "YOUR_KEY");
				result = URLDecoder.decode(result, "UTF-8");
				JSONObject resObject = JSONObject.fromObject(result);
				// If total is zero or less nothing is posted, so the list keeps its earlier rows
				// and no toast appears. For total 3 with three data entries, three Area rows are
				// built and one SUCCESS follows.
				if (resObject.getInt("total") > 0) {
					JSONArray array = resObject.getJSONArray("data");
					data = new ArrayList<Area>();
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Area province = new Area();
						province.setId(object.getInt("id"));
						province.setName(object.getString("name"));
						data.add(province);
					}
					handler.sendEmptyMessage(Constants.SUCCESS);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Area province = data.get(position);
			Intent intent = new Intent(context, CityActivity.class);
			// activitytype is passed on unchanged from the intent that opened this screen, so
			// CityActivity sees the same value.
			intent.putExtra("activitytype", context.getIntent()
					.getSerializableExtra("activitytype"));
			intent.putExtra("provinceid", province.getId());
			intent.putExtra("provincename", province.getName());
			startActivity(intent);
		}
	};
}
