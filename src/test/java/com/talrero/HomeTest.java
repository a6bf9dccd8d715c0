/*
 * Drives the main shell through Robolectric. main() resets MainActivity's static side menu by
 * reflection and builds a fresh activity. tab() clicks a bottom-bar view and returns the fragment
 * of the asked type, and menuItem() opens the home tab's "more" menu and finds an entry by its
 * title. The tests follow each menu entry to the screen it starts and check the rows the backend
 * stored. Others send pushes through the backend and read the static badge views and counters that
 * MainActivity, JzjActivity, GrzxActivity and BuyWineMainActivity expose. Because the menu, badges
 * and counts are static, every test begins with a call to main().
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.ShareMainActivity;
import com.talrero.grzx.ShangWuActivity;
import com.talrero.jcctool.MakeBarCodeMainActivity;
import com.talrero.reside.ResideMenuItem;
import com.talrero.buy.QiangPayActivity;
import com.talrero.buy.WaitDialogActivity;
import com.talrero.sao.SaoJiFenActivity;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The home tab's side menu and the pushed messages that light the main shell's badges. */
public class HomeTest extends HomeBase {

	static MainActivity main() throws Exception {
		// the side menu is built once while the static is null (MainActivity.onDestroy clears it); a test's
		// activities are not destroyed, so clear it as a new start of the app finds it
		Field menu = MainActivity.class.getDeclaredField("resideMenu");
		menu.setAccessible(true);
		menu.set(null, null);
		// setup() runs create, start, resume and visible in order, so the menu is rebuilt for this
		// activity and not a leftover one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> true);
		return main;
	}

