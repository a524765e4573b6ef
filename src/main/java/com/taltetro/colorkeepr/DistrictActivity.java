/*
 * Lists the districts of a city chosen on an earlier screen and passes the picked one on to
 * UserInfoActivity. The area label, provinceid and cityid arrive as Intent extras, and onCreate
 * requests get.area.list with act 2 and the city id as headid. GetAreaListTask decodes the reply
 * by hand into Area objects, stores them in data and signals the handler, which refreshes the
 * adapter. A tap builds the full area label and an id path from the three levels and starts the
 * next screen.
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

/**
 * 
 * 城区
 * 
 */
public class DistrictActivity extends BaseActivity {

    private ListView district_listview = null;

    private AreaAdapter districtAdapter = null;
    private List<Area> data = null;

    /**
     * Label of the province and city so far; a district name is appended to it on tap.
     */
    private String area = null;
    private int provinceid = 0;
    private int cityid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_district);

        initView();

        data = new ArrayList<Area>();
        districtAdapter = new AreaAdapter(context, data);
        district_listview.setAdapter(districtAdapter);

        Intent intent = getIntent();
        area = intent.getStringExtra("area");
        // Both ids default to 0 when the extra is absent.
        provinceid = intent.getIntExtra("provinceid", 0);
        cityid = intent.getIntExtra("cityid", 0);

        SharedPreferences sp = SharedPreferenceUtil.getSharedPreferences("user", context);
        // Read straight from the preferences with an empty fallback, so a missing uid is still
        // sent as a key.
        String uid = sp.getString("uid", "");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);
        map.put("act", 2);
        // The city id is sent as headid; act stays a fixed 2 for this screen.
        map.put("headid", cityid);
        ExecutorUtil.getInstance().submit(new GetAreaListTask(map, "get.area.list"));
    }

    @Override
    public void initView() {
        district_listview = (ListView) findViewById(R.id.district_listview);
        district_listview.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            default:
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

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            try {
                // params are DES-encrypted and the request is signed with the shared key
                String param = Algorithm.DesEncrypt(JSONObject.fromObject(map).toString(), "YOUR_SIGN_KEY");
                String sign = Algorithm.Md5Encrypt("YOUR_SIGN_KEY" + "Method" + method + "Params" + param + "YOUR_SIGN_KEY");
                String url = "http://api.service.example/?Method=" + method + "&Params=" + param + "&Sign=" + sign;
                String result = HttpRequest.get(url);
                if (!CommUtil.isEmpty(result)) {
                    String json = URLDecoder.decode(Algorithm.DesDecrypt(result, "YOUR_SIGN_KEY"), "UTF-8");
                    JSONObject obj = JSONObject.fromObject(json);
                    // getInt throws when "total" is missing, which the catch below turns into the
                    // network message.
                    if (obj.getInt("total") > 0) {
                        JSONArray arr = obj.getJSONArray("data");
                        // A new list replaces the field; only id and name are copied from each
                        // element, other fields in the reply are ignored.
                        data = new ArrayList<Area>();
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject pobj = arr.getJSONObject(i);
                            Area district = new Area();
                            district.setId(pobj.getInt("id"));
                            district.setName(pobj.getString("name"));
                            data.add(district);
                        }
                        handler.sendEmptyMessage(Constants.SUCCESS);
                    } else {
                        // A total of zero or less shows the server's own msg and leaves the list
                        // as it was.
                        sendMessage(handler, Constants.FAIL, obj.getString("msg"));
                    }

                } else {
                    sendMessage(handler, Constants.FAIL, "网络异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendMessage(handler, Constants.FAIL, "网络异常");
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.SUCCESS:
                    // The adapter is given the list the task just built, then redrawn.
                    districtAdapter.setData(data);
                    districtAdapter.notifyDataSetChanged();
                    break;
                case Constants.FAIL:
                    toastShow((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(context, UserInfoActivity.class);
            // The click position is used directly as an index into data, the same list the adapter
            // was last given.
            Area district = data.get(position);
            intent.putExtra("area", area + " " + district.getName());
            // Example: provinceid 3, cityid 45 and a district with id 678 give "3,45,678", and the
            // label becomes the incoming area plus a space and the district name.
            intent.putExtra("areaid", provinceid + "," + cityid + "," + district.getId());
            startActivity(intent);
        }
    };

}
