package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.PublicMianArticleActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the public-account tests: the feed from the home tab, list rows, pulls, seed-like rows. */
public abstract class PublicTestBase extends AppTest {

	private static final List<Object[]> added = new ArrayList<Object[]>();

	/** A row the test puts in a table, taken out again after the test so other lists stay as they were. */
	protected static Map<String, Object> added(String table, Map<String, Object> row) {
		backend.store.table(table).add(row);
		added.add(new Object[] { table, row });
		return row;
	}

	/** The app's static user id, set by the tests that stand for a logged-in user, is cleared for the next ones. */
	@After
	public void logOutTheStaticUserAndTakeOutTheAddedRows() {
		MainActivity.userid = "";
		for (Object[] a : added) {
			backend.store.table((String) a[0]).remove(a[1]);
		}
		added.clear();
	}

	/** The home tab's points/articles entry, as the app opens it. */
	protected static PublicMianArticleActivity openFeed() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.jccLayout).performClick();
		waitFor(() -> main.findViewById(R.id.jifenLayout) != null);
		main.findViewById(R.id.jifenLayout).performClick();
		return next(main, PublicMianArticleActivity.class);
	}

	/** The list's item rows as its adapter makes them (headers and footers left out). */
	protected static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return rows;
		}
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	protected static List<View> rows(Activity activity, int listId) {
		View v = activity.findViewById(listId);
		return rows(v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v);
	}

	/** The texts of one view id in each row. */
	protected static List<String> texts(List<View> rows, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows) {
			texts.add(text(row, id));
		}
		return texts;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static View row(List<View> rows, int id, String text) {
		for (View row : rows) {
			if (text.equals(text(row, id))) {
				return row;
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(rows, id));
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/** A pull at the list's end (up) or start (down), as the refresh list reports it: onPullUp/DownToRefresh. */
	protected static void pull(View view, boolean down) throws Exception {
		Method refresh = PullToRefreshBase.class.getDeclaredMethod("refresh", boolean.class);
		refresh.setAccessible(true);
		refresh.invoke(view, down);
	}

	/** The first view under root that shows the text. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void click(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		assertNotNull("no view " + text, view);
		view.performClick();
	}

	/** An account of the test's own (catalogue data, as the seed's). */
	protected static Map<String, Object> account(String accId, String name, String typeId) {
		Map<String, Object> acc = new LinkedHashMap<String, Object>();
		acc.put("accId", accId);
		acc.put("accName", name);
		acc.put("headImage", "");
		acc.put("signature", name + "的简介");
		acc.put("typeId", typeId);
		return added("pubAccounts", acc);
	}

	protected static Map<String, Object> article(String infoId, String accId, String title, String time) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("infoId", infoId);
		a.put("accId", accId);
		a.put("title", title);
		a.put("bigImage", "");
		a.put("content", "<p>" + title + "</p>");
		a.put("time", time);
		return added("pubArticles", a);
	}

	protected static Map<String, Object> follow(Object userId, String accId) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userId", userId);
		row.put("publicId", accId);
		return added("follows", row);
	}

	protected static boolean follows(Object userId, String accId) {
		for (Map<String, Object> r : backend.store.table("follows")) {
			if (String.valueOf(userId).equals(String.valueOf(r.get("userId"))) && accId.equals(r.get("publicId"))) {
				return true;
			}
		}
		return false;
	}

	protected static <T extends Activity> T nextFor(Activity from, Class<T> type, String extra, String value) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(value, intent.getStringExtra(extra));
		return next(from, type);
	}
}
