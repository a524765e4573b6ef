/*
 * Shows the current user's work orders in a pull-to-refresh list and reloads them from the remote
 * API. onCreate reads the uid from the "user" preferences, builds one parameter map and submits a
 * GetOrderListTask to the shared executor; each pull-down submits another task with that same map.
 * The task runs off the main thread, replaces the data field and posts SUCCESS or FAIL to
 * dlhandler. The handler then pushes the list into the adapter and ends the refresh animation on
 * the UI thread.
 */
package com.taltetro.colorkeepr;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.taltetro.colorkeepr.adapter.OrderAdapter;
import com.taltetro.colorkeepr.bean.Order;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 工单分配
 * 
 */
public class DistributeActivity extends BaseActivity {

    private PullToRefreshListView distribute_listview = null;
    /**
     * Reassigned by the background task and read by dlhandler; the message sent after the
     * assignment is what hands the new list to the UI thread.
     */
    private List<Order> data = null;
    private OrderAdapter orderAdapter = null;

    /**
     * Built once in onCreate and reused by every refresh, so it must exist before the refresh
     * listener can fire.
     */
    private Map<String, Object> map = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_distribute);

        initView();

        data = new ArrayList<Order>();
        // The adapter starts with an empty list; later results reach it through setData in
        // dlhandler.
        orderAdapter = new OrderAdapter(context, data, distribute_listview);
        distribute_listview.setAdapter(orderAdapter);

        SharedPreferences sp = SharedPreferenceUtil.getSharedPreferences("user", context);
        String uid = SharedPreferenceUtil.query(sp, "uid");

        map = new HashMap<String, Object>();
        map.put("uid", uid);
        ExecutorUtil.getInstance().submit(new GetOrderListTask(map, "get.order.list"));
    }

    @Override
    public void initView() {
        distribute_listview = (PullToRefreshListView) findViewById(R.id.distribute_listview);
        distribute_listview.getRefreshableView().setHeaderDividersEnabled(false);
        distribute_listview.getRefreshableView().setFooterDividersEnabled(false);
        // Only pull-down is enabled, so there is no load-more from the bottom.
        distribute_listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        distribute_listview.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public void click(View view) {
        switch (view.getId()) {
            case R.id.distribute_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * that thread where views may be touched.
     */
    private Handler dlhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.SUCCESS:
                    orderAdapter.setData(data);
                    orderAdapter.notifyDataSetChanged();

                    // On success the refresh indicator stays for another 1000 ms after the list is
                    // updated, while FAIL ends it at once.
                    dlhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            distribute_listview.onRefreshComplete();
                        }
                    }, 1000);
                    break;
                case Constants.FAIL:
                    distribute_listview.onRefreshComplete();
                    toastShow((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            ExecutorUtil.getInstance().submit(new GetOrderListTask(map, "get.order.list"));
        }
    };

    /**
     * Holds its own reference to the parameter map and method name, so each refresh sends the same
     * uid.
     */
    private class GetOrderListTask implements Runnable {

        private Map<String, Object> map = null;
        private String method = null;

        public GetOrderListTask(Map<String, Object> map, String method) {
            this.map = map;
            this.method = method;
        }

        @Override
        public void run() {
            try {
                // params are DES-encrypted and the request is signed with the shared key
                String param = Algorithm.DesEncrypt(new Gson().toJson(map), "YOUR_SIGN_KEY");
                // The signature is an MD5 over the key, the literal "Method", the method name, the
                // literal "Params", the encrypted params and the key again, so it covers the
                // ciphertext rather than the raw JSON.
                String sign = Algorithm.Md5Encrypt("YOUR_SIGN_KEY" + "Method" + method + "Params" + param + "YOUR_SIGN_KEY");
                String url = "http://api.service.example/?Method=" + method + "&Params=" + param + "&Sign=" + sign;
                String result = HttpRequest.get(url);
                if (!CommUtil.isEmpty(result)) {
                    // The response is decrypted first and then URL-decoded as UTF-8 before Gson
                    // parses it.
                    String json = URLDecoder.decode(Algorithm.DesDecrypt(result, "YOUR_SIGN_KEY"), "UTF-8");
                    Gson gson = new Gson();
                    Result<Order> res = gson.fromJson(json, new TypeToken<Result<Order>>() {
                    }.getType());
                    // A total of zero or less counts as failure: the server's msg is shown and the
                    // previous list stays on screen.
                    if (res.getTotal() > 0) {
                        data = res.getData();
                        dlhandler.sendEmptyMessage(Constants.SUCCESS);
                    } else {
                        sendMessage(dlhandler, Constants.FAIL, res.getMsg());
                    }
                } else {
                    sendMessage(dlhandler, Constants.FAIL, "网络异常");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendMessage(dlhandler, Constants.FAIL, "网络异常");
            }
        }
    }

}
