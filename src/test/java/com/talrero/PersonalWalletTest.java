/*
 * Exercises the wallet behind the personal tab: the gesture pattern that guards it (set, checked,
 * changed, cleared or forgotten), the wallet's menu pages, and the amount checks for withdrawing,
 * recharging and sending red packets. It also covers masking of payment accounts and paging of the
 * deal list. Gesture screens are driven by draw, which sends touch events across a three-by-three
 * grid of dots. Deal-list tests swap the backend's "/" handler for one that records requests into
 * thread-safe lists, watched by waitForServed, and put the previous handler back in finally so
 * other tests see it unchanged.
 */
package com.talrero;

import static com.talrero.PersonalTest.lastWindow;
import static com.talrero.PersonalTest.main;
import static com.talrero.PersonalTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.gesture.GestureEditActivity;
import com.talrero.gesture.GestureVerifyActivity;
import com.talrero.grzx.wallet.DealDetailActivity;
import com.talrero.grzx.wallet.MyWalletMainActivity;
import com.talrero.grzx.wallet.PassWordManageActivity;
import com.talrero.grzx.wallet.PhoneWebViewActivity;
import com.talrero.grzx.wallet.RechargeChooseActivity;
import com.talrero.user.LoginActivity;
import com.talrero.grzx.wallet.MyBalanceActivity;
import com.talrero.grzx.wallet.SubMoneyActivity;
import com.talrero.grzx.wallet.SubMoneyDialog;
import com.talrero.redpacket.RedPacketMainActivity;
import com.talrero.redpacket.SendPersonalActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Backend;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock in front of the wallet, and the wallet's own pages. */
public class PersonalWalletTest extends AppTest {

