/*
 * Tests friend requests, the contacts list and phone-book friends against the in-JVM backend,
 * mixing steps driven through the screens with raw form posts. Users and friendships are put
 * straight into the backend's store tables, while post sends the same multipart form the app sends
 * through CommantUtil.uploadSubmit and parses the JSON reply. Once a test registers Contacts under
 * the contacts authority, the app's contact queries read the static phoneBook list. noCounts
 * resets that list and the static MainActivity.friCount, since both outlive a single test.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.circle.AddFriMainActivity;
import com.talrero.circle.NewFriendActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.grzx.SimpleSendMessageActivity;
import com.talrero.user.AddFriendActivity;
import com.talrero.user.AddrActivity;
import com.talrero.user.SideBar;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** New friends (requests, agree), the contacts list and phone-book friends. */
public class ChatFriendTest extends AppTest {

	/** The device's contacts: name, number. */
	static final List<String[]> phoneBook = new ArrayList<String[]>();

	/** The contacts provider of the device, filled by the test. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returning true reports the provider as loaded, so Robolectric keeps it registered.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, selection and order, so every query gets all of phoneBook in insertion
		 * order. MatrixCursor.addRow needs exactly as many values as there are columns, so the
		 * projection must name exactly two columns, the name column first and the number column
		 * second.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] contact : phoneBook) {
				cursor.addRow(new Object[] { contact[0], contact[1] });
			}
			return cursor;
		}

		/**
		 * None of the remaining provider methods stores anything, so an insert, delete or update
		 * leaves phoneBook unchanged.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Running both before and after each test means neither these tests nor later classes in the
	 * same JVM see a leftover counter or contacts.
	 */
	@Before
	@After
	public void noCounts() {
		MainActivity.friCount = 0;
		phoneBook.clear();
	}

