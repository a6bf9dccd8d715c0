/*
 * Robolectric tests drive the buy tab of MainActivity and the screens it opens, against a backend
 * whose tables the tests seed and read through helpers inherited from ShopBaseTest. Each test
 * makes its own buyer by phone number, so rows can be looked up by that buyer's userId without
 * mixing with other tests. Screens are reached either through the intents the app starts or by
 * starting activities directly, and results go back to MainActivity through answer, so the tab's
 * own result handling runs. The paths passed to call play the merchant and server side, and each
 * test checks both the visible text and the rows left in the backend.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.amap.api.location.AMapLocation;
import com.talrero.buy.AddrManageActivity;
import com.talrero.buy.ChooseLocationActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.buy.BuyWineMainActivity;
import com.talrero.buy.QiangOrderDialog;
import com.talrero.buy.QiangPayActivity;
import com.talrero.buy.SearchProductActivity;
import com.talrero.buy.ShopMsgMainActivity;
import com.talrero.buy.WaitDialogActivity;
import com.talrero.buy.WineMainActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The buy tab: nearby shops and the quick challenge order, waiting for merchants, search, wine by type. */
public class ShopTest extends ShopBaseTest {

	/** Answers the activity started for a result from the buy tab with what the started screen returned. */
	static void answer(MainActivity main, ShadowActivity.IntentForResult asked, Activity picked) {
		// Feeds MainActivity the result code and intent that the picked screen set on itself, as
		// if that screen had finished; it must run only after the picked screen has chosen
		// something, or the tab receives an empty result.
		shadowOf(main).receiveResult(asked.intent, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
	}

	@Test
	public void nearbyShopsOnTheMapAndAQuickChallengeOrder() throws Exception {
		// Each test registers a buyer with a distinct phone number so the challenge and order rows
		// it looks up by userId belong only to it.
		Map<String, Object> user = buyer("13750000001");
		Map<String, Object> addr = address(user);
		MainActivity main = app();
		final BuyShopMainActivity tab = shopTab(main);
		final AMap map = map(tab);
		// two seeded shops are near the location; the third is in Tianjin
		waitFor(() -> markers(map).size() == 2);
		// Tapping the first marker fills the shop card on the tab; the expected name and 45-minute
		// delivery text pin that marker to shop2, which is also the shopId sent on when the card
		// is clicked.
		tapMarker(map, markers(map).get(0));
		View v = tab.getView();
		assertEquals("前门老酒坊", ((TextView) v.findViewById(R.id.shopName)).getText().toString());
		assertEquals("配送时间：45分钟", ((TextView) v.findViewById(R.id.timeTV)).getText().toString());
		v.findViewById(R.id.shopdialog).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopMsgMainActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("shop2", shop.getStringExtra("shopId"));

		// the address, picked from the address list
		v.findViewById(R.id.addrLayout).performClick();
		// The address picker is started for a result, so its intent is taken from the for-result
		// queue and started here by hand with the same intent.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		final AddrManageActivity addrs = start(AddrManageActivity.class, asked.intent);
		final ListView addrList = (ListView) addrs.findViewById(R.id.listView1);
		waitFor(() -> items(addrList) == 1);
		clickItem(addrList, 0);
		answer(main, asked, addrs);
		// The shown address is the province, city and district prefix followed by the stored
		// street address of the one row picked.
		assertEquals("北京市北京市东城区" + addr.get("address"), ((TextView) v.findViewById(R.id.addressTV)).getText().toString());

		// the product, found by name
		v.findViewById(R.id.buylayout).performClick();
		asked = shadowOf(main).getNextStartedActivityForResult();
		final SearchProductActivity search = start(SearchProductActivity.class, asked.intent);
		type(search, R.id.nameET, "二锅头");
		search.submit(null);
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.commentlist)).getRefreshableView();
		waitFor(() -> items(found) == 1);
		View row = item(found, 0);
		// One press on add before choosing the row makes the count 2, which is the count stored
		// with the challenge order below.
		row.findViewById(R.id.add).performClick();
		row.findViewById(R.id.button1).performClick();
		answer(main, asked, search);
		assertEquals("红星二锅头", ((TextView) v.findViewById(R.id.productTV)).getText().toString());
		assertEquals("40.0", ((TextView) v.findViewById(R.id.priceTV)).getText().toString());

