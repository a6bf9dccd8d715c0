/*
 * Exercises the home tab's search screen for products, shops, activities and people, against rows
 * added to the backend for each test. Each case opens the search popup, picks a kind, types text
 * and calls search. It then waits until the screen's adapter holds the expected count. Rows are
 * built from that adapter, unwrapped from the list's header wrapper, so positions match the
 * results. Row clicks are checked by the intent each one starts, and paging is driven through the
 * pull view's private refresh method.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.search.MainSearchActivity;
import com.talrero.buy.ShopMsgMainActivity;
import com.talrero.buy.ShopProductDetailActivity;
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.user.LoginActivity;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Global search from the home tab's search bar: products, shops, activities and people. */
public class HomeSearchTest extends HomeBase {

	/**
	 * Builds a row from alternating keys and values, keeping insertion order. An odd count throws
	 * at the last key, because pairs[i + 1] is read.
	 */
	static Map<String, Object> row(String... pairs) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	/** Home tab, search bar, the kind in the popup: the search screen of that kind. */
	static MainSearchActivity search(MainActivity main, int kind) throws Exception {
		// The popup must open on the search bar click and close once a kind is picked; the kind's
		// view id selects the search type.
		HomeTest.tab(main, R.id.jccLayout, JccActivity.class).getView().findViewById(R.id.searchLay).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(kind).performClick();
		assertTrue(!popup.isShowing());
		return next(main, MainSearchActivity.class);
	}

	static ListView list(MainSearchActivity search) {
		return ((PullToRefreshListView) search.findViewById(R.id.contentlist)).getRefreshableView();
	}

