/*
 * Shows the current user's profile summary, lets the user replace the avatar, and opens related
 * screens. onCreate reads the stored uid and hands GetOauserInfoTask to a background executor.
 * That task builds a DES-encrypted, MD5-signed GET URL, posts any cached copy and then the server
 * copy, and each result reaches the UI through handler as a SUCCESS or FAIL message. An avatar
 * change goes from camera or gallery to a crop request, and SetOauserIconTask then uploads the
 * JPEG written to headImage. The user field is written by the worker tasks and read by handler and
 * by the withdraw click.
 */
package com.taltetro.colorkeepr;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltetro.colorkeepr.bean.User;
import com.taltetro.colorkeepr.net.DataLoader;
import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.net.ImageLoader;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.NormalDialogUtil;
import com.taltetro.colorkeepr.utils.SharedPreferenceUtil;
import com.taltetro.colorkeepr.utils.ToastUtil;
import com.taltetro.colorkeepr.view.CircleImageView;
import com.taltetro.colorkeepr.view.SelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class UserActivity extends BaseActivity {
	/**
	 * Base address used for both API calls and, as a prefix, for the relative icon path.
	 */
	private static final String API_URL = "http://api.service.example/";
	/**
	 * Used as the DES key for request parameters and wrapped around the MD5 signing input.
	 */
	private static final String DES_KEY = "YOUR_KEY";

	private CircleImageView upload_head = null;
	private TextView user_name = null;
	private TextView user_phone = null;
	private TextView all_orders = null;
	private TextView all_income = null;
	private TextView all_range = null;
	private TextView user_balance = null;
	private TextView user_info = null;
	private Button user_withdraw = null;
	private ProgressBar progressbar = null;
	/**
	 * Last parsed profile, null until a load succeeds; it is assigned on the executor thread and
	 * read on the UI thread.
	 */
	private User user = null;
	private Dialog headdialog = null;
	/**
	 * Receives the camera's full-size shot and later the compressed cropped avatar; the name is
	 * the creation time in milliseconds plus ".jpg".
	 */
	private File headImage = null;
	private String uid = null;
	/**
	 * Built during construction on the main thread, so its no-argument constructor binds it to the
	 * main looper and the view updates below run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.SUCCESS:
				if (user != null) {
					// obj is true when the data came from the local cache
					boolean cache = (Boolean) msg.obj;
					// A cached result leaves the progress bar up and withdraw disabled, because
					// the network result is still on its way.
					if (!cache) {
						progressbar.setVisibility(View.GONE);
						user_withdraw.setEnabled(true);
					}

					// The icon is a relative path appended to API_URL; the cache flag is passed to
					// the loader as is.
					if (!CommUtil.isEmpty(user.getIcon())) {
						ImageLoader.getInstance(context).displayImage(
								API_URL + user.getIcon(),
								upload_head, cache);
					}

					if (CommUtil.isEmpty(user.getRealname())) {
						user_name.setText("未认证");
					} else {
						user_name.setText(user.getRealname());
					}
					user_phone.setText(user.getMobile());
					all_orders.setText(user.getTotalnum() + "");
					all_income.setText(user.getTotalincome() + "");
					all_range.setText(user.getTotalrange() + "");
					user_balance.setText(user.getBalance() + "");

					// Only allow values 1, 2 and 3 change the label; any other value keeps
					// whatever text the layout set.
					switch (user.getAllow()) {
					case 1:
						user_info.setText("个人资料(审核中)");
						break;
					case 2:
						user_info.setText("个人资料(审核失败)");
						break;
					case 3:
						user_info.setText("个人资料(已通过)");
						break;
					default:
						break;
					}
				}
				break;
			// Sent after an avatar upload; the new picture is already shown locally, so only the
			// spinner is cleared.
			case Constants.SUCCESS1:
				progressbar.setVisibility(View.GONE);
				break;
			case Constants.FAIL:
				progressbar.setVisibility(View.GONE);
				ToastUtil.showToast(context, (String) msg.obj);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initView();
		// Falls back to an empty string when no uid is stored, and the request is still sent with
		// it.
		uid = SharedPreferenceUtil.getSharedPreferences("user", context)
				.getString("uid", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		progressbar.setVisibility(View.VISIBLE);
		ExecutorUtil.getInstance().submit(
				new GetOauserInfoTask(map, "get.oauser.info"));
		// External storage is used when available, otherwise the app's root directory; only the
		// parent folders are created here, and the file itself is written later by the camera or
		// by the crop handling.
		if (CommUtil.checkSD()) {
			headImage = new File(CommUtil.getSDBaseDir()
					+ System.currentTimeMillis() + ".jpg");
		} else {
			headImage = new File(CommUtil.getRootDir(context)
					+ System.currentTimeMillis() + ".jpg");
		}
		if (!headImage.exists()) {
			headImage.getParentFile().mkdirs();
		}
	}

	@Override
	public void initView() {
		upload_head = (CircleImageView) findViewById(R.id.upload_head);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		all_orders = (TextView) findViewById(R.id.all_orders);
		all_income = (TextView) findViewById(R.id.all_income);
		all_range = (TextView) findViewById(R.id.all_range);
		user_balance = (TextView) findViewById(R.id.user_balance);
		user_info = (TextView) findViewById(R.id.user_info);
		user_withdraw = (Button) findViewById(R.id.user_withdraw);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	public void click(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.upload_head:
			// The dialog's camera and album buttons come back through this same click method.
			headdialog = SelectDialog.createSelectDialog(this);
			headdialog.show();
			break;
		case R.id.user_info:
			Intent userIntent = new Intent(this, UserInfoActivity.class);
			startActivity(userIntent);
			break;
		case R.id.user_card:
			Intent intent = new Intent(this, CardActivity.class);
			startActivity(intent);
			break;
		case R.id.user_complaint:
			ToastUtil.showToast(context, "此功能正在建设中");
			break;
		case R.id.user_about:
			ToastUtil.showToast(context, "此功能正在建设中");
			break;
		case R.id.user_loginout:
			NormalDialogUtil.createAlertDialog(this, R.string.confirm_loginout,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences userShare = SharedPreferenceUtil
									.getSharedPreferences("user", context);
							// Clears the stored login, finishes every activity tracked in
							// activitys, then opens the login screen, so Back cannot return to a
							// signed-in page.
							SharedPreferenceUtil.clear(userShare);
							for (Activity activity : activitys) {
								if (activity != null) {
									activity.finish();
								}
							}
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
							context.finish();
						}

					}, null).show();
			break;
		case R.id.camera:
			if (headdialog != null) {
				headdialog.dismiss();
			}
			// Request 1000: the camera writes straight into headImage through EXTRA_OUTPUT, and
			// onActivityResult then crops that file.
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent1.putExtra("autofocus", true);
			intent1.putExtra("fullScreen", false);
			intent1.putExtra("showActionIcons", false);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headImage));
			startActivityForResult(intent1, 1000);
			break;
		case R.id.album:
			if (headdialog != null) {
				headdialog.dismiss();
			}
			// Request 1001: the gallery returns the chosen image's content URI in the result
			// intent.
			Intent intent2 = new Intent(Intent.ACTION_PICK);
			intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent2, 1001);
			break;
		case R.id.user_withdraw:
			Intent intent3 = new Intent(this, WithdrawActivity.class);
			// Reads the last loaded profile; request 3000 makes a successful return reload the
			// figures.
			intent3.putExtra("mobile", user.getMobile());
			intent3.putExtra("balance", user.getBalance());
			startActivityForResult(intent3, 3000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3000: {
				// reload the user info after a withdrawal
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				progressbar.setVisibility(View.VISIBLE);
				ExecutorUtil.getInstance().submit(
						new GetOauserInfoTask(map, "get.oauser.info"));
				break;
			}
			case 1000:
				// The photo is read from headImage, where the camera saved it, rather than from
				// the result intent.
				startPhotoZoom(Uri.fromFile(headImage), 200);
				break;
			case 1001:
				if (data != null) {
					startPhotoZoom(data.getData(), 200);
				}
				break;
			case 1002:
				// Request 1002: because the crop asked for return-data, the bitmap arrives in the
				// "data" extra; it is shown at once, saved over headImage as JPEG quality 80, and
				// uploaded with the file's name.
				if (data != null) {
					Bitmap photo = null;
					try {
						Bundle extras = data.getExtras();
						photo = extras.getParcelable("data");
						upload_head.setImageBitmap(photo);
						FileOutputStream out = new FileOutputStream(headImage);
						photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.close();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("uid", uid);
						map.put("name", headImage.getName());
						progressbar.setVisibility(View.VISIBLE);
						ExecutorUtil.getInstance().submit(
								new SetOauserIconTask(map,
										"set.oauser.icon", headImage
												.getAbsolutePath()));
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
	 * Asks a crop activity for a square bitmap of size by size pixels (200 gives 200x200),
	 * returned as request 1002.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 1002);
	}

	/**
	 * Loads the profile; the signed URL is both the request and the key for the local cache.
	 */
	private class GetOauserInfoTask implements Runnable {
		private Map<String, Object> map = null;
		private String method = null;

		public GetOauserInfoTask(Map<String, Object> map, String method) {
			super();
			this.map = map;
			this.method = method;
		}

		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(
						JSONObject.fromObject(map).toString(), DES_KEY);
				// For example, "get.oauser.info" gives the MD5 of key +
				// "Methodget.oauser.infoParams" + encrypted params + key.
				String sign = Algorithm.Md5Encrypt(DES_KEY + "Method"
						+ method + "Params" + param + DES_KEY);
				String url = API_URL + "?Method=" + method + "&Params=" + param
						+ "&Sign=" + sign;
				// show cached data first, then refresh from the server
				String cache = DataLoader.getInstance(context).getData(url);
				if (cache != null) {
					JSONArray arr = JSONArray.fromObject(cache);
					user = parseUserInfo(arr);
					Message msg = Message.obtain();
					msg.what = Constants.SUCCESS;
					msg.obj = true;
					handler.sendMessage(msg);
				}
				String result = HttpRequest.get(url);
				if (!CommUtil.isEmpty(result)) {
					// The reply must be DES-decrypted and then URL-decoded before it is parsed as
					// JSON.
					String json = Algorithm.DesDecrypt(result, DES_KEY);
					json = URLDecoder.decode(json, "UTF-8");
					JSONObject obj = JSONObject.fromObject(json);
					// Success needs total above zero and a first data element; otherwise the
					// server's msg text is shown as a failure.
					if (obj.getInt("total") > 0) {
						JSONArray array = obj.getJSONArray("data");
						// Only the data array is cached, which is the shape the cache branch above
						// parses.
						DataLoader.getInstance(context).saveData(
								array.toString(), url);
						user = parseUserInfo(array);
						if (user != null) {
							Message msg = Message.obtain();
							msg.what = Constants.SUCCESS;
							msg.obj = false;
							handler.sendMessage(msg);
							// Returning here stops the FAIL message below from following a
							// success.
							return;
						}
					}
					Message msg = Message.obtain();
					msg.what = Constants.FAIL;
					msg.obj = obj.getString("msg");
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = Constants.FAIL;
					msg.obj = "网络异常";
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Any exception, including a parse or decryption error, is reported as a network
				// error.
				e.printStackTrace();
				sendMessage(handler, Constants.FAIL, "网络异常");
			}
		}
	}

	/**
	 * Uploads the avatar file; it signs the params the same way, but sends Method, Params and Sign
	 * as POST fields with the file to the base address.
	 */
	private class SetOauserIconTask implements Runnable {
		private Map<String, Object> map = null;
		private String method = null;
		private String imagepath = null;

		public SetOauserIconTask(Map<String, Object> map, String method,
				String imagepath) {
			super();
			this.map = map;
			this.method = method;
			this.imagepath = imagepath;
		}

		@Override
		public void run() {
			try {
				String param = Algorithm.DesEncrypt(
						JSONObject.fromObject(map).toString(), DES_KEY);
				String sign = Algorithm.Md5Encrypt(DES_KEY + "Method"
						+ method + "Params" + param + DES_KEY);
				HashMap<String, String> parammap = new HashMap<String, String>();
				parammap.put("Method", method);
				parammap.put("Params", param);
				parammap.put("Sign", sign);
				String result = HttpRequest.sendPostFile(
						API_URL, parammap, imagepath);
				// Any non-empty reply counts as success; its content is not examined.
				if (!CommUtil.isEmpty(result)) {
					handler.sendEmptyMessage(Constants.SUCCESS1);
				} else {
					sendMessage(handler, Constants.FAIL, "网络异常");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a User from the first array element only and returns null for an empty array;
	 * json-lib getters throw on a missing key, and the calling task's catch turns that into a
	 * failure message.
	 */
	public User parseUserInfo(JSONArray arr) {
		User user = null;
		if (arr.size() > 0) {
			user = new User();
			JSONObject userobj = arr.getJSONObject(0);
			user.setUid(userobj.getString("uid"));
			user.setIcon(userobj.getString("icon"));
			user.setRealname(userobj.getString("realname"));
			user.setMobile(userobj.getString("mobile"));
			user.setTotalnum(userobj.getInt("totalnum"));
			user.setTotalincome(userobj.getDouble("totalincome"));
			user.setTotalrange(userobj.getInt("totalrange"));
			user.setBalance(userobj.getDouble("balance"));
			user.setAllow(userobj.getInt("allow"));
		}
		return user;
	}
}
