package com.talrero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talrero.activity.MainActivity;

import backend.Backend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the dating tests: activities as the create screens store them, list reading, pulls. */
public abstract class DatingTestBase extends AppTest {
	static final long DAY = 24L * 3600 * 1000;
	static int phones = 0;
	/** The tables a dating test adds rows to (its own and the shared ones); each test takes its rows out. */
	static final String[] TABLES = { "datings", "datingJoins", "datingVotes", "datingZans", "datingComments",
			"datingReports", "posts", "pushes", "users" };
	private final Map<String, java.util.Set<Object>> before = new LinkedHashMap<String, java.util.Set<Object>>();

	@org.junit.Before
	public void rememberTheRows() {
		for (String table : TABLES) {
			java.util.Set<Object> rows = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
			rows.addAll(backend.store.table(table));
			before.put(table, rows);
		}
	}

	@org.junit.After
	public void takeOutTheAddedRows() {
		MainActivity.userid = "";
		for (String table : TABLES) {
			final java.util.Set<Object> kept = before.get(table);
			synchronized (backend.store) {
				backend.store.table(table).removeIf(row -> !kept.contains(row));
			}
		}
	}

	/** A unique area phone / user name (1373...). */
	static String phone() {
		return "1373" + String.format("%07d", (System.nanoTime() / 1000 + phones++) % 10000000);
	}

	/** An activity row as addDatingNew stores it, at the default position, sign-up open for a week. */
	static Map<String, Object> dating(Map<String, Object> owner, String typeId, String theme) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		long now = System.currentTimeMillis();
		d.put("datingId", backend.store.nextId());
		d.put("userId", owner.get("userId"));
		d.put("title", theme);
		d.put("theme", theme);
		d.put("typeId", typeId);
		d.put("time", Backend.now());
		d.put("addDateTime", String.valueOf(now));
		d.put("lng", "116.3975");
		d.put("lat", "39.9087");
		d.put("province", "北京市");
		d.put("city", "北京市");
		d.put("district", "东城区");
		d.put("address", "东长安街1号");
		d.put("limitCount", "10");
		d.put("content2", "<p>" + theme + "</p>");
		d.put("payType", "");
		d.put("datingMoneyStr", "免费");
		d.put("datingMoney", "0");
		d.put("mobilePhone", owner.get("mobilePhone"));
		d.put("datingSponsor", "");
		d.put("datingContractors", "");
		d.put("allowShenHeApply", "0");
		d.put("allowEveryOneSee", "1");
		d.put("datingStartTime", String.valueOf(now + DAY));
		d.put("datingEndTime", String.valueOf(now + 2 * DAY));
		d.put("datingTime", String.valueOf(now + DAY));
		d.put("applyStartTime", String.valueOf(now - DAY));
		d.put("applyEndTime", String.valueOf(now + 7 * DAY));
		d.put("applyNeedIds", new ArrayList<Object>(Arrays.asList("1", "2")));
		d.put("imageFiles", new ArrayList<Object>(Arrays.asList(backend.url() + "/upload/cover.jpg")));
		d.put("imageAddress", backend.url() + "/upload/cover.jpg");
		d.put("browseCount", "0");
		d.put("voteIsNoName", "0");
		backend.store.table("datings").add(d);
		return d;
	}

	/** A vote (typeId 9) with the given options; voteType "1" single, "2" multiple. */
	static Map<String, Object> vote(Map<String, Object> owner, String theme, String voteType, String... options) {
		Map<String, Object> d = dating(owner, "9", theme);
		d.put("voteType", voteType);
		d.put("applyStartTime", "");
		d.put("applyEndTime", "");
		List<Object> rows = new ArrayList<Object>();
		for (String option : options) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("optionId", backend.store.nextId());
			o.put("option", option);
			o.put("optionImageUrl", "");
			rows.add(o);
		}
		d.put("voteOptions", rows);
		return d;
	}

	static String id(Map<String, Object> row) {
		return String.valueOf(row.get("datingId"));
	}

	static List<Map<String, Object>> rowsOf(String table, Map<String, Object> dating) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : backend.store.table(table)) {
			if (id(dating).equals(String.valueOf(r.get("datingId")))) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** Nobody logged in: no login prefs, no global id; the device's guest id as MainActivity makes it. */
	static void guest() {
		prefs("isLogin").edit().clear().commit();
		MainActivity.userid = "";
		if ("".equals(prefs("random").getString("9random", ""))) {
			prefs("random").edit().putString("9random", "-" + (100000000 + phones++)).commit();
		}
	}

	/** A new user logged in through LoginActivity; the global id as MainActivity reads it on its return. */
	static Map<String, Object> signedIn(String name) throws Exception {
		guest();
		Map<String, Object> user = loggedIn(name);
		MainActivity.userid = prefs("isLogin").getString("userid", "");
		return user;
	}

	/** The list's data rows (headers and footers left out). */
	static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		if (adapter == null) {
			return rows;
		}
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(text(row, id));
		}
		return texts;
	}

	static Object field(Object owner, String name) throws Exception {
		Class<?> c = owner.getClass();
		while (c != null) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Pulls the list up at its end and lets go, as the user does to load the next page. */
	static void pullUp(PullToRefreshBase<?> view) throws Exception {
		java.lang.reflect.Method refresh = PullToRefreshBase.class.getDeclaredMethod("refresh", boolean.class);
		refresh.setAccessible(true);
		refresh.invoke(view, false);
	}

	/** Whether the pull's spinner still runs. */
	static boolean refreshing(PullToRefreshBase<?> view) throws Exception {
		return ((Integer) field(view, "mState")) == 3;
	}

	static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * The device's media store, as far as a camera intent needs it: Android hands a file: output through it
	 * (scan_file) before it starts the camera; this one answers the same file.
	 */
	public static class MediaStoreProvider extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(android.net.Uri uri) {
			return null;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** Takes a photo through the screen's picture popup (field menuWindow): the camera writes a small image. */
	static void takePhoto(Activity activity, View slot) throws Exception {
		org.robolectric.Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		slot.performClick();
		android.widget.PopupWindow popup = (android.widget.PopupWindow) field(activity, "menuWindow");
		popup.getContentView().findViewById(com.jiuchacha.jcc.R.id.btn_take_photo).performClick();
		Intent camera = nextStarted(activity);
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = new java.io.File(out.getPath());
		file.getParentFile().mkdirs();
		java.io.FileOutputStream stream = new java.io.FileOutputStream(file);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A small image file, as a gallery hands it back. */
	static android.net.Uri picture() throws Exception {
		java.io.File file = java.io.File.createTempFile("pick", ".png");
		java.io.FileOutputStream stream = new java.io.FileOutputStream(file);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		return android.net.Uri.fromFile(file);
	}

	/** Answers the gallery the screen just opened with a picture. */
	static void pickPicture(Activity activity) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Intent gallery = nextStarted(activity);
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
	}

	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
