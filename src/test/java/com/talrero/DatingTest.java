/*
 * Robolectric tests of the activity feeds: the home tab's newest list with paging, pull-down
 * refresh, a cached first page and city choice; the nearby list ordered by distance; the more
 * screen; and a category list. Each test seeds activity rows, opens a tab by clicking its button,
 * then reads the shown themes from the list rows. Some pages also hold rows the store had before
 * the test, so counts are capped at the page size.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.JccActivity;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.circle.dating.DatingDetailActivity;
import com.talrero.circle.dating.DatingTouDetailActivity;
import com.talrero.circle.dating.DatingTypeActivity;
import com.talrero.circle.dating.MoreDatingActivity;
import com.talrero.city.CityListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The activity feeds: home (newest, cached, city), nearby, more and by category. */
public class DatingTest extends DatingTestBase {

	/**
	 * Clicks the tab's button, then returns the first fragment of the wanted type; fails if the
	 * tab did not add one.
	 */
	private static <T extends Fragment> T tab(MainActivity main, int tab, Class<T> type) throws Exception {
		main.findViewById(tab).performClick();
		waitFor(() -> true);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type);
	}

	/**
	 * Takes a root view so fragments and activities, through their decor view, are read the same
	 * way.
	 */
	private static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.commentlist)).getRefreshableView();
	}

	@Test
	public void homeFeedShowsNewestActivitiesPagesAndOpensTheirDetail() throws Exception {
		String tel = phone();
		Map<String, Object> me = loggedIn(tel);
		final List<String> themes = new ArrayList<String>();
		Map<String, Object> poll = null;
		// Twelve activities with type ids cycling 1..7 (i = 7 gives 1 again); the last is a vote.
		// Each theme is put in front, so themes ends newest first.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> d = i == 11 ? vote(me, "home vote " + tel, "1", "a", "b")
					: dating(me, String.valueOf(1 + i % 7), "home " + i + " " + tel);
			themes.add(0, (String) d.get("theme"));
			poll = i == 11 ? d : poll;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JccActivity home = tab(main, R.id.jccLayout, JccActivity.class);
		final ListView list = list(home.getView());
		// A full first page of 10 headed by the newest theme.
		waitFor(() -> rows(list).size() == 10 && texts(list, R.id.theme).get(0).equals(themes.get(0)));
		assertEquals(themes.subList(0, 10), texts(list, R.id.theme));
		// The vote's address line says whether voting is anonymous; other rows join province,
		// city, district and address.
		assertEquals("不匿名投票", text(rows(list).get(0), R.id.addressTV));
		assertEquals("北京市北京市东城区东长安街1号", text(rows(list).get(1), R.id.addressTV));
		// logged in: the position goes up
		waitFor(() -> me.get("lng") != null && !"".equals(me.get("lng")));

		pullUp((PullToRefreshListView) home.getView().findViewById(R.id.commentlist));
		// Page two can hold at most 20 rows in all, and the store may have rows from before this
		// test.
		final int all = Math.min(20, backend.store.table("datings").size());
		waitFor(() -> rows(list).size() == all);
		assertEquals(themes, texts(list, R.id.theme).subList(0, 12));

		// pull down: page 1 again, with what is new
		final Map<String, Object> fresh = dating(me, "5", "fresh " + tel);
		// The pull-down listener is read from the refresh layout's private field and fired
		// directly.
		com.talrero.custom.CircleRefreshLayout.OnCircleRefreshListener down = (com.talrero.custom.CircleRefreshLayout.OnCircleRefreshListener) field(
				home.getView().findViewById(R.id.refresh_layout), "listener");
		down.refreshing();
		waitFor(() -> rows(list).size() == 10 && texts(list, R.id.theme).get(0).equals(fresh.get("theme")));
		// Page 1 again, with the new row on top and the earlier ones shifted down by one.
		assertEquals(themes.subList(0, 9), texts(list, R.id.theme).subList(1, 10));

		// Row 1 is now the vote, which opens the vote detail screen; row 0, the new activity,
		// opens the ordinary detail with its typeId.
		rows(list).get(1).findViewById(R.id.dain).performClick();
		Intent detail = nextStarted(main);
		assertEquals(DatingTouDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id(poll), detail.getStringExtra("datId"));
		rows(list).get(0).findViewById(R.id.dain).performClick();
		detail = nextStarted(main);
		assertEquals(DatingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("typeId"));
		assertEquals(id(fresh), detail.getStringExtra("datId"));
	}

	@Test
	public void homeFeedShowsTheCachedFirstPageOnTheNextStartAndTakesTheChosenCity() throws Exception {
		guest();
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = dating(owner, "2", "cached " + owner.get("userName"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JccActivity home = tab(main, R.id.jccLayout, JccActivity.class);
		final ListView first = list(home.getView());
		waitFor(() -> texts(first, R.id.theme).contains(d.get("theme")));

		// next start, with the server answering nothing new: the cached page is shown
		List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>(backend.store.table("datings"));
		// An empty table makes the server answer nothing. The finally block puts the rows back, so
		// the rest of the test run and the after-test cleanup still see them.
		backend.store.table("datings").clear();
		try {
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			JccActivity cached = tab(again, R.id.jccLayout, JccActivity.class);
			Thread.sleep(300);
			waitFor(() -> true);
			assertTrue(texts(list(cached.getView()), R.id.theme).contains(d.get("theme")));

			// the city: CityListActivity answers the chosen city
			TextView city = (TextView) field(cached, "titlePosition");
			city.performClick();
			Intent pick = nextStarted(again);
			assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
			CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
			ListView names = (ListView) cities.findViewById(R.id.g1_cityList);
			// The title shows the chosen name with "市" appended.
			String chosen = (String) names.getAdapter().getItem(1);
			shadowOf(names).performItemClick(1);
			assertTrue(cities.isFinishing());
			shadowOf(again).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
			assertEquals(chosen + "市", city.getText().toString());
		} finally {
			backend.store.table("datings").addAll(saved);
		}
	}

	@Test
	public void nearbyListIsByDistanceAndMoreOpensTheNewestAndOneCategory() throws Exception {
		Map<String, Object> me = loggedIn(phone());
		String tag = " " + me.get("userName");
		Map<String, Object> far = dating(me, "3", "far" + tag);
		// Latitudes set so the distances from the default position at 39.9087 rise from near
		// (39.91) to mid (40.0) to far (40.5).
		far.put("lat", "40.5");
		Map<String, Object> near = dating(me, "2", "near" + tag);
		near.put("lat", "39.91");
		Map<String, Object> mid = dating(me, "3", "mid" + tag);
		mid.put("lat", "40.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		JzjActivity circle = tab(main, R.id.JzjLayout, JzjActivity.class);
		final ListView around = list(circle.getView());
		int withPlace = 0;
		// Only rows whose lat is a plain number have a place; the nearby list is expected to hold
		// exactly those.
		for (Map<String, Object> d : backend.store.table("datings")) {
			withPlace += String.valueOf(d.get("lat")).matches("[\\d.]+") ? 1 : 0;
		}
		final int placed = withPlace;
		waitFor(() -> rows(around).size() == Math.min(10, placed));
		// Each pull must add rows, or the wait times out instead of looping forever.
		while (rows(around).size() < placed) {
			final int before = rows(around).size();
			pullUp((PullToRefreshListView) circle.getView().findViewById(R.id.commentlist));
			waitFor(() -> rows(around).size() > before);
		}
		List<String> shown = texts(around, R.id.theme);
		assertTrue(shown.indexOf("near" + tag) < shown.indexOf("mid" + tag));
		assertTrue(shown.indexOf("mid" + tag) < shown.indexOf("far" + tag));
		rows(around).get(shown.indexOf("mid" + tag)).findViewById(R.id.dain).performClick();
		Intent detail = nextStarted(main);
		assertEquals(id(mid), detail.getStringExtra("datId"));
		assertEquals("3", detail.getStringExtra("typeId"));

		// more: the newest first, then a category tile
		circle.getView().findViewById(R.id.moreDating).performClick();
		final MoreDatingActivity more = next(main, MoreDatingActivity.class);
		waitFor(() -> rows(list(more.getWindow().getDecorView())).size() > 0);
		// The mid row was created last, so it heads the newest list.
		assertEquals("mid" + tag, texts(list(more.getWindow().getDecorView()), R.id.theme).get(0));
		more.findViewById(R.id.typeLayout02).performClick();
		final DatingTypeActivity outdoor = next(more, DatingTypeActivity.class);
		assertEquals("户外", ((TextView) outdoor.findViewById(R.id.title)).getText().toString());
		final ListView kind = list(outdoor.getWindow().getDecorView());
		waitFor(() -> texts(kind, R.id.theme).contains("far" + tag));
		List<String> outdoors = texts(kind, R.id.theme);
		// The outdoor category lists type 3 rows, far and mid, and not near, which is type 2.
		assertFalse(outdoors.contains("near" + tag));
		assertTrue(outdoors.indexOf("mid" + tag) < outdoors.indexOf("far" + tag));
		for (Map<String, Object> d : backend.store.table("datings")) {
			// Every type 3 row must be listed unless the list has reached a full page of 10.
			assertEquals(outdoors.contains(d.get("theme")) || !"3".equals(d.get("typeId")) || outdoors.size() == 10, true);
		}
	}

	@Test
	public void aGuestsPullUpOnACategoryStopsItsSpinner() throws Exception {
		guest();
		Intent intent = new Intent().putExtra("typeId", "6");
		DatingTypeActivity meetings = Robolectric.buildActivity(DatingTypeActivity.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) meetings.findViewById(R.id.commentlist);
		pullUp(pull);
		// Checked right after the pull with no wait: for a guest the spinner is stopped at once.
		assertFalse(refreshing(pull));
	}
}