	/** Draws a pattern through the dots (1..9, row by row) on the screen's gesture area. */
	static void draw(Activity activity, int containerId, int... dots) {
		// The drawing view is taken as the first child of the container's first child.
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		View line = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		// A width of 0 means the view was never laid out, so it is measured and laid out at 300 by
		// 300 pixels before any touch points are worked out.
		if (line.getWidth() == 0) {
			int size = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
			line.measure(size, size);
			line.layout(0, 0, 300, 300);
		}
		// Each dot owns a square a third of the smaller side, for example 100 pixels for a
		// 300-pixel view.
		float cell = Math.min(line.getWidth(), line.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// Dots are numbered from 1 across the rows. Dot 6 is column (5 % 3) = 2 and row 5 / 3
			// = 1, so with cells of 100 it is touched at x = 250, y = 150.
			float x = cell * ((dots[i] - 1) % 3) + cell / 2, y = cell * ((dots[i] - 1) / 3) + cell / 2;
			// The first dot starts the gesture with ACTION_DOWN and later dots extend it with
			// ACTION_MOVE, all stamped with the same time.
			line.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == dots.length - 1) {
				// ACTION_UP on the last dot ends the pattern so the screen checks it.
				line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Moves the main looper's clock on by two seconds, so delayed work posted after the
		// gesture, such as resetting the drawing, runs before the tip is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static String tip(Activity edit) {
		return ((TextView) edit.findViewById(R.id.g1_gestureTip)).getText().toString();
	}

	@Test
	public void aGestureSetFromTheWalletThenGuardsIt() throws Exception {
		Map<String, Object> user = loggedIn("13760000021");
		user.put("money", "8.00");
		MainActivity main = main();
		final GrzxActivity tab = tab(main);
		// Waits until the tab has loaded the points label, so the wallet click reads loaded data.
		waitFor(() -> ((TextView) tab.getView().findViewById(R.id.textView1)).getText().toString().startsWith("积分"));

		// no gesture yet: the wallet opens, its menu leads to password management, which sets one
		tab.getView().findViewById(R.id.walletLayout).performClick();
		MyWalletMainActivity wallet = next(main, MyWalletMainActivity.class);
		wallet.openDialog(null);
		// The popup's first item leads to password management.
		lastWindow(wallet).findViewById(R.id.item_popupwindows_Photo).performClick();
		PassWordManageActivity manage = next(wallet, PassWordManageActivity.class);
		manage.findViewById(R.id.isPush).performClick();
		GestureEditActivity edit = next(manage, GestureEditActivity.class);
		// Two dots are fewer than four, so the edit screen asks for the pattern again.
		draw(edit, R.id.g1_gestureContainer, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", tip(edit));
		// A valid first pattern, 1-2-3-6, is held while the screen asks for it a second time.
		draw(edit, R.id.g1_gestureContainer, 1, 2, 3, 6);
		assertEquals("请再次绘制手势密码", tip(edit));
		// The second drawing differs, so nothing is saved and drawing starts over.
		draw(edit, R.id.g1_gestureContainer, 1, 2, 3, 5);
		assertEquals("与上次绘制不一致，请重新绘制", tip(edit));
		assertEquals("", prefs("gesture").getString("gestureNum", ""));
		// After the mismatch 1-2-3-6 must be drawn twice more. It is then saved as the dot numbers
		// joined in order, "1236", and the screen finishes.
		draw(edit, R.id.g1_gestureContainer, 1, 2, 3, 6);
		draw(edit, R.id.g1_gestureContainer, 1, 2, 3, 6);
		assertTrue(edit.isFinishing());
		assertEquals("1236", prefs("gesture").getString("gestureNum", ""));

		// now the wallet asks for it: a wrong pattern shows the red text, the right one opens the wallet
		tab.getView().findViewById(R.id.walletLayout).performClick();
		GestureVerifyActivity verify = next(main, GestureVerifyActivity.class);
		// 1-4-7-8 does not match the stored 1236.
		draw(verify, R.id.gesture_container, 1, 4, 7, 8);
		TextView tip = (TextView) verify.findViewById(R.id.text_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("密码错误", tip.getText().toString());
		// A wrong pattern starts no screen.
		assertTrue(shadowOf(verify).getNextStartedActivity() == null);
		draw(verify, R.id.gesture_container, 1, 2, 3, 6);
		Intent opened = shadowOf(verify).getNextStartedActivity();
		assertEquals(MyWalletMainActivity.class.getName(), opened.getComponent().getClassName());
		// The balance the tab passed in is carried through the check to the wallet.
		assertEquals("8.00", opened.getStringExtra("userMoney"));
		assertTrue(verify.isFinishing());
	}

	@Test
	public void passwordManagementChangesOrClosesTheGesture() throws Exception {
		loggedIn("13760000022");
		// A stored gesture makes the gesture section visible in password management.
		prefs("gesture").edit().putString("gestureNum", "1478").commit();
		PassWordManageActivity manage = Robolectric.buildActivity(PassWordManageActivity.class).setup().get();
		assertEquals(View.VISIBLE, manage.findViewById(R.id.gestureLayout).getVisibility());

		// Changing the gesture first asks for the current pattern, then opens the edit screen.
		manage.changeGesture(null);
		GestureVerifyActivity change = next(manage, GestureVerifyActivity.class);
		draw(change, R.id.gesture_container, 1, 4, 7, 8);
		next(change, GestureEditActivity.class);

		manage.findViewById(R.id.isPush).performClick();
		// peek leaves the intent in the queue, so next() can still take it, while the test keeps
		// the intent to send the result back.
		Intent closeIntent = shadowOf(manage).peekNextStartedActivityForResult().intent;
		GestureVerifyActivity close = next(manage, GestureVerifyActivity.class);
		draw(close, R.id.gesture_container, 1, 4, 7, 8);
		assertTrue(close.isFinishing());
		// The verify screen's result, handed back to management, clears the stored gesture and
		// hides its section.
		shadowOf(manage).receiveResult(closeIntent, shadowOf(close).getResultCode(), shadowOf(close).getResultIntent());
		assertEquals("", prefs("gesture").getString("gestureNum", ""));
		assertEquals(View.GONE, manage.findViewById(R.id.gestureLayout).getVisibility());
	}

	@Test
	public void aForgottenGestureLogsOutAndAsksForTheLogin() throws Exception {
		loggedIn("13760000023");
		prefs("gesture").edit().putString("gestureNum", "1236").commit();
		GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class,
				new Intent().putExtra("gesture", "1236")).setup().get();
		verify.forget(null);
		next(verify, LoginActivity.class);
		assertTrue(verify.isFinishing());
		// Forgetting the gesture empties both the login preferences and the gesture preferences.
		assertTrue(prefs("isLogin").getAll().isEmpty());
		assertTrue(prefs("gesture").getAll().isEmpty());
	}

	@Test
	public void theWalletOpensItsPagesAndTheCardIsNotOpenYet() throws Exception {
		loggedIn("13760000024");
		// The wallet is started directly with a zero balance.
		MyWalletMainActivity wallet = Robolectric.buildActivity(MyWalletMainActivity.class,
				new Intent().putExtra("userMoney", "0")).setup().get();
		wallet.openTel(null);
		PhoneWebViewActivity tel = next(wallet, PhoneWebViewActivity.class);
		// The recharge entry opens the in-app web page with its own title and address.
		assertEquals("话费充值", ((TextView) tel.findViewById(R.id.webTitle)).getText().toString());
		assertEquals("http://chong.qq.com/promote/mobile/wx/index_21423.shtml",
				shadowOf((WebView) tel.findViewById(R.id.webView)).getLastLoadedUrl());
		wallet.openDidi(null);
		PhoneWebViewActivity didi = next(wallet, PhoneWebViewActivity.class);
		assertEquals("滴滴出行", ((TextView) didi.findViewById(R.id.webTitle)).getText().toString());
		wallet.openCard(null);
		// The card entry is not available and only shows an alert.
		assertEquals("暂未开放，敬请期待！", alertText());
	}

	@Test
	public void hiddenWalletAndRedPacketPathsRunTheirChecksThenFail() throws Exception {
		loggedIn("13760000025");
		MainActivity main = main();
		// the home tab's red packets: the hidden list path fails, so no list is shown
		main.findViewById(R.id.jccLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.talrero.activity.JccActivity) {
				// The red-packet entry lives in the home tab's JccActivity fragment.
				f.getView().findViewById(R.id.makeCodeLayout).performClick();
			}
		}
		RedPacketMainActivity packets = next(main, RedPacketMainActivity.class);
		// The pause lets the background request answer before the main looper runs what it posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshGridView grid = (PullToRefreshGridView) packets.findViewById(R.id.commentlist);
		// An adapter present with zero items shows that the failed load left an empty list rather
		// than none.
		waitFor(() -> grid.getRefreshableView().getAdapter() != null && grid.getRefreshableView().getAdapter().getCount() == 0);

		// the balance cannot be read; withdrawing needs 10 yuan and a bound account
		MyWalletMainActivity wallet = Robolectric.buildActivity(MyWalletMainActivity.class).setup().get();
		wallet.openMyPacket(null);
		MyBalanceActivity balance = next(wallet, MyBalanceActivity.class);
		waitFor(() -> "获取余额失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		balance.subMoney(null);
		SubMoneyActivity sub = next(balance, SubMoneyActivity.class);
		sub.choose(null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Even an amount of 20 leaves the submit button unclickable on this path.
		type(sub, R.id.countET, "20");
		assertFalse(sub.findViewById(R.id.subBtn).isClickable());
		// 9 is below the minimum, so submitting directly shows the 10-yuan alert.
		type(sub, R.id.countET, "9");
		sub.submit(null);
		assertEquals("提现金额不能少于10元", alertText());

		// a red packet to a friend: its amount checks, then the pay-password check fails as not set
		SendPersonalActivity send = Robolectric.buildActivity(SendPersonalActivity.class,
				new Intent().putExtra("kind", "isPrivate").putExtra("targetUserId", "1")).setup().get();
		// The first send has no amount typed in.
		send.sendPacket(null);
		assertEquals("请输入红包金额", alertText());
		// 0.001 is below the smallest allowed amount of 0.01.
		type(send, R.id.moneyET, "0.001");
		send.sendPacket(null);
		assertEquals("红包金额不能少于0.01元", alertText());
		type(send, R.id.moneyET, "1");
		send.sendPacket(null);
		// The pay-password check is answered asynchronously, so the test waits for its alert.
		waitForAlert("您没有设置过密码，需要设置吗？");
	}

	@Test
	public void withdrawingBeforeTypingAnAmountAsksForTenYuan() throws Exception {
		SubMoneyActivity sub = Robolectric.buildActivity(SubMoneyActivity.class).setup().get();
		// With nothing typed, the amount is treated as below the minimum.
		sub.submit(null);
		assertEquals("提现金额不能少于10元", alertText());
	}

	@Test
	public void rechargingOnlyAPointAsksForTheAmount() throws Exception {
		RechargeChooseActivity recharge = Robolectric.buildActivity(RechargeChooseActivity.class).setup().get();
		// A lone decimal point is treated as no amount at all.
		type(recharge, R.id.countET, ".");
		recharge.submit(null);
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRedPacketOfOnlyAPointShowsZeroAndAsksForMore() throws Exception {
		SendPersonalActivity send = Robolectric.buildActivity(SendPersonalActivity.class,
				new Intent().putExtra("kind", "isPrivate").putExtra("targetUserId", "1")).setup().get();
		type(send, R.id.moneyET, ".");
		// A lone point shows as zero with two decimals.
		assertEquals("¥0.00", ((TextView) send.findViewById(R.id.moneyTV)).getText().toString());
		send.sendPacket(null);
		assertEquals("红包金额不能少于0.01元", alertText());
	}

	@Test
	public void shortPayAccountsAreMaskedAndKeepTheirAtSign() throws Exception {
		// Two accounts whose parts before the @ are four and two characters long.
		String answer = "{\"success\":\"true\",\"data\":{\"payTypes\":[{\"id\":\"1\",\"payTypeName\":\"支付宝\","
				+ "\"account\":\"abcd@qq.com\"},{\"id\":\"2\",\"payTypeName\":\"支付宝\",\"account\":\"ab@qq.com\"}]}}";
		SubMoneyDialog dialog = Robolectric.buildActivity(SubMoneyDialog.class,
				new Intent().putExtra("result", answer)).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("支付宝(a***@qq.com)", ((TextView) row.findViewById(R.id.itemTV)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("支付宝(***@qq.com)", ((TextView) row.findViewById(R.id.itemTV)).getText().toString());
	}

	/** The end label of a pull-to-refresh list: its footer row's text. */
	static View endLabel(PullToRefreshListView pull) {
		// The list's count includes its header and footer rows, so position count - 1 is the
		// footer.
		ListView list = pull.getRefreshableView();
		// The footer row's first child is the label shown while more rows load.
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	@Test
	public void theDealListFailsCleanlyWhenLeftOrPulledUp() throws Exception {
		loggedIn("13760000026");
		// The handler runs on a backend thread while the test reads, hence a CopyOnWriteArrayList.
		final List<String> pages = new CopyOnWriteArrayList<String>();
		// the hidden wallet paths reach the stand-in as "/": note the pages asked for, answer the failure
		Backend.Handler hidden = backend.handler("/");
		backend.on("/", form -> {
			// Only requests that name a page are counted, so the month-total request is left out.
			if (!form.get("page").isEmpty()) {
				pages.add(form.get("page"));
			}
			// Every request on "/" fails.
			return Backend.fail("hidden path");
		});
		try {
			// left before the first answer (held back by holding the stand-in's lock): the late
			// failure must not reach the closed screen
			synchronized (backend) {
				// The screen goes through its full teardown while its first request is still held.
				Robolectric.buildActivity(DealDetailActivity.class).setup().pause().stop().destroy();
			}
			// Returns once the held request has been served.
			waitForServed(pages, 1);
			// The pause and idle give the late failure time to be posted and run on the main
			// thread after the screen is gone.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();

			// a failed pull-up completes the refresh and asks for the same page again
			pages.clear();
			DealDetailActivity deal = Robolectric.buildActivity(DealDetailActivity.class).setup().get();
			waitFor(() -> "加载失败，请上拉重试".equals(ShadowToast.getTextOfLatestToast()));
			PullToRefreshListView pull = (PullToRefreshListView) deal.findViewById(R.id.commentlist);
			// Each pull-up shows the footer label, and the failed answer hides it again.
			for (int i = 0; i < 2; i++) {
				PersonalPagesTest.pullUp(pull);
				assertEquals(View.VISIBLE, endLabel(pull).getVisibility());
				waitFor(() -> endLabel(pull).getVisibility() == View.GONE);
			}
			// The first load and the two pull-ups all ask for page "1", because a failure does not
			// move on to the next page.
			assertEquals(Arrays.asList("1", "1", "1"), pages);
		} finally {
			backend.on("/", hidden);
		}
	}

	/**
	 * A finished deal for user "1" whose id is stored as sourceId; every other field is fixed.
	 */
	static Map<String, Object> deal(String id) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", "1");
		row.put("payType", "1");
		row.put("sourceId", id);
		row.put("type", "1");
		row.put("totalFee", "5");
		row.put("addTime", "1764554400000");
		row.put("status", "TRADE_SUCCESS");
		row.put("redpacketType", "0");
		return row;
	}

	@Test
	public void anotherMonthEmptiesTheDealListOnlyOnTheUiThread() throws Exception {
		loggedIn("13760000027");
		final List<String> months = new CopyOnWriteArrayList<String>();
		// the hidden paths ("/" here): two deals for any month's first page, and the month's total
		Backend.Handler hidden = backend.handler("/");
		backend.on("/", form -> {
			// Requests without a page get the month total "10.00".
			if (form.get("page").isEmpty()) {
				return Backend.ok("10.00"); // the month's total
			}
			// A page request records its month and is answered with two deals named after it, such
			// as "a" plus that month.
			months.add(form.get("month"));
			return Backend.ok(Arrays.asList(deal("a" + form.get("month")), deal("b" + form.get("month"))));
		});
		try {
			DealDetailActivity deal = Robolectric.buildActivity(DealDetailActivity.class).setup().get();
			ListView list = ((PullToRefreshListView) deal.findViewById(R.id.commentlist)).getRefreshableView();
			// Four rows are the header, the two deals and the footer.
			waitFor(() -> list.getAdapter() != null && list.getCount() == 4); // header, two deals, footer
			// The wrapped adapter counts only the deal rows, without the header and footer.
			ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

			deal.chooseTime(null);
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			// The month picker is the dialog view's second child.
			NumberPicker month = (NumberPicker) ((ViewGroup) shadowOf(pick).getView()).getChildAt(1);
			// Moves to the month before, or to month 2 when month 1 is shown, so the chosen month
			// always differs from the current one.
			month.setValue(month.getValue() == 1 ? 2 : month.getValue() - 1);
			// the old month's rows leave the list at once (the answer is held back by holding the
			// stand-in's lock), and the new ones are not added behind its back before the answer
			// reaches the main thread
			synchronized (backend) {
				pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// While the answer is held, the list keeps only its header and footer, so its
				// count is 2.
				assertEquals(2, list.getCount());
			}
			// Two month requests have been made: the first load and the newly chosen month.
			waitForServed(months, 2);
			Thread.sleep(300);
			// Without the main looper running, the answer has not been applied, so the deal rows
			// are still empty.
			assertEquals(0, rows.getCount());
			assertEquals(2, list.getCount());
			// Once the answer reaches the main thread, the new month's two deals fill the list
			// again.
			waitFor(() -> list.getCount() == 4);
			// The second request asked for the month picked in the dialog.
			assertEquals(String.valueOf(month.getValue()), months.get(1));
		} finally {
			backend.on("/", hidden);
		}
	}

	/** Waits, without running the main looper, until the stand-in has had this many requests. */
	static void waitForServed(List<String> requests, int count) throws Exception {
		// Polls every 20 ms and fails with "timed out" after 10 seconds. It never runs the main
		// looper, so nothing posted to the main thread is applied while it waits.
		long end = System.currentTimeMillis() + 10000;
		while (requests.size() < count) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
