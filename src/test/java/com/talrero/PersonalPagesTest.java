/*
 * Covers the personal-tab screens. Each test seeds rows into the backend store with
 * PersonalTest.row, opens a screen from the tab or builds it directly, and reads the screen's
 * adapters or the stored rows. list() unwraps a pull-to-refresh list down to the adapter of data
 * rows, and line() reads a row's productName. pullUp() calls the library's private refresh(false)
 * by reflection to request the next page. After each test, the @After step calls
 * PersonalTest.removeRows.
 */
package com.talrero;

import static com.talrero.PersonalTest.main;
import static com.talrero.PersonalTest.row;
import static com.talrero.PersonalTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.citypick.CityPickActivity;
import com.talrero.grzx.MyRewordActivity;
import com.talrero.grzx.MySayActivity;
import com.talrero.grzx.RewordAddrActivity;
import com.talrero.grzx.ShopDealActivity;
import com.talrero.grzx.YiJianActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What I said, prizes and the reward address, feedback, the shop dealer page. */
public class PersonalPagesTest extends AppTest {

	@After
	public void removeAddedRows() {
		PersonalTest.removeRows();
	}

	/** The list's own rows (the refresh labels sit around them). */
	static android.widget.ListAdapter list(android.app.Activity activity, int id) {
		// getRefreshableView gives the inner ListView. Its adapter is a HeaderViewListAdapter that
		// wraps the refresh labels, so unwrapping it makes positions count data rows only.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(id))
				.getRefreshableView();
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String line(android.widget.ListAdapter list, int i) {
		// String.valueOf turns a missing productName into the text "null" instead of throwing.
		return String.valueOf(((Map<?, ?>) list.getItem(i)).get("productName"));
	}

	@Test
	public void whatISaidListsMyCommentsOnScansArticlesAndActivities() throws Exception {
		Map<String, Object> user = loggedIn("13760000011");
		String id = (String) user.get("userId");
		// One comment of each kind by this user, plus one by another user that must not be listed.
		row("saoComments", "commentId", "s1", "userId", id, "barCode", "1376000000001", "title", "老白干", "content", "不错",
				"time", "2026-12-01 10:00:00");
		row("pubComments", "commentId", "p1", "userId", id, "infoId", "p1376-1", "title", "品酒入门", "content", "受教",
				"time", "2026-12-03 10:00:00");
		row("datingComments", "commentId", "c1", "userId", id, "datingId", "d1376-1", "title", "周末品酒会", "content", "我也去",
				"time", "2026-12-02 10:00:00");
		row("saoComments", "commentId", "s2", "userId", "1", "barCode", "1376000000001", "title", "老白干", "content", "别人说的",
				"time", "2026-12-04 10:00:00");
		MainActivity main = main();
		tab(main).getView().findViewById(R.id.sayLayout).performClick();
		MySayActivity say = next(main, MySayActivity.class);
		final android.widget.ListAdapter list = list(say, R.id.sayList);
		waitFor(() -> list.getCount() >= 3);
		// Only this user's three comments are listed, newest time first: the article, then the
		// activity, then the scan.
		assertEquals(3, list.getCount());
		assertEquals("品酒入门", line(list, 0));
		assertEquals("周末品酒会", line(list, 1));
		assertEquals("老白干", line(list, 2));
		assertEquals("不错", ((Map<?, ?>) list.getItem(2)).get("content"));
	}

	@Test
	public void myCommentsComeTenAPageUntilNoneAreLeft() throws Exception {
		Map<String, Object> user = loggedIn("13760000015");
		// Twelve comments numbered 10 through 21, each with a later time than the one before.
		for (int i = 10; i < 22; i++) {
			row("pubComments", "commentId", "pc" + i, "userId", user.get("userId"), "infoId", "p1376-" + i, "title", "文章" + i,
					"content", "评论" + i, "time", "2026-11-" + i + " 10:00:00");
		}
		main(); // the app started: MainActivity holds the user id
		final MySayActivity say = Robolectric.buildActivity(MySayActivity.class).setup().get();
		final android.widget.ListAdapter list = list(say, R.id.sayList);
		waitFor(() -> list.getCount() == 10);
		// The first page holds ten rows, newest first, so row 0 is the comment made with i = 21.
		assertEquals("文章21", line(list, 0));
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) say.findViewById(R.id.sayList);
		pullUp(pull);
		waitFor(() -> list.getCount() == 12);
		// One pull adds the remaining two rows, 12 in all, and the last row is the one made with i
		// = 10.
		assertEquals("文章10", line(list, 11));
		pullUp(pull);
		// A third request finds nothing, so it shows a toast instead of adding rows.
		waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getCount());
	}

	@Test
	public void theScanHistoryPagesOnAfterComingBackToIt() throws Exception {
		Map<String, Object> user = loggedIn("13760000016");
		for (int i = 10; i < 22; i++) {
			// Twelve scans by this user, with barcodes ending 10 through 21.
			ScanResultTest.scanBy(user, "69013760000" + i);
		}
		tab(main()); // the personal tab holds the user id
		org.robolectric.android.controller.ActivityController<com.talrero.grzx.CaptureREPriceActivity> history = Robolectric
				.buildActivity(com.talrero.grzx.CaptureREPriceActivity.class).setup();
		final ListView list = ScanHistoryTest.list(history.get());
		waitFor(() -> list.getAdapter() != null && ScanResultTest.rows(list) == 10);
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) history.get().findViewById(R.id.commentlist);
		pullUp(pull);
		waitFor(() -> ScanResultTest.rows(list) == 12);
		// back from a row's result: the list starts again at page 1, and the next pull brings page 2
		final android.widget.ListAdapter before = ScanHistoryTest.rowsOf(list);
		history.pause().stop().restart().start().resume();
		// The adapter is compared by identity, so the wait ends when the restart installs a new
		// one.
		waitFor(() -> ScanHistoryTest.rowsOf(list) != before);
		assertEquals(10, ScanResultTest.rows(list));
		pullUp(pull);
		// Either outcome ends the wait, but the assertion requires that the second page really
		// arrived.
		waitFor(() -> ScanResultTest.rows(list) == 12 || "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, ScanResultTest.rows(list));
	}

	static void pullUp(PullToRefreshBase<?> view) throws Exception {
		// refresh is private in PullToRefreshBase, so it is looked up and made accessible before
		// being invoked with false on the given view.
		java.lang.reflect.Method refresh = PullToRefreshBase.class.getDeclaredMethod("refresh", boolean.class);
		refresh.setAccessible(true);
		refresh.invoke(view, false);
	}

	@Test
	public void prizesAreListedAndTheirAddressNeedsARegion() throws Exception {
		Map<String, Object> user = loggedIn("13760000012");
		String id = (String) user.get("userId");
		row("awards", "awardId", "a1", "userId", id, "awardName", "红酒一瓶", "addTime", "1764554400000");
		row("awards", "awardId", "a2", "userId", "1", "awardName", "别人的奖", "addTime", "1764554400000");
		MainActivity main = main();
		tab(main).getView().findViewById(R.id.zhongLayout).performClick();
		MyRewordActivity reword = next(main, MyRewordActivity.class);
		final android.widget.ListAdapter list = list(reword, R.id.rewordList);
		waitFor(() -> list.getCount() > 0);
		// Only this user's award appears; the other user's row is filtered out.
		assertEquals(1, list.getCount());
		assertEquals("红酒一瓶", ((Map<?, ?>) list.getItem(0)).get("awardName"));

		reword.openAddr(null);
		final RewordAddrActivity addr = next(reword, RewordAddrActivity.class);
		Thread.sleep(300); // the empty address loads first
		shadowOf(Looper.getMainLooper()).idle();
		type(addr, R.id.nameET, "王五");
		type(addr, R.id.telET, "13760000012");
		type(addr, R.id.maET, "100020");
		type(addr, R.id.addrET, "建国路1号");
		addr.findViewById(R.id.btn_query).performClick();
		// Without a region, the save is refused with an alert. After a pause for any request, no
		// address row exists for the user.
		assertEquals("请选择省/市/区", alertText());
		Thread.sleep(300);
		assertNull(backend.store.find("goodsAddresses", "userId", id));

		addr.openCity(null);
		CityPickActivity picker = next(addr, CityPickActivity.class);
		ListView regions = (ListView) picker.findViewById(R.id.g1_pickList);
		// Picks the province, the city and the district in turn. Each name's position is searched
		// for in the list, which changes after each click, and the first two levels both hold the
		// same name.
		for (String name : new String[] { "北京", "北京", "朝阳区" }) {
			int i = 0;
			while (!name.equals(regions.getItemAtPosition(i))) {
				i++;
			}
			shadowOf(regions).performItemClick(i);
		}
		// The picker's result code and intent are handed to the address screen by hand through its
		// shadow.
		shadowOf(addr).receiveResult(new Intent(addr, CityPickActivity.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		addr.findViewById(R.id.btn_query).performClick();
		waitFor(() -> backend.store.find("goodsAddresses", "userId", id) != null);
		Map<String, Object> stored = backend.store.find("goodsAddresses", "userId", id);
		assertEquals("朝阳区", stored.get("goodsDistrict"));
		assertEquals("建国路1号", stored.get("goodsAddress"));

		// the next visit shows it, and saving again without the picker keeps the region
		final RewordAddrActivity again = Robolectric.buildActivity(RewordAddrActivity.class).setup().get();
		waitFor(() -> "王五".equals(((EditText) again.findViewById(R.id.nameET)).getText().toString()));
		// The region field shows the province, city and district joined without separators.
		assertEquals("北京北京朝阳区", ((TextView) again.findViewById(R.id.cityET)).getText().toString());
		type(again, R.id.addrET, "建国路2号");
		again.findViewById(R.id.btn_query).performClick();
		waitFor(() -> "建国路2号".equals(stored.get("goodsAddress")));
		// Saving without opening the picker again keeps the province and district stored before.
		assertEquals("北京", stored.get("goodsProvince"));
		assertEquals("朝阳区", stored.get("goodsDistrict"));
	}

	@Test
	public void theFaqLinkOpensFeedbackWhichIsStored() throws Exception {
		Map<String, Object> user = loggedIn("13760000013");
		MainActivity main = main();
		tab(main).getView().findViewById(R.id.yijiangLayout).performClick();
		Intent faq = shadowOf(main).getNextStartedActivity();
		// The intent the tab started is built into the web screen directly, and 1100 ms of looper
		// time runs the screen's delayed WebView set-up.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.layoutWebView)).getChildAt(0);
		assertEquals(faq.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());

		// the page the stand-in serves holds the link; following it opens the feedback form
		String page;
		try (InputStream in = new URL(faq.getStringExtra("url")).openStream()) {
			// The \A delimiter makes Scanner return the whole stream as one token.
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// Cuts out the first href value; the 6 skipped characters are the text href=" itself.
		String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\"", page.indexOf("href=\"") + 6));
		assertTrue(link.contains("/suggestion/toPushSuggestion?userId=" + user.get("userId")));
		// The link on the page is relative to the server root, so the backend's base URL is put in
		// front of it.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, backend.url() + link);
		final YiJianActivity yijian = next(web, YiJianActivity.class);

		((RatingBar) yijian.findViewById(R.id.ratingBar1)).setRating(4);
		type(yijian, R.id.contentET, "希望多些活动");
		yijian.findViewById(R.id.btn_query).performClick();
		// A missing phone number is reported first. With the phone filled in, empty content is
		// refused next, and no suggestion is stored.
		assertEquals("请输入电话号码，方便我们与您联系", alertText());
		type(yijian, R.id.telET, "13760000013");
		type(yijian, R.id.contentET, "");
		yijian.findViewById(R.id.btn_query).performClick();
		assertEquals("请输入您的意见", alertText());
		List<Map<String, Object>> suggestions = backend.store.table("suggestions");
		int before = suggestions.size();

		// a photo from the gallery goes with it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 20 by 20 PNG is registered as the content behind the photo URI so that the screen can
		// read it.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(yijian.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		yijian.findViewById(R.id.updateImage01).performClick();
		PersonalTest.lastWindow(yijian).findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(yijian).getNextStartedActivityForResult().intent;
		shadowOf(yijian).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// Once one photo is attached, the first image slot no longer takes clicks.
		assertFalse(yijian.findViewById(R.id.updateImage01).isClickable());

		type(yijian, R.id.contentET, "希望多些活动");
		yijian.findViewById(R.id.btn_query).performClick();
		waitFor(() -> yijian.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = suggestions.get(suggestions.size() - 1);
		assertEquals(before + 1, suggestions.size());
		assertEquals(user.get("userId"), stored.get("userId"));
		// The rating of 4 is stored as the string "4", and images holds the one photo.
		assertEquals("4", stored.get("score"));
		assertEquals("希望多些活动", stored.get("content"));
		assertEquals(1, ((List<?>) stored.get("images")).size());
	}

	@Test
	public void theShopDealerPageHandsItsLinkToTheBrowser() throws Exception {
		loggedIn("13760000014");
		MainActivity main = main();
		GrzxActivity tab = tab(main);
		tab.getView().findViewById(R.id.shangLayout).performClick();
		ShopDealActivity deal = next(main, ShopDealActivity.class);
		// open hands the dealer link to the browser with ACTION_VIEW and leaves the page open.
		deal.open(null);
		Intent browser = shadowOf(deal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.wineshop.example/mobile/shopapp/app.htm", browser.getDataString());
		assertFalse(deal.isFinishing());
	}
}