	/**
	 * Clicks the tab's view, then scans every fragment the support manager holds and returns the
	 * first one that is an instance of type. If no fragment matches, for example because the tab
	 * refused to open, an AssertionError names the missing type.
	 */
	static <T extends Fragment> T tab(MainActivity main, int tab, Class<T> type) throws Exception {
		main.findViewById(tab).performClick();
		waitFor(() -> true);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Depth-first search of the view tree for a ResideMenuItem whose first child's text equals
	 * text exactly. Children are visited in index order, the first match wins, and null means no
	 * item has that title. The cast at getChildAt(0) requires each ResideMenuItem's first child to
	 * be a TextView.
	 */
	static View find(View root, String text) {
		if (root instanceof ResideMenuItem && text.equals(((TextView) ((ViewGroup) root).getChildAt(0)).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Home tab, "more": the side menu opens with the user's name; answers the item with that title. */
	static View menuItem(MainActivity main, String title) throws Exception {
		// The side menu is attached to the window's decor view, not to the fragment, so the search
		// starts from the decor view after "more" is tapped.
		tab(main, R.id.jccLayout, com.talrero.activity.JccActivity.class).getView().findViewById(R.id.moreLayout)
				.performClick();
		View item = find(main.getWindow().getDecorView(), title);
		assertNotNull(title, item);
		assertTrue(item.isShown());
		return item;
	}

	@Test
	public void sideMenuMakesAQrCode() throws Exception {
		loggedIn("13700000001");
		MainActivity main = main();
		View item = menuItem(main, "二维码制作");
		// the menu's header names the user
		View header = (View) ((ViewGroup) item.getParent()).getChildAt(0);
		// The header's second child holds the logged-in name, which here is the phone number given
		// to loggedIn.
		assertEquals("13700000001", ((TextView) ((ViewGroup) header).getChildAt(1)).getText().toString());
		item.performClick();
		MakeBarCodeMainActivity maker = next(main, MakeBarCodeMainActivity.class);
		// With the text field still empty, make only shows a toast and leaves the image without a
		// drawable.
		maker.make(null);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		ImageView image = (ImageView) maker.findViewById(R.id.g1_codeImage);
		assertNull(image.getDrawable());
		type(maker, R.id.g1_codeText, "酒查查 13700000001");
		maker.make(null);
		// Once text is entered, the generated code bitmap is 400 pixels wide.
		assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void sideMenuSharesTheAppForPointsOnceADay() throws Exception {
		Map<String, Object> user = loggedIn("13700000002");
		MainActivity main = main();
		menuItem(main, "分享有奖").performClick();
		ShareMainActivity share = next(main, ShareMainActivity.class);
		// Share opens a dialog of targets, and item 0 leads to the system chooser intent.
		share.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
		// The points are granted asynchronously, so the test first waits for this user's points
		// row and then for the reward screen to start with 10 points.
		waitFor(() -> backend.store.find("points", "userId", (String) user.get("userId")) != null);
		waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent reward = shadowOf(share).getNextStartedActivity();
		assertEquals(SaoJiFenActivity.class.getName(), reward.getComponent().getClassName());
		assertEquals("10", reward.getStringExtra("presentPoints"));
		// a second share the same day is thanked, without points
		share.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Takes the chooser intent of the second share off the queue, so the later null check
		// looks only for a reward start.
		shadowOf(share).getNextStartedActivity();
		// The pause lets the second grant request finish before the test asserts that no reward
		// screen started.
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(shadowOf(share).getNextStartedActivity());
		// Counts this user's rows in the points table. Two shares on one day must still give
		// exactly 1 grant.
		int grants = 0;
		for (Map<String, Object> row : backend.store.table("points")) {
			grants += user.get("userId").equals(row.get("userId")) ? 1 : 0;
		}
		assertEquals(1, grants);
	}

	@Test
	public void sideMenuStoresAMerchantCooperation() throws Exception {
		loggedIn("13700000003");
		MainActivity main = main();
		menuItem(main, "商户合作").performClick();
		final ShangWuActivity form = next(main, ShangWuActivity.class);
		// an empty content is refused and the form stays open
		type(form, R.id.nameET, "王经理");
		type(form, R.id.telET, "13700000033");
		// The content field is still empty here. The pause and wait let any request finish before
		// the test checks that the form did not close.
		form.findViewById(R.id.btn_query).performClick();
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(!form.isFinishing());
		type(form, R.id.contentET, "白酒代理，北京东城");
		form.findViewById(R.id.btn_query).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The row is found by the phone typed in the form, and it must carry MainActivity.userid
		// as its userId.
		Map<String, Object> row = backend.store.find("cooperations", "telPhone", "13700000033");
		assertEquals("王经理", row.get("name"));
		assertEquals("白酒代理，北京东城", row.get("cooperationContent"));
		assertEquals(MainActivity.userid, row.get("userId"));
	}

	@Test
	public void sideMenuRatesTheAppInTheMarketOrSaysThereIsNone() throws Exception {
		// No loggedIn call here: rating works for a guest.
		MainActivity main = main();
		menuItem(main, "软件评分").performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
		// From here on, Robolectric throws ActivityNotFoundException for an intent that no
		// activity resolves. The second tap therefore takes the no-market branch and shows the
		// alert.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menuItem(main, "软件评分").performClick();
		assertEquals("您的手机还没有应用市场，请下载后再评分！", alertText());
	}

	/**
	 * Builds an ordered map from alternating key and value arguments; extras("type", "2_1") gives
	 * {type=2_1}. An odd number of arguments throws ArrayIndexOutOfBoundsException when the last
	 * key is read.
	 */
	static Map<String, Object> extras(String... pairs) {
		Map<String, Object> extras = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			extras.put(pairs[i], pairs[i + 1]);
		}
		return extras;
	}

	@Test
	public void aPushReachesTheLoggedInUsersBadges() throws Exception {
		loggedIn("13700000004");
		final MainActivity main = main();
		// commentCount is static and may keep counts from earlier tests, so every check is
		// relative to its value now.
		final int before = MainActivity.commentCount;
		backend.push("13700000004", "有人评论了你", extras("type", "2_1", "headImage", ""));
		waitFor(() -> MainActivity.tui.isShown());
		// The badge text is the new count; if before was 2, it reads "3".
		assertEquals("" + (before + 1), MainActivity.tui.getText().toString());
		assertEquals(before + 1, MainActivity.commentCount);
		List<Map<String, Object>> pushes = backend.store.table("pushes");
		assertEquals("13700000004", pushes.get(pushes.size() - 1).get("userName"));
		// the circle tab shows the same count
		tab(main, R.id.JzjLayout, JzjActivity.class);
		assertEquals(View.VISIBLE, JzjActivity.tui01.getVisibility());
		assertEquals("" + (before + 1), JzjActivity.tui01.getText().toString());

		// an order push: the personal tab's dot on the bar and the order dot inside it
		GrzxActivity grzx = tab(main, R.id.GrzxLayout, GrzxActivity.class);
		assertTrue(grzx.isVisible());
		// Before the order push, neither the order dot inside the personal tab nor the dot on the
		// bar is shown.
		assertEquals(View.GONE, GrzxActivity.order03.getVisibility());
		assertEquals(View.GONE, MainActivity.tuiDian2.getVisibility());
		backend.push("13700000004", "订单已发货", extras("pushType", "pu_order_sended", "sourceId", "9"));
		waitFor(() -> MainActivity.tuiDian2.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, com.talrero.buy.BuyWineMainActivity.tuiDian01.getVisibility());
		asOnADevice("com.talrero.activity.GrzxActivity$MessageReceiver", main);
		// After the personal tab's MessageReceiver has handled the push, the order dot is visible
		// and pushType holds the push's type.
		assertEquals(View.VISIBLE, GrzxActivity.order03.getVisibility());
		assertEquals("pu_order_sended", MainActivity.pushType);

		// a push for another user does not reach this device
		int count = MainActivity.commentCount;
		backend.push("13700000099", "别人的消息", extras("type", "2_2"));
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(count, MainActivity.commentCount);
	}

	@Test
	public void aChallengeOrderPushMovesTheWaitingScreenOnToPay() throws Exception {
		loggedIn("13700000005");
		MainActivity main = main();
		// The push carries the order id as sourceId. The bar dot confirms that the push arrived
		// before the waiting screen is built.
		backend.push("13700000005", "商家已抢单", extras("pushType", "pu_challenge_order_geted", "sourceId", "o1370"));
		waitFor(() -> MainActivity.tuiDian2.getVisibility() == View.VISIBLE);
		// the waiting screen (its endless animation needs a paused frame clock) gets the same push
		ShadowChoreographer.setPaused(true);
		WaitDialogActivity wait = Robolectric.buildActivity(WaitDialogActivity.class, new Intent(main, WaitDialogActivity.class))
				.setup().get();
		asOnADevice("com.talrero.buy.WaitDialogActivity$MessageReceiver", wait);
		// The waiting screen's receiver reacts by starting QiangPayActivity with the same sourceId
		// and finishing itself.
		Intent pay = shadowOf(wait).getNextStartedActivity();
		assertEquals(QiangPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("o1370", pay.getStringExtra("sourceId"));
		assertTrue(wait.isFinishing());
	}

	@Test
	public void theFirstStartKeepsTheNewDeviceId() throws Exception {
		// Clearing these preferences makes main() take the first-start path.
		prefs("random").edit().clear().commit();
		main();
		String device = prefs("random").getString("9random", "");
		// The new id is stored as a minus sign followed by nine digits, and MainActivity.userId
		// holds the same string.
		assertTrue(device.matches("-\\d{9}"));
		assertEquals(device, MainActivity.userId);
	}
}
