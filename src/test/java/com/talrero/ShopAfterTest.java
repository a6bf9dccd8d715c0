/*
 * Drives the buyer's after-sale screens against the test backend: addresses, the order lists by
 * status, order detail, receipt confirmation and comments, cancellation, refunds up to the
 * platform stage, pushed notices, and challenge orders across pages. Orders are made straight
 * through the backend with order() and moved along by merchant calls; then a screen is started on
 * them and its rows are tapped. Assertions check both the views and the rows in backend.store.
 * Statuses seen across the tests are 2 to send, 4 sent, 5 received, 6 commented, 3 cancelled, 7
 * refund asked and 10 platform stage. Two things are shared between tests: the static location
 * fields of BuyShopMainActivity, and the upload handler, which one test swaps out and restores in
 * a finally block.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.buy.AddrAddActivity;
import com.talrero.buy.AddrManageActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.buy.BuyWineMainActivity;
import com.talrero.buy.MoreMessageActivity;
import com.talrero.buy.MyVieForMainActivity;
import com.talrero.buy.OrderAfterInputActivity;
import com.talrero.buy.OrderAfterPingActivity;
import com.talrero.buy.OrderAfterStutasActivity;
import com.talrero.buy.OrderDetailActivity;
import com.talrero.buy.OrderManageActivity;
import com.talrero.buy.OrderSubCommentActivity;
import com.talrero.buy.QiangPayActivity;
import com.talrero.citypick.CityPickActivity;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses, my orders and their detail, refunds, notices and my challenge orders. */
public class ShopAfterTest extends ShopBaseTest {

