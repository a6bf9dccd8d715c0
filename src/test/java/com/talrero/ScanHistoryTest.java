/*
 * Checks the screens that list earlier lookups: the home tab's scan feed, the personal tab's
 * history with its price and authenticity tabs, a guest's history reached from the home tab, and
 * the favourites list. Scans and saves come from rows added to the backend store or from real
 * lookups. Each screen is then reached by clicking through MainActivity as a user would, and its
 * pull-to-refresh list is read through list, rowsOf and row. Screens hosted inside a TabActivity
 * are built by tab from the Intent the host keeps in a private field.
 */
package com.talrero;

import static com.talrero.ScanResultTest.pullUp;
import static com.talrero.ScanResultTest.rows;
import static com.talrero.ScanTest.PRICED;
import static com.talrero.ScanTest.lookUp;
import static com.talrero.ScanTest.started;
import static com.talrero.ScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jiuchacha.jcc.R;
import com.talrero.activity.BarcodeDynActivity;
import com.talrero.activity.MainActivity;
import com.talrero.grzx.CaptureREMainActivity;
import com.talrero.grzx.CaptureREPriceActivity;
import com.talrero.grzx.CaptureRETrueActivity;
import com.talrero.grzx.MySaveMainActivity;
import com.talrero.grzx.SaveREProductActivity;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultTrueAllActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The scan feed, a user's scan history and favourite products. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanHistoryTest extends AppTest {

	/**
	 * Runs ScanTest's guest set-up before every test, so tests without loggedIn act as that guest.
	 */
	@Before
	public void guest() {
		new ScanTest().guest();
	}

	/**
	 * commentlist is a PullToRefreshBase wrapper; the ListView inside it holds the rows.
	 */
	static ListView list(Activity screen) {
		return ((PullToRefreshBase<ListView>) screen.findViewById(R.id.commentlist)).getRefreshableView();
	}

	/**
	 * The pull-to-refresh list adds header and footer views, so its adapter is a
	 * HeaderViewListAdapter; unwrapping it gives the screen's own adapter, whose position 0 is the
	 * first real row.
	 */
	static ListAdapter rowsOf(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * The row view is built fresh from the adapter with no recycled view, so it can be read and
	 * clicked even if the list was never laid out.
	 */
	static View row(ListView list, int position) {
		return rowsOf(list).getView(position, null, list);
	}

	/** The personal tab's entry, as the app opens it. */
	static MainActivity personalTab() throws Exception {
		// MainActivity goes through its full lifecycle, then the personal tab is tapped;
		// historyLayout exists only once that tab's content is in place, so waiting for it leaves
		// the entries ready for callers.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.GrzxLayout).performClick();
		waitFor(() -> main.findViewById(R.id.historyLayout) != null);
		return main;
	}

	/** A tab's screen, started with the Intent its host gives the tab (field mAIntent, mBIntent...). */
	static <T extends Activity> T tab(TabActivity host, String field, Class<T> type) throws Exception {
		// getDeclaredField looks only at the host's own class, so the field must be declared there
		// and not on a superclass, or NoSuchFieldException is thrown.
		Field f = host.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Intent intent = (Intent) f.get(host);
		// The Intent's target is checked before building, so a wrong field name fails here rather
		// than as a cast error later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The screen is built with that same Intent, so it gets the extras the host gives its tab.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void scanFeedShowsTheLookupsNewestFirstAndReopensOne() throws Exception {
		Map<String, Object> user = loggedIn("13710000401");
		user.put("alias", "扫码达人");
		// Eleven scans of one code plus the live lookup below give more than the first page of ten
		// rows, so the pull-up has a second page to fetch.
		for (int i = 0; i < 11; i++) {
			ScanResultTest.scanBy(user, "6950000000092");
		}
		started(lookUp(PRICED, "1"), CaptureResultAllActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.jccLayout).performClick();
		waitFor(() -> main.findViewById(R.id.dynLayout) != null);
		main.findViewById(R.id.dynLayout).performClick();
		BarcodeDynActivity feed = next(main, BarcodeDynActivity.class);
		final ListView list = list(feed);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, rows(list));
		// Row 0 is the newest entry, the live lookup of PRICED, which is why it shows that
		// product's name and reopens PRICED below.
		View top = row(list, 0);
		assertEquals("样品高粱白酒 500ml", text(top, R.id.productName));
		assertEquals("扫描了一件商品", text(top, R.id.textView2));
		assertEquals("北京市 北京市", text(top, R.id.place));
		pullUp((PullToRefreshBase<?>) feed.findViewById(R.id.commentlist));
		// The expected count after one pull-up is capped at twenty, two pages of ten; with 12
		// scans in the table it is 12.
		final int all = backend.store.table("saoScans").size();
		waitFor(() -> rows(list) == Math.min(20, all));

		// The count taken before the click lets the test show that reopening a result from the
		// feed adds no scan row.
		int before = backend.store.table("saoScans").size();
		top.findViewById(R.id.itemLayout).performClick();
		CaptureResultAllActivity result = started(feed, CaptureResultAllActivity.class);
		assertEquals(PRICED, result.getIntent().getStringExtra("barCode"));
		// reopening a result records no new scan
		assertEquals(before, backend.store.table("saoScans").size());
	}

	@Test
	public void historyListsThisUsersLookupsReopensAndDeletesThem() throws Exception {
		Map<String, Object> user = loggedIn("13710000402");
		// One price lookup (kind "1") and one authenticity lookup (kind "2") give each history tab
		// exactly one row.
		started(lookUp(PRICED, "1"), CaptureResultAllActivity.class);
		started(lookUp(PRICED, "2"), CaptureResultTrueAllActivity.class);
		MainActivity main = personalTab();
		main.findViewById(R.id.historyLayout).performClick();
		CaptureREMainActivity history = next(main, CaptureREMainActivity.class);
		// mAIntent holds the price tab's screen.
		CaptureREPriceActivity prices = tab(history, "mAIntent", CaptureREPriceActivity.class);
		final ListView priceList = list(prices);
		waitFor(() -> priceList.getAdapter() != null);
		assertEquals(1, rows(priceList));
		row(priceList, 0).findViewById(R.id.imageView2).performClick();
		assertEquals(PRICED, started(prices, CaptureResultAllActivity.class).getIntent().getStringExtra("barCode"));

		// The host is switched to B_TAB before the second screen is built, as when a user changes
		// tab; the delete below then acts on this tab's records.
		history.getTabHost().setCurrentTabByTag("B_TAB");
		CaptureRETrueActivity trues = tab(history, "mBIntent", CaptureRETrueActivity.class);
		final ListView trueList = list(trues);
		waitFor(() -> trueList.getAdapter() != null);
		assertEquals(1, rows(trueList));
		row(trueList, 0).findViewById(R.id.imageView2).performClick();
		// the row's code, not a null field
		assertEquals(PRICED, started(trues, CaptureResultTrueAllActivity.class).getIntent().getStringExtra("barCode"));

		// delete is called on the host with the authenticity tab current; the checks below show
		// this user's price scans (kind "0") kept and authenticity scans (kind "1") removed.
		history.delete(null);
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only this user's scans are collected, so rows left by other tests cannot satisfy or
		// break the checks.
		List<String> kinds = new ArrayList<String>();
		for (Map<String, Object> s : backend.store.table("saoScans")) {
			if (user.get("userId").equals(s.get("userId"))) {
				kinds.add(String.valueOf(s.get("kind")));
			}
		}
		// the authenticity tab's records are gone, the price records stay
		assertTrue(kinds.contains("0"));
		assertTrue(!kinds.contains("1"));
		// nothing left to delete
		history.delete(null);
		// A second delete finds none of this user's authenticity records left and shows a toast
		// instead.
		waitFor(() -> "没有记录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aGuestsHistoryFromTheHomeTabListsTheGuestIdsLookups() throws Exception {
		// With no loggedIn call, the lookup runs as the guest from the set-up.
		ScanTest.product("6950000000139", "访客样品");
		started(lookUp("6950000000139", "1"), CaptureResultAllActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.jccLayout).performClick();
		// The home tab's redpacketLayout entry opens the same history screen that the personal tab
		// opens.
		waitFor(() -> main.findViewById(R.id.redpacketLayout) != null);
		main.findViewById(R.id.redpacketLayout).performClick();
		CaptureREMainActivity history = next(main, CaptureREMainActivity.class);
		CaptureREPriceActivity prices = tab(history, "mAIntent", CaptureREPriceActivity.class);
		final ListView list = list(prices);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, rows(list));
		assertEquals("访客样品", text(row(list, 0), R.id.barCode));
		// The guest's scan was stored under the id kept in the random preferences at key 9random,
		// so the one row listed is that guest's lookup.
		assertEquals(prefs("random").getString("9random", ""), ScanResultTest.lastScanOf("6950000000139").get("userId"));
	}

	@Test
	public void savedProductsListInFavouritesAndReopen() throws Exception {
		Map<String, Object> user = loggedIn("13710000403");
		CaptureResultAllActivity result = started(lookUp(PRICED, "1"), CaptureResultAllActivity.class);
		// Saving while logged in stores a favourite for PRICED, which the favourites list should
		// then show.
		result.save(null);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity main = personalTab();
		main.findViewById(R.id.saveLayout).performClick();
		MySaveMainActivity saves = next(main, MySaveMainActivity.class);
		SaveREProductActivity products = tab(saves, "mAIntent", SaveREProductActivity.class);
		final ListView list = list(products);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, rows(list));
		View saved = row(list, 0);
		saved.findViewById(R.id.imageView2).performClick();
		assertEquals(PRICED, started(products, CaptureResultAllActivity.class).getIntent().getStringExtra("barCode"));
		// Opening the saved product leaves the favourites host on its first tab.
		assertTrue(saves.getTabHost().getCurrentTabTag().equals("A_TAB"));

		// a long press removes it
		saved.findViewById(R.id.imageView2).performLongClick();
		// The long press opens a dialog whose content view's first child is the action sheet; the
		// sheet's first entry is the remove action.
		ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals("取消收藏", ((TextView) sheet.getChildAt(0)).getText().toString());
		sheet.getChildAt(0).performClick();
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// p8001 is PRICED's product id, the same id the save checks in ScanResultTest use.
		assertEquals(null, ScanResultTest.saved(user, "p8001"));
	}
}
