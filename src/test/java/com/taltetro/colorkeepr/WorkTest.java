/*
 * Drives the order pool, pending work, completed work and hero list screens under Robolectric
 * against ServerTestBase's server, and every test logs in as user 1001 first. The pool tests count
 * data rows as the adapter count minus the list's header and footer views, because the
 * pull-to-refresh list adds such views. pullDown sends a touch drag that starts a refresh. The
 * tests change the server directly, by marking orders as taken or by stopping the server, and then
 * check how the screens, the static BaseActivity.refresh flag and the user's stored totals
 * respond.
 */
package com.taltetro.colorkeepr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order pool, the pending works and their detail, the completed works and the hero list. */
public class WorkTest extends ServerTestBase {

	/**
	 * Reads the adapter at call time, so a waitFor condition always sees the list's current
	 * adapter.
	 */
	private static ListAdapter adapter(ListView list) {
		return list.getAdapter();
	}

	/**
	 * Sends one gesture with the shared down time t: a press at y 20, then 15 moves from y 40 to
	 * 600 in steps of 40, each stamped y milliseconds after t, then a lift at y 600 at t plus 700,
	 * which makes a 580 px drag down along x 100.
	 */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 600; y += 40) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void orderPoolListsRefreshesAndTakesOrders() throws Exception {
		login("1001");
		// Built through a controller so that main can be paused, stopped and later restarted.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final View mainView = main.get().getWindow().getDecorView();
		// Once main has loaded, its pool count shows the 2 open orders.
		waitFor(() -> text(mainView, R.id.order_count).equals("2"));
		main.pause().stop();
		DistributeActivity pool = start(DistributeActivity.class, null);
		PullToRefreshListView ptr = (PullToRefreshListView) pool.findViewById(R.id.distribute_listview);
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> adapter(list).getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// Position getHeaderViewsCount() is the first data row, not the refresh header.
		View item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("陈先生", text(item, R.id.order_name));
		assertEquals("预约订单", text(item, R.id.order_type));
		assertEquals("望京 3号楼 1201", text(item, R.id.order_address));
		assertEquals("2026-12-12 09:30", text(item, R.id.order_time));
		assertEquals("周末看房", text(item, R.id.order_note));
		// The income shows one decimal place, followed by a space and the currency word.
		assertEquals("200.0 元", text(item, R.id.order_income));

		// another agent takes the second order; a pull reloads the pool without it
		record("orders", "2002").addProperty("taken", "1002");
		pullDown(ptr);
		waitFor(() -> adapter(list).getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

		// taking an order makes it this agent's work and asks the main screen to reload
		item = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		item.findViewById(R.id.order_receive).performClick();
		// Two waits in turn: first for the server to record the take, then for the static refresh
		// flag to be set.
		waitFor(() -> record("orders", "2001").has("taken"));
		waitFor(() -> BaseActivity.refresh);
		assertEquals("1001", record("orders", "2001").get("taken").getAsString());
		// The taken order leaves the list, which now has no data rows.
		assertEquals(0, adapter(list).getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		main.restart().resume();
		// After the restart, main shows 0 open orders and 3 pending works, and by then the refresh
		// flag has been cleared.
		waitFor(() -> text(mainView, R.id.order_count).equals("0") && text(mainView, R.id.work_count).equals("3"));
		assertFalse(BaseActivity.refresh);
	}

	@Test
	public void orderTakenFirstByAnotherLeavesAndAFailedTakeOrPullKeepsThePool() throws Exception {
		login("1001");
		DistributeActivity pool = start(DistributeActivity.class, null);
		final PullToRefreshListView ptr = (PullToRefreshListView) pool.findViewById(R.id.distribute_listview);
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> adapter(list).getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// Another agent, 1002, takes order 2001 on the server after the list has loaded, so this
		// screen still offers that order.
		record("orders", "2001").addProperty("taken", "1002");
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.order_receive).performClick();
		waitFor(() -> "该工单已被抢".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(BaseActivity.refresh);
		// The failed take leaves the refresh flag unset but still drops the order from the list,
		// leaving one row.
		assertEquals(1, adapter(list).getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		server.stop();
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.order_receive).performClick();
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, a take fails and the list keeps its one row.
		assertEquals(1, adapter(list).getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Clears the toasts so the final wait can only match a toast shown after this point.
		ShadowToast.reset();
		// past the first load's delayed end of refreshing, so only the failed pull can end this one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pullDown(ptr);
		// Needs both the new toast and the end of refreshing: the failed pull itself has to stop
		// the refresh.
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isRefreshing());
	}

	@Test
	public void pendingWorkOpensDetailCallsAndCompletes() throws Exception {
		login("1001");
		final LeftworkActivity works = start(LeftworkActivity.class, null);
		final ListView list = (ListView) works.findViewById(R.id.work_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("订单状态：正常", text(list.getAdapter().getView(0, null, list), R.id.work_status));
		// The second work's status says the user cancelled it.
		assertEquals("订单状态：用户已取消", text(list.getAdapter().getView(1, null, list), R.id.work_status));

		// Clicking the first row starts the detail for a result; the record is kept so the result
		// can be delivered back later.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowActivity.IntentForResult forResult = shadowOf(works).getNextStartedActivityForResult();
		final WorkInfoActivity info = start(WorkInfoActivity.class, forResult.intent);
		assertEquals("周先生", text(info.getWindow().getDecorView(), R.id.workinfo_name));
		// The name is in place right after start, but the income arrives later, so the test waits
		// for it.
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.workinfo_income).equals("佣金: 300.0"));
		assertEquals("已签约", text(info.getWindow().getDecorView(), R.id.has_contract));
		assertEquals("HT20261211", text(info.getWindow().getDecorView(), R.id.contract_id));
		assertEquals("月租6500元", text(info.getWindow().getDecorView(), R.id.work_tradeinfo));

		click(info, R.id.workinfo_sms);
		Intent sms = shadowOf(info).getNextStartedActivity();
		// The SMS button uses ACTION_SENDTO with an smsto: URI, and the call button a tel: URI,
		// both to the client's number.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000021", sms.getDataString());
		click(info, R.id.workinfo_phone);
		assertEquals("tel:13900000021", shadowOf(info).getNextStartedActivity().getDataString());

		click(info, R.id.workinfo_complete);
		waitFor(() -> info.isFinishing());
		// Completing finishes the detail with the result code 1001, not RESULT_OK.
		assertEquals(1001, shadowOf(info).getResultCode());
		JsonObject user = record("users", "1001");
		assertEquals(13, user.get("totalnum").getAsInt());
		assertEquals(2700.0, user.get("totalincome").getAsDouble(), 0.001);
		// The 300.0 commission shown above raises the balance from 800.5 to 1100.5, and the
		// completed count reaches 13.
		assertEquals(1100.5, user.get("balance").getAsDouble(), 0.001);

		shadowOf(works).receiveResult(forResult.intent, 1001, null);
		// Delivering code 1001 back makes the list show only the other work.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("吴女士", text(list.getAdapter().getView(0, null, list), R.id.work_name));

		// with the server gone, the detail still calls the client, and a failed completion says so
		ShadowToast.reset();
		server.stop();
		WorkInfoActivity offline = start(WorkInfoActivity.class, forResult.intent);
		// The first toast comes from the detail's failed load.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		click(offline, R.id.workinfo_phone);
		assertEquals("tel:13900000021", shadowOf(offline).getNextStartedActivity().getDataString());
		click(offline, R.id.workinfo_complete);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("无数据返回", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed completion shows the no-data toast, closes the progress dialog and leaves the
		// screen open.
		assertFalse(offline.isFinishing());
	}

	@Test
	public void closingACancelledWorkEarnsNothing() throws Exception {
		login("1001");
		Intent intent = new Intent();
		final LeftworkActivity works = start(LeftworkActivity.class, null);
		final ListView list = (ListView) works.findViewById(R.id.work_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Passes the second row's item as the task extra instead of clicking it; the item has to
		// be Serializable for this cast.
		intent.putExtra("task", (java.io.Serializable) list.getAdapter().getItem(1));
		final WorkInfoActivity info = start(WorkInfoActivity.class, intent);
		// For a cancelled work the action button reads as closing the order instead of completing
		// it.
		assertEquals("关闭订单", text(info.getWindow().getDecorView(), R.id.workinfo_complete));
		click(info, R.id.workinfo_complete);
		waitFor(() -> info.isFinishing());
		// Closing leaves the completed count at 12 and marks work 3002 as done on the server.
		assertEquals(12, record("users", "1001").get("totalnum").getAsInt());
		assertTrue(record("works", "3002").has("done"));
	}

	@Test
	public void completedWorksShowTheCachedListFirst() throws Exception {
		login("1001");
		final CloseWorkActivity first = start(CloseWorkActivity.class, null);
		final ListView list = (ListView) first.findViewById(R.id.complete_list);
		// The first visit fills the list from the server with one completed work.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("郑先生", text(list.getAdapter().getView(0, null, list), R.id.work_name));

		// with the server gone, a second visit still shows the cached list
		server.stop();
		final CloseWorkActivity second = start(CloseWorkActivity.class, null);
		final ListView cached = (ListView) second.findViewById(R.id.complete_list);
		waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		// The row count is checked only after the failure toast, so the row cannot come from this
		// visit's request.
		assertEquals(1, cached.getAdapter().getCount());
		assertEquals("郑先生", text(cached.getAdapter().getView(0, null, cached), R.id.work_name));
	}

	@Test
	public void heroListRanksByIncomeWithOwnRank() throws Exception {
		login("1001");
		final HerolistActivity hero = start(HerolistActivity.class, null);
		final ListView list = (ListView) hero.findViewById(R.id.hero_rank);
		waitFor(() -> list.getAdapter().getCount() == 4);
		// This user's own rank, 3, is shown in its own field outside the list.
		assertEquals("3", text(hero.getWindow().getDecorView(), R.id.my_rank));
		String[] names = { "李娜", "赵敏", "张伟", "王强" };
		for (int i = 0; i < 4; i++) {
			View item = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(item, R.id.rank_realname));
			// Rows must follow the names array in order, and only the first three rows show the
			// rank image.
			assertEquals(i < 3, item.findViewById(R.id.rank_img).getVisibility() == View.VISIBLE);
		}
		// The fourth row shows its rank as the number 4.
		assertEquals("4", text(list.getAdapter().getView(3, null, list), R.id.rank_num));
	}
}