	/** The screen's own adapter (the list wraps it with the pull labels). */
	static ListAdapter adapter(MainSearchActivity search) {
		// The pull list adds its own header views, so getAdapter returns a HeaderViewListAdapter.
		// Unwrapping it keeps position 0 as the first result.
		ListAdapter adapter = list(search).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int shown(MainSearchActivity search) {
		// Returns 0 while no adapter is set, so waiting before the first results arrive does not
		// fail.
		return adapter(search) == null ? 0 : adapter(search).getCount();
	}

	static View rowView(MainSearchActivity search, int position) {
		// Each call builds a fresh view with no recycled row, so clicking it runs that row's own
		// handlers.
		return adapter(search).getView(position, null, list(search));
	}

	static void find(final MainSearchActivity search, String text, final int rows) throws Exception {
		type(search, R.id.filter_edit, text);
		search.search(null);
		// Waits for both the count and the list being shown, because the screen hides the list
		// when nothing matches.
		waitFor(() -> shown(search) == rows && list(search).isShown());
	}

	/** Pulls the list up at its end and lets go, as the user does to load the next page. */
	static void pullUp(PullToRefreshBase<?> view) throws Exception {
		Method refresh = PullToRefreshBase.class.getDeclaredMethod("refresh", boolean.class);
		refresh.setAccessible(true);
		// Reflection is needed because refresh is not public. The lookup throws
		// NoSuchMethodException if the library's method changes.
		refresh.invoke(view, false);
	}

	@Test
	public void productsAreFoundPagedAndABuyableOneOpensTheShopsProduct() throws Exception {
		added("shopProducts", row("id", "sp1370", "shopId", "shop1370", "name", "琼浆1370 陈酿",
				"price", "99"));
		added("products", row("productId", "p1370", "barCode", "6901370000000", "productName",
				"琼浆1370 陈酿", "productImage", ""));
		// Eleven more products share the search text, so twelve match: a first page of ten, then
		// the remaining two.
		for (int i = 1; i <= 11; i++) {
			added("products", row("productId", "p1370" + i, "barCode", "69013700000" + (10 + i),
					"productName", "琼浆1370 第" + i + "号", "productImage", ""));
		}
		final MainSearchActivity search = search(HomeTest.main(), R.id.g1_searchProduct);
		find(search, "琼浆1370", 10);
		View first = rowView(search, 0);
		// Only the product whose name matches a shop product shows a buy button; the second row's
		// button is hidden.
		assertEquals("琼浆1370 陈酿", ((TextView) first.findViewById(R.id.productName)).getText().toString());
		assertEquals(View.GONE, rowView(search, 1).findViewById(R.id.button1).getVisibility());
		first.findViewById(R.id.button1).performClick();
		Intent buy = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopProductDetailActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("sp1370", buy.getStringExtra("productId"));
		// The buy button opens the shop product under its shop product id sp1370, not the
		// catalogue id.
		assertEquals("search", buy.getStringExtra("kind"));

		// the next page, then no more
		final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.contentlist);
		pullUp(pull);
		// The first pull adds the last two results (10 + 2 = 12). The second pull finds nothing,
		// and a toast reports it while the count stays at twelve.
		waitFor(() -> shown(search) == 12);
		pullUp(pull);
		waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, shown(search));
	}

	@Test
	public void aBuyableProductInARecycledRowDoesNotLookUpTheRowsFormerProduct() throws Exception {
		added("shopProducts", row("id", "sp1371", "shopId", "shop1371", "name", "琼浆1371 陈酿", "price", "99"));
		added("products", row("productId", "p1371", "barCode", "6901371000000", "productName", "琼浆1371 陈酿",
				"productImage", ""));
		added("products", row("productId", "p13712", "barCode", "6901371000002", "productName", "琼浆1371 新酒",
				"productImage", ""));
		final MainSearchActivity search = search(HomeTest.main(), R.id.g1_searchProduct);
		find(search, "琼浆1371", 2);
		// Builds row 0 into the view made for row 1, as a list does when it recycles views.
		// Clicking it must start no screen within the wait.
		View row = rowView(search, 1);
		adapter(search).getView(0, row, list(search)).findViewById(R.id.itemLayout).performClick();
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void shopsAreFoundNearestFirstAndOpenAfterLogin() throws Exception {
		added("shops", row("id", "far1370", "name", "酒仙1370天津店", "headImage", "", "lng", "117.2000",
				"lat", "39.0842"));
		added("shops", row("id", "near1370", "name", "酒仙1370王府井店", "headImage", "", "lng",
				"116.4103", "lat", "39.9142"));
		MainActivity main = HomeTest.main();
		MainSearchActivity search = search(main, R.id.g1_searchShop);
		find(search, "酒仙1370", 2);
		View near = rowView(search, 0);
		assertEquals("酒仙1370王府井店", ((TextView) near.findViewById(R.id.shopName)).getText().toString());
		// Results come nearest first, each with its distance in kilometres to two decimal places.
		assertEquals("距离：1.25千米", ((TextView) near.findViewById(R.id.disTV)).getText().toString());
		assertEquals("距离：114.66千米", ((TextView) rowView(search, 1).findViewById(R.id.disTV)).getText().toString());
		// a guest is sent to log in first
		near.findViewById(R.id.itemLayout).performClick();
		// A guest's click starts LoginActivity. After logging in, the same row view opens the shop
		// with its id.
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		loggedIn("13700000201");
		near.findViewById(R.id.itemLayout).performClick();
		Intent shop = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopMsgMainActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("near1370", shop.getStringExtra("shopId"));
	}

	@Test
	public void activitiesAndPeopleAreFoundAndOpenTheirScreens() throws Exception {
		String ms = String.valueOf(System.currentTimeMillis());
		added("datings", row("datingId", "d1370", "userId", "1", "theme", "品鉴会1370", "title",
				"品鉴会1370", "typeId", "2", "address", "东长安街", "province", "北京市", "city", "北京市", "district",
				"东城区", "datingTime", ms, "addDateTime", ms, "voteIsNoName", "0", "imageAddress", ""));
		MainActivity main = HomeTest.main();
		MainSearchActivity datings = search(main, R.id.g1_searchDating);
		find(datings, "品鉴会1370", 1);
		View dating = rowView(datings, 0);
		assertEquals("品鉴会1370", ((TextView) dating.findViewById(R.id.theme)).getText().toString());
		// The address line joins province, city, district and street address with no separator.
		assertEquals("北京市北京市东城区东长安街", ((TextView) dating.findViewById(R.id.addressTV)).getText().toString());
		dating.findViewById(R.id.dain).performClick();
		Intent detail = shadowOf(datings).getNextStartedActivity();
		assertEquals(DatingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("d1370", detail.getStringExtra("datId"));
		// The dating opens with its id and type as extras.
		assertEquals("2", detail.getStringExtra("typeId"));

		Map<String, Object> friend = user("13700000202", "13700000202", "secret", "");
		friend.put("alias", "酒友1370");
		Map<String, Object> me = loggedIn("13700000203");
		// Both users' aliases contain the search text, yet one result is expected. The searcher is
		// therefore left out of the results.
		me.put("alias", "酒友1370我");
		MainSearchActivity people = search(HomeTest.main(), R.id.g1_searchFriend);
		find(people, "酒友1370", 1);
		View person = rowView(people, 0);
		assertEquals("酒友1370", ((TextView) person.findViewById(R.id.productName)).getText().toString());
		person.findViewById(R.id.itemLayout).performClick();
		Intent card = shadowOf(people).getNextStartedActivity();
		assertEquals(SimpleMessageActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(me.get("userId"), card.getStringExtra("userId"));
		// The card opens with the searcher as userId and the found user as targetUserId.
		assertEquals(friend.get("userId"), card.getStringExtra("targetUserId"));
	}

	@Test
	public void anEmptyTextIsRefusedAndNoMatchShowsTheEmptyImage() throws Exception {
		final MainSearchActivity search = search(HomeTest.main(), R.id.g1_searchFriend);
		search.search(null);
		// An empty search text is refused with an alert.
		assertEquals("请输入搜索内容！", alertText());
		type(search, R.id.filter_edit, "无此人1370");
		search.search(null);
		waitFor(() -> search.findViewById(R.id.contentlist).getVisibility() == View.GONE);
		// With no match, the list is hidden and the empty-result image is shown.
		assertTrue(search.findViewById(R.id.imageView1).isShown());
	}

	@Test
	public void anUnbuyableProductLooksUpItsPricesByBarCode() throws Exception {
		added("products", row("productId", "p13709", "barCode", "6901370999999", "productName", "佳酿1370", "productImage",
				""));
		// the price lookup is the scan area's path: note what reaches it, and let it answer as it does
		final Map<String, String> asked = new LinkedHashMap<String, String>();
		// Keeps the handler already registered for the path, so the wrapper can delegate to it and
		// the finally block can put it back.
		final Backend.Handler lookup = backend.handler("/scan/getProductByBarCode");
		backend.on("/scan/getProductByBarCode", new Backend.Handler() {
			public Object handle(Backend.Form f) throws Exception {
				asked.putAll(f.params);
				// Records every parameter, then answers as the kept handler would, or with a
				// failure if none was registered.
				return lookup == null ? Backend.fail("") : lookup.handle(f);
			}
		});
		try {
			MainSearchActivity search = search(HomeTest.main(), R.id.g1_searchProduct);
			find(search, "佳酿1370", 1);
			View product = rowView(search, 0);
			assertEquals(View.GONE, product.findViewById(R.id.button1).getVisibility());
			product.findViewById(R.id.itemLayout).performClick();
			waitFor(() -> !asked.isEmpty());
			assertEquals("6901370999999", asked.get("barCode"));
			assertEquals("1", asked.get("from"));
			// A guest's lookup sends the device id from the random preferences as userId.
			assertEquals(prefs("random").getString("9random", ""), asked.get("userId"));
		} finally {
			// Restored even when an assertion fails, so later tests see the original handler.
			backend.on("/scan/getProductByBarCode", lookup);
		}
	}
}