		// The delivery time is typed before submitting, since an empty time stops the form with an
		// alert, as the validation test shows.
		type(main, R.id.timeSendTV, "30分钟内");
		v.findViewById(R.id.button1).performClick();
		// The order is written by the backend, so the test waits for exactly one challenge row for
		// this buyer before reading it with only.
		waitFor(() -> rows("challengeOrders", "userId", user.get("userId")).size() == 1);
		Map<String, Object> c = only("challengeOrders", "userId", user.get("userId"));
		assertEquals("sp4", c.get("productId"));
		assertEquals("2", c.get("count"));
		assertEquals("40.0", c.get("realAmount"));
		assertEquals(addr.get("id"), c.get("userAddressId"));
		assertEquals("30分钟内", c.get("limitTime"));
		assertEquals("1", c.get("status"));
		waitFor(() -> "订单发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast, the tab opens the waiting screen with kind "qiang", the same
		// kind the merchant test uses when it opens that screen directly.
		Intent wait = shadowOf(main).getNextStartedActivity();
		assertEquals(WaitDialogActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("qiang", wait.getStringExtra("kind"));
	}

	@Test
	public void theChosenSearchRowGoesBackWithItsOwnCount() throws Exception {
		buyer("13750000007");
		SearchProductActivity search = start(SearchProductActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchProductActivity.class));
		// "度" matches two seeded products, so both rows appear and the counts of different rows
		// can be told apart.
		type(search, R.id.nameET, "度");
		search.submit(null);
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.commentlist)).getRefreshableView();
		waitFor(() -> items(found) == 2);
		item(found, 0).findViewById(R.id.add).performClick();
		item(found, 1).findViewById(R.id.button1).performClick();
		// Add was pressed on row 0 but row 1 was chosen, so the returned count is row 1's own
		// untouched value of 1, not 2.
		assertEquals(1, shadowOf(search).getResultIntent().getIntExtra("count", 0));
	}

	@Test
	public void aChosenPlaceOrANewFixReplacesTheShops() throws Exception {
		buyer("13750000006");
		final MainActivity main = app();
		final BuyShopMainActivity tab = shopTab(main);
		final AMap map = map(tab);
		waitFor(() -> markers(map).size() == 2);
		// the title picks a place (ChooseLocationActivity hands back the searched one): the shops near it
		main.findViewById(R.id.titlePosition).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChooseLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
		// Result code 0 (the value of RESULT_CANCELED) still carries the place's name and
		// coordinates, and the title and markers taking the place is what the assertions check.
		shadowOf(main).receiveResult(asked.intent, 0, new Intent().putExtra("around", "南京路1号")
				.putExtra("lng", "117.2001").putExtra("lat", "39.0843"));
		assertEquals("南京路1号", ((TextView) main.findViewById(R.id.titlePosition)).getText().toString());
		waitFor(() -> markers(map).size() == 1);
		tapMarker(map, markers(map).get(0));
		assertEquals("天津港酒庄", ((TextView) tab.getView().findViewById(R.id.shopName)).getText().toString());
		// a new fix (back in Beijing) replaces them, it doesn't add to them
		java.lang.reflect.Constructor<AMapLocation> fix = AMapLocation.class.getDeclaredConstructor();
		fix.setAccessible(true); // the location stand-in's fix at the set location, as the GPS reports it
		tab.onLocationChanged(fix.newInstance());
		waitFor(() -> markers(map).size() == 2);
		// A second wait and a repeat check of the count catch markers from the new fix being added
		// on top of the old ones after the first wait had already passed.
		waitFor(() -> true);
		assertEquals(2, markers(map).size());
		tapMarker(map, markers(map).get(1));
		assertEquals("王府井名酒行", ((TextView) tab.getView().findViewById(R.id.shopName)).getText().toString());
	}

	@Test
	public void theBuyTabsPushReceiverGoesWithIt() throws Exception {
		org.robolectric.android.controller.ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		// The receiver is matched by its nested class name because its instance is not reachable
		// from the test; it must be registered after setup and gone after destroy.
		assertTrue(receivers().contains(BuyWineMainActivity.class.getName() + "$MessageReceiver"));
		app.pause().stop().destroy();
		assertFalse(receivers().contains(BuyWineMainActivity.class.getName() + "$MessageReceiver"));
	}

	/**
	 * Collects the class name of every broadcast receiver registered on the application,
	 * duplicates included, so a membership check works whichever component registered it.
	 */
	static List<String> receivers() {
		List<String> names = new java.util.ArrayList<String>();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers()) {
			names.add(w.broadcastReceiver.getClass().getName());
		}
		return names;
	}

	@Test
	public void theQuickFormAsksForAddressProductAndTimeInTurn() throws Exception {
		Map<String, Object> user = buyer("13750000002");
		MainActivity main = app();
		BuyShopMainActivity tab = shopTab(main);
		View submit = tab.getView().findViewById(R.id.button1);
		submit.performClick();
		// The form checks its fields in a fixed order (address, then product, then delivery time),
		// so each submit shows the alert for the first missing field only.
		assertEquals("请选择收货地址", alertText());
		Intent picked = new Intent().putExtra("addrId", address(user).get("id").toString());
		tab.updateAddr(picked);
		submit.performClick();
		assertEquals("请选择您要购买的商品", alertText());
		tab.updateProduct(new Intent().putExtra("id", "sp1").putExtra("productName", "茅台飞天53度")
				.putExtra("price", "1499").putExtra("count", 1));
		submit.performClick();
		assertEquals("请填写您期望的配送时间", alertText());
		waitFor(() -> true);
		// No challenge row may exist after three refused submits; the wait first lets any request
		// that slipped through reach the backend.
		assertTrue(rows("challengeOrders", "userId", user.get("userId")).isEmpty());
	}

	@Test
	public void aMerchantTakesTheChallengeAndThePayScreenOpens() throws Exception {
		Map<String, Object> user = buyer("13750000003");
		Map<String, Object> addr = address(user);
		String answer = call("/challenger/addchallegerOrder", "userId", s(user.get("userId")), "productId", "sp1",
				"productName", "茅台飞天53度", "count", "1", "realAmount", "1400", "tip", "0", "userAddressId",
				s(addr.get("id")), "limitTime", "1小时");
		// The server's answer is the assertion message, so a failure shows what came back.
		assertTrue(answer, answer.contains("\"success\":\"true\""));
		final String cOrderId = only("challengeOrders", "userId", user.get("userId")).get("id").toString();
		final WaitDialogActivity wait = waitDialog(
				new Intent(RuntimeEnvironment.getApplication(), WaitDialogActivity.class).putExtra("kind", "qiang"));
		assertEquals("正在为您通知周围商家", ((TextView) wait.findViewById(R.id.titleTV)).getText().toString());

		// another merchant can't take it twice; a taken one can't be cancelled
		assertTrue(call("/merchant/takeChallengeOrder", "cOrderId", cOrderId, "shopId", "shop1").contains("\"true\""));
		// Once shop1 has taken the order, a second merchant is turned away, and the buyer can no
		// longer cancel it.
		assertTrue(call("/merchant/takeChallengeOrder", "cOrderId", cOrderId, "shopId", "shop2").contains("\"false\""));
		assertTrue(call("/challenger/cancelChallengeOrder", "cOrderId", cOrderId, "userId", s(user.get("userId")))
				.contains("\"false\""));
		// Delivering the taken-order push to the waiting screen's receiver must close that screen
		// and open the pay screen for the same challenge id.
		asOnADevice(wait, WaitDialogActivity.class.getName() + "$MessageReceiver", "pu_challenge_order_geted");
		assertTrue(wait.isFinishing());
		Intent pay = shadowOf(wait).getNextStartedActivity();
		assertEquals(QiangPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(cOrderId, pay.getStringExtra("sourceId"));
		final QiangPayActivity payScreen = start(QiangPayActivity.class, pay);
		waitFrames(() -> "付款".equals(((TextView) payScreen.findViewById(R.id.textView3)).getText().toString()));
		// Taking the challenge creates an order of type 2 for shop1 at the challenge's 1400
		// amount, with status 1, before anything is paid.
		Map<String, Object> order = only("orders", "userId", user.get("userId"));
		assertEquals("2", order.get("typeId"));
		assertEquals("1400", order.get("realAmount"));
		assertEquals("1", order.get("status"));
		assertEquals("shop1", order.get("shopId"));
		// the push is kept for the notices
		assertEquals(1, rows("pushes", "userName", user.get("userName")).size());
		// paid by balance: the challenge shows paid
		user.put("money", "1500");
		payScreen.subOrder(null);
		waitFrames(() -> payScreen.isFinishing());
		assertEquals(order.get("id"), shadowOf(payScreen).getNextStartedActivity().getStringExtra("orderId"));
		assertEquals("100", user.get("money"));
		assertTrue(call("/orderComm/getChallengeOrder", "cOrderId", cOrderId).contains("\"payStatus\":\"2\""));
	}

	@Test
	public void searchPagesByTenAndANewSearchStartsAtTheFirstPage() throws Exception {
		buyer("13750000004");
		// Twelve products whose names share one stem give a full first page of 10 and a second
		// page of 2.
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> p = new LinkedHashMap<String, Object>();
			p.put("id", "sp13750" + i);
			p.put("shopId", "shop2");
			p.put("typeId", "t9");
			p.put("typeName", "测试");
			p.put("name", "分页测试酒" + i);
			p.put("price", "10");
			p.put("stock", "5");
			backend.store.table("shopProducts").add(p);
		}
		final SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class).setup().get();
		search.submit(null);
		// Submitting with an empty name is refused with an alert before any request.
		assertEquals("请输入产品！", alertText());
		type(search, R.id.nameET, "分页测试酒");
		search.submit(null);
		PullToRefreshListView refresh = (PullToRefreshListView) search.findViewById(R.id.commentlist);
		final ListView found = refresh.getRefreshableView();
		waitFor(() -> items(found) == 10);
		// The first pull-up loads page 2 and brings the list to 12; the second finds nothing more
		// and only shows the end-of-list toast.
		pullUp(refresh);
		waitFor(() -> items(found) == 12);
		pullUp(refresh);
		waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		// a new search asks for page 1 again
		type(search, R.id.nameET, "分页测试酒1");
		search.submit(null);
		// The narrower name must start again from page 1; it matches products 1, 10, 11 and 12, so
		// 4 rows.
		waitFor(() -> items(found) == 4); // 1, 10, 11, 12
		type(search, R.id.nameET, "没有这种酒");
		search.submit(null);
		waitForAlert("抱歉，未搜索到该商品！");
	}

	@Test
	public void wineByTypeOrdersAPriceRangeAsItsRange() throws Exception {
		Map<String, Object> user = buyer("13750000005");
		address(user);
		MainActivity main = app();
		waitFor(() -> markers(map(shopTab(main))).size() == 2);
		main.findViewById(R.id.wineLayout).performClick();
		waitFor(() -> true);
		WineMainActivity wine = null;
		// The wine list is a child fragment of the wine tab; the last matching child found is
		// used, and the lookups below fail if none was found.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof BuyWineMainActivity) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (c instanceof WineMainActivity) {
						wine = (WineMainActivity) c;
					}
				}
			}
		}
		final ListView kinds = (ListView) wine.getView().findViewById(R.id.kindList);
		final ListView products = ((PullToRefreshListView) wine.getView().findViewById(R.id.productList))
				.getRefreshableView();
		// the near shops' types: 白酒 (3 products), 葡萄酒 (1 near; the Tianjin one is far), 黄酒
		waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() >= 3);
		waitFor(() -> items(products) == 3);
		View row = null;
		// Row order is not fixed, so the list is scanned for the row with the wanted product name.
		for (int i = 0; i < items(products); i++) {
			if ("五粮液52度".equals(((TextView) item(products, i).findViewById(R.id.nameTV)).getText().toString())) {
				row = item(products, i);
			}
		}
		// A product with a price range shows the range itself instead of a single price.
		assertEquals("950-1050元", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
		row.findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(QiangOrderDialog.class.getName(), intent.getComponent().getClassName());
		final QiangOrderDialog dialog = start(QiangOrderDialog.class, intent);
		waitFor(() -> ((TextView) dialog.findViewById(R.id.addrTV)).getText().toString().startsWith("北京市"));
		dialog.add(null);
		// One add makes the count 2, and each end of the 950–1050 range is doubled, giving
		// 1900.0–2100.0, the amount stored with the order.
		assertEquals("1900.0-2100.0", ((TextView) dialog.findViewById(R.id.priceTV)).getText().toString());
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("请添加希望配送时间", alertText());
		type(dialog, R.id.timeTV, "今晚");
		dialog.findViewById(R.id.button1).performClick();
		waitFor(() -> dialog.isFinishing());
		Map<String, Object> c = only("challengeOrders", "userId", user.get("userId"));
		assertEquals("1900.0-2100.0", c.get("realAmount"));
		assertEquals("2", c.get("count"));
		// a merchant takes a range at a price within it
		assertTrue(call("/merchant/takeChallengeOrder", "cOrderId", s(c.get("id")), "shopId", "shop1", "realAmount",
				"2500").contains("\"false\""));
		assertTrue(call("/merchant/takeChallengeOrder", "cOrderId", s(c.get("id")), "shopId", "shop1", "realAmount",
				"2000").contains("\"true\""));
		assertEquals("2000", only("orders", "userId", user.get("userId")).get("realAmount"));
	}

	@Test
	public void aNearShopWithoutAPictureLeavesTheOtherMarkersTheirShops() throws Exception {
		buyer("13750000031");
		// two shops in Shanghai; the nearer one has no picture (the answer leaves the field out)
		Map<String, Object> bare = new LinkedHashMap<String, Object>();
		bare.put("id", "shop13750a");
		bare.put("name", "外滩酒铺");
		bare.put("bizScope", "白酒");
		bare.put("lng", "121.4900");
		bare.put("lat", "31.2400");
		bare.put("sendTimeLength", "30分钟");
		Map<String, Object> full = new LinkedHashMap<String, Object>(bare);
		full.put("id", "shop13750b");
		full.put("name", "南京东路酒行");
		full.put("lng", "121.4800");
		full.put("headImage", "");
		backend.store.table("shops").add(bare);
		backend.store.table("shops").add(full);
		try {
			MainActivity main = app();
			BuyShopMainActivity tab = shopTab(main);
			final AMap map = map(tab);
			// Before any place is chosen, the two seeded shops near the starting location still
			// give exactly two markers, which is why the extra shops are removed afterwards.
			waitFor(() -> markers(map).size() == 2);
			main.findViewById(R.id.titlePosition).performClick();
			ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
			shadowOf(main).receiveResult(asked.intent, 0, new Intent().putExtra("around", "外滩")
					.putExtra("lng", "121.4900").putExtra("lat", "31.2400"));
			waitFor(() -> markers(map).size() == 1);
			// With the place at the bare shop's coordinates, exactly one marker is expected, and
			// tapping it must open the shop that has a picture, not the one next to it in the
			// answer.
			tapMarker(map, markers(map).get(0));
			assertEquals("南京东路酒行", ((TextView) tab.getView().findViewById(R.id.shopName)).getText().toString());
		} finally {
			// Both added shops are removed even when an assertion fails, so later tests find only
			// the seeded shops in the table.
			backend.store.table("shops").remove(bare);
			backend.store.table("shops").remove(full);
		}
	}
}
