/*
 * Shows the hero ranking and the current user's own place in it. onCreate submits a
 * GetHeroRankTask carrying the inherited uid. The task fetches get.hero.rank, parses the reply
 * into a Result of Rank with the inherited gson, stores the list in data and posts SUCCESS. The
 * handler then splits the last entry off into the my_rank text and hands the remaining entries to
 * the adapter.
 */
package com.taltetro.colorkeepr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.colorkeepr.adapter.RankAdapter;
import com.taltetro.colorkeepr.bean.Rank;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 英雄榜
 * 
 */
public class HerolistActivity extends BaseActivity {

    private ListView hero_rank = null;
    private TextView my_rank = null;

    /**
     * Replaced by the task on success; the handler later removes the user's own entry from it
     * before display.
     */
    private List<Rank> data = null;
    private RankAdapter rankAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_herolist);

        initView();

        data = new ArrayList<Rank>();
        rankAdapter = new RankAdapter(context, data);
        hero_rank.setAdapter(rankAdapter);

        Map<String, Object> map = new HashMap<String, Object>();
        // The uid here is inherited, not read from preferences as the other screens do.
        map.put("uid", uid);
        ExecutorUtil.getInstance().submit(new GetHeroRankTask(map, "get.hero.rank"));
    }

    @Override
    public void initView() {
        hero_rank = (ListView) findViewById(R.id.hero_rank);
        my_rank = (TextView) findViewById(R.id.my_rank);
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.SUCCESS:
                    // the last entry is the current user's own rank
                    int index = data.size() - 1;
                    // Concatenating with an empty string turns the rank into text for the
                    // TextView.
                    my_rank.setText(data.get(index).getRank() + "");
                    // Example: eleven entries put the eleventh into my_rank and leave ten for the
                    // list, so the user is not shown twice.
                    data.remove(index);
                    rankAdapter.setData(data);
                    rankAdapter.notifyDataSetChanged();
                    break;
                case Constants.FAIL:
                    toastShow((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private class GetHeroRankTask implements Runnable {

        private Map<String, Object> map = null;
        private String method = null;

        public GetHeroRankTask(Map<String, Object> map, String method) {
            this.map = map;
            this.method = method;
        }

        @Override
        public void run() {
            try {
                // params are DES-encrypted and the request is signed with the shared key
                String param = Algorithm.DesEncrypt(gson.toJson(map), "YOUR_SIGN_KEY");
                String sign = Algorithm.Md5Encrypt("YOUR_SIGN_KEY" + "Method" + method + "Params" + param + "YOUR_SIGN_KEY");
                String url = "http://api.service.example/?Method=" + method + "&Params=" + param + "&Sign=" + sign;
                String result = HttpRequest.get(url);
                // Same flow as the other screens with the empty check first: no response gives the
                // fixed network message.
                if (CommUtil.isEmpty(result)) {
                    sendMessage(handler, Constants.FAIL, "网络异常");
                } else {
                    String desresult = URLDecoder.decode(Algorithm.DesDecrypt(result, "YOUR_SIGN_KEY"), "UTF-8");
                    Result<Rank> res = gson.fromJson(desresult, new TypeToken<Result<Rank>>() {
                    }.getType());
                    if (res.getTotal() > 0) {
                        data = res.getData();
                        // The msg travels with SUCCESS but the handler ignores msg.obj in that
                        // case.
                        sendMessage(handler, Constants.SUCCESS, res.getMsg());
                    } else {
                        sendMessage(handler, Constants.FAIL, res.getMsg());
                    }
                }

            } catch (Exception e) {
                // Parse and decrypt errors end here too, so every failure shows the same network
                // message.
                e.printStackTrace();
                sendMessage(handler, Constants.FAIL, "网络异常");
            }
        }
    }

}
