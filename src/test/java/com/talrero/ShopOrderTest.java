/*
 * Drives a shop's screens and the backend's order paths end to end: browsing a shop's categories
 * and comments, filling the cart, turning it into an order, bargaining over a price, and paying.
 * The cart lives in ProductFragment's static fields, which emptyCart resets before every test.
 * Helpers find the shop's product fragment, its lists and rows. A test starts a screen, waits for
 * it to load and acts through its views; where that screen starts another, the test replays the
 * recorded Intent with start and then checks the store's rows. The bargain tests pause frames
 * through waitDialog, so from that point on they wait with waitFrames.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.buy.BargainInputDialog;
import com.talrero.buy.ItemListFragment;
import com.talrero.buy.OrderChangePriceActivity;
import com.talrero.buy.OrderSubmitActivity;
import com.talrero.buy.PaySuccessActivity;
import com.talrero.buy.ProductFragment;
import com.talrero.buy.QiangPayActivity;
import com.talrero.buy.ShopMsgMainActivity;
import com.talrero.buy.ShopProductDetailActivity;
import com.talrero.buy.WaitDialogActivity;
import com.talrero.custom.WheelView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A shop's page and cart, orders and bargains from it, and paying. */
public class ShopOrderTest extends ShopBaseTest {

	/**
	 * The cart's list, count and price are static, so starting a new screen does not reset them;
	 * clearing them here keeps one test's additions out of the next test's totals.
	 */
	@Before
	public void emptyCart() {
		// the cart lives in ProductFragment's statics, as in the app
		ProductFragment.proDetail.clear();
		ProductFragment.countAll = 0;
		ProductFragment.cartPrice = 0;
	}