	/**
	 * Fields are name and value pairs in order, so post(path, "userId", "5", "type", "2") sends
	 * {userId=5, type=2}. An odd count throws at fields[i + 1], and a repeated name keeps its last
	 * value. No files are attached, and a reply that is not a JSON object throws JSONException.
	 */
	static JSONObject post(String path, String... fields) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		return new JSONObject(CommantUtil.uploadSubmit(path, map, new ArrayList<String>()));
	}

	/**
	 * Writes one row in each direction so each user lists the other. Only a's row carries the
	 * remark: friends(me, bao, "阿宝") gives me→bao with "阿宝" and bao→me with "".
	 */
	static void friends(Map<String, Object> a, Map<String, Object> b, String reName) {
		for (Map<String, Object>[] pair : new Map[][] { { a, b }, { b, a } }) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", pair[0].get("userId"));
			row.put("friendId", pair[1].get("userId"));
			row.put("reName", pair[0] == a ? reName : "");
			backend.store.table("friends").add(row);
		}
	}

	/**
	 * Counts rows in either direction, so a full friendship gives 2 and none gives 0. Every row
	 * must hold userId and friendId, because equals is called on them.
	 */
	static int friendRows(Map<String, Object> a, Map<String, Object> b) {
		int n = 0;
		for (Map<String, Object> row : backend.store.table("friends")) {
			if ((row.get("userId").equals(a.get("userId")) && row.get("friendId").equals(b.get("userId")))
					|| (row.get("userId").equals(b.get("userId")) && row.get("friendId").equals(a.get("userId")))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aRequestIsPushedCountedAndAgreedSoBothBecomeFriends() throws Exception {
		// a is only stored, never logged in. Its alias is the name the request row is expected to
		// show.
		Map<String, Object> a = user("13770000301", "13770000301", "secret", "");
		a.put("alias", "小明");
		// b is the session on this device, so the push for the request reaches b's chat tab.
		Map<String, Object> b = loggedIn("13770000302");
		MainActivity main = ChatTest.chatTab().get();
		final View tab = ChatTest.chatFragment(main).getView();

		// the other user's card asks (SimpleSendMessageActivity's form): the receiver gets a pushed 1_1
		JSONObject sent = post(RequestPath.addFriPath, "userId", (String) a.get("userId"), "friendId",
				(String) b.get("userId"), "type", "2", "message", "我是小明");
		assertEquals("21", sent.getString("data"));
		// The badge only appears after the pushed request has been handled on the main looper, and
		// its text is the waiting count.
		waitFor(() -> tab.findViewById(R.id.chatFriTui).getVisibility() == View.VISIBLE);
		assertEquals("1", ChatTest.text(tab, R.id.chatFriTui));

		tab.findViewById(R.id.chatNewFriLayout).performClick();
		NewFriendActivity newFriends = next(main, NewFriendActivity.class);
		final ListView list = (ListView) newFriends.findViewById(R.id.newFriendList);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = ChatTest.row(list, 0);
		assertEquals("小明", ChatTest.text(row, R.id.newFriendName));
		assertEquals("我是小明", ChatTest.text(row, R.id.newFriendMessage));
		// Showing the request list must leave the shared new-friend counter at zero.
		assertEquals(0, MainActivity.friCount);

		// Agreeing must empty the list, add friend rows in both directions and set the stored
		// request's state to "1".
		row.findViewById(R.id.newFriendAgree).performClick();
		waitFor(() -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(2, friendRows(a, b));
		assertEquals("1", backend.store.find("friendRequests", "fromUserId", (String) a.get("userId")).get("state"));
		// now friends: no second request, and the list has nobody waiting
		assertEquals("false", post(RequestPath.addFriPath, "userId", (String) a.get("userId"), "friendId",
				(String) b.get("userId"), "type", "2", "message", "").getString("success"));
		// newAddrPath lists the requests still waiting for b. Once the request has been answered,
		// none are left.
		assertEquals(0, post(RequestPath.newAddrPath, "userId", (String) b.get("userId")).getJSONArray("data").length());
	}

	@Test
	public void aRefusedOrUnknownRequestMakesNoFriends() throws Exception {
		// Neither user logs in, because every step here is a raw post.
		Map<String, Object> a = user("13770000303", "13770000303", "secret", "");
		Map<String, Object> b = user("13770000304", "13770000304", "secret", "");
		String aId = (String) a.get("userId"), bId = (String) b.get("userId");
		// no request yet, to oneself, to nobody, and an empty user: refused
		assertEquals("false", post(RequestPath.gAddrPath, "userId", bId, "friendId", aId, "type", "1").getString("success"));
		assertEquals("false", post(RequestPath.addFriPath, "userId", aId, "friendId", aId, "type", "2").getString("success"));
		assertEquals("false", post(RequestPath.addFriPath, "userId", aId, "friendId", "999999", "type", "2").getString("success"));
		assertEquals("false", post(RequestPath.newAddrPath, "userId", "").getString("success"));
		// asking twice keeps one request, with the last message
		post(RequestPath.addFriPath, "userId", aId, "friendId", bId, "type", "2", "message", "1");
		post(RequestPath.addFriPath, "userId", aId, "friendId", bId, "type", "2", "message", "2");
		assertEquals(1, post(RequestPath.newAddrPath, "userId", bId).getJSONArray("data").length());
		assertEquals("2", post(RequestPath.newAddrPath, "userId", bId).getJSONArray("data").getJSONObject(0)
				.getString("message"));
		// only the receiver may answer it
		assertEquals("false", post(RequestPath.gAddrPath, "userId", aId, "friendId", bId, "type", "1").getString("success"));
		// Answering with type "2" succeeds, but it adds no friend rows and removes the request, so
		// the later answer with type "1" finds nothing and is refused.
		assertEquals("true", post(RequestPath.gAddrPath, "userId", bId, "friendId", aId, "type", "2").getString("success"));
		assertEquals(0, friendRows(a, b));
		assertEquals(0, post(RequestPath.newAddrPath, "userId", bId).getJSONArray("data").length());
		assertEquals("false", post(RequestPath.gAddrPath, "userId", bId, "friendId", aId, "type", "1").getString("success"));
	}

	@Test
	public void theContactsListIsSortedFilteredAndOpensTheUserCard() throws Exception {
		// The four friends cover each name source: an alias, none, a lower-case alias, and a
		// remark set through friends below.
		Map<String, Object> zhao = user("13770000312", "13770000312", "secret", "");
		zhao.put("alias", "Zhao");
		Map<String, Object> plain = user("13770000313", "13770000313", "secret", "");
		Map<String, Object> li = user("13770000314", "13770000314", "secret", "");
		li.put("alias", "li");
		Map<String, Object> bao = user("13770000315", "13770000315", "secret", "");
		Map<String, Object> me = loggedIn("13770000311");
		friends(me, zhao, "");
		friends(me, plain, "");
		friends(me, li, "");
		friends(me, bao, "阿宝");
		MainActivity main = ChatTest.chatTab().get();
		// Set before AddrActivity opens, so its header badge is expected to read "1".
		MainActivity.friCount = 1;
		ChatTest.chatFragment(main).getView().findViewById(R.id.chatAddrLayout).performClick();
		final AddrActivity addr = next(main, AddrActivity.class);
		final ListView list = (ListView) addr.findViewById(R.id.country_lvcountry);
		// Five rows: one header row, then the four friends.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// the header row, then A-Z with "#" last; the name is the remark, else the alias, else the user name
		String[] names = { "阿宝", "li", "Zhao", "13770000313" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ChatTest.text(ChatTest.row(list, i + 1), R.id.g1_name));
		}
		// The name made only of digits is in the "#" section, which comes after the letters.
		assertEquals("#", ChatTest.text(ChatTest.row(list, 4), R.id.g1_catalog));
		// the new friends' count beside the header
		assertEquals(View.VISIBLE, AddrActivity.tui01.getVisibility());
		assertEquals("1", AddrActivity.tui01.getText().toString());

		// "Zh" keeps the header and Zhao, which is 2 rows. Clearing the filter brings back all 5.
		type(addr, R.id.filter_edit, "Zh");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Zhao", ChatTest.text(ChatTest.row(list, 1), R.id.g1_name));
		type(addr, R.id.filter_edit, "");
		assertEquals(5, list.getAdapter().getCount());

		// the side bar: a touch on "Z" shows the letter and moves the list
		SideBar bar = (SideBar) addr.findViewById(R.id.sidrbar);
		// Aims at the middle of the cell at index 25, assuming equal cells. With 27 letters and a
		// height of 540, y = 540 × 25.5 / 27 = 510, which lies inside cell 25 (500 to 520). The
		// assertion expects that cell to be "Z".
		float y = bar.getHeight() * (25.5f / SideBar.LETTERS.length);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", ChatTest.text(addr, R.id.dialog));
		assertEquals(View.VISIBLE, addr.findViewById(R.id.dialog).getVisibility());

		// the header row opens nothing; a friend's row opens the user card
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(addr).getNextStartedActivity());
		// Row 3 is Zhao's, by the order checked above. The card gets Zhao's id as the target and
		// the session's id as the user.
		list.performItemClick(ChatTest.row(list, 3), 3, 3);
		SimpleMessageActivity card = next(addr, SimpleMessageActivity.class);
		assertEquals(zhao.get("userId"), card.getIntent().getStringExtra("targetUserId"));
		assertEquals(me.get("userId"), card.getIntent().getStringExtra("userId"));
	}

	@Test
	public void theCachedContactsGiveWayToTheServersList() throws Exception {
		// old is never made a friend, so only the cached list can show it.
		Map<String, Object> old = user("13770000342", "13770000342", "secret", "");
		Map<String, Object> fresh = user("13770000343", "13770000343", "secret", "");
		fresh.put("alias", "New");
		Map<String, Object> me = loggedIn("13770000341");
		friends(me, fresh, "");
		// The main screen has to be set up before the cache file is written, and the cache file
		// has to exist before AddrActivity starts.
		ChatTest.chatTab();
		// the SD-card cache still holds an earlier list
		File file = new File(Environment.getExternalStorageDirectory(), "pub_cache.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// One row per user id, holding the raw JSON reply of the contacts request as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_addr_list(userId INTEGER PRIMARY KEY, result Text(10000))");
		// The cached reply lists only the user "Old". If the screen still showed it, the wait
		// below would time out.
		db.execSQL("insert into tb_addr_list(userId,result) values(?,?)", new Object[] { me.get("userId"),
				"{\"data\":[{\"reName\":\"\",\"alias\":\"Old\",\"userName\":\"13770000342\",\"userId\":\""
						+ old.get("userId") + "\",\"headimg\":\"\"}]}" });
		db.close();
		// The finally block deletes the cache file so that later tests in this JVM never start
		// from this list.
		try {
			AddrActivity addr = Robolectric.buildActivity(AddrActivity.class).setup().get();
			final ListView list = (ListView) addr.findViewById(R.id.country_lvcountry);
			// The wait ends only when the header plus one row shows "New", which means the
			// server's list has replaced the cached one.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
					&& "New".equals(ChatTest.text(ChatTest.row(list, 1), R.id.g1_name)));
			assertEquals(1, list.getHeaderViewsCount());
			// Reopens the file to check that the cache row was overwritten with the server's list.
			// If there is no row, moveToNext returns false and getString throws.
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			Cursor cached = db.rawQuery("select result from tb_addr_list where userId=?",
					new String[] { (String) me.get("userId") });
			cached.moveToNext();
			assertTrue(cached.getString(0).contains("New"));
			cached.close();
			db.close();
		} finally {
			file.delete();
		}
	}

	@Test
	public void phoneBookFriendsCanBeAddedOrInvited() throws Exception {
		// Routes the app's contact queries to Contacts, which reads phoneBook.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Map<String, Object> friend = user("13770000322", "13770000322", "secret", "");
		Map<String, Object> known = user("13770000323", "13770000323", "secret", "");
		known.put("alias", "老李");
		Map<String, Object> me = loggedIn("13770000321");
		friends(me, friend, "");
		// The numbers are written with dashes, spaces and a +86 prefix. The expected rows show
		// that each one still matches its registered user.
		phoneBook.add(new String[] { "张三", "137-7000-0322" });
		phoneBook.add(new String[] { "Wang", "13770000399" });
		phoneBook.add(new String[] { "Li Si", "+86 137 7000 0323" });

		MainActivity main = ChatTest.chatTab().get();
		ChatTest.chatFragment(main).getView().findViewById(R.id.chatAdd).performClick();
		// The chat tab's add button opens a popup, and its re_addfriends item starts the
		// add-friend hub.
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_addfriends)
				.performClick();
		AddFriMainActivity hub = next(main, AddFriMainActivity.class);
		hub.openTong(null);
		AddFriendActivity phone = next(hub, AddFriendActivity.class);
		final ListView list = (ListView) phone.findViewById(R.id.addFriendList);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Each row gives the phone-book name, the app name (empty for an unregistered number), the
		// button label and the section letter. The labels differ for a registered stranger, an
		// unregistered number and an existing friend, and the rows are ordered by letter.
		String[][] rows = { { "Li Si", "老李", "添加", "L" }, { "Wang", "", "邀请", "W" }, { "张三", "13770000322", "已添加", "Z" } };
		for (int i = 0; i < rows.length; i++) {
			View row = ChatTest.row(list, i);
			assertEquals(rows[i][0], ChatTest.text(row, R.id.telname));
			assertEquals(rows[i][1], ChatTest.text(row, R.id.jccname));
			assertEquals(rows[i][2], ChatTest.text(row, R.id.btn_query));
			assertEquals(rows[i][3], ChatTest.text(row, R.id.catalog));
		}

		// Row 1 is the unregistered number. Its button records an invite keyed by the number, with
		// the session's id as the inviter.
		ChatTest.row(list, 1).findViewById(R.id.btn_query).performClick();
		waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> invite = backend.store.find("invites", "telPhone", "13770000399");
		assertEquals(me.get("userId"), invite.get("userId"));

		// Row 0 is the registered stranger. Its button opens the request form with that user's id
		// as friendId.
		ChatTest.row(list, 0).findViewById(R.id.btn_query).performClick();
		SimpleSendMessageActivity ask = next(phone, SimpleSendMessageActivity.class);
		assertEquals(known.get("userId"), ask.getIntent().getStringExtra("friendId"));
		type(ask, R.id.inputET, "通讯录里的老李");
		ask.findViewById(R.id.subBtn).performClick();
		waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> request = backend.store.find("friendRequests", "toUserId", (String) known.get("userId"));
		assertEquals(me.get("userId"), request.get("fromUserId"));
		assertEquals("通讯录里的老李", request.get("message"));
		// A new request is stored with state "0". After agreeing, the first test expects "1".
		assertEquals("0", request.get("state"));
	}

	@Test
	public void anEmptyPhoneBookOrNumberIsRefused() throws Exception {
		// The provider is registered but phoneBook is empty, because noCounts cleared it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Map<String, Object> me = loggedIn("13770000331");
		ChatTest.chatTab();
		AddFriendActivity phone = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		waitFor(() -> "通讯录中没有联系人".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) phone.findViewById(R.id.addFriendList)).getAdapter().getCount());
		// type "3" is the request by phone number. It is refused when the number is empty, and the
		// contacts match is refused when the user id is empty.
		assertEquals("false", post(RequestPath.addFriPath, "userId", (String) me.get("userId"), "friendId", "0",
				"type", "3", "telPhone", "").getString("success"));
		assertEquals("false", post(RequestPath.addrPath, "userId", "", "telPhones", "13770000331").getString("success"));
	}
}
