/*
 * Lets the user withdraw part of the balance passed in by the caller to a bound bank card.
 * onCreate loads the card in a background task, and every task reports back through the one
 * handler, which updates the views on the main thread. The fetched bankcard and the full card
 * number, kept as the tag of withdraw_no, are shared between that worker and the withdraw click,
 * so a withdrawal can only go ahead after the card load has succeeded. Each request encrypts a
 * JSON map, signs it and sends it as a GET query. Each reply is decrypted, URL-decoded and parsed
 * as a Result.
 */
package com.taltetro.colorkeepr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltetro.colorkeepr.bean.Bankcard;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.NormalDialogUtil;
import com.taltetro.colorkeepr.utils.TimerUtil;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提现申请
 */
public class WithdrawActivity extends BaseActivity{
	
	private TextView withdraw_no = null;
	private TextView withdraw_name = null;
	private EditText withdraw_sum = null;
	private EditText check_code = null;
	private TextView withdraw_balance = null;
	private Bankcard bankcard = null;
	private Button get_check_code = null;
	private ProgressBar progressbar = null;
	private String mobile = null;
	/**
	 * Available balance from the launching intent, 0 when the extra is absent; amounts above it
	 * are refused before any request is sent.
	 */
	private double balance = 0;
	
	/**
	 * Runs on the main thread; worker tasks only post what codes here. The named Constants cases
	 * come from the tasks, 0 re-enables the code button, and any other what is shown as seconds
	 * remaining.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Dismissed on every message, countdown ticks included, so a pending wait dialog
			// closes on the first message of any kind.
			if(waitDialog != null){
				waitDialog.dismiss();
			}
			switch (msg.what) {
			case Constants.SUCCESS:
				progressbar.setVisibility(View.GONE);
				// GetOauserBankcardTask assigns bankcard just before it sends SUCCESS, so it is
				// set here.
				String no = bankcard.getCard();
				// The full number stays in the tag for the withdraw request, while the text shows
				// a masked form, e.g. 6222021234 gives six stars plus 1234.
				withdraw_no.setTag(no);
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<no.length()-4;i++){
					sb.append("*");
				}
				sb.append(no.substring(no.length()-4));
				withdraw_no.setText(sb.toString());
				withdraw_name.setText(bankcard.getCardname());
				break;
			case Constants.SUCCESS1:
				toastShow((String)msg.obj);
				// RESULT_OK is returned to the caller and the screen closes after the success
				// toast.
				setResult(RESULT_OK);
				context.finish();
				break;
			case Constants.FAIL:
				progressbar.setVisibility(View.GONE);
				toastShow((String)msg.obj);
				break;
			case Constants.CONTINUE:
				// No card is bound, so bindListener is passed to the prompt to open card binding.
				NormalDialogUtil.createAlertDialog(context, "您还没有绑定银行卡，现在去绑定？", bindListener, null).show();
				break;
			case 0:
				get_check_code.setText(R.string.get_check_code);
				get_check_code.setEnabled(true);
				break;
			default:
				// Countdown tick: what is the number of seconds left, e.g. 42 shows 剩余42秒.
				get_check_code.setText("剩余"+msg.what+"秒");
				break;
			}
		}
	};
	
	/**
	 * Opens CardActivity and finishes this screen, so the user does not come back to a form with
	 * no card loaded.
	 */
	private DialogInterface.OnClickListener bindListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(context, CardActivity.class);
			startActivity(intent);
			context.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initView();
		// mobile is reused by both the check-code request and the withdraw request.
		mobile = getIntent().getStringExtra("mobile");
		balance = getIntent().getDoubleExtra("balance", 0);
		withdraw_balance.setText(balance+"");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		progressbar.setVisibility(View.VISIBLE);
		// The progress bar stays visible until SUCCESS or FAIL arrives from this lookup.
		ExecutorUtil.getInstance().submit(new GetOauserBankcardTask(map, "get.oauser.bankcard"));
	}

	@Override
	public void initView() {
		withdraw_no = (TextView) findViewById(R.id.withdraw_no);
		withdraw_sum = (EditText) findViewById(R.id.withdraw_sum);
		withdraw_sum.setFilters(new InputFilter[]{checkInputFilter});
		check_code = (EditText) findViewById(R.id.check_code);
		withdraw_balance = (TextView) findViewById(R.id.withdraw_balance);
		get_check_code = (Button) findViewById(R.id.get_check_code);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		withdraw_name = (TextView) findViewById(R.id.withdraw_name);
	}

	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_check_code:
			// The button is disabled before the request goes out and is re-enabled only by a what
			// 0 message, which blocks repeated code requests.
			get_check_code.setEnabled(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", mobile);
			TimerUtil.startTimer(handler);
			ExecutorUtil.getInstance().submit(new GetCodeActTask(map, "get.code.act"));
			break;
		case R.id.card_info:
			Intent intent = new Intent(context, CardActivity.class);
			startActivity(intent);
			context.finish();
			break;
		case R.id.withdraw_btn:
			String cardname = withdraw_name.getText().toString();
			// The unmasked number from the tag is empty until a card load succeeds, which also
			// guarantees that bankcard is set for the parameters below.
			String no = (String) withdraw_no.getTag();
			if(CommUtil.isEmpty(no)){
				toastShow("转入账号不存在");
				break;
			}
			String sum = withdraw_sum.getText().toString();
			// A lone dot is rejected here because Double.parseDouble would throw on it, and the
			// input filter does not block it.
			if(CommUtil.isEmpty(sum) || ".".equals(sum)){
				toastShow(R.string.withdraw_sum_hint);
				break;
			}
			double dsum = Double.parseDouble(sum);
			// Compared with the intent balance, e.g. 100 against 80 shows 余额不足, while an equal
			// amount passes.
			if(dsum > balance){
				toastShow("余额不足");
				break;
			}
			String code = check_code.getText().toString();
			if(CommUtil.isEmpty(code)){
				toastShow(R.string.check_code_hint);
				break;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("uid", uid);
			params.put("cardname", cardname);
			params.put("bankname", bankcard.getBankname());
			params.put("bankcity", bankcard.getBankcity());
			params.put("card", no);
			params.put("sum", dsum);
			params.put("code", code);
			params.put("mobile", mobile);
			// The handler closes this dialog when SetOauserMoneyTask reports SUCCESS1 or FAIL.
			waitDialog.show();
			ExecutorUtil.getInstance().submit(new SetOauserMoneyTask(params, "set.oauser.withdraw"));
			break;
		default:
			break;
		}
	}
	
	// Blocks further input once the amount already has two decimal places
	private InputFilter checkInputFilter = new InputFilter() { 
		// Tests the text before the edit: with 12.5, typing 6 is allowed and gives 12.56. After
		// that every insertion returns empty and is dropped, even a digit before the dot.
		// Deletions have an empty source, so they still work.
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
			Pattern p=Pattern.compile("^\\d+\\.\\d{2}$"); 
			Matcher m=p.matcher(dest.toString()); 
			if(m.matches()) 
				return ""; 
			return source; 
		}
	};
	
	@Override
	protected void onDestroy() {
		// Stopped before teardown because click started it with this activity's handler.
		TimerUtil.stopTimer();
		super.onDestroy();
	}
	
	/**
	 * 获取绑定的银行卡
	 */
	private class GetOauserBankcardTask implements Runnable{
		
		private Map<String, Object> map = null;
		private String method = null;
		
		public GetOauserBankcardTask(Map<String, Object> map, String method){
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				// Request protocol shared by the three tasks: the JSON map is DES-encrypted, and
				// an MD5 sign is built over the key, the method name and the encrypted params.
				// Both are sent as a GET query.
				String param = Algorithm.DesEncrypt(gson.toJson(map), "YOUR_DES_KEY");
				String sign = Algorithm.Md5Encrypt("YOUR_DES_KEY"+"Method"+method+"Params"+param+"YOUR_DES_KEY");
				String url = "http://api.service.example/"+"?Method="+method+"&Params="+param+"&Sign="+sign;
				String result = HttpRequest.get(url);
				if(!CommUtil.isEmpty(result)){
					// Replies are DES-decrypted and then URL-decoded before Gson parses them.
					String json = Algorithm.DesDecrypt(result, "YOUR_DES_KEY");
					json = URLDecoder.decode(json, "UTF-8");
					Result<Bankcard> res = gson.fromJson(json, new TypeToken<Result<Bankcard>>(){}.getType());
					// A positive total means a card exists; only the first entry is used.
					if(res.getTotal() > 0){
						bankcard = res.getData().get(0);
						handler.sendEmptyMessage(Constants.SUCCESS);
					}else{
						// A zero total with an empty message means no card is bound, which leads
						// to the bind prompt; a message from the server is shown as a failure.
						if(CommUtil.isEmpty(res.getMsg())){
							handler.sendEmptyMessage(Constants.CONTINUE);
						}else{
							sendMessage(handler, Constants.FAIL, res.getMsg());
						}
					}
				}else{
					sendMessage(handler, Constants.FAIL, "网络异常");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or parse exception is shown as 网络异常 and also hides the progress bar.
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
		
	}
	
	/**
	 * 获取验证码
	 */
	private class GetCodeActTask implements Runnable{
		
		private Map<String, Object> map = null;
		private String method = null;
		
		public GetCodeActTask(Map<String, Object> map, String method){
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(gson.toJson(map), "YOUR_DES_KEY");
				String sign = Algorithm.Md5Encrypt("YOUR_DES_KEY"+"Method"+method+"Params"+param+"YOUR_DES_KEY");
				String url = "http://api.service.example/"+"?Method="+method+"&Params="+param+"&Sign="+sign;
				String result = HttpRequest.get(url);
				// Only an empty reply is reported; a non-empty reply is not parsed, and the
				// countdown runs either way.
				if(CommUtil.isEmpty(result)){
					//没有数据返回
					sendMessage(handler, Constants.FAIL, "网络异常");
				}
			} catch (Exception e) {
				// Exceptions are only logged, so the button stays disabled until a what 0 message
				// arrives.
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Submits the withdrawal; success closes the screen through SUCCESS1, and any other outcome
	 * leaves the form open for another try.
	 */
	private class SetOauserMoneyTask implements Runnable{
		
		private Map<String, Object> map = null;
		private String method = null;
		
		public SetOauserMoneyTask(Map<String, Object> map, String method){
			this.map = map;
			this.method = method;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(gson.toJson(map), "YOUR_DES_KEY");
				String sign = Algorithm.Md5Encrypt("YOUR_DES_KEY"+"Method"+method+"Params"+param+"YOUR_DES_KEY");
				String url = "http://api.service.example/"+"?Method="+method+"&Params="+param+"&Sign="+sign;
				String result = HttpRequest.get(url);
				if(!CommUtil.isEmpty(result)){
					String json = Algorithm.DesDecrypt(result, "YOUR_DES_KEY");
					json = URLDecoder.decode(json, "UTF-8");
					Result<Object> res = gson.fromJson(json, new TypeToken<Result<Object>>(){}.getType());
					// A positive total is the only success signal; the returned data is not read.
					if(res.getTotal() > 0){
						sendMessage(handler, Constants.SUCCESS1, "申请成功");
					}else{
						sendMessage(handler, Constants.FAIL, res.getMsg());
					}
				}else{
					sendMessage(handler, Constants.FAIL, "网络异常");
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
		
	}

}
