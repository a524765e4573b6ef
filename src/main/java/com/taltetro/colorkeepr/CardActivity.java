/*
 * Loads and binds the user's bank card. On create it requests the stored card for the uid. A
 * success fills the four fields and retitles the screen, and a failure shows the message as a
 * toast. Binding requires all four fields to be non-empty, posts them with the uid, and finishes
 * the screen once the server accepts them.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltetro.colorkeepr.bean.ActivityType;
import com.taltetro.colorkeepr.bean.Bankcard;
import com.taltetro.colorkeepr.net.CommHttpTask;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpTask;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.Method;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 绑定银行卡；开户城市经ProvinceActivity、CityActivity选择后由onNewIntent带回
 */
public class CardActivity extends BaseActivity {

	/**
	 * Handler code for a completed bind, kept apart from the load result so that only a bind
	 * finishes the screen.
	 */
	private static final int BOUND = 10004;

	private TextView card_title = null;
	private ProgressBar progressbar = null;
	private EditText card_name = null;
	private EditText card_no = null;
	private EditText card_address = null;
	private TextView bank_city = null;

	/**
	 * Every reply first hides both the wait dialog and the progress bar, because the initial load
	 * shows the bar and a bind shows the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			waitDialog.dismiss();
			progressbar.setVisibility(View.GONE);
			switch (msg.what) {
			case Constants.SUCCESS:
				Bankcard bankcard = (Bankcard) msg.obj;
				card_title.setText("已绑定的银行卡");
				card_name.setText(bankcard.getCardname());
				card_no.setText(bankcard.getCard());
				card_address.setText(bankcard.getBankname());
				bank_city.setText(bankcard.getBankcity());
				break;
			case BOUND:
				toastShow("绑定成功");
				finish();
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
		setContentView(R.layout.activity_card);
		initView();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Constants.UID, uid);
		// The initial load uses the progress bar rather than the wait dialog, and the handler
		// hides it again.
		progressbar.setVisibility(View.VISIBLE);
		ExecutorUtil.getInstance().submit(new CommHttpTask<Object>(map, Method.GET_OAUSER_BANKCARD, new HttpTask.OnHttpComplete<Object>() {
			@Override
			public void onComplete(List<Object> result) {
				// Only the first result element is used: it is turned into JSON text, and Gson
				// parses that text into a Bankcard.
				sendMessage(handler, Constants.SUCCESS, gson.fromJson(JSONObject.fromObject(result.get(0)).toString(), Bankcard.class));
			}

			@Override
			public void onError(String message) {
				// 没有绑定银行卡时msg为空，不提示
				sendMessage(handler, Constants.FAIL, message);
			}
		}));
	}

	@Override
	public void initView() {
		card_title = (TextView) findViewById(R.id.card_title);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		card_name = (EditText) findViewById(R.id.card_name);
		card_no = (EditText) findViewById(R.id.card_no);
		card_address = (EditText) findViewById(R.id.card_address);
		bank_city = (TextView) findViewById(R.id.bank_city);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents carrying "area" change the city text; any other intent leaves it as it is.
		if (intent.hasExtra("area")) {
			bank_city.setText(intent.getStringExtra("area"));
		}
	}

	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bank_city:
			Intent intent = new Intent(this, ProvinceActivity.class);
			intent.putExtra("activitytype", ActivityType.CARD);
			startActivity(intent);
			break;
		case R.id.card_bind:
			String cardname = card_name.getText().toString();
			String card = card_no.getText().toString();
			String bankname = card_address.getText().toString();
			String bankcity = bank_city.getText().toString();
			// Any blank field stops the bind here, before a request is made.
			if (CommUtil.isEmpty(cardname) || CommUtil.isEmpty(card) || CommUtil.isEmpty(bankname) || CommUtil.isEmpty(bankcity)) {
				toastShow("请填写完整的银行卡信息");
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Constants.UID, uid);
			map.put("cardname", cardname);
			map.put("card", card);
			map.put("bankname", bankname);
			map.put("bankcity", bankcity);
			// The dialog stays up until the handler receives BOUND or FAIL.
			waitDialog.show();
			ExecutorUtil.getInstance().submit(new CommHttpTask<Object>(map, Method.SET_OAUSER_BANKCARD, new HttpTask.OnHttpComplete<Object>() {
				@Override
				public void onComplete(List<Object> result) {
					handler.sendEmptyMessage(BOUND);
				}

				@Override
				public void onError(String message) {
					sendMessage(handler, Constants.FAIL, message);
				}
			}));
			break;
		}
	}
}
