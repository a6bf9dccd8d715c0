/*
 * Checks the drink-driving map reached from the shell's JzjActivity tab. Reports stored in
 * drunkPlaces show as markers grouped by position. A confirmed report stores a row carrying the
 * current location's area code and address. The share board either copies a link or opens
 * ShareMessageActivity to post to the circle. Rows are added through HomeBase.added so they are
 * removed after each test. Markers are read from the AMap object's private list by reflection, and
 * the confirm dialog is built by calling onCreateDialog reflectively.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.jiuchacha.jcc.R;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.chajiujiademo.MapLocationActivity;
import com.talrero.chajiujiademo.ShareMessageActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The drink-driving map: reported places near the location, report one, share it to the circle. */
public class HomeMapTest extends HomeBase {

	/**
	 * Reads a field declared on the given class rather than on o's runtime class, because
	 * getDeclaredField does not search superclasses. The caller therefore names the class that
	 * declares the field.
	 */
	static Object field(Object o, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The titles of the map's markers (the stand-in map draws nothing, it keeps them). */
	@SuppressWarnings("unchecked")
	static List<String> markers(MapLocationActivity map) throws Exception {
		List<String> titles = new ArrayList<String>();
		AMap aMap = (AMap) field(map, MapLocationActivity.class, "aMap");
		for (Marker m : (List<Marker>) field(aMap, AMap.class, "markers")) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	/**
	 * Stores a report at the given coordinates and area code, timestamped now, and registers it
	 * for removal after the test.
	 */
	static void place(String userId, String lng, String lat, String areaCode) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("placeId", backend.store.nextId());
		row.put("userId", userId);
		row.put("lng", lng);
		row.put("lat", lat);
		row.put("areaCode", areaCode);
		row.put("time", Backend.now());
		added("drunkPlaces", row);
	}

	/**
	 * Opens the map through the shell's tab and its drink item, and returns the
	 * MapLocationActivity that the click started.
	 */
	static MapLocationActivity openMap(MainActivity main) throws Exception {
		HomeTest.tab(main, R.id.JzjLayout, JzjActivity.class).getView().findViewById(R.id.drinkLayout).performClick();
		return next(main, MapLocationActivity.class);
	}

	/** shareDrunk asks with a managed dialog; Robolectric's showDialog calls only onCreateDialog(int). */
	static AlertDialog confirm(MapLocationActivity map) throws Exception {
		map.shareDrunk(null);
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		create.setAccessible(true);
		// Passes dialog id 0 and a null bundle. The cast relies on the activity returning an
		// AlertDialog for that id.
		return (AlertDialog) create.invoke(map, 0, null);
	}

	@Test
	public void reportedPlacesShowAsMarkersAndAReportShowsOnTheNextLoad() throws Exception {
		Map<String, Object> user = loggedIn("13700000401");
		// a city of its own (the location stand-in's area code), so other tests' reports stay out
		System.setProperty("location.citycode", "01370");
		try {
			markersAndReport(user);
		} finally {
			// Cleared in finally so that a failed assertion does not leave the area code set for
			// later tests.
			System.clearProperty("location.citycode");
		}
	}

	void markersAndReport(Map<String, Object> user) throws Exception {
		place("x1", "116.4000", "39.9100", "01370");
		place("x2", "116.4000", "39.9100", "01370");
		// x1 and x2 share one point and x3 sits at another, all in area 01370, while x4 is in area
		// 022. So two markers are expected: one counting two reports and one counting one.
		place("x3", "116.3800", "39.9000", "01370");
		place("x4", "117.2000", "39.0800", "022");
		MainActivity main = HomeTest.main();
		final MapLocationActivity map = openMap(main);
		waitFor(() -> markers(map).size() == 2);
		assertTrue(markers(map).contains("此处有2人分享查酒驾"));
		assertTrue(markers(map).contains("此处有1人分享查酒驾"));

		AlertDialog dialog = confirm(map);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The report is found by the logged-in user's id and carries the area code and address
		// fields of the current location.
		Map<String, Object> row = backend.store.find("drunkPlaces", "userId", (String) user.get("userId"));
		assertEquals("01370", row.get("areaCode"));
		assertEquals("北京市东城区东长安街1号", row.get("sharePlace"));
		assertEquals("东城区", row.get("district"));

		// the same place again the same day is refused with the server's message
		confirm(map).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "您今天已经分享过这个位置了".equals(ShadowToast.getTextOfLatestToast()));

		final MapLocationActivity again = openMap(main);
		// Reopening the map loads the reports afresh. The new report sits at a third point, so
		// three markers show.
		waitFor(() -> markers(again).size() == 3);
	}

	@Test
	public void aGuestReportsUnderTheDeviceId() throws Exception {
		final MapLocationActivity map = openMap(HomeTest.main());
		confirm(map).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// A guest has no user id, so the report is stored under the device id read from the random
		// preferences.
		String device = prefs("random").getString("9random", "");
		assertTrue(device.startsWith("-"));
		// With no city property set, the stored area code is 010.
		assertEquals("010", backend.store.find("drunkPlaces", "userId", device).get("areaCode"));
	}

	@Test
	public void sharingToTheCircleStoresAPostForTheFeed() throws Exception {
		Map<String, Object> user = loggedIn("13700000402");
		MapLocationActivity map = openMap(HomeTest.main());
		map.Share(null);
		// the board: five platforms, then the app's own circle and copy-link buttons
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		ClipboardManager clipboard = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
		// Item 6 copies the share link to the clipboard rather than opening a screen.
		assertEquals("http://m.share.example/html/getdrunklocation.html", clipboard.getText().toString());

		map.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		final ShareMessageActivity share = next(map, ShareMessageActivity.class);
		type(share, R.id.inputET, "东长安街在查，绕行");
		share.findViewById(R.id.subBtn).performClick();
		// The share screen finishes only once the post is stored. The post keeps the typed text,
		// the share link and description, and one file.
		waitFor(() -> share.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> post = backend.store.find("posts", "userId", (String) user.get("userId"));
		assertEquals("1", post.get("typeId"));
		assertEquals("东长安街在查，绕行", post.get("content"));
		assertEquals("http://m.share.example/html/getdrunklocation.html", post.get("shareUrl"));
		assertEquals("看看您所在的城市哪里在查酒驾或分享你所看到的查酒驾位置", post.get("shareDesc"));
		assertEquals(1, ((List<?>) post.get("files")).size());
	}

	@Test
	public void aGuestsShareToTheCircleIsRefusedAndTheScreenStays() throws Exception {
		MapLocationActivity map = openMap(HomeTest.main());
		map.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		final ShareMessageActivity share = next(map, ShareMessageActivity.class);
		share.findViewById(R.id.subBtn).performClick();
		waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		// A guest's post fails, and the share screen stays open.
		assertFalse(share.isFinishing());
	}
}
