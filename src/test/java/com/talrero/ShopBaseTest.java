package com.talrero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.buy.BuyWineMainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** What the shop tests share: the buy tab, the merchants' paths, rows of the store and of lists. */
public abstract class ShopBaseTest extends AppTest {

	/**
	 * As waitFor, for a test whose frames are paused (WaitDialogActivity): the clock moves a frame each turn,
	 * so the frames (and the layout barrier that holds the main queue) run.
	 */
	protected static void waitFrames(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Once the last relayed push is of that type, hands it on as a device does (AppTest.asOnADevice). */
	protected static void asOnADevice(Activity registeredBy, String receiverClass, final String pushType) throws Exception {
		waitFrames(() -> relayed() != null && s(relayed().getStringExtra("extras")).contains(pushType));
		asOnADevice(receiverClass, registeredBy);
	}

	/** Starts WaitDialogActivity, whose progress animation never ends (frames paused for the rest of the test). */
	protected static com.talrero.buy.WaitDialogActivity waitDialog(Intent intent) {
		ShadowChoreographer.setPaused(true);
		return start(com.talrero.buy.WaitDialogActivity.class, intent);
	}

	/**
	 * A new user logged in through LoginActivity (as loggedIn), waiting longer: the first test in a JVM loads
	 * and instruments most of the app's classes while it logs in.
	 */
	protected static Map<String, Object> buyer(String userName) throws Exception {
		Map<String, Object> user = user(userName, userName, "secret", "");
		final com.talrero.user.LoginActivity login = logIn(userName, "secret");
		for (int i = 0;; i++) {
			try {
				waitFor(() -> login.isFinishing());
				return user;
			} catch (AssertionError e) {
				if (i == 3) {
					throw e;
				}
			}
		}
	}

	/** Scrolls a refreshable list to its end, as a finger does, which loads the next page. */
	protected static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshBase<?> v) {
		android.widget.AbsListView list = v.getRefreshableView();
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			((android.widget.ListView) list).scrollListBy(list.getHeight());
		}
		// at the end: pull up (when reaching the end did not already load)
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 100, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** The buy tab's shop fragment (the map and the quick challenge form) of a started app. */
	protected static BuyShopMainActivity shopTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof BuyWineMainActivity) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (c instanceof BuyShopMainActivity) {
						return (BuyShopMainActivity) c;
					}
				}
			}
		}
		throw new AssertionError("no shop tab");
	}

	protected static AMap map(BuyShopMainActivity tab) {
		return ((MapView) tab.getView().findViewById(R.id.map)).getMap();
	}

	@SuppressWarnings("unchecked")
	protected static List<Marker> markers(AMap map) throws Exception {
		java.lang.reflect.Field f = AMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		return (List<Marker>) f.get(map);
	}

	protected static void tapMarker(AMap map, Marker marker) throws Exception {
		java.lang.reflect.Field f = AMap.class.getDeclaredField("onMarkerClickListener");
		f.setAccessible(true);
		((AMap.OnMarkerClickListener) f.get(map)).onMarkerClick(marker);
	}

	/** Calls one of the merchants' plain paths (or any path) as their app does; answers the body. */
	protected static String call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String answer = s.hasNext() ? s.next() : "";
		in.close();
		return answer;
	}

	/** A delivery address of the user, near the location setting (the app's own screens add them in AddrTest). */
	protected static Map<String, Object> address(Map<String, Object> user, String lng, String lat) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("id", backend.store.nextId());
		a.put("userId", user.get("userId"));
		a.put("name", "张三");
		a.put("mobilePhone", user.get("mobilePhone"));
		a.put("zipCode", "");
		a.put("province", "北京市");
		a.put("city", "北京市");
		a.put("district", "东城区");
		a.put("address", "东长安街" + a.get("id") + "号");
		a.put("lng", lng);
		a.put("lat", lat);
		backend.store.table("addresses").add(a);
		return a;
	}

	protected static Map<String, Object> address(Map<String, Object> user) {
		return address(user, "116.3975", "39.9087");
	}

	/** The rows of a table whose column holds the value. */
	protected static List<Map<String, Object>> rows(String table, String column, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : new ArrayList<Map<String, Object>>(backend.store.table(table))) {
			if (String.valueOf(value).equals(String.valueOf(row.get(column)))) {
				found.add(row);
			}
		}
		return found;
	}

	protected static Map<String, Object> only(String table, String column, Object value) {
		List<Map<String, Object>> found = rows(table, column, value);
		assertTrue(table + " rows: " + found, found.size() == 1);
		return found.get(0);
	}

	/** The view of a list's item (after its header rows), bound by the list's own adapter. */
	protected static View item(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		return a.getView(list.getHeaderViewsCount() + i, null, list);
	}

	protected static int items(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	protected static void clickItem(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		list.performItemClick(item(list, i), pos, list.getAdapter().getItemId(pos));
	}

	private static final List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	/** Starts the screen with the Intent its caller sends; it is closed after the test. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent);
		started.add(c);
		return c.setup().get();
	}

	/** The app from its start (the buy tab first); closed after the test. */
	protected static MainActivity app() {
		return start(MainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** Closes the screens a test started (the EventBus subscribers among them go with them, as on a device). */
	@org.junit.After
	public void closeScreens() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (Throwable e) {
				// already gone, or it fails in the stand-ins while closing: nothing to keep
			}
		}
		started.clear();
	}

	/** The user's order made from a cart or a challenge, as the store holds it. */
	protected static String s(Object o) {
		return o == null ? "" : String.valueOf(o);
	}
}