	/**
	 * Starts the shop page for a shop id and returns only once its product list shows at least one
	 * row, so callers can read rows right away.
	 */
	static ShopMsgMainActivity shop(String shopId) throws Exception {
		final ShopMsgMainActivity shop = start(ShopMsgMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopMsgMainActivity.class).putExtra("shopId", shopId));
		// products answers null until the fragment and its view exist, so the condition checks for
		// null before counting rows.
		waitFor(() -> products(shop) != null && items(products(shop)) > 0);
		return shop;
	}

	/**
	 * Answers null while the fragment is not yet attached, which lets polling callers retry
	 * instead of failing.
	 */
	static ProductFragment productTab(ShopMsgMainActivity shop) {
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			if (f instanceof ProductFragment) {
				return (ProductFragment) f;
			}
		}
		return null;
	}

	/**
	 * The product list sits inside a pull-to-refresh wrapper; callers get the inner ListView whose
	 * adapter holds the rows.
	 */
	static ListView products(ShopMsgMainActivity shop) {
		ProductFragment tab = productTab(shop);
		return tab == null || tab.getView() == null ? null
				: ((PullToRefreshListView) tab.getView().findViewById(R.id.listView1)).getRefreshableView();
	}

	/**
	 * Casts, so the id must name a TextView in that root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The product page's head row (name, counts, price), once loaded. */
	static View head(ListView page) {
		// The page binds its adapter only after loading, so null here means the page is not loaded
		// yet.
		if (page.getAdapter() == null) {
			return null;
		}
		// The head is one of the header rows, built by the adapter; the first one that contains a
		// product name view is taken.
		for (int i = 0; i < page.getHeaderViewsCount(); i++) {
			View v = page.getAdapter().getView(i, null, page);
			if (v.findViewById(R.id.productName) != null) {
				return v;
			}
		}
		return null;
	}

	/** The shown product row of that name (its add and minus buttons act on the cart). */
	static View row(ListView list, String name) {
		// Binds each row through the adapter and matches the product name exactly, so the first
		// row with that name wins.
		for (int i = 0; i < items(list); i++) {
			View row = item(list, i);
			if (name.equals(text(row, R.id.productName))) {
				return row;
			}
		}
		// Failing with the name makes a missing row, for example one on a page not yet loaded,
		// show up plainly in the test report.
		throw new AssertionError("no row " + name);
	}

	/**
	 * Clicks category i in the side list; the same i serves as the view's position and as its id.
	 */
	static void category(ShopMsgMainActivity shop, int i) {
		ListView kinds = (ListView) productTab(shop).getView().findViewById(R.id.listView2);
		kinds.performItemClick(kinds.getAdapter().getView(i, null, kinds), i, i);
	}

	/** Picks a way to pay on the pay screen's wheel (0 balance, 1 Alipay, 2 WeChat, 3 cash on delivery). */
	static void payBy(QiangPayActivity pay, int way) {
		// Passing null as the view opens the chooser, which is read back as the latest alert
		// dialog.
		pay.chosePay(null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The wheel's first child holds the rows, and the way is offset by one, so way 0 clicks
		// that group's second child.
		WheelView wheel = (WheelView) d.findViewById(R.id.wheel_view_wv);
		((ViewGroup) wheel.getChildAt(0)).getChildAt(1 + way).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main queue so the confirmed choice reaches the screen before the caller reads
		// it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** An order of the cart as OrderSubmitActivity sends it. */
	static String order(Map<String, Object> user, Map<String, Object> addr, String shopId, String details,
			String total, String fee) throws Exception {
		// Posts the same fields the submit screen sends; totalAmount and realAmount both take the
		// goods total, and the fee is passed on its own.
		String answer = call("/order/addOrder", "userId", s(user.get("userId")), "accId", "", "shopId", shopId,
				"totalAmount", total, "sendFee", fee, "realAmount", total, "totalCount", "1", "userAddressId",
				s(addr.get("id")), "remark", "", "details", details);
		assertTrue(answer, answer.contains("\"success\":\"true\""));
		List<Map<String, Object>> orders = rows("orders", "userId", user.get("userId"));
		// The new order is taken as the user's last row in the store, so two calls in a row answer
		// two different ids.
		return s(orders.get(orders.size() - 1).get("id"));
	}

	@Test
	public void theShopPageShowsCategoriesCommentsAndTheCartAndOpensAProduct() throws Exception {
		// Each test logs in its own phone number, so orders and bargain rows can be found by that
		// user's id.
		buyer("13750000101");
		final ShopMsgMainActivity shop = shop("shop1");
		assertEquals("王府井名酒行", text(shop.getWindow().getDecorView(), R.id.shopName));
		ListView list = products(shop);
		View maotai = row(list, "茅台飞天53度");
		assertEquals("1499元", text(maotai, R.id.tv_num));
		// the second category holds a limit-buy product at 80% of its own price (not of the first row's)
		category(shop, 1);
		// After the second category is opened, the same list shows that category's rows.
		assertEquals("48.0元", text(row(list, "长城干红"), R.id.tv_num));
		View wine = row(list, "长城干红");
		// Three taps on the limit-buy product: the toast checked below shows that the third is
		// refused, leaving two in the cart.
		wine.findViewById(R.id.add).performClick();
		wine.findViewById(R.id.add).performClick();
		wine.findViewById(R.id.add).performClick();
		waitFor(() -> true);
		assertEquals("不要太贪心哦，已经超出限购数量了！", ShadowToast.getTextOfLatestToast());
		category(shop, 0);
		row(list, "茅台飞天53度").findViewById(R.id.add).performClick();
		waitFor(() -> true);
		View tab = productTab(shop).getView();
		// The cart holds 1 + 2 = 3 bottles, and its price is 1499 + 2 × 48 = 1595.0.
		assertEquals("3", text(tab, R.id.tui01));
		assertEquals("1595.0", text(tab, R.id.countTV));
		// Two distinct products give two cart entries, however many of each were added.
		assertEquals(2, ProductFragment.proDetail.size());

		// the comments tab: counted by score
		shop.findViewById(R.id.tabComment).performClick();
		// The comments tab is built lazily, so the wait first checks that the view exists; its two
		// comments split into 1 good, 1 middle and 0 bad.
		waitFor(() -> shop.findViewById(R.id.allTV) != null && "全部(2)".equals(text(shop.getWindow().getDecorView(), R.id.allTV)));
		assertEquals("好评(1)", text(shop.getWindow().getDecorView(), R.id.goodTV));
		assertEquals("中评(1)", text(shop.getWindow().getDecorView(), R.id.middleTV));
		assertEquals("差评(0)", text(shop.getWindow().getDecorView(), R.id.badTV));
		final ListView comments = (ListView) shop.findViewById(R.id.commentList);
		// Clicking the middle filter must narrow the two comments to one.
		waitFor(() -> items(comments) == 2);
		shop.findViewById(R.id.middleTV).performClick();
		waitFor(() -> items(comments) == 1);
		assertEquals("guest02", text(item(comments, 0), R.id.nameTV)); // no alias: the user name
		assertEquals("一般般。", text(item(comments, 0), R.id.contentTV));

		// the shop's own tab: phone, address, delivery and the least order
		shop.findViewById(R.id.tabShop).performClick();
		// Keeps the last ShopFragment found; the test fails with a null pointer if the tab made
		// none.
		Fragment info = null;
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.talrero.buy.ShopFragment) {
				info = f;
			}
		}
		final View infoView = info.getView();
		// The shop's details load asynchronously, so the phone number serves as the sign that they
		// have arrived.
		waitFor(() -> "01065120001".equals(text(infoView, R.id.telTV)));
		assertEquals("王府井大街88号", text(infoView, R.id.addrTV));
		ListView infoList = (ListView) infoView.findViewById(R.id.lv_shop);
		View fees = item(infoList, 0);
		// The first row of the info list carries the delivery time and the least order amount.
		assertEquals("30分钟", text(fees, R.id.timeTV));
		assertEquals("50元", text(fees, R.id.priceTV));

		// a product's page
		clickItem(list, 0);
		// Clicking row 0 only records the Intent; starting it below builds the product page with
		// exactly those extras.
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("sp1", intent.getStringExtra("productId"));
		final ShopProductDetailActivity detail = start(ShopProductDetailActivity.class, intent);
		final ListView page = ((PullToRefreshListView) detail.findViewById(R.id.commentlist)).getRefreshableView();
		// The page loads asynchronously, and the head is null until then.
		waitFor(() -> head(page) != null && "茅台飞天53度".equals(text(head(page), R.id.productName)));
		assertEquals("评论1", text(head(page), R.id.commentCount));
		assertEquals("¥ 1499/瓶", text(head(page), R.id.priceTV));
		// One comment item under the head, matching its count.
		assertEquals(1, items(page));
		// one more from the product's page: its own count and total, and the shop's cart
		head(page).findViewById(R.id.add).performClick();
		waitFor(() -> true);
		// The page's own count includes the bottle already in the cart: 2 × 1499 = 2998.0.
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tui01));
		assertEquals("2998.0", text(detail.getWindow().getDecorView(), R.id.countTV));
		// The shop's cart, read from the tab view saved earlier, sees the same addition: 4 items
		// and 2998 + 96 = 3094.0.
		assertEquals("4", text(tab, R.id.tui01));
		assertEquals("3094.0", text(tab, R.id.countTV));
		// Opening the product records its shop in a static field.
		assertEquals("shop1", ShopProductDetailActivity.shopId);
	}

	@Test
	public void aProductPageThatDoesNotLoadSaysSo() throws Exception {
		// An id with no product behind it must make the page show the load-failure toast.
		start(ShopProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ShopProductDetailActivity.class).putExtra("productId", "sp13750none"));
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aShopPageThatDoesNotLoadSaysSo() throws Exception {
		// Likewise for a shop id with no shop behind it.
		start(ShopMsgMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ShopMsgMainActivity.class).putExtra("shopId", "shopnone"));
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theSectionListOpensWithNothingToList() throws Exception {
		// A bare host activity, so the section list is tested without any screen that normally
		// holds it.
		FragmentActivity host = start(FragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
		ItemListFragment sections = new ItemListFragment();
		// commitNow attaches the fragment at once, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sections).commitNow();
		assertEquals(0, ((ListView) sections.getView().findViewById(R.id.ly_section)).getAdapter().getCount());
	}

	@Test
	public void aClosedPayChooserKeepsTheWayShown() throws Exception {
		// One order of 4 × 20 = 80 with a fee of 8, so the pay screen shows 88.
		Map<String, Object> user = buyer("13750000109");
		String id = order(user, address(user), "shop2",
				"[{\"productId\":\"sp4\",\"productName\":\"红星二锅头\",\"price\":\"20\",\"count\":\"4\",\"amount\":\"80\"}]", "80", "8");
		// The balance is set through the same map that the end of the test reads, so a payment
		// made by mistake would show up as a change from 100.
		user.put("money", "100");
		final QiangPayActivity pay = start(QiangPayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				QiangPayActivity.class).putExtra("kind", "order").putExtra("sourceId", id));
		waitFor(() -> text(pay.getWindow().getDecorView(), R.id.totalTV).contains("88"));
		// Choosing the second way, then reopening the chooser and cancelling it, must leave that
		// way shown rather than reset it.
		payBy(pay, 1);
		pay.chosePay(null);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("支付宝", text(pay.getWindow().getDecorView(), R.id.kindTV));
		// That way fails, so the order keeps status 1 and the balance stays 100.
		pay.subOrder(null);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", backend.store.find("orders", "id", id).get("status"));
		assertEquals("100", user.get("money"));
	}

	@Test
	public void aCategoryPagesByTenKeepingLimitBuyAndTheNextCategoryStartsAgain() throws Exception {
		buyer("13750000107");
		// The shop and its 24 products are added only when missing, so a store shared with an
		// earlier run gets no duplicates.
		if (backend.store.find("shops", "id", "shop13750") == null) {
			// A copy of another shop's row, so every field the page reads is present, with a new
			// id, name and location.
			Map<String, Object> far = new java.util.LinkedHashMap<String, Object>(backend.store.find("shops", "id", "shop3"));
			far.put("id", "shop13750");
			far.put("name", "上海测试酒行");
			far.put("lng", "121.47");
			far.put("lat", "31.23");
			backend.store.table("shops").add(far);
			for (String type : new String[] { "A", "B" }) {
				for (int i = 1; i <= 12; i++) {
					Map<String, Object> p = new java.util.LinkedHashMap<String, Object>();
					p.put("id", "sp13750" + type + i);
					p.put("shopId", "shop13750");
					p.put("typeId", "t13750" + type);
					p.put("typeName", "分类" + type);
					p.put("name", "分页" + type + i);
					p.put("price", "100");
					p.put("stock", "9");
					// Product 11 of each category is limit-buy: limit 1 at 50 percent, so on a
					// price of 100 it shows 50.0.
					if (i == 11) {
						p.put("limitCount", "1");
						p.put("limitPrice", "0");
						p.put("percentPrice", "50");
					}
					backend.store.table("shopProducts").add(p);
				}
			}
		}
		final ShopMsgMainActivity shop = shop("shop13750");
		PullToRefreshListView refresh = (PullToRefreshListView) productTab(shop).getView().findViewById(R.id.listView1);
		final ListView list = refresh.getRefreshableView();
		// Each category has 12 products and a page holds 10, so the first load shows 10 rows and
		// pulling up adds the other 2.
		assertEquals(10, items(list));
		pullUp(refresh);
		waitFor(() -> items(list) == 12);
		// the paged limit-buy product keeps its discount and its limit
		View limited = row(list, "分页A11");
		// The discount comes from the product's own price: 100 × 50% = 50.0.
		assertEquals("50.0元", text(limited, R.id.tv_num));
		assertEquals(View.VISIBLE, limited.findViewById(R.id.kindImg).getVisibility());
		// the next category pages from its own second page
		category(shop, 1);
		// Switching category starts again from its first page of 10, and the next pull must fetch
		// that category's second page, not the first category's.
		waitFor(() -> items(list) == 10);
		pullUp(refresh);
		waitFor(() -> items(list) == 12);
		// row throws if the last product of the second category never loaded.
		row(list, "分页B12");
	}

	@Test
	public void theCartBecomesAnOrderToPay() throws Exception {
		Map<String, Object> user = buyer("13750000102");
		final Map<String, Object> addr = address(user);
		ShopMsgMainActivity shop = shop("shop2");
		ListView list = products(shop);
		View tab = productTab(shop).getView();
		// One bottle at 20 is under the shop's least order of 80.
		row(list, "红星二锅头").findViewById(R.id.add).performClick();
		waitFor(() -> true);
		// under the shop's least order (80) the submit button does nothing
		assertTrue(!tab.findViewById(R.id.submit).isClickable());
		// Three more make 4 × 20 = 80, which reaches the least order and enables submit.
		for (int i = 0; i < 3; i++) {
			row(list, "红星二锅头").findViewById(R.id.add).performClick();
		}
		waitFor(() -> true);
		assertTrue(tab.findViewById(R.id.submit).isClickable());
		tab.findViewById(R.id.submit).performClick();
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("order2", intent.getStringExtra("kind"));
		final OrderSubmitActivity submit = start(OrderSubmitActivity.class, intent);
		final View root = submit.getWindow().getDecorView();
		// The address line joins province, city, district and street, so it checks that the
		// address added above was loaded.
		waitFor(() -> ("北京市北京市东城区" + addr.get("address")).equals(text(root, R.id.addrTV))
				&& text(root, R.id.moneyTV).length() > 0);
		assertEquals("账户余额不足，付款时可选择其他方式", text(root, R.id.moneyTV));
		// 80 of goods plus the fee of 8.
		assertEquals("¥88", text(root, R.id.totalTV));
		// The stock is read before submitting so the check below does not depend on what earlier
		// tests sold.
		int stock = Integer.parseInt(s(backend.store.find("shopProducts", "id", "sp4").get("stock")));
		type(submit, R.id.remarkET, "放门口");
		submit.submit(null);
		waitFor(() -> submit.isFinishing());
		Map<String, Object> order = only("orders", "userId", user.get("userId"));
		assertEquals("shop2", order.get("shopId"));
		assertEquals("88", order.get("realAmount"));
		assertEquals("8", order.get("sendFee"));
		assertEquals("放门口", order.get("remark"));
		assertEquals("1", order.get("status"));
		// Submitting the order takes its 4 bottles off the product's stock.
		assertEquals("" + (stock - 4), s(backend.store.find("shopProducts", "id", "sp4").get("stock")));
		Intent pay = shadowOf(submit).getNextStartedActivity();
		assertEquals(QiangPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("order", pay.getStringExtra("kind"));
		assertEquals(order.get("id"), pay.getStringExtra("sourceId"));
	}

	@Test
	public void orderRulesStockLimitAndAddress() throws Exception {
		Map<String, Object> user = buyer("13750000103");
		Map<String, Object> other = user("13750000113", "13750000113", "secret", "");
		Map<String, Object> addr = address(user);
		String id = s(user.get("userId"));
		// more than the stock, more than the limit, another's address, an empty cart: refused
		assertTrue(call("/order/addOrder", "userId", id, "shopId", "shop1", "userAddressId", s(addr.get("id")),
				"details", "[{\"productId\":\"sp2\",\"productName\":\"五粮液52度\",\"price\":\"999\",\"count\":3}]")
				.contains("库存不足"));
		assertTrue(call("/order/addOrder", "userId", id, "shopId", "shop1", "userAddressId", s(addr.get("id")),
				"details", "[{\"productId\":\"sp3\",\"productName\":\"长城干红\",\"price\":\"48\",\"count\":3}]")
				.contains("限购"));
		assertTrue(call("/order/addOrder", "userId", s(other.get("userId")), "shopId", "shop1", "userAddressId",
				s(addr.get("id")), "details", "[{\"productId\":\"sp1\",\"price\":\"1499\",\"count\":1}]")
				.contains("请选择收货地址"));
		// An empty details field is refused outright with a false answer.
		assertTrue(call("/order/addOrder", "userId", id, "shopId", "shop1", "userAddressId", s(addr.get("id")),
				"details", "").contains("\"false\""));
		// the limit counts what was bought before
		order(user, addr, "shop1", "[{\"productId\":\"sp3\",\"productName\":\"长城干红\",\"price\":\"48\",\"count\":2}]", "96", "5");
		assertTrue(call("/order/addOrder", "userId", id, "shopId", "shop1", "userAddressId", s(addr.get("id")),
				"details", "[{\"productId\":\"sp3\",\"productName\":\"长城干红\",\"price\":\"48\",\"count\":1}]")
				.contains("限购"));
		// Only the accepted order made a row; the refused calls left none.
		assertEquals(1, rows("orders", "userId", user.get("userId")).size());
	}

	@Test
	public void aBargainTheMerchantAnswersAndTheBuyerConfirms() throws Exception {
		final Map<String, Object> user = buyer("13750000104");
		Map<String, Object> addr = address(user);
		// A stock of 2 lets the test add one bottle even if earlier tests lowered it.
		backend.store.find("shopProducts", "id", "sp2").put("stock", "2"); // other tests may have sold some
		ShopMsgMainActivity shop = shop("shop1");
		ListView list = products(shop);
		row(list, "茅台飞天53度").findViewById(R.id.add).performClick();
		row(list, "五粮液52度").findViewById(R.id.add).performClick();
		waitFor(() -> true);
		View tab = productTab(shop).getView();
		tab.findViewById(R.id.chageBtn).performClick();
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(OrderChangePriceActivity.class.getName(), intent.getComponent().getClassName());
		final OrderChangePriceActivity change = start(OrderChangePriceActivity.class, intent);
		// The submit screen loads the user's address asynchronously; its end must match the
		// address added above.
		waitFor(() -> text(change.getWindow().getDecorView(), R.id.addrTV).endsWith(s(addr.get("address"))));
		change.findViewById(R.id.chageBtn).performClick();
		final BargainInputDialog input = start(BargainInputDialog.class, shadowOf(change).getNextStartedActivity());
		// Pressing OK with no amount must raise an alert and not send anything.
		input.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入金额", alertText());
		type(input, R.id.ed_price, "2300");
		input.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> input.isFinishing());
		assertEquals("发送成功，请等待卖家回复！", ShadowToast.getTextOfLatestToast());
		// The offer is stored as a pending row holding the offered amount and both cart lines.
		Map<String, Object> tmp = only("orderTmps", "userId", user.get("userId"));
		assertEquals("2300", tmp.get("realAmount"));
		assertEquals(tmp.toString(), 2, ((List<?>) tmp.get("details")).size());
		Intent waiting = shadowOf(input).getNextStartedActivity();
		assertEquals("change", waiting.getStringExtra("kind"));

		// the buyer can't confirm the own price; the merchant answers with another
		final OrderChangePriceActivity own = start(OrderChangePriceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderChangePriceActivity.class).putExtra("kind", "yijia")
						.putExtra("sourceId", s(tmp.get("id"))));
		waitFor(() -> text(own.getWindow().getDecorView(), R.id.nameTV).length() > 0);
		own.findViewById(R.id.textView3).performClick();
		waitFor(() -> "自己的改价不能确认!".equals(ShadowToast.getTextOfLatestToast()));

		// Pauses frames for the rest of the test, so every later wait uses waitFrames.
		final WaitDialogActivity wait = waitDialog(waiting);
		assertTrue(call("/merchant/answerDiscuss", "orderTmpId", s(tmp.get("id")), "nowAmount", "2400").contains("\"true\""));
		// Waits for the relayed push of the merchant's answer and hands it to the waiting screen's
		// receiver, which opens the confirm screen.
		asOnADevice(wait, WaitDialogActivity.class.getName() + "$MessageReceiver", "pu_discuss_new");
		Intent answered = shadowOf(wait).getNextStartedActivity();
		assertEquals(OrderChangePriceActivity.class.getName(), answered.getComponent().getClassName());
		assertEquals("yijia", answered.getStringExtra("kind"));
		final OrderChangePriceActivity confirm = start(OrderChangePriceActivity.class, answered);
		waitFrames(() -> text(confirm.getWindow().getDecorView(), R.id.totalTV).contains("2400"));
		confirm.findViewById(R.id.textView3).performClick();
		// Confirming the merchant's 2400 makes the order and marks the pending row with status 2.
		waitFrames(() -> confirm.isFinishing());
		Map<String, Object> order = only("orders", "userId", user.get("userId"));
		assertEquals("2400", order.get("realAmount"));
		assertEquals("2", only("orderTmps", "userId", user.get("userId")).get("status"));
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		assertEquals(QiangPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(order.get("id"), pay.getStringExtra("sourceId"));
	}

	@Test
	public void aSecondOfferTheMerchantConfirms() throws Exception {
		final Map<String, Object> user = buyer("13750000108");
		Map<String, Object> addr = address(user);
		// The first offer is posted straight to the backend to skip the cart screens this test
		// does not need.
		String answer = call("/discuss/discussPriceFirst", "userId", s(user.get("userId")), "accId", "acc1", "shopId",
				"shop1", "realAmount", "2900", "totalAmount", "3003", "totalCount", "2", "userAddressId",
				s(addr.get("id")), "remark", "", "details",
				"[{\"productId\":\"sp1\",\"productName\":\"茅台飞天53度\",\"price\":\"1499\",\"count\":\"2\",\"amount\":\"2998\"}]");
		assertTrue(answer, answer.contains("\"true\""));
		final String tmpId = s(only("orderTmps", "userId", user.get("userId")).get("id"));
		// The merchant's counter offer of 2950 is what the buyer's screen must show before
		// changing it.
		call("/merchant/answerDiscuss", "orderTmpId", tmpId, "nowAmount", "2950");
		// the merchant's price, changed again by the buyer
		final OrderChangePriceActivity change = start(OrderChangePriceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderChangePriceActivity.class).putExtra("kind", "yijia")
						.putExtra("sourceId", tmpId));
		waitFor(() -> text(change.getWindow().getDecorView(), R.id.totalTV).contains("2950"));
		change.findViewById(R.id.chageBtn).performClick();
		Intent intent = shadowOf(change).getNextStartedActivity();
		// A change of an existing bargain carries that pending row's id to the price dialog.
		assertEquals(tmpId, intent.getStringExtra("orderTmpId"));
		final BargainInputDialog input = start(BargainInputDialog.class, intent);
		type(input, R.id.ed_price, "2920");
		input.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> input.isFinishing());
		// The buyer's new price replaces the amount on the same pending row; only one row exists.
		assertEquals("2920", only("orderTmps", "userId", user.get("userId")).get("realAmount"));
		// the merchant confirms the buyer's price: the pay screen for the new order
		final WaitDialogActivity wait = waitDialog(shadowOf(input).getNextStartedActivity());
		assertEquals("等待商家同意议价订单", text(wait.getWindow().getDecorView(), R.id.titleTV));
		assertTrue(call("/merchant/confirmDiscuss", "orderTmpId", tmpId).contains("\"true\""));
		// The confirm push takes the waiting screen straight to paying the order the merchant
		// created.
		asOnADevice(wait, WaitDialogActivity.class.getName() + "$MessageReceiver", "pu_discuss_confirm");
		Intent pay = shadowOf(wait).getNextStartedActivity();
		assertEquals(QiangPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("order", pay.getStringExtra("kind"));
		Map<String, Object> order = only("orders", "userId", user.get("userId"));
		assertEquals(order.get("id"), pay.getStringExtra("sourceId"));
		assertEquals("2920", order.get("realAmount"));
		// a confirmed bargain can't be changed or confirmed again
		assertTrue(call("/discuss/discussPriceSecond", "userId", s(user.get("userId")), "orderTmpId", tmpId,
				"nowAmount", "1", "type", "1").contains("\"false\""));
		assertTrue(call("/merchant/confirmDiscuss", "orderTmpId", tmpId).contains("\"false\""));
	}

	@Test
	public void limitBuyProductsCantBeBargained() throws Exception {
		Map<String, Object> user = buyer("13750000105");
		Map<String, Object> addr = address(user);
		// The dialog is started without any shop page, so the shop and account ids are set by hand
		// in the page's static fields.
		ShopMsgMainActivity.shopId = "shop1";
		ShopMsgMainActivity.accId = "acc1";
		// The cart passed in holds a limit-buy product, so the offer of 1400 must be refused and
		// leave no pending row.
		final BargainInputDialog input = start(BargainInputDialog.class,
				new Intent(RuntimeEnvironment.getApplication(), BargainInputDialog.class).putExtra("kind", "first")
						.putExtra("totalCount", 2).putExtra("addrId", s(addr.get("id"))).putExtra("total", 1547f)
						.putExtra("details", "[{\"productId\":\"sp1\",\"productName\":\"茅台飞天53度\",\"price\":\"1499\","
								+ "\"count\":\"1\",\"amount\":\"1499\"},{\"productId\":\"sp3\",\"productName\":\"长城干红\","
								+ "\"price\":\"48.0\",\"count\":\"1\",\"amount\":\"48.0\"}]"));
		type(input, R.id.ed_price, "1400");
		input.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "包含限购商品不能议价！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(rows("orderTmps", "userId", user.get("userId")).isEmpty());
	}

	@Test
	public void payByBalanceCashOnDeliveryAlipayAndWeChat() throws Exception {
		final Map<String, Object> user = buyer("13750000106");
		Map<String, Object> addr = address(user);
		String details = "[{\"productId\":\"sp4\",\"productName\":\"红星二锅头\",\"price\":\"20\",\"count\":\"4\",\"amount\":\"80\"}]";
		// Two equal orders of 80 plus 8: the first is paid from the balance, the second by the
		// other ways.
		final String first = order(user, addr, "shop2", details, "80", "8");
		final String second = order(user, addr, "shop2", details, "80", "8");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiangPayActivity.class).putExtra("kind", "order");

		// balance: too little, then enough
		final QiangPayActivity pay = start(QiangPayActivity.class, new Intent(intent).putExtra("sourceId", first));
		waitFor(() -> text(pay.getWindow().getDecorView(), R.id.totalTV).contains("88"));
		// The user's starting balance is below 88, so the first attempt is refused and the order
		// stays unpaid.
		payBy(pay, 0);
		pay.subOrder(null);
		waitFor(() -> "余额不足，请选择其他方式支付！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", backend.store.find("orders", "id", first).get("status"));
		// With 100 the payment passes: 100 − 88 = 12 is left, and the order moves to status 2.
		user.put("money", "100");
		pay.subOrder(null);
		waitFor(() -> pay.isFinishing());
		assertEquals("付款成功!", ShadowToast.getTextOfLatestToast());
		Intent done = shadowOf(pay).getNextStartedActivity();
		assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(first, done.getStringExtra("orderId"));
		assertEquals("12", user.get("money"));
		assertEquals("2", backend.store.find("orders", "id", first).get("status"));

		// Alipay and WeChat: their stand-ins answer unpaid, the order stays unpaid
		final QiangPayActivity alipay = start(QiangPayActivity.class, new Intent(intent).putExtra("sourceId", second));
		waitFor(() -> text(alipay.getWindow().getDecorView(), R.id.totalTV).contains("88"));
		// The second way fails and keeps the order at status 1.
		payBy(alipay, 1);
		assertEquals("支付宝", text(alipay.getWindow().getDecorView(), R.id.kindTV));
		alipay.subOrder(null);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", backend.store.find("orders", "id", second).get("status"));
		// The third way closes the screen but still leaves the order unpaid.
		payBy(alipay, 2);
		alipay.subOrder(null);
		waitFor(() -> alipay.isFinishing());
		assertEquals("1", backend.store.find("orders", "id", second).get("status"));

		// cash on delivery: to be sent, not paid
		final QiangPayActivity cod = start(QiangPayActivity.class, new Intent(intent).putExtra("sourceId", second));
		waitFor(() -> text(cod.getWindow().getDecorView(), R.id.totalTV).contains("88"));
		payBy(cod, 3);
		cod.subOrder(null);
		waitFor(() -> cod.isFinishing());
		// Cash on delivery moves the order to status 2 with pay type 5 and leaves the balance at
		// 12.
		Map<String, Object> order = backend.store.find("orders", "id", second);
		assertEquals("2", order.get("status"));
		assertEquals("5", order.get("payTypeId"));
		assertEquals("12", user.get("money"));
		// a paid order can't be paid again
		assertTrue(call("/money/payOfOrder", "payType", "1", "userId", s(user.get("userId")), "orderId", first)
				.contains("\"false\""));
	}
}
