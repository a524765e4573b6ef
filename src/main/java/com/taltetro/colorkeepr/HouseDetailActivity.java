/*
 * Shows a house's web page and lets a reviewer approve or refuse it with a written opinion.
 * onCreate takes the uid and page url from the Intent, pulls the house id out of the url's query
 * and loads the page; the verify panel is hidden when the verify extra is true. The refuse and
 * approve buttons open an InputDialog and set real to 2 or 1 in the shared map. Confirming with a
 * non-empty opinion shows a wait dialog and submits SetHouseOpinionTask; the handler closes the
 * wait dialog and, on success, returns result code 1001 and finishes.
 */
package com.taltetro.colorkeepr;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltetro.colorkeepr.net.ExecutorUtil;
import com.taltetro.colorkeepr.net.HttpRequest;
import com.taltetro.colorkeepr.utils.Algorithm;
import com.taltetro.colorkeepr.utils.CommUtil;
import com.taltetro.colorkeepr.utils.Constants;
import com.taltetro.colorkeepr.utils.NormalDialogUtil;
import com.taltetro.colorkeepr.utils.ToastUtil;
import com.taltetro.colorkeepr.view.InputDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 
 * 现场详情
 * 
 */
public class HouseDetailActivity extends BaseActivity {

    private LinearLayout verify_linear = null;
    private WebView webView = null;

    /**
     * Collects uid, houseid, real and opinion across onCreate and several clicks before the task
     * sends it.
     */
    private Map<String, Object> map = null;

    private Dialog inputDialog = null;
    private Dialog waitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_house_detail);

        initView();

        map = new HashMap<String, Object>();

        // When the extra is missing the panel stays visible.
        boolean verify = getIntent().getBooleanExtra("verify", false);
        if (verify) {
            verify_linear.setVisibility(View.GONE);
        }

        String uid = getIntent().getStringExtra("uid");
        map.put("uid", uid);

        // the house id is taken from the "id" query parameter of the page url
        String url = getIntent().getStringExtra("url");
        // Precondition: the url holds a '?', since the part at index 1 is read. Example:
        // "page?a=1&id=42" gives "a=1" and "id=42", so houseid becomes "42".
        String[] kv = url.split("\\?")[1].split("&");
        for(int i=0;i<kv.length;i++){
            // Only the first "id=" pair is used, and only the text up to any further '='; without
            // one no houseid is put.
            if(kv[i].startsWith("id=")){
                String houseid = kv[i].split("=")[1];
                map.put("houseid", houseid);
                break;
            }
        }

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {});
        // Loading the link here and returning true keeps every followed link inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        // Consuming the long press stops the WebView's default long-press handling.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        verify_linear = (LinearLayout) findViewById(R.id.verify_linear);
    }

    @Override
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.verify_refuse:
                inputDialog = InputDialog.createInputDialog(this);
                inputDialog.show();
                // real is stored as soon as the dialog opens; cancelling leaves it in the map, and
                // the next choice overwrites it.
                map.put("real", 2);
                break;
            case R.id.verify_success:
                inputDialog = InputDialog.createInputDialog(this);
                inputDialog.show();
                map.put("real", 1);
                break;
            case R.id.verify_cancel:
                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
                break;
            case R.id.verify_yes:
                if (inputDialog != null) {
                    // The opinion field lives in the dialog, so it is looked up there and only
                    // while a dialog was created.
                    EditText verify_opinion = (EditText) inputDialog.findViewById(R.id.verify_opinion);
                    String opinion = verify_opinion.getText().toString();
                    if (CommUtil.isEmpty(opinion)) {
                        ToastUtil.showToast(context, "请输入审核意见");
                    } else {
                        inputDialog.dismiss();
                        // The wait dialog stays up until the handler receives the task's result.
                        waitDialog = NormalDialogUtil.createWaitDialog(context, NormalDialogUtil.NO_MSG);
                        waitDialog.show();
                        map.put("opinion", opinion);
                        ExecutorUtil.getInstance().submit(new SetHouseOpinionTask(map, "set.house.opinion"));
                    }
                }
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so it closes on both outcomes.
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            switch (msg.what) {
                case Constants.SUCCESS:
                    // Tells the calling screen the review was saved before this one closes.
                    setResult(1001);
                    context.finish();
                    break;
                case Constants.FAIL:
                    ToastUtil.showToast(context, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    private class SetHouseOpinionTask implements Runnable {

        private Map<String, Object> map = null;
        private String method = null;

        public SetHouseOpinionTask(Map<String, Object> map, String method) {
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
                    System.out.println(json);
                    JSONObject obj = JSONObject.fromObject(json);
                    // No data is expected back; a positive total alone means the opinion was
                    // saved.
                    if (obj.getInt("total") > 0) {
                        handler.sendEmptyMessage(Constants.SUCCESS);
                    } else {
                        sendMessage(handler, Constants.FAIL, obj.getString("msg"));
                    }
                } else {
                    sendMessage(handler, Constants.FAIL, "网络异常");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any error keeps the screen open with the network message so the reviewer can
                // confirm again.
                sendMessage(handler, Constants.FAIL, "网络异常");
            }
        }
    }

}
