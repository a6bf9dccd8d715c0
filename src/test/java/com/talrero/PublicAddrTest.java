/*
 * Builds the followed-accounts screen and the chat tab's public-account entry on a fake backend,
 * then reads the rows the list adapters produce. The first test seeds three follows, then checks
 * the pinyin order, the letter headers, the side bar, the filter box and the opening of an
 * account; the second reaches the public list from MainActivity's chat tab.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.MyAddrPublicActivity;
import com.talrero.activity.pub.PublicMianActivity;
import com.talrero.activity.pub.PublicPersonalActivity;
import com.talrero.user.SideBar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The followed accounts, A-Z by pinyin, with the side bar and the filter box. */
public class PublicAddrTest extends PublicTestBase {

	@Test
	public void followedAccountsAreListedAToZFilteredAndOpenTheirPushes() throws Exception {
		Map<String, Object> me = user("13740000021", "13740000021", "secret", "");
		// Set before the activity is built, as a login would leave it.
		MainActivity.userid = (String) me.get("userId");
		// The follows go in out of name order, so the A-Z order asserted below cannot come from
		// insertion order.
		follow(me.get("userId"), "900003");
		follow(me.get("userId"), "900001");
		follow(me.get("userId"), "900002");
		final MyAddrPublicActivity addr = Robolectric.buildActivity(MyAddrPublicActivity.class).setup().get();
		final ListView list = (ListView) addr.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter() != null);
		List<View> rows = rows(list);
		assertEquals(Arrays.asList("酒业快讯", "品酒课堂", "葡萄酒观察"), texts(rows, R.id.g1_name));
		// A letter header shows only on the first row of its letter: 酒 sorts under J and 品 under
		// P, so row 1 opens P, and row 2, 葡 also under P, hides its header.
		assertEquals("J", text(rows.get(0), R.id.g1_catalog));
		assertEquals("P", text(rows.get(1), R.id.g1_catalog));
		assertEquals(View.GONE, rows.get(2).findViewById(R.id.g1_catalog).getVisibility());

		// the side bar's letter P shows the first P row
		SideBar bar = (SideBar) addr.findViewById(R.id.sidrbar);
		// The centre of the P band: with P at index k of n letters on a bar h px high, y = (k +
		// 0.5) * h / n.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf("P") + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("P", ((TextView) addr.findViewById(R.id.dialog)).getText().toString());
		waitFor(() -> true);
		// Row 1 is the first P row; the list may report it as the selection or only as the first
		// visible row.
		assertEquals(1, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());

		// the filter: a part of the name, or the start of its pinyin
		type(addr, R.id.filter_edit, "观察");
		assertEquals(Arrays.asList("葡萄酒观察"), texts(rows(list), R.id.g1_name));
		// A pinyin prefix: pin matches 品 but not 葡, whose pinyin starts pu.
		type(addr, R.id.filter_edit, "pin");
		assertEquals(Arrays.asList("品酒课堂"), texts(rows(list), R.id.g1_name));
		type(addr, R.id.filter_edit, "啤酒");
		assertEquals(0, rows(list).size());
		type(addr, R.id.filter_edit, "");
		assertEquals(3, rows(list).size());

		list.performItemClick(rows(list).get(2), 2, 2);
		assertTrue(nextFor(addr, PublicPersonalActivity.class, "accId", "900003") != null);
	}

	@Test
	public void theChatTabsPublicEntryListsTheFollowedAccountsWithTheirLatestArticle() throws Exception {
		Map<String, Object> me = loggedIn("13740000022");
		follow(me.get("userId"), "900003");
		follow(me.get("userId"), "900002");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.chatLayout).performClick();
		waitFor(() -> main.findViewById(R.id.chatPubLayout) != null);
		main.findViewById(R.id.chatPubLayout).performClick();
		final PublicMianActivity pub = next(main, PublicMianActivity.class);
		waitFor(() -> rows(pub, R.id.listView1).size() == 2);
		List<View> rows = rows(pub, R.id.listView1);
		assertEquals(Arrays.asList("品酒课堂", "葡萄酒观察"), texts(rows, R.id.pubName));
		assertEquals("如何适量饮酒", text(rows.get(0), R.id.desc));
		assertEquals("12/02", text(rows.get(0), R.id.time));
		ListView list = (ListView) pub.findViewById(R.id.listView1);
		list.performItemClick(rows.get(1), 1, 0);
		nextFor(pub, PublicPersonalActivity.class, "accId", "900003");
	}
}
