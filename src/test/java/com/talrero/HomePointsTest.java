/*
 * Tests daily sign-in and points through two screens: the sign-in page opened from the home tab,
 * and the money bag opened from the personal tab. Points are rows in the backend's points table;
 * grant seeds them and HomeBase removes them after each test. The page shows their sum as the
 * total and marks this week's sign-in days with red images. Day markers are compared by the
 * resource id each image's drawable was built from, at today's Monday-first index.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.QianDaoActivity;
import com.talrero.activity.QianDaoDialogActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.circle.shake.ShakeNewActivity;
import com.talrero.user.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in and points: the home tab's sign-in page and the personal tab's money bag. */
public class HomePointsTest extends HomeBase {

	/** Today's place in the page's Monday-to-Sunday week. */
	static int today() {
		// Calendar numbers Sunday 1 through Saturday 7, so subtracting 2 maps Monday (2) to 0 and
		// Saturday (7) to 5. Sunday moves to the end as 6.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 6 : day - 2;
	}

	static int marker(ImageView image) {
		// Returns 0 for an image with no drawable, otherwise the resource id its drawable came
		// from, so the result can be compared with RED entries.
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Seven day images and their red markers, both indexed Monday to Sunday to match today().
	 */
	static final int[] DAYS = { R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06,
			R.id.image07 };
	static final int[] RED = { R.drawable.red_01, R.drawable.red_02, R.drawable.red_03, R.drawable.red_04,
			R.drawable.red_05, R.drawable.red_06, R.drawable.red_07 };

	/**
	 * Stores a points row for the user with the given kind and time text; the row is removed after
	 * the test.
	 */
	static void grant(Map<String, Object> user, int points, String kind, String time) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", user.get("userId"));
		row.put("points", points);
		row.put("kind", kind);
		row.put("time", time);
		added("points", row);
	}

	static QianDaoActivity signInPage() throws Exception {
		MainActivity main = HomeTest.main();
		HomeTest.tab(main, R.id.jccLayout, JccActivity.class).getView().findViewById(R.id.qianLayout).performClick();
		return next(main, QianDaoActivity.class);
	}

	@Test
	public void signInOnceADayForFiftyPoints() throws Exception {
		final Map<String, Object> user = loggedIn("13700000101");
		final QianDaoActivity page = signInPage();
		final TextView total = (TextView) page.findViewById(R.id.textView2);
		waitFor(() -> "0积分".equals(total.getText().toString()));
		ImageView todayMarker = (ImageView) page.findViewById(DAYS[today()]);
		assertEquals(0, marker(todayMarker));

		// The first sign-in stores a row of 50 points of kind qiandao and paints today's marker
		// red.
		page.QianSub(null);
		waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("50积分", total.getText().toString());
		assertEquals(RED[today()], marker(todayMarker));
		Map<String, Object> row = backend.store.find("points", "userId", (String) user.get("userId"));
		assertEquals("qiandao", row.get("kind"));
		assertEquals(50, row.get("points"));

		// a second time the same day is refused with the server's message
		page.QianSub(null);
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));

		// the next visit shows the stored sign-in
		final QianDaoActivity again = signInPage();
		// A new page instance reads the stored row and shows the total and today's marker again.
		waitFor(() -> "50积分".equals(((TextView) again.findViewById(R.id.textView2)).getText().toString()));
		assertEquals(RED[today()], marker((ImageView) again.findViewById(DAYS[today()])));
	}

	@Test
	public void leavingTheSignInPageBeforeItsWeekLoadsIsQuiet() throws Exception {
		loggedIn("13700000104");
		MainActivity main = HomeTest.main();
		HomeTest.tab(main, R.id.jccLayout, JccActivity.class).getView().findViewById(R.id.qianLayout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The test has no assertion. It passes as long as the answer arriving after the page is
		// destroyed throws nothing during the wait below.
		synchronized (backend) { // the server answers after the page is gone
			Robolectric.buildActivity(QianDaoActivity.class, intent).setup().pause().stop().destroy();
		}
		Thread.sleep(300);
		waitFor(() -> true);
	}

	@Test
	public void aGuestIsSentToLoginInsteadOfSigningIn() throws Exception {
		MainActivity main = HomeTest.main();
		HomeTest.tab(main, R.id.jccLayout, JccActivity.class).getView().findViewById(R.id.qianLayout).performClick();
		// Without a login, the sign-in item starts LoginActivity instead of the sign-in page.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTotalCountsEveryGrantAndTheWeekOnlyThisWeeksSignIns() throws Exception {
		Map<String, Object> user = loggedIn("13700000102");
		Calendar lastWeek = Calendar.getInstance();
		lastWeek.add(Calendar.DATE, -7);
		// Seeds a sign-in from seven days back and an 8-point scan today. The total sums both (50
		// + 8 = 58), but neither is a sign-in this week, so every day image stays empty.
		grant(user, 50, "qiandao", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastWeek.getTime()));
		grant(user, 8, "scan", Backend.now());
		final QianDaoActivity page = signInPage();
		waitFor(() -> "58积分".equals(((TextView) page.findViewById(R.id.textView2)).getText().toString()));
		for (int day : DAYS) {
			assertEquals(0, marker((ImageView) page.findViewById(day)));
		}
	}

	@Test
	public void moneyBagShowsTheWeekAndOpensThePointsPages() throws Exception {
		Map<String, Object> user = loggedIn("13700000103");
		// A sign-in dated now paints today's marker red and makes the later sign-in attempt a
		// repeat.
		grant(user, 50, "qiandao", Backend.now());
		MainActivity main = HomeTest.main();
		GrzxActivity grzx = HomeTest.tab(main, R.id.GrzxLayout, GrzxActivity.class);
		grzx.getView().findViewById(R.id.qianIcon).performClick();
		final QianDaoDialogActivity bag = next(main, QianDaoDialogActivity.class);
		waitFor(() -> marker((ImageView) bag.findViewById(DAYS[today()])) == RED[today()]);

		// signed in already today (the row above)
		bag.QianSub(null);
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));

		// the points rules: only the web page opens, with the address the server gives
		bag.openJiFen(null);
		waitFor(() -> shadowOf(bag).peekNextStartedActivity() != null);
		Intent rules = shadowOf(bag).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals(backend.url() + "/systemConfig/pointIntroduce", rules.getStringExtra("url"));
		// After the rules page starts, this pause confirms that no second screen follows it.
		Thread.sleep(200);
		waitFor(() -> true);
		assertNull(shadowOf(bag).getNextStartedActivity());

		bag.openJiFenShop(null);
		Intent shop = shadowOf(bag).getNextStartedActivity();
		// The shop page's address carries the user's id, and the intent is marked with the
		// shopJiFen kind.
		assertEquals(backend.url() + "/pointsExchange/toPointsExchange?userId=" + user.get("userId"),
				shop.getStringExtra("url"));
		assertEquals("shopJiFen", shop.getStringExtra("kind"));
		bag.openShake(null);
		assertEquals(ShakeNewActivity.class.getName(), shadowOf(bag).getNextStartedActivity().getComponent().getClassName());
		// Opening these pages leaves the bag open.
		assertTrue(!bag.isFinishing());
	}
}
