/*
 * Lets the signed-in user view and submit a verification profile, and upload a cropped ID photo.
 * On create it reads the uid from the "user" preferences and, if one is stored, fetches the saved
 * profile on a background executor. Background tasks talk to the UI only through handler messages
 * and share the userinfo field with it. Submit validates the form and posts it. The photo flow
 * runs camera (1000) or album (1001), then a 3:2 crop (1002); the crop's bitmap is written to
 * idcardimage and uploaded.
 */
package com.taltetro.colorkeepr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taltetro.colorkeepr.bean.ActivityType;
import com.taltetro.colorkeepr.bean.UserInfo;
import com.taltetro.colorkeepr.net.DataLoader;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.net.ImageLoader;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.IdcardUtils;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.taltetro.colorkeepr.utils.ToastUtil;
import com.taltetro.colorkeepr.view.SelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	private EditText info_name = null;
	private EditText info_card = null;
	private EditText info_email = null;
	private RadioGroup info_sex = null;
	private RadioButton info_male = null;
	private RadioButton info_female = null;
	
	private EditText info_city = null;
	private ImageView info_photo = null;
	private EditText info_region = null;
	
	private RadioGroup is_broker = null;
	private RadioButton broker_no = null;
	private RadioButton broker_yes = null;
	
	private RadioGroup is_charter = null;
	private RadioButton charter_no = null;
	private RadioButton charter_yes = null;
	
	private EditText info_introduce = null;
	
	private CheckBox info_protocol = null;
	
	private Dialog selectDialog = null;
	/**
	 * Path is chosen once in onCreate. The camera writes here, the crop result overwrites it, and
	 * the upload task reads it.
	 */
	private File idcardimage = null;
	
	/**
	 * Written by background tasks and read by the handler on the main thread. It stays null until
	 * a parse returns a profile.
	 */
	private UserInfo userinfo = null;
	
	/**
	 * Read once in onCreate, with an empty-string default, and sent as "uid" in every request.
	 */
	private String uid = null;
	
	/**
	 * Created on the main thread, so every branch may touch views. SUCCESS fills the form; its
	 * Boolean obj is passed to displayImage, true for the cached pass and false for the network
	 * pass. SUCCESS1 ends the activity after a toast, and FAIL shows the String obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case Constants.SUCCESS:
				// The cached pass sends SUCCESS even when parseUserInfo returned null for an empty
				// array, so this guard is needed.
				if(userinfo == null) break;
				if(!CommUtil.isEmpty(userinfo.getRealphoto())){
					ImageLoader.getInstance(context).displayImage("http://api.service.example/"+userinfo.getRealphoto(), info_photo,(Boolean)msg.obj);
				}
				info_name.setText(userinfo.getRealname());
				info_card.setText(userinfo.getIdcard());
				info_email.setText(userinfo.getEmail());
				// 0 means female and any other value means male, matching submit, which sends 1
				// for male and 0 otherwise.
				if(userinfo.getSex() == 0){
					info_female.setChecked(true);
				}else{
					info_male.setChecked(true);
				}
				
				info_city.setText(userinfo.getProvice() + " " + userinfo.getCity() + " " + userinfo.getDistrict());
				// The tag carries the ids that submit parses back: provinceid 3, cityid 45,
				// districtcode 678 gives "3,45,678".
				info_city.setTag(userinfo.getProviceid() + "," + userinfo.getCityid() + "," + userinfo.getDistrictcode());
				info_region.setText(userinfo.getToregion());
				
				// 0 checks "no" and any other value checks "yes"; the charter group below follows
				// the same rule.
				if(userinfo.getIsbroker() == 0){
					broker_no.setChecked(true);
				}else{
					broker_yes.setChecked(true);
				}
				
				if(userinfo.getIscharter() == 0){
					charter_no.setChecked(true);
				}else{
					charter_yes.setChecked(true);
				}
				info_introduce.setText(userinfo.getIntroduce());
				break;
			case Constants.SUCCESS1:
				ToastUtil.showToast(context, "提交审核中");
				context.finish();
				break;
			case Constants.FAIL:
				ToastUtil.showToast(context, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		initView();
		
		uid = SharedPreferenceUtil.getSharedPreferences("user", context).getString("uid", "");
		// With no stored uid nothing is fetched and the form starts blank.
		if(!CommUtil.isEmpty(uid)){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			ExecutorUtil.getInstance().submit(new GetOauserInfoTask(map, "get.oauser.info"));
		}
		
		//获取存放SD卡路径，创建File对象
        if(CommUtil.checkSD()){
        	idcardimage =new File(CommUtil.getSDBaseDir() + System.currentTimeMillis() + ".jpg");
        }else{
        	idcardimage =new File(CommUtil.getRootDir(context) + System.currentTimeMillis() + ".jpg");
        }
        
		// Only the parent directories are created, so the camera can write the file itself.
		if(!idcardimage.exists()){
			idcardimage.getParentFile().mkdirs();
		}
	}
	
	@Override
	public void initView() {
		info_name = (EditText)findViewById(R.id.info_name);
		info_card = (EditText)findViewById(R.id.info_card);
		info_email = (EditText)findViewById(R.id.info_email);
		info_sex = (RadioGroup)findViewById(R.id.info_sex);
		info_male = (RadioButton)findViewById(R.id.info_male);
		info_female = (RadioButton)findViewById(R.id.info_female);
		info_city = (EditText)findViewById(R.id.info_city);
		info_photo = (ImageView)findViewById(R.id.info_photo);
		info_region = (EditText)findViewById(R.id.info_region);
		is_broker = (RadioGroup)findViewById(R.id.is_broker);
		broker_no = (RadioButton)findViewById(R.id.broker_no);
		broker_yes = (RadioButton)findViewById(R.id.broker_yes);
		is_charter = (RadioGroup)findViewById(R.id.is_charter);
		charter_no = (RadioButton)findViewById(R.id.charter_no);
		charter_yes = (RadioButton)findViewById(R.id.charter_yes);
		info_introduce = (EditText)findViewById(R.id.info_introduce);
		info_protocol = (CheckBox)findViewById(R.id.info_protocol);
	}

	@Override
	public void click(View view) {
		switch(view.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.photo_upload:
			// The dialog's camera and album buttons are handled by the R.id.camera and R.id.album
			// cases below, which dismiss it.
			selectDialog = SelectDialog.createSelectDialog(this);
			selectDialog.show();
			break;
		case R.id.info_city:
			Intent intent = new Intent(this, ProvinceActivity.class);
			// The chosen area comes back through onNewIntent, not onActivityResult.
			intent.putExtra("activitytype", ActivityType.USERINFO);
			startActivity(intent);
			break;
		case R.id.protocol_detail:
			intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			break;
		// Checks run in order, and the first failure shows a toast and breaks without sending. The
		// agreement checkbox is checked last, after all fields are read.
		case R.id.submit_verify:
			String iname = info_name.getText().toString();
			if(CommUtil.isEmpty(iname)){
				ToastUtil.showToast(context, "姓名不能为空");
				break;
			}
			
			String idcard = info_card.getText().toString();
			if(!IdcardUtils.validateCard(idcard)){
				ToastUtil.showToast(context, "请输入正确的身份证号码");
				break;
			}
			
			String email = info_email.getText().toString();
			if(!CommUtil.isEmailNO(email)){
				ToastUtil.showToast(context, "请输入正确的邮箱");
				break;
			}
			
			int sex = 0;
			// Any state other than male checked, including nothing checked, sends 0.
			if(info_sex.getCheckedRadioButtonId() == R.id.info_male) sex = 1;
			
			// The tag is set only by the handler's SUCCESS case or by onNewIntent; empty means no
			// city has been chosen yet.
			String area = (String) info_city.getTag();
			if(CommUtil.isEmpty(area)){
				ToastUtil.showToast(context, "请选择所在城市");
				break;
			}
			// Expects three comma-separated integers, as written by the handler and by the area
			// picker.
			String[] temp = area.split(",");
			int province = Integer.parseInt(temp[0]);
			int city = Integer.parseInt(temp[1]);
			int district = Integer.parseInt(temp[2]);
			
			String region = info_region.getText().toString();
			if(CommUtil.isEmpty(region)){
				ToastUtil.showToast(context, "意向小区不能为空");
				break;
			}
			
			int isbroker = 0;
			if(is_broker.getCheckedRadioButtonId() == R.id.broker_yes) isbroker = 1;
			
			int ischarter = 0;
			if(is_charter.getCheckedRadioButtonId() == R.id.charter_yes) ischarter = 1;
			
			String introduce = info_introduce.getText().toString();
			
			if(!info_protocol.isChecked()){
				ToastUtil.showToast(context, "使用本软件需同意服务协议");
				break;
			}
			
			// Keys match those parseUserInfo reads back, so a submitted profile reloads into the
			// same fields.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", uid);
			map.put("realname", iname);
			map.put("idcard", idcard);
			map.put("email", email);
			map.put("sex", sex);
			map.put("areacode", province);
			map.put("citycode", city);
			map.put("districtcode", district);
			map.put("toregion", region);
			map.put("isbroker", isbroker);
			map.put("ischarter", ischarter);
			map.put("introduce", introduce);
			ExecutorUtil.getInstance().submit(new SetOauserInfoTask(map, "set.oauser.info"));
			
			break;
		case R.id.camera:
			if(selectDialog != null){
				selectDialog.dismiss();
			}
			// With EXTRA_OUTPUT the photo goes straight to idcardimage, so the result intent is
			// not read for code 1000.
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent1.putExtra("autofocus", true);
			intent1.putExtra("fullScreen", false);
			intent1.putExtra("showActionIcons", false);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT,	Uri.fromFile(idcardimage));
			startActivityForResult(intent1, 1000);
			break;
		case R.id.album:
			if(selectDialog != null){
				selectDialog.dismiss();
			}
			// The picked image arrives as a content uri in the result data under code 1001.
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
			startActivityForResult(intent2, 1001);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only intents carrying "area" change the field. "areaid" becomes the tag that submit
		// splits.
		if(intent.hasExtra("area")){
			info_city.setText(intent.getStringExtra("area"));
			info_city.setTag(intent.getStringExtra("areaid"));
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results of any request code are ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 1000:
				// Both sources lead into the same crop at 300x200, which returns under 1002.
				startPhotoZoom(Uri.fromFile(idcardimage), 300,200);
				break;
			case 1001:
				if(data != null){
					startPhotoZoom(data.getData(), 300,200);
				}
				break;
			case 1002:
				if(data != null){
					try {
						// Because the crop asked for return-data, the bitmap arrives in the "data"
						// extra. It is shown, written over idcardimage as a quality-100 JPEG, and
						// then that file is uploaded.
						Bitmap photo = data.getExtras().getParcelable("data"); 
						info_photo.setImageBitmap(photo);
						FileOutputStream out = new FileOutputStream(idcardimage);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.close();
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("uid", uid);
						map.put("name", idcardimage.getName());
						// The upload reports back only on failure, so success is silent.
						ExecutorUtil.getInstance().submit(new SetOauserIdcardTask(map, "set.oauser.idcard", idcardimage.getAbsolutePath()));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The 3:2 aspect matches the 300x200 output size passed by both callers.
	 */
	private void startPhotoZoom(Uri uri,int xsize,int ysize) { 
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri,"image/*"); 
		intent.putExtra("crop","true"); 
		intent.putExtra("aspectX",3); 
		intent.putExtra("aspectY",2); 
		intent.putExtra("outputX", xsize); 
		intent.putExtra("outputY", ysize); 
		intent.putExtra("return-data",true); 
		startActivityForResult(intent,1002); 
	}
	
	/**
	 * Only the first element of the array is read, and an empty array returns null. Any exception
	 * thrown here propagates to the calling task's catch.
	 */
	public UserInfo parseUserInfo(JSONArray arr){
		UserInfo userinfo = null;
		if(arr.size()>0){
			userinfo = new UserInfo();
			JSONObject userobj = arr.getJSONObject(0);
			userinfo.setUid(userobj.getString("uid"));
			userinfo.setRealname(userobj.getString("realname"));
			userinfo.setSex(userobj.getInt("sex"));
			userinfo.setIdcard(userobj.getString("idcard"));
			userinfo.setEmail(userobj.getString("email"));
			userinfo.setRealphoto(userobj.getString("realphoto"));
			userinfo.setProvice(userobj.getString("provice"));
			userinfo.setProviceid(userobj.getInt("areacode"));
			userinfo.setCity(userobj.getString("city"));
			userinfo.setCityid(userobj.getInt("citycode"));
			userinfo.setDistrict(userobj.getString("district"));
			userinfo.setDistrictcode(userobj.getInt("districtcode"));
			userinfo.setToregion(userobj.getString("toregion"));
			userinfo.setIsbroker(userobj.getInt("isbroker"));
			userinfo.setIscharter(userobj.getInt("ischarter"));
			userinfo.setIntroduce(userobj.getString("introduce"));
		}
		return userinfo;
	}
	
	/**
	 * Fetches the profile in two passes: cached data first, then the network, each posting its own
	 * handler message.
	 */
	private class GetOauserInfoTask implements Runnable{
		private Map<String, Object> map= null;
		private String method = null;
		
		public GetOauserInfoTask(Map<String, Object> map, String method){
			this.map = map;
			this.method = method;
		}
		@Override
		public void run() {
			try {
				// Params is the encrypted JSON of the map. Sign hashes the key, "Method", method,
				// "Params", param and the key again in that order. The full url also serves as the
				// cache key.
				String param = Algorithm.DesEncrypt(JSONObject.fromObject(map).toString(), "SECRET_KEY");
				String sign = Algorithm.Md5Encrypt("SECRET_KEY"+"Method"+method+"Params"+param+"SECRET_KEY");
				String url = "http://api.service.example/?Method=" + method + "&Params=" + param + "&Sign=" + sign;
				String cache = DataLoader.getInstance(context).getData(url);
				Message msg;
				// A cache hit posts SUCCESS but does not return, so the network request still runs
				// and the form may be filled twice.
				if(cache != null){
					userinfo = parseUserInfo(JSONArray.fromObject(cache));
					msg = Message.obtain();
					msg.what = Constants.SUCCESS;
					msg.obj = true;
					handler.sendMessage(msg);
				}
				
				String result = HttpRequest.get(url);
				if(!CommUtil.isEmpty(result)){
					// The response is decrypted and then URL-decoded as UTF-8 before parsing. A
					// positive total means the "data" array holds the profile; otherwise "msg" is
					// shown.
					String json = URLDecoder.decode(Algorithm.DesDecrypt(result, "SECRET_KEY"),"UTF-8");
					JSONObject obj = JSONObject.fromObject(json);
					if(obj.getInt("total")>0){
						JSONArray arr = obj.getJSONArray("data");
						// The raw array is cached under the same url before parsing, for the next
						// launch's cached pass.
						DataLoader.getInstance(context).saveData(arr.toString(), url);
						userinfo = parseUserInfo(arr);
						// A positive total with an empty array still ends in FAIL with the
						// server's msg.
						if(userinfo == null){
							msg = Message.obtain();
							msg.what = Constants.FAIL;
							msg.obj = obj.getString("msg");
							handler.sendMessage(msg);
						}else{
							msg = Message.obtain();
							msg.what = Constants.SUCCESS;
							msg.obj = false;
							handler.sendMessage(msg);
						}
					}else{
						msg = Message.obtain();
						msg.what = Constants.FAIL;
						msg.obj = obj.getString("msg");
						handler.sendMessage(msg);
					}
				}else{
					msg = Message.obtain();
					msg.what = Constants.FAIL;
					msg.obj = "网络异常";
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including JSON parse errors, is reported as the generic
				// network-error toast.
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
	}
	
	/**
	 * Encodes its request as GetOauserInfoTask does, sent without caching. A positive total posts
	 * SUCCESS1, which finishes the activity.
	 */
	private class SetOauserInfoTask implements Runnable{
		private Map<String, Object> map= null;
		private String method = null;
		
		public SetOauserInfoTask(Map<String, Object> map, String method){
			this.map = map;
			this.method = method;
		}
		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(JSONObject.fromObject(map).toString(), "SECRET_KEY");
				String sign = Algorithm.Md5Encrypt("SECRET_KEY"+"Method"+method+"Params"+param+"SECRET_KEY");
				String url = "http://api.service.example/?Method=" + method + "&Params=" + param + "&Sign=" + sign;
				String result = HttpRequest.get(url);
				if(!CommUtil.isEmpty(result)){
					String json = URLDecoder.decode(Algorithm.DesDecrypt(result, "SECRET_KEY"),"UTF-8");
					JSONObject obj = JSONObject.fromObject(json);
					if(obj.getInt("total")>0){
						handler.sendEmptyMessage(Constants.SUCCESS1);
					}else{
						Message msg = Message.obtain();
						msg.what = Constants.FAIL;
						msg.obj = obj.getString("msg");
						handler.sendMessage(msg);
					}
				}else{
					Message msg = Message.obtain();
					msg.what = Constants.FAIL;
					msg.obj = "网络异常";
					handler.sendMessage(msg);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
	}
	
	/**
	 * Sends Method, Params and Sign as form fields together with the image file at imagepath.
	 */
	private class SetOauserIdcardTask implements Runnable{
		private Map<String, Object> map= null;
		private String method = null;
		private String imagepath = null;
		
		public SetOauserIdcardTask(Map<String, Object> map, String method,String path){
			this.map = map;
			this.method = method;
			this.imagepath = path;
		}
		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(JSONObject.fromObject(map).toString(), "SECRET_KEY");
				String sign = Algorithm.Md5Encrypt("SECRET_KEY"+"Method"+method+"Params"+param+"SECRET_KEY");
				
				HashMap<String, String> parammap = new HashMap<String, String>();
				parammap.put("Method", method);
				parammap.put("Params", param);
				parammap.put("Sign", sign);
				
				String result = HttpRequest.sendPostFile("http://api.service.example/", parammap, imagepath);
				if(!CommUtil.isEmpty(result)){
					String json = URLDecoder.decode(Algorithm.DesDecrypt(result, "SECRET_KEY"),"UTF-8");
					JSONObject obj = JSONObject.fromObject(json);
					// Only a non-positive total is reported, as FAIL with the server's msg.
					if(obj.getInt("total")<=0){
						Message msg = Message.obtain();
						msg.what = Constants.FAIL;
						msg.obj = obj.getString("msg");
						handler.sendMessage(msg);
					}
				}else{
					Message msg = Message.obtain();
					msg.what = Constants.FAIL;
					msg.obj = "网络异常";
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
	}
	
}
