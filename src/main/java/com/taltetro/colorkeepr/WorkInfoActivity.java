/*
 * Shows one work order and lets the user close or complete it. onCreate fills the name, type and
 * button label from the Work passed in the intent. It then starts the activity itself as a thread
 * that fetches the full record and replaces work. The handler receives what 1 to copy the fetched
 * fields into the views and what 0 to toast an error, and it dismisses the wait dialog on every
 * message. The complete button sends set.work.complete through SetWorkCompleteTask, whose success
 * path sets refresh, returns result code 1001 and finishes the screen.
 */
package com.taltetro.colorkeepr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.bean.Work;
import com.taltetro.colorkeepr.bean.WorkType;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.ImageShow;
import com.taltetro.colorkeepr.utils.NormalDialogUtil;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.taltetro.colorkeepr.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkInfoActivity extends BaseActivity implements Runnable{
	
	/**
	 * Copied from the intent Work together with type, and sent with both the info request and the
	 * complete request.
	 */
	private String taskid = null;
	private int type = 0;
	/**
	 * Starts as the intent copy; the worker thread replaces it with the fetched record before
	 * sending what 1.
	 */
	private Work work = null;
	private TextView workinfo_name = null;
	private ImageView workinfo_head = null;
	private TextView workinfo_type = null;
	private TextView workinfo_income = null;
	private TextView has_contract = null;
	private TextView contract_id = null;
	private TextView work_tradeinfo = null;
	private TextView work_time = null;
	private Button workinfo_complete = null;
	/**
	 * Created on each complete tap and null before the first one, hence the check in the handler.
	 */
	private Dialog dialog = null;
	private TextView workinfo_info = null;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(dialog != null){
				dialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(context, (String)msg.obj);
				break;
			case 1:
				// Only the fetched record fills these fields; until what 1 arrives they keep the
				// layout's text.
				workinfo_income.setText("佣金: "+work.getCommission());
				// A hascontract of 0 shows 未签约, any other value shows 已签约.
				has_contract.setText(work.getHascontract() == 0 ? "未签约" : "已签约");
				contract_id.setText(work.getConstractid());
				workinfo_info.setText(work.getNote());
				work_tradeinfo.setText(work.getTradeinfo());
				work_time.setText(work.getCreatetime());
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_info);
		initView();
		// The caller must pass the order as the serializable extra task.
		Work w = (Work)getIntent().getSerializableExtra("task");
		work = w;
		taskid = w.getId();
		type = w.getType();
		workinfo_name.setText(w.getName());
		workinfo_type.setText(WorkType.getTypeName(w.getType()));
		// An enabled value of 0 gives the label 关闭订单, otherwise 完成订单. The label is the only
		// difference, since both send the same request.
		if(w.getEnabled() == 0){
			workinfo_complete.setText("关闭订单");
		}else{
			workinfo_complete.setText("完成订单");
		}
		// Fetches the full record on a new thread that runs this activity's run method.
		new Thread(this).start();
		// The head image is loaded only when the icon URL is not blank.
		if(w.getIcon() != null && w.getIcon().trim().length() > 0){
			Bitmap icon = ImageShow.getHttpBitmap(w.getIcon());
	    	workinfo_head.setImageBitmap(icon);
		}
	}

	/**
	 * 初始化
	**/
	@Override
	public void initView() {
		workinfo_name = (TextView) findViewById(R.id.workinfo_name);
		workinfo_type = (TextView) findViewById(R.id.workinfo_type);
		workinfo_income = (TextView) findViewById(R.id.workinfo_income);
		has_contract = (TextView) findViewById(R.id.has_contract);
		contract_id = (TextView) findViewById(R.id.contract_id);
		workinfo_info = (TextView) findViewById(R.id.workinfo_info);
		workinfo_head = (ImageView) findViewById(R.id.workinfo_head);
		workinfo_complete = (Button) findViewById(R.id.workinfo_complete);
		work_tradeinfo = (TextView) findViewById(R.id.work_tradeinfo);
		work_time = (TextView) findViewById(R.id.work_time);
	}

	/**
	 * 点击事件
	**/
	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.workinfo_sms:
			// The SMS intent starts even when the trimmed number is empty, while the phone case
			// below checks for that.
			String mobile = work.getMobile().trim();
			Uri smsToUri = Uri.parse("smsto:"+mobile);
			Intent intent =new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", "尊敬彩伙伴 : ");
			startActivity(intent);
			break;
		case R.id.workinfo_phone:
			mobile = work.getMobile().trim();
			if (mobile.length() != 0) {
		         Intent phone = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+mobile));
		                startActivity(phone);
		     }
			break;
		case R.id.workinfo_complete:
			// Kept in the field so the handler or the task can dismiss it later.
			dialog = NormalDialogUtil.createWaitDialog(context, NormalDialogUtil.NO_MSG);
			dialog.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			map.put("workid", taskid);
			map.put("type", type);
			ExecutorUtil.getInstance().submit(new SetWorkCompleteTask(map, "set.work.complete"));
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// uid is read again from the user preferences before the request is built.
		uid = SharedPreferenceUtil.query(SharedPreferenceUtil.getSharedPreferences("user", context), "uid");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("workid", taskid);
		map.put("type", type);
		Result<Work> res = null;
		try {
			String param = Algorithm.DesEncrypt(new Gson().toJson(map), "YOUR_DES_KEY");
			// Uses the same encrypted params and MD5 sign as the other requests, with the method
			// fixed as get.work.info.
			String sign = Algorithm.Md5Encrypt("YOUR_DES_KEY"+"Method"+"get.work.info"+"Params"+param+"YOUR_DES_KEY");
			String url = "http://api.service.example/"+"?Method="+"get.work.info"+"&Params="+param+"&Sign="+sign;
			String result = HttpRequest.get(url);
			if(CommUtil.isEmpty(result)){
				//没有数据返回
				Message message = Message.obtain();
				message.obj = "无数据返回";
				message.what = 0;
				handler.sendMessage(message);
			}else{
				String json = URLDecoder.decode(Algorithm.DesDecrypt(result, "YOUR_DES_KEY"), "UTF-8");
				Gson gson = new Gson();
				res = gson.fromJson(json, new TypeToken<Result<Work>>(){}.getType());
				// With a positive total but null data no message is sent, so only the
				// intent-filled fields are shown.
				if(res.getTotal() > 0){
					List<Work> resData = res.getData();
					if(resData != null){
						// Only the first record is used; the handler reads work after what 1.
						work = resData.get(0);
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}else{
					Message message = Message.obtain();
					message.obj = res.getMsg();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, parsing included, is toasted as 未知错误！.
			Message message = Message.obtain();
			message.obj = "未知错误！";
			message.what = 0;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 完成订单
	 */
	private class SetWorkCompleteTask implements Runnable{
		
		private Map<String, Object> map = null;
		private String method = null;
		
		public SetWorkCompleteTask(Map<String, Object> map, String method){
			this.map = map;
			this.method = method;
		}

		/**
		 * Unchecked because the reply is parsed with the raw Result.class rather than a TypeToken.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(new Gson().toJson(map), "YOUR_DES_KEY");
				String sign = Algorithm.Md5Encrypt("YOUR_DES_KEY"+"Method"+method+"Params"+param+"YOUR_DES_KEY");
				String url = "http://api.service.example/"+"?Method="+method+"&Params="+param+"&Sign="+sign;
				String result = HttpRequest.get(url);
				if(CommUtil.isEmpty(result)){
					//没有数据返回
					sendMessage(handler, 0, "无数据返回");
				}else{
					String json = URLDecoder.decode(Algorithm.DesDecrypt(result, "YOUR_DES_KEY"), "UTF-8");
					Gson gson = new Gson();
					Result<Object> res = gson.fromJson(json, Result.class);
					if(res.getTotal() > 0){
						// Success does not go through the handler: the task sets refresh,
						// dismisses the dialog, returns 1001 and finishes the activity.
						refresh = true;
						dialog.dismiss();
						context.setResult(1001);
						context.finish();
					}else{
						// A zero total toasts the server message through what 0, which also closes
						// the dialog.
						Message message = Message.obtain();
						message.obj = res.getMsg();
						message.what = 0;
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(handler, 0, "未知错误！");
			}
		}
		
	}

}
