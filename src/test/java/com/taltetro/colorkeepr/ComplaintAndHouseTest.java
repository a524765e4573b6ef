/*
 * Tests the complaint list and reply screens and the house verification flow. first reads live
 * records from the stub state, page fetches what the stub serves, and openFirstHouse follows the
 * first link through the WebViewClient. A test can therefore compare what the screens show with
 * what the server now holds.
 */
package com.taltetro.colorkeepr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Complaints and their replies, the house verification and the empty complaint screen. */
public class ComplaintAndHouseTest extends ServerTestBase {

	private JsonObject first(String list) {
		// The returned object is the server's own record, so later reads see the updates the app
		// made.
		return server.state().getAsJsonArray(list).get(0).getAsJsonObject();
	}

	@Test
	public void complaintsLoadOnFocusAndOnPullAndTakeAReply() throws Exception {
		login("1001");
		// Window focus is what triggers the first load here.
		final ComplaintActivity complaints = Robolectric.buildActivity(ComplaintActivity.class).setup().windowFocusChanged(true).get();
		PullToRefreshLayout layout = (PullToRefreshLayout) complaints.findViewById(R.id.refresh_view);
		final ListView list = (ListView) layout.getPullableView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("带看迟到半小时", text(list.getAdapter().getView(0, null, list), R.id.complaint_content));

		// A second complaint, a copy with a new id, goes straight into the server state, so only a
		// refresh can show it.
		JsonObject another = first("complaints").deepCopy();
		another.addProperty("id", "4002");
		server.state().getAsJsonArray("complaints").add(another);
		long t = SystemClock.uptimeMillis();
		// A downward drag from y 10 to y 300 over 300 ms makes the layout refresh.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 300, 0));
		waitFor(() -> list.getAdapter().getCount() == 2);

		list.performItemClick(null, 0, 0);
		// The reply screen is started from the intent the list click produced.
		final ComplaintReplyActivity reply = start(ComplaintReplyActivity.class, shadowOf(complaints).getNextStartedActivity());
		assertEquals("孙女士", text(reply.getWindow().getDecorView(), R.id.complaint_name));
		assertEquals("服务态度", text(reply.getWindow().getDecorView(), R.id.complaint_type));
		click(reply, R.id.complaint_mobile);
		assertEquals("tel:13900000031", shadowOf(reply).getNextStartedActivity().getDataString());
		click(reply, R.id.complaint_sms);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(reply).getNextStartedActivity().getAction());

		click(reply, R.id.reply_commit);
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.complaint_reply, "已联系用户致歉");
		// An unparseable answer must be reported as a network error and close the dialog; back()
		// restores the stub for the retry.
		answer("garbage");
		click(reply, R.id.reply_commit);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		back();
		click(reply, R.id.reply_commit);
		waitFor(() -> reply.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The reply text reached the stub's record.
		assertEquals("已联系用户致歉", first("complaints").get("reply").getAsString());
	}

	/** The page at that address, as the stub serves it to the WebView. */
	private static String page(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Takes the first house link of the page the screen shows, as the stub serves it, through the screen's WebViewClient. */
	private HouseDetailActivity openFirstHouse(InformationActivity houses, boolean verify) throws Exception {
		WebView web = (WebView) houses.findViewById(R.id.webview);
		// Links are read from the HTML the stub serves at the URL the WebView loaded last.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page(shadowOf(web).getLastLoadedUrl()));
		assertTrue(link.find());
		// The client must take over the link instead of letting the WebView navigate.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		Intent intent = shadowOf(houses).getNextStartedActivityForResult().intent;
		// The default is the opposite of verify, so a missing extra also fails.
		assertEquals(verify, intent.getBooleanExtra("verify", !verify));
		HouseDetailActivity house = start(HouseDetailActivity.class, intent);
		// The detail screen loads the same link in its own WebView.
		assertEquals(link.group(1), shadowOf((WebView) house.findViewById(R.id.webview)).getLastLoadedUrl());
		return house;
	}

	@Test
	public void houseVerificationFromMainMovesTheHouseToTheVerifiedList() throws Exception {
		login("1001");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.information_protect);
		InformationActivity houses = start(InformationActivity.class, shadowOf(main).getNextStartedActivity());
		WebView web = (WebView) houses.findViewById(R.id.webview);
		assertEquals("待审核房源", text(houses.getWindow().getDecorView(), R.id.change_status));
		String toVerify = shadowOf(web).getLastLoadedUrl();
		final HouseDetailActivity house = openFirstHouse(houses, false);

		click(house, R.id.verify_success);
		Dialog input = ShadowDialog.getLatestDialog();
		// Confirming with an empty opinion is refused with a toast.
		input.findViewById(R.id.verify_yes).performClick();
		assertEquals("请输入审核意见", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.verify_opinion)).setText("照片与实景相符");
		answer("garbage");
		input.findViewById(R.id.verify_yes).performClick();
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		back();
		click(house, R.id.verify_success);
		input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.verify_opinion)).setText("照片与实景相符");
		input.findViewById(R.id.verify_yes).performClick();
		waitFor(() -> house.isFinishing());
		// 1001 is the result code the detail screen sets after a successful verification.
		assertEquals(1001, shadowOf(house).getResultCode());
		assertEquals(1, first("houses").get("real").getAsInt());
		assertEquals("照片与实景相符", first("houses").get("opinion").getAsString());

		// Blanking the WebView first proves that the result makes the list reload the pending URL.
		web.loadUrl("about:blank");
		shadowOf(houses).receiveResult(house.getIntent(), 1001, null);
		assertEquals(toVerify, shadowOf(web).getLastLoadedUrl());
		// House 5001 no longer appears among the pending houses.
		assertFalse(page(toVerify).contains("id=5001"));

		click(houses, R.id.change_status);
		assertEquals("已审核房源", text(houses.getWindow().getDecorView(), R.id.change_status));
		// Verified houses open with the verify buttons hidden.
		assertEquals(View.GONE, openFirstHouse(houses, true).findViewById(R.id.verify_linear).getVisibility());
	}

	@Test
	public void userComplaintScreenOpens() {
		UserCompaintActivity screen = start(UserCompaintActivity.class, null);
		assertFalse(screen.isFinishing());
		// Starting the screen registers it in BaseActivity.activitys.
		assertTrue(BaseActivity.activitys.contains(screen));
	}
}
