/*
 * Shows one complaint passed in by intent and lets the user call or text the complainant, or send
 * a written reply. onCreate reads the Parcelable complaint extra and fills the text views, so the
 * extra must be present. Submitting a non-empty reply shows the wait dialog and queues
 * SetComplaintReplyTask with uid, complaint id and reply text. The task posts SUCCESS or FAIL with
 * a message. The handler dismisses the dialog, shows the message and closes the screen on success.
 */
package com.taltetro.colorkeepr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.colorkeepr.bean.Complaint;
import com.taltetro.colorkeepr.bean.Result;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ComplaintReplyActivity extends BaseActivity {
	
	private Complaint complaint = null;
	
	private TextView complaint_name = null;
	private TextView complaint_type = null;
	private TextView complaint_content = null;
	private EditText complaint_reply = null;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the dialog shown in click closes for every outcome,
			// including empty responses and exceptions.
			waitDialog.dismiss();
			switch(msg.what) {
				case Constants.SUCCESS:
					toastShow((String)msg.obj);
					context.finish();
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
		setContentView(R.layout.activity_complaint_reply);
		
		initView();
		complaint = getIntent().getParcelableExtra("complaint");
		
		complaint_name.setText(complaint.getName());
		complaint_type.setText(complaint.getType());
		complaint_content.setText(complaint.getContents());
	}
	
	@Override
	public void initView() {
		complaint_name = (TextView)findViewById(R.id.complaint_name);
		complaint_type = (TextView)findViewById(R.id.complaint_type);
		complaint_content = (TextView)findViewById(R.id.complaint_content);
		complaint_reply = (EditText)findViewById(R.id.complaint_reply);
	}
	
	@Override
	public void click(View v) {
		switch(v.getId()) {
			case R.id.back:
				context.finish();
				break;
			case R.id.complaint_mobile:
				// ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather than
				// placing the call.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + complaint.getMobile()));
				startActivity(intent);
				break;
			case R.id.complaint_sms:
				Uri smsToUri = Uri.parse("smsto:" + complaint.getMobile());
				// Reuses the intent variable declared in the previous case. It is in scope across
				// the whole switch block but must be assigned here.
				intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(intent);
				break;
			case R.id.reply_commit:
				String reply = complaint_reply.getText().toString();
				// An empty reply only shows a prompt toast; no dialog is shown and no request is
				// sent.
				if(CommUtil.isEmpty(reply)) {
					toastShow("请输入回复内容");
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					// uid is an inherited field and is not read from preferences here.
					map.put("uid", uid);
					map.put("complaint_id", complaint.getId());
					map.put("reply", reply);
					waitDialog.show();
					ExecutorUtil.getInstance().submit(new SetComplaintReplyTask(map, "set.complaint.reply"));
				}
				break;
		}
	}
	
	private class SetComplaintReplyTask implements Runnable {
		private Map<String, Object> map = null;
		private String method = null;
		
		public SetComplaintReplyTask(Map<String, Object> map, String method) {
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
				String str = HttpRequest.get(url);
				if(CommUtil.isEmpty(str)) {
					sendMessage(handler, Constants.FAIL, "网络异常");
				} else {
					String result = Algorithm.DesDecrypt(str, "YOUR_KEY");
					result = URLDecoder.decode(result, "UTF-8");
					Result<Object> res = gson.fromJson(result, new TypeToken<Result<Object>>(){}.getType());
					// Only a total greater than 0 counts as success. The response data itself is
					// ignored, so it is parsed as Result<Object>.
					if(res.getTotal() > 0) {
						sendMessage(handler, Constants.SUCCESS, "回复成功");
					} else {
						sendMessage(handler, Constants.FAIL, res.getMsg());
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
		
	}
}