	/**
	 * One line of four bottles at 20 each, amount 80. That is the totalAmount in order(); with
	 * sendFee 8 the realAmount is 88, the figure the lists, the detail and the refund limit show.
	 */
	static final String ONE = "[{\"productId\":\"sp4\",\"productName\":\"红星二锅头\",\"price\":\"20\",\"count\":\"4\",\"amount\":\"80\"}]";

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Every list screen tested here keeps its rows in a pull-to-refresh view with id commentlist;
	 * the inner ListView is the one that holds the rows.
	 */
	static ListView list(android.app.Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.commentlist)).getRefreshableView();
	}

	/** An order of the user at shop2, made as OrderSubmitActivity makes it; paid by balance when asked. */
	static String order(Map<String, Object> user, Map<String, Object> addr, boolean paid) throws Exception {
		// Posts straight to the backend, without the order screen. The id is cut from the JSON
		// answer: {"success":"true","id":"17"} gives 17.
		String answer = call("/order/addOrder", "userId", s(user.get("userId")), "accId", "acc2", "shopId", "shop2",
				"totalAmount", "80", "sendFee", "8", "realAmount", "88", "totalCount", "4", "userAddressId",
				s(addr.get("id")), "remark", "", "details", ONE);
		assertTrue(answer, answer.contains("\"success\":\"true\""));
		String id = answer.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		if (paid) {
			// Sets the balance to exactly 88 before paying by balance (payType 1). The balance
			// ends at 0, and every paid order starts from the same balance.
			user.put("money", "88");
			assertTrue(call("/money/payOfOrder", "payType", "1", "userId", s(user.get("userId")), "orderId", id,
					"accId", "acc2", "shopId", "shop2").contains("\"true\""));
		}
		return id;
	}

	/** The list screen comes back to the front (as after the add screen closes): it reloads in onResume. */
	static void resume(android.app.Activity a) throws Exception {
		// getDeclaredMethod finds onResume only if the activity's own class declares it, not a
		// superclass; setAccessible lets reflection call the protected method.
		java.lang.reflect.Method m = a.getClass().getDeclaredMethod("onResume");
		m.setAccessible(true);
		m.invoke(a);
	}

	/** A small picture as the gallery hands it back. */
	static android.net.Uri photo() throws Exception {
		java.io.File png = java.io.File.createTempFile("shop", ".png");
		// An 8×8 bitmap saved as PNG; the quality argument is ignored for PNG.
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.FileOutputStream out = new java.io.FileOutputStream(png);
		bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return android.net.Uri.fromFile(png);
	}

	static OrderManageActivity orders(String status) {
		// The status extra chooses the list. In these tests 0 is all orders, 1 unpaid, 2 to send,
		// 4 sent and 5 finished.
		return start(OrderManageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderManageActivity.class).putExtra("status", status));
	}

	@Test
	public void addressesAddEditDeleteAndAFarOneGreys() throws Exception {
		Map<String, Object> user = buyer("13750000201");
		// where the buy tab's location fix left the app (the add screen starts from it)
		BuyShopMainActivity.mLocationLng = "116.3975";
		BuyShopMainActivity.mLocationLat = "39.9087";
		BuyShopMainActivity.mLocationProvince = "天津市";
		BuyShopMainActivity.mLocationCity = "天津市";
		BuyShopMainActivity.mLocationCounty = "和平区";
		final AddrManageActivity manage = start(AddrManageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddrManageActivity.class));
		final ListView list = (ListView) manage.findViewById(R.id.listView1);
		manage.openAdd(null);
		final AddrAddActivity add = start(AddrAddActivity.class, shadowOf(manage).getNextStartedActivity());
		// With every field blank, each submit alerts on the first missing field in the order name,
		// phone, address, so the fields are filled one at a time.
		type(add, R.id.nameET, "");
		type(add, R.id.telET, "");
		type(add, R.id.addrET, "");
		add.submit(null);
		assertEquals("姓名不能为空", alertText());
		type(add, R.id.nameET, "李四");
		add.submit(null);
		assertEquals("电话不能为空", alertText());
		type(add, R.id.telET, "13750000201");
		add.submit(null);
		assertEquals("地址不能为空", alertText());
		type(add, R.id.addrET, "王府井大街1号");
		add.chooseCity(null);
		Intent city = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CityPickActivity.class.getName(), city.getComponent().getClassName());
		// Hands back the chosen province, city and district under the extra names the add screen
		// reads.
		shadowOf(add).receiveResult(city, 0, new Intent().putExtra("mCurrentProviceName", "北京市")
				.putExtra("mCurrentCityName", "北京市").putExtra("mCurrentDistrictName", "东城区"));
		add.submit(null);
		// Submitting saves in the background and closes the screen; the new row is then in the
		// addresses table.
		waitFor(() -> add.isFinishing());
		Map<String, Object> a = only("addresses", "userId", user.get("userId"));
		assertEquals("李四", a.get("name"));
		assertEquals("东城区", a.get("district"));
		assertEquals("王府井大街1号", a.get("address"));

		// back on the list (it reloads on resume): edit the address
		resume(manage);
		// The list holds only the new address.
		waitFor(() -> items(list) == 1);
		item(list, 0).findViewById(R.id.change).performClick();
		Intent change = shadowOf(manage).getNextStartedActivity();
		assertEquals("change", change.getStringExtra("kind"));
		final AddrAddActivity edit = start(AddrAddActivity.class, change);
		assertEquals("李四", text(edit, R.id.nameET));
		type(edit, R.id.nameET, "李四四");
		edit.submit(null);
		waitFor(() -> edit.isFinishing());
		// a is the same map the store holds, so the edit shows up in place: the name changed, the
		// district kept, and still one row for the user.
		assertEquals("李四四", a.get("name"));
		assertEquals("东城区", a.get("district"));
		assertEquals(1, rows("addresses", "userId", user.get("userId")).size());

		// a far one (Tianjin) greys for an order from the buy tab, and offers to move there
		address(user, "117.2000", "39.0842");
		// With kinds 2 the list opens as a picker for an order. Both addresses appear, and index 1
		// is the far one added just above.
		final AddrManageActivity pick = start(AddrManageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddrManageActivity.class).putExtra("kinds", "2"));
		final ListView pickList = (ListView) pick.findViewById(R.id.listView1);
		waitFor(() -> items(pickList) == 2);
		View far = item(pickList, 1);
		far.findViewById(R.id.itemlayout).performClick();
		// Tapping the far address brings up a dialog instead of picking it.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// moving there: the list screens close and the buy tab shows the shops near that address
		MainActivity main = app();
		// Before the move the buy tab's map has two shop markers near the first place; after the
		// move it has one near the Tianjin address, and the title and the static longitude follow
		// that address.
		final com.amap.api.maps.AMap map = map(shopTab(main));
		waitFor(() -> markers(map).size() == 2);
		d.findViewById(R.id.changeLocal).performClick();
		assertTrue(pick.isFinishing());
		waitFor(() -> markers(map).size() == 1);
		assertEquals(s(rows("addresses", "lng", "117.2000").get(0).get("address")),
				((TextView) main.findViewById(R.id.titlePosition)).getText().toString());
		assertEquals("117.2000", BuyShopMainActivity.mLocationLng);

		// delete
		resume(manage);
		// The list reloads with both addresses.
		waitFor(() -> items(list) == 2);
		manage.showDelete(null);
		item(list, 0).findViewById(R.id.delete).performClick();
		waitFor(() -> items(list) == 1);
		// One row remains. The backend call below uses userId 0, which owns none of the rows, so
		// it answers data false and deletes nothing.
		assertEquals(1, rows("addresses", "userId", user.get("userId")).size());
		// someone else's address can't be deleted
		assertTrue(call("/order/deleteUserAddress", "userAddressId", s(rows("addresses", "userId",
				user.get("userId")).get(0).get("id")), "userId", "0").contains("\"data\":\"false\""));
	}

	@Test
	public void aRefundAmountThatIsNoNumberIsAskedAgain() throws Exception {
		OrderAfterInputActivity input = start(OrderAfterInputActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderAfterInputActivity.class).putExtra("orderId", "1")
						.putExtra("shopId", "shop2").putExtra("realAmount", "88"));
		type(input, R.id.contentET, "酒是假的");
		// A lone dot is not a number, so the amount check alerts instead of sending.
		type(input, R.id.moneyET, ".");
		input.submit(null);
		assertEquals("请输入正确的退款金额", alertText());
	}

	@Test
	public void myOrdersRemindConfirmCommentAndDetail() throws Exception {
		Map<String, Object> user = buyer("13750000202");
		MainActivity.userid = s(user.get("userId"));
		Map<String, Object> addr = address(user);
		final String id = order(user, addr, true);

		// to send: remind the shop
		final OrderManageActivity toSend = orders("2");
		// The to-send list (status 2) holds the paid order at 88.
		final ListView list = list(toSend);
		waitFor(() -> items(list) == 1);
		View row = item(list, 0);
		assertEquals("等待卖家发货", text(row, R.id.statusTV));
		assertEquals("¥88", text(row, R.id.priceTV));
		// On a to-send row the payIcon button sends the reminder, and the backend marks the order
		// as reminded.
		row.findViewById(R.id.payIcon).performClick();
		waitFor(() -> "已通知商家发货，请等待！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", backend.store.find("orders", "id", id).get("reminded"));

		// the shop sends it; confirm the receipt, which opens the comment screen
		assertTrue(call("/merchant/sendOrder", "orderId", id).contains("\"true\""));
		// The sent list (status 4); its row's payIcon confirms receipt after the dialog.
		final OrderManageActivity sent = orders("4");
		final ListView sentList = list(sent);
		waitFor(() -> items(sentList) == 1);
		item(sentList, 0).findViewById(R.id.payIcon).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The positive button confirms. The order's status becomes 5, and the comment screen
		// starts.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "确认收货成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", backend.store.find("orders", "id", id).get("status"));
		Intent comment = shadowOf(sent).getNextStartedActivity();
		assertEquals(OrderSubCommentActivity.class.getName(), comment.getComponent().getClassName());
		final OrderSubCommentActivity sub = start(OrderSubCommentActivity.class, comment);
		// An empty comment is refused before anything is sent.
		sub.submit(null);
		assertEquals("请输入评价内容", alertText());
		// a photo from the gallery, uploaded at once
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// addImage starts the gallery for a result, and the picked photo is uploaded at once. The
		// wait for two children in imgLayout covers that upload's return.
		sub.addImage(null);
		Intent gallery = shadowOf(sub).getNextStartedActivityForResult().intent;
		shadowOf(sub).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(photo()));
		waitFor(() -> ((android.view.ViewGroup) sub.findViewById(R.id.imgLayout)).getChildCount() == 2);
		((RatingBar) sub.findViewById(R.id.scoreRB)).setRating(4);
		type(sub, R.id.contentET, "很好喝");
		sub.submit(null);
		waitFor(() -> sub.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// Status 6 marks an order that has been commented on.
		assertEquals("6", backend.store.find("orders", "id", id).get("status"));
		// seen in the product's comments, once
		String comments = call("/product/getProductComment", "productId", "sp4", "page", "1", "pageSize", "10");
		// The comment, its score of 4 and an uploaded file path appear in the product's comments.
		// A second comment on the same order is refused.
		assertTrue(comments, comments.contains("很好喝") && comments.contains("\"score\":\"4\"")
				&& comments.contains("/upload/"));
		assertTrue(call("/product/addProductComment2", "orderId", id, "userId", s(user.get("userId")), "score", "5",
				"content", "再评一次").contains("\"false\""));

		// all orders, then the detail
		final OrderManageActivity all = orders("0");
		final ListView allList = list(all);
		waitFor(() -> items(allList) == 1);
		// Tapping the row in the all-orders list starts the detail screen for that order.
		clickItem(allList, 0);
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		final OrderDetailActivity page = start(OrderDetailActivity.class, detail);
		waitFor(() -> "前门老酒坊".equals(text(page, R.id.shopName)));
		// Paid by balance; 88 in total, and the 8 delivery fee from order().
		assertEquals("余额支付", text(page, R.id.payTV));
		assertEquals("¥88", text(page, R.id.allCountTV));
		assertEquals("¥8", text(page, R.id.peCountTV));
	}

	@Test
	public void aRecycledFinishedRowKeepsNoOtherRowsAction() throws Exception {
		Map<String, Object> user = buyer("13750000207");
		MainActivity.userid = s(user.get("userId"));
		Map<String, Object> addr = address(user);
		String done = order(user, addr, true);
		// Both orders are paid, and order() resets the balance to 88 before each payment.
		String refunded = order(user, addr, true);
		for (String id : new String[] { done, refunded }) {
			call("/merchant/sendOrder", "orderId", id);
			call("/merchant/finishOrder", "orderId", id);
		}
		// Only the second order goes through a refund: asked for, then agreed to by the shop. The
		// finished list then holds one row still to comment on and one refunded row.
		assertTrue(call("/backOrder/userApplyBizBackOrder", "orderId", refunded, "shopId", "shop2", "userId",
				s(user.get("userId")), "backReason", "坏了", "backType", "2", "backMoney", "88", "files", "")
				.contains("\"true\""));
		assertTrue(call("/merchant/answerBackOrder", "orderId", refunded, "agree", "true").contains("\"true\""));
		assertEquals("88", user.get("money")); // paid by balance (88 - 88), refunded 88
		final OrderManageActivity finished = orders("5");
		final ListView list = list(finished);
		waitFor(() -> items(list) == 2);
		// the finished row's "write a comment" view, recycled for the refunded row
		View row = item(list, 1);
		assertEquals("写评价", text(row, R.id.payIcon));
		// Calling getView with the finished row as convertView and the first data position, past
		// any header rows, makes the adapter rebind that view for the refunded row. The button
		// must show the refund text and, when tapped, start nothing, so no comment action remains
		// from the finished row it was bound to before.
		View recycled = list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
		assertEquals("退款完成", text(recycled, R.id.payIcon));
		recycled.findViewById(R.id.payIcon).performClick();
		assertEquals(null, shadowOf(finished).getNextStartedActivity());
	}

	@Test
	public void cancelAnUnpaidOrderWithAReason() throws Exception {
		Map<String, Object> user = buyer("13750000203");
		MainActivity.userid = s(user.get("userId"));
		final String id = order(user, address(user), false);
		final OrderManageActivity unpaid = orders("1");
		final ListView list = list(unpaid);
		waitFor(() -> items(list) == 1);
		// On an unpaid row, upIcon cancels. Its dialog shows a toast and stays open until a reason
		// is typed.
		item(list, 0).findViewById(R.id.upIcon).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.btn_ok).performClick();
		assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
		((TextView) d.findViewById(R.id.ed_name)).setText("买错了");
		d.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "取消订单成功！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> order = backend.store.find("orders", "id", id);
		assertEquals("3", order.get("status"));
		assertEquals("买错了", order.get("cancelReason"));
		// The cancelled order (status 3) leaves the unpaid list. A later cancel call on it is
		// refused.
		waitFor(() -> items(list) == 0);
		// a cancelled order can't be paid or cancelled again
		assertTrue(call("/order/cancelOrder", "orderId", id, "userId", s(user.get("userId")), "reason", "x")
				.contains("\"false\""));
	}

	@Test
	public void aRefundTheShopRefusesThenThePlatformIsAsked() throws Exception {
		Map<String, Object> user = buyer("13750000204");
		MainActivity.userid = s(user.get("userId"));
		// The order is sent and finished first, so the detail offers a refund.
		final String id = order(user, address(user), true);
		call("/merchant/sendOrder", "orderId", id);
		call("/merchant/finishOrder", "orderId", id);
		final OrderDetailActivity page = start(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", id));
		waitFor(() -> "前门老酒坊".equals(text(page, R.id.shopName)));
		// openAfter on a finished order with no refund yet opens the refund form.
		page.openAfter(null);
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderAfterInputActivity.class.getName(), intent.getComponent().getClassName());
		final OrderAfterInputActivity input = start(OrderAfterInputActivity.class, intent);
		// The checks run in the order reason, amount, limit. The limit is the order's realAmount
		// of 88, so 100 is refused and 80 goes through.
		input.submit(null);
		assertEquals("请输入退款理由", alertText());
		type(input, R.id.contentET, "酒是假的");
		input.submit(null);
		assertEquals("请输入退款金额", alertText());
		type(input, R.id.moneyET, "100");
		input.submit(null);
		assertEquals("退款金额不能大于88", alertText());
		type(input, R.id.moneyET, "80");
		// a photo from the gallery, uploaded at once
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		input.findViewById(R.id.updateImage01).performClick();
		// menuWindow is private; reflection reaches its popup to tap the pick-photo button, which
		// starts the gallery.
		java.lang.reflect.Field menu = OrderAfterInputActivity.class.getDeclaredField("menuWindow");
		menu.setAccessible(true);
		((android.widget.PopupWindow) menu.get(input)).getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(input).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(input).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(photo()));
		// The test waits for the upload toast before submitting, so the refund row's files include
		// the uploaded path.
		waitFor(() -> "图片上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		input.submit(null);
		waitFor(() -> input.isFinishing());
		assertTrue(s(only("backOrders", "orderId", id).get("files")).contains("/upload/"));
		Intent after = shadowOf(input).getNextStartedActivity();
		assertEquals(OrderAfterStutasActivity.class.getName(), after.getComponent().getClassName());
		OrderAfterStutasActivity state = start(OrderAfterStutasActivity.class, after);
		assertEquals("退款申请中", text(state, R.id.statusTV));
		assertEquals("¥80", text(state, R.id.countTV));
		// Status 7: a refund has been asked for.
		assertEquals("7", backend.store.find("orders", "id", id).get("status"));

		// the shop refuses; the detail's refund entry shows it and offers the platform
		assertTrue(call("/merchant/answerBackOrder", "orderId", id, "agree", "false").contains("\"true\""));
		// After the shop refuses, the detail is opened again; its refund entry now shows the
		// refusal.
		final OrderDetailActivity again = start(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderId", id));
		waitFor(() -> "前门老酒坊".equals(text(again, R.id.shopName)));
		again.openAfter(null);
		OrderAfterStutasActivity refused = start(OrderAfterStutasActivity.class, shadowOf(again).getNextStartedActivity());
		assertEquals("商家拒接您的退款申请", text(refused, R.id.statusTV));
		// pingTV opens the platform form. It needs a contact phone, and its submit moves the order
		// to status 10.
		refused.findViewById(R.id.pingTV).performClick();
		final OrderAfterPingActivity ping = start(OrderAfterPingActivity.class, shadowOf(refused).getNextStartedActivity());
		type(ping, R.id.contentET, "商家不认");
		type(ping, R.id.moneyET, "80");
		ping.submit(null);
		assertEquals("请输入联系方式", alertText());
		type(ping, R.id.telET, "13750000204");
		ping.submit(null);
		waitFor(() -> ping.isFinishing());
		assertEquals("10", backend.store.find("orders", "id", id).get("status"));
		OrderAfterStutasActivity platform = start(OrderAfterStutasActivity.class, shadowOf(ping).getNextStartedActivity());
		assertEquals("平台介入中", text(platform, R.id.statusTV));
	}

	/** Taps the image slot and picks a photo from the gallery for it. */
	static void pickPhoto(OrderAfterPingActivity ping, int slot) throws Exception {
		// Same steps as the single-photo refund test: tap the slot, reach the private menuWindow
		// popup by reflection, choose pick photo, answer the gallery request.
		ping.findViewById(slot).performClick();
		java.lang.reflect.Field menu = OrderAfterPingActivity.class.getDeclaredField("menuWindow");
		menu.setAccessible(true);
		((android.widget.PopupWindow) menu.get(ping)).getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(ping).getNextStartedActivityForResult().intent;
		shadowOf(ping).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(photo()));
	}

	@Test
	public void aSecondPhotoPickedWhileTheFirstUploadsKeepsBothInTheirSlots() throws Exception {
		Map<String, Object> user = buyer("13750000208");
		MainActivity.userid = s(user.get("userId"));
		String id = order(user, address(user), true);
		call("/merchant/sendOrder", "orderId", id);
		call("/merchant/finishOrder", "orderId", id);
		call("/backOrder/userApplyBizBackOrder", "orderId", id, "shopId", "shop2", "userId", s(user.get("userId")),
				"backReason", "坏了", "backType", "2", "backMoney", "80", "files", "");
		call("/merchant/answerBackOrder", "orderId", id, "agree", "false");
		// Started with the extras a refused refund's form uses, including the id of the refund row
		// just created.
		final OrderAfterPingActivity ping = start(OrderAfterPingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderAfterPingActivity.class).putExtra("orderId", id).putExtra("realAmount", "88").putExtra("shopId", "shop2")
				.putExtra("backOrderId", s(only("backOrders", "orderId", id).get("id"))));
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// the first upload is held at the server until the second photo is picked; both reach the server before the
		// screen takes either answer
		final CountDownLatch held = new CountDownLatch(1);
		final CountDownLatch go = new CountDownLatch(1);
		final CountDownLatch served = new CountDownLatch(2);
		// The usual handler is kept so the wrapper can pass each upload on to it and so it can be
		// put back afterwards.
		final Backend.Handler upload = backend.handler("/backOrder/uploadInfoImage");
		backend.on("/backOrder/uploadInfoImage", new Backend.Handler() {
			// Each upload counts held, blocks until go or for at most 10 seconds, counts served,
			// then answers through the usual handler. The first upload is still blocked while the
			// second photo is picked.
			public Object handle(Backend.Form f) throws Exception {
				held.countDown();
				go.await(10, TimeUnit.SECONDS);
				served.countDown();
				return upload.handle(f);
			}
		});
		// go is counted down in finally, so a failed assertion does not leave the upload blocked
		// until its 10-second timeout.
		try {
			pickPhoto(ping, R.id.updateImage01);
			assertTrue(held.await(10, TimeUnit.SECONDS));
			pickPhoto(ping, R.id.updateImage02);
		} finally {
			go.countDown();
		}
		try {
			// Both uploads must reach the server, and then the screen must show two toasts, before
			// the form is filled. The finally block restores the usual handler even if a wait
			// fails.
			assertTrue(served.await(10, TimeUnit.SECONDS));
			waitFor(() -> ShadowToast.shownToastCount() == 2);
		} finally {
			backend.on("/backOrder/uploadInfoImage", upload);
		}
		type(ping, R.id.contentET, "商家不认");
		type(ping, R.id.moneyET, "80");
		type(ping, R.id.telET, "13750000208");
		ping.submit(null);
		waitFor(() -> ping.isFinishing());
		// two photos, each one's own
		String[] files = s(rows("backOrders", "orderId", id).get(1).get("files")).split(",");
		assertEquals(2, files.length);
		// Cuts each path up to its last slash-digits-underscore, so .../upload/123_a.png becomes
		// a.png, and requires the two names to differ: each slot kept its own photo.
		assertTrue(!files[0].replaceAll(".*/\\d+_", "").equals(files[1].replaceAll(".*/\\d+_", "")));
	}

	@Test
	public void noticesListThePushesAndOpenTheirScreens() throws Exception {
		Map<String, Object> user = buyer("13750000205");
		MainActivity.userid = s(user.get("userId"));
		MainActivity main = app();
		// The first order is paid and then sent; the second is unpaid, and the shop reminds its
		// buyer to pay.
		String first = order(user, address(user), true);
		String second = order(user, address(user), false);
		call("/merchant/sendOrder", "orderId", first);
		call("/merchant/remindPay", "orderId", second);
		// Delivers the pu_remind_pay push to BuyWineMainActivity's MessageReceiver as a device
		// would. The dot tuiDian01 then shows, and opening the notices hides it.
		asOnADevice(main, BuyWineMainActivity.class.getName() + "$MessageReceiver", "pu_remind_pay");
		assertEquals(View.VISIBLE, BuyWineMainActivity.tuiDian01.getVisibility());
		main.findViewById(R.id.shareIcon).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreMessageActivity.class.getName(), intent.getComponent().getClassName());
		final MoreMessageActivity notices = start(MoreMessageActivity.class, intent);
		assertEquals(View.GONE, BuyWineMainActivity.tuiDian01.getVisibility());
		final ListView list = list(notices);
		waitFor(() -> items(list) == 2);
		// newest first: the reminder to pay opens the pay screen, the sent one my sent orders
		View remind = item(list, 0);
		// The newest notice is the pay reminder; it names the shop and opens the pay screen for
		// the unpaid order.
		assertEquals("商家提醒您付款", text(remind, R.id.contentTV));
		assertEquals("前门老酒坊", text(remind, R.id.nameTV));
		remind.findViewById(R.id.itemLayout).performClick();
		Intent pay = shadowOf(notices).getNextStartedActivity();
		assertEquals(QiangPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(second, pay.getStringExtra("sourceId"));
		item(list, 1).findViewById(R.id.itemLayout).performClick();
		Intent sent = shadowOf(notices).getNextStartedActivity();
		assertEquals(OrderManageActivity.class.getName(), sent.getComponent().getClassName());
		// The sent notice opens the list with status 4. For user 1 the backend must either fail or
		// list nothing from this shop.
		assertEquals("4", sent.getStringExtra("status"));
		// another user's pushes are not listed
		assertTrue(call("/notice/userGetNotice", "userId", "1", "page", "1", "pageSize", "10").contains("\"false\"")
				|| !call("/notice/userGetNotice", "userId", "1", "page", "1", "pageSize", "10").contains("前门老酒坊"));
	}

	@Test
	public void myChallengeOrdersPageCancelAndPay() throws Exception {
		Map<String, Object> user = buyer("13750000206");
		Map<String, Object> addr = address(user);
		// Twelve challenge orders with realAmount 1400 to 1411, in the order they were made. The
		// first one stored, 1400, is then taken by shop1.
		for (int i = 0; i < 12; i++) {
			assertTrue(call("/challenger/addchallegerOrder", "userId", s(user.get("userId")), "productId", "sp1",
					"productName", "茅台飞天53度", "count", "1", "realAmount", "" + (1400 + i), "tip", "0",
					"userAddressId", s(addr.get("id")), "limitTime", "1小时").contains("\"true\""));
		}
		String taken = s(rows("challengeOrders", "userId", user.get("userId")).get(0).get("id"));
		call("/merchant/takeChallengeOrder", "cOrderId", taken, "shopId", "shop1");
		final MyVieForMainActivity vie = start(MyVieForMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyVieForMainActivity.class));
		PullToRefreshListView refresh = (PullToRefreshListView) vie.findViewById(R.id.commentlist);
		final ListView list = refresh.getRefreshableView();
		// The first page holds 10 rows. Pulling up adds the other 2, and the newest, 1411, stays
		// first.
		waitFor(() -> items(list) == 10);
		// the newest first; the next page is added to the list
		pullUp(refresh);
		waitFor(() -> items(list) == 12);
		assertEquals("¥1411", text(item(list, 0), R.id.priceTV));
		assertEquals("未接单", text(item(list, 0), R.id.statusTV));
		// upIcon on an order no shop has taken cancels it: status 3, and the list drops to 11.
		item(list, 0).findViewById(R.id.upIcon).performClick();
		waitFor(() -> items(list) == 11);
		assertEquals("3", rows("challengeOrders", "realAmount", "1411").get(0).get("status"));

		// the ones shops took: pay
		vie.findViewById(R.id.myAready).performClick();
		// The tab of taken orders shows only the one shop1 took. Its button opens payment with
		// that order's id as sourceId.
		waitFor(() -> items(list) == 1);
		View row = item(list, 0);
		assertEquals("已接单", text(row, R.id.statusTV));
		assertEquals("去付款", text(row, R.id.againIcon));
		row.findViewById(R.id.againIcon).performClick();
		Intent pay = shadowOf(vie).getNextStartedActivity();
		assertEquals(QiangPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(taken, pay.getStringExtra("sourceId"));
	}

	@Test
	public void myChallengeOrdersLoadMoreAfterAFailedFirstPage() throws Exception {
		Map<String, Object> user = buyer("13750000231");
		Map<String, Object> addr = address(user);
		// Eleven orders at 10 a page: page one holds 1410 down to 1401, and page two holds only
		// 1400.
		for (int i = 0; i < 11; i++) {
			assertTrue(call("/challenger/addchallegerOrder", "userId", s(user.get("userId")), "productId", "sp1",
					"productName", "茅台飞天53度", "count", "1", "realAmount", "" + (1400 + i), "tip", "0",
					"userAddressId", s(addr.get("id")), "limitTime", "1小时").contains("\"true\""));
		}
		// the newest (on the first page) has no picture, so the first page can't be read
		java.util.List<Map<String, Object>> mine = rows("challengeOrders", "userId", user.get("userId"));
		// Removing productImage from the newest row makes page one unreadable for the screen.
		mine.get(mine.size() - 1).remove("productImage");
		final MyVieForMainActivity vie = start(MyVieForMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyVieForMainActivity.class));
		PullToRefreshListView refresh = (PullToRefreshListView) vie.findViewById(R.id.commentlist);
		final ListView list = refresh.getRefreshableView();
		waitFor(() -> true);
		// then the next page is pulled up, and read
		pullUp(refresh);
		// Page two still loads after page one failed, and the list then shows only the oldest
		// order, 1400.
		waitFor(() -> items(list) == 1);
		assertEquals("¥1400", text(item(list, 0), R.id.priceTV));
	}
}
