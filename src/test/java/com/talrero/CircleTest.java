/*
 * Robolectric tests of the circle feed, run against an in-process HTTP backend whose store tables
 * (friends, posts, zans, circleComments, pushes) the helpers seed and read directly. Rows are
 * written into the store before a screen opens, because the circle fetches its feed when it opens,
 * and other users' actions are sent as form POSTs through call(). Each test opens MainActivity,
 * taps into CircleActivity and waits for its loading dialog to close, then reads rows from the
 * list adapter and checks both the views and the store. Static state such as serial and
 * MediaScanner.picture is shared by every test in the run and is never reset.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.circle.CircleSubCommentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The circle feed: posts of the user and friends, likes, comments and replies, deleting one's own post. */
public class CircleTest extends AppTest {

	/**
	 * Shared, never-reset counter, so every name() within one run differs from the others.
	 */
	static int serial = 0;

	/** A new phone/user name of this area. */
	static String name() {
		// The counter is pre-incremented and offset, so the first call yields "13721000001". The
		// suffix keeps seven digits while serial stays below 9000000, so names stay eleven
		// characters long.
		return "1372" + (1000000 + ++serial);
	}

	static void befriend(Map<String, Object> a, Map<String, Object> b) {
		// Writes two rows, a→b and b→a, because each friends row holds one direction. The delete
		// test checks that both directions are gone afterwards.
		for (Map<String, Object>[] pair : new Map[][] { { a, b }, { b, a } }) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("userId", pair[0].get("userId"));
			row.put("friendId", pair[1].get("userId"));
			row.put("reName", "");
			backend.store.table("friends").add(row);
		}
	}

	/** A text post stored as the circle's own path stores it, minutes ago. */
	static Map<String, Object> post(Map<String, Object> author, String content, int minutesAgo) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// The id comes from the store's own counter, so seeded posts and posts the app creates
		// cannot share an id.
		row.put("postId", backend.store.nextId());
		row.put("userId", author.get("userId"));
		row.put("content", content);
		// Local time at second precision. For minutesAgo 90, 5,400,000 ms are subtracted, which
		// the feed shows as "1小时前". The long constant keeps the product from overflowing int.
		row.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - minutesAgo * 60000L)));
		// typeId "0" is a plain text post; share() overwrites it for shared items.
		row.put("typeId", "0");
		// An empty list, not a missing key, because the photo test reads "files" as a List.
		row.put("files", new ArrayList<Object>());
		backend.store.table("posts").add(row);
		return row;
	}

	/** A call to the stand-in as another user's app makes it: a form POST; the answer's text. */
	static String call(String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
		// Only values are URL-encoded, so call("/p", "userId", "5", "infoId", "7") sends
		// "userId=5&infoId=7".
		for (int i = 0; i < keyValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(java.net.URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + path).openConnection();
		// With output enabled, HttpURLConnection sends a POST instead of a GET.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// getInputStream throws IOException on an error status, so a failing request fails the
		// test instead of returning a body.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	static String id(Map<String, Object> row) {
		// postId is checked first because post rows also carry a userId. A post row therefore
		// yields its post id, and a user row yields its userId.
		return String.valueOf(row.containsKey("postId") ? row.get("postId") : row.get("userId"));
	}

	/** Clicks the item of the latest action sheet (custom.ActionSheetDialog) that shows this text. */
	static void sheet(String label) {
		// Only the most recently shown dialog is searched, so the sheet must be opened just before
		// this call.
		View root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View item = find(root, label);
		assertNotNull(label, item);
		item.performClick();
	}

	static View find(View view, String label) {
		// Matches the whole text exactly, and the first match in depth-first order wins.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The circle entry re_weixin exists only after this tab's content is added, so the wait is
		// needed before circle() can click it.
		main.findViewById(R.id.JzjLayout).performClick();
		waitFor(() -> main.findViewById(R.id.re_weixin) != null);
		return main;
	}

	/** The circle tab's WeChat-style circle, loaded. */
	static CircleActivity circle(MainActivity main) throws Exception {
		main.findViewById(R.id.re_weixin).performClick();
		final CircleActivity circle = next(main, CircleActivity.class);
		// The feed has loaded only once the dialog closes; rows read earlier would be empty.
		waitFor(() -> !loading(circle));
		// Clears intents recorded during loading, so a later getNextStartedActivity returns only
		// what a tap in the test started.
		shadowOf(circle).clearNextStartedActivities();
		return circle;
	}

	static boolean loading(CircleActivity circle) {
		// A null dialog counts as not loading.
		return circle.dialog != null && circle.dialog.isShowing();
	}

	/** The feed rows (the list's adapter without its headers). */
	static List<View> rows(Activity activity, int listId) {
		ListView list = list(activity, listId);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		// Header and footer rows are skipped. With 2 headers, 1 footer and a count of 6, indices 2
		// to 4 give 3 rows. Each getView call with a null convertView builds a fresh snapshot, so
		// tests call rows() again after any change.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static ListView list(Activity activity, int listId) {
		View v = activity.findViewById(listId);
		// The feed list is wrapped in a PullToRefreshListView, whose getRefreshableView gives the
		// inner ListView. Any other view type throws ClassCastException.
		return v instanceof ListView ? (ListView) v
				: ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
	}

	/**
	 * Overload for screens whose loading dialog is a CircleLoadingDialog, such as the new-replies,
	 * page and letter screens.
	 */
	static boolean loading(com.talrero.custom.CircleLoadingDialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static List<Map<String, Object>> rowsOf(String table, String column, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// Iterates over a copy, so rows the server adds meanwhile cannot break the loop. Comparing
		// through String.valueOf lets a numeric id match a string one, and a null value matches
		// rows where the column is missing.
		for (Map<String, Object> row : new ArrayList<Map<String, Object>>(backend.store.table(table))) {
			if (String.valueOf(value).equals(String.valueOf(row.get(column)))) {
				out.add(row);
			}
		}
		return out;
	}

	static List<Map<String, Object>> pushesTo(Map<String, Object> user, String type) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// Pushes are addressed by userName, and the type sits inside each push's extras map.
		for (Map<String, Object> p : rowsOf("pushes", "userName", user.get("userName"))) {
			if (type.equals(((Map<?, ?>) p.get("extras")).get("type"))) {
				out.add(p);
			}
		}
		return out;
	}

	@Test
	public void feedShowsMyAndMyFriendsPostsNewestFirstThenLikeCommentAndDelete() throws Exception {
		Map<String, Object> me = loggedIn(name());
		Map<String, Object> friend = user(name(), name(), "pw", "");
		friend.put("alias", "老友");
		Map<String, Object> stranger = user(name(), name(), "pw", "");
		befriend(me, friend);
		post(friend, "朋友的旧动态", 90);
		post(stranger, "陌生人的动态", 1);
		Map<String, Object> mine = post(me, "我的新动态", 0);
		Map<String, Object> theirs = post(friend, "朋友的新动态", 5);

		CircleActivity circle = circle(main());
		List<View> rows = rows(circle, R.id.commentlist);
		assertEquals(3, rows.size());
		assertEquals("我的新动态", text(rows.get(0), R.id.content));
		// A post zero minutes old shows "刚刚".
		assertEquals("刚刚", text(rows.get(0), R.id.time));
		assertEquals("朋友的新动态", text(rows.get(1), R.id.content));
		assertEquals("老友", text(rows.get(1), R.id.userName));
		assertEquals("5分钟前", text(rows.get(1), R.id.time));
		assertEquals("1小时前", text(rows.get(2), R.id.time));
		// The delete control is visible only on the user's own post.
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.delete).getVisibility());
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.delete).getVisibility());

		// like the friend's post: stored, counted, the author gets a 2_2 push; a second tap takes it back
		rows.get(1).findViewById(R.id.zanImage).performClick();
		// The like request runs asynchronously, so the test polls the store instead of asserting
		// at once.
		waitFor(() -> rowsOf("zans", "infoId", theirs.get("postId")).size() == 1);
		// Rows are re-read because the earlier views are snapshots taken before the like.
		assertTrue(text(rows(circle, R.id.commentlist).get(1), R.id.tv_share_names).contains((String) me.get("userName")));
		assertEquals(1, pushesTo(friend, "2_2").size());
		rows(circle, R.id.commentlist).get(1).findViewById(R.id.zanImage).performClick();
		waitFor(() -> rowsOf("zans", "infoId", theirs.get("postId")).isEmpty());

		// comment on it: stored, shown under the post, the author gets a 2_1 push
		rows(circle, R.id.commentlist).get(1).findViewById(R.id.subComment).performClick();
		// Robolectric only records started intents, so the comment screen is built here from the
		// recorded intent.
		Intent asked = shadowOf(circle).getNextStartedActivity();
		CircleSubCommentActivity sub = Robolectric.buildActivity(CircleSubCommentActivity.class, asked).setup().get();
		type(sub, R.id.editText1, "写得好");
		sub.submit(null);
		waitFor(() -> sub.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Returning the result to the feed is what makes it show the new comment.
		shadowOf(circle).receiveResult(asked, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		List<Map<String, Object>> comments = rowsOf("circleComments", "infoId", theirs.get("postId"));
		assertEquals(1, comments.size());
		assertEquals("写得好", comments.get(0).get("content"));
		assertEquals(1, pushesTo(friend, "2_1").size());
		View commented = rows(circle, R.id.commentlist).get(1);
		// A comment line reads "name:text", and only the text part is checked here.
		assertTrue(((TextView) ((android.view.ViewGroup) commented.findViewById(R.id.listView1)).getChildAt(0)
				.findViewById(R.id.widgets_comment_text)).getText().toString().endsWith(":写得好"));

		// delete my own post after the confirm: gone from the store and from the next answer
		rows(circle, R.id.commentlist).get(0).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// find returns null once the post row has been removed.
		waitFor(() -> backend.store.find("posts", "postId", (String) mine.get("postId")) == null);
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh MainActivity and circle refetch the feed: two of the three visible posts remain.
		CircleActivity again = circle(main());
		assertEquals(2, rows(again, R.id.commentlist).size());
	}

	@Test
	public void aDeletedPostLeavesTheShownFeedAtOnce() throws Exception {
		Map<String, Object> me = loggedIn(name());
		// At 1 minute old this post is newer than the 2-minute one, so it is row 0, whose delete
		// is tapped.
		post(me, "要删的", 1);
		post(me, "留下的", 2);
		CircleActivity circle = circle(main());
		rows(circle, R.id.commentlist).get(0).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		List<View> rows = rows(circle, R.id.commentlist);
		assertEquals(1, rows.size());
		assertEquals("留下的", text(rows.get(0), R.id.content));
	}

	/** A feed row for a shared item, with the keys of its type. */
	static Map<String, Object> share(Map<String, Object> author, String typeId, String... keyValues) {
		// Every share is stored as a post with content "分享", 2 minutes old. The extra keys are
		// added in pairs, as in call().
		Map<String, Object> row = post(author, "分享", 2);
		row.put("typeId", typeId);
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	@Test
	public void sharedItemsOpenTheirScreensAndAProductCardShowsItsName() throws Exception {
		Map<String, Object> me = loggedIn(name());
		share(me, "4", "productImage", "", "productName", "老酒", "shareDesc", "", "barCode", "6900000000001");
		share(me, "1", "shareDesc", "好地方", "shareUrl", "http://example.org/place");
		List<Object> files = new ArrayList<Object>();
		files.add("http://example.org/a.png");
		// The newest posts row is the place share just added, which gets one image file.
		backend.store.table("posts").get(backend.store.table("posts").size() - 1).put("files", files);
		share(me, "3", "productImage", "", "sharedPlace", "王府井", "shareDesc", "品酒会", "sharedId", "77",
				"sharedTypeId", "2");
		CircleActivity circle = circle(main());
		List<View> rows = rows(circle, R.id.commentlist);
		// A dating share prefixes shareDesc with "主题：" and sharedPlace with "地址：".
		assertEquals("主题：品酒会", text(rows.get(0), R.id.productName));
		assertEquals("地址：王府井", text(rows.get(0), R.id.shareDesc));

		// a dating share opens the dating's screen
		rows.get(0).findViewById(R.id.shareLayout).performClick();
		Intent dating = shadowOf(circle).getNextStartedActivity();
		// sharedId reaches the dating screen as datId, and sharedTypeId as typeId.
		assertEquals(com.talrero.circle.dating.DatingDetailActivity.class.getName(), dating.getComponent().getClassName());
		assertEquals("77", dating.getStringExtra("datId"));
		assertEquals("2", dating.getStringExtra("typeId"));
		// a place share opens its page
		rows.get(1).findViewById(R.id.shareLayout).performClick();
		// A place share hands its shareUrl on as the "url" extra.
		assertEquals("http://example.org/place", shadowOf(circle).getNextStartedActivity()
				.getStringExtra("url"));

		// an article share opens the article
		share(me, "5", "productImage", "http://example.org/cover.png", "shareDesc", "好文", "shareUrl", "", "sharedId", "910001");
		CircleActivity again = circle(main());
		rows(again, R.id.commentlist).get(0).findViewById(R.id.shareLayout).performClick();
		Intent article = shadowOf(again).getNextStartedActivity();
		assertEquals(com.talrero.activity.pub.PersonalDetailActivity.class.getName(), article.getComponent().getClassName());
		// An article share passes its sharedId as infoId.
		assertEquals("910001", article.getStringExtra("infoId"));

		// a product card drawn in a row that showed a place card before shows the product's name
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) circle.findViewById(R.id.commentlist))
				.getRefreshableView();
		int first = list.getHeaderViewsCount();
		// Row 1 is the place share, whose productName is hidden.
		View recycled = list.getAdapter().getView(first + 1, null, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.productName).getVisibility());
		// That place view is passed as convertView, so the product binding must make productName
		// visible again and set its text. The description shows the post's content, "分享".
		View product = list.getAdapter().getView(first + 2, recycled, list);
		assertEquals(View.VISIBLE, product.findViewById(R.id.productName).getVisibility());
		assertEquals("老酒", text(product, R.id.productName));
		assertEquals("分享", text(product, R.id.shareDesc));
	}

	@Test
	public void aTextPostFromTheLongPressIsStoredAndFirstInTheFeed() throws Exception {
		Map<String, Object> me = loggedIn(name());
		post(me, "早先的", 3);
		CircleActivity circle = circle(main());
		// A long press, not a click, opens the text-only composer.
		circle.findViewById(R.id.addCircle).performLongClick();
		final com.talrero.circle.AddTextActivity add = next(circle, com.talrero.circle.AddTextActivity.class);
		// nothing typed: the stand-in refuses it and the screen stays
		add.findViewById(R.id.subBtn).performClick();
		// An empty submit gives nothing to wait for, so the test sleeps a fixed 300 ms. Only then
		// does it check that the screen is still open and no post was added.
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(add.isFinishing());
		// Still only the earlier seeded post.
		assertTrue(rowsOf("posts", "userId", me.get("userId")).size() == 1);
		type(add, R.id.inputET, "今天天气好");
		add.findViewById(R.id.subBtn).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// After publishing, the composer starts a new circle whose feed must put the new post
		// first.
		CircleActivity shown = next(add, CircleActivity.class);
		waitFor(() -> !loading(shown));
		assertEquals("今天天气好", text(rows(shown, R.id.commentlist).get(0), R.id.content));
	}

	@Test
	public void photosFromTheAlbumAndTheCameraAreUploadedWithTheTextAndShown() throws Exception {
		Map<String, Object> me = loggedIn(name());
		CircleActivity circle = circle(main());
		// the device's media scanner, which Android asks when a camera is given a file to write
		Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
		circle.findViewById(R.id.addCircle).performClick();
		android.view.WindowManager wm = (android.view.WindowManager) circle.getSystemService(android.content.Context.WINDOW_SERVICE);
		View camera = null;
		// The camera item sits in a popup window, not a dialog, so every window is scanned for it;
		// if several contain it, the last one wins.
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.item_popupwindows_camera) != null) {
				camera = v.findViewById(R.id.item_popupwindows_camera);
			}
		}
		camera.performClick();
		Intent capture = shadowOf(circle).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app chooses the file the camera must write to, and passes it as EXTRA_OUTPUT.
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// A 40×30 PNG is written with java.awt to stand for the camera's photo at that path.
		javax.imageio.ImageIO.write(image, "png", new java.io.File(out.getPath()));
		// The result data is null because a camera given EXTRA_OUTPUT returns its image through
		// that file.
		shadowOf(circle).receiveResult(capture, Activity.RESULT_OK, null);
		com.talrero.circle.pic.PublishedActivity first = next(circle, com.talrero.circle.pic.PublishedActivity.class);
		// "+" after the photo: the gallery (the device's pictures), one picked
		MediaScanner.picture = java.io.File.createTempFile("picked", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 40, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", MediaScanner.picture);
		android.widget.GridView grid = first.findViewById(R.id.widgets_published_grid);
		// Two grid items: the camera photo and, at index 1, the tile that adds more pictures.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		com.talrero.circle.pic.TestPicActivity gallery = next(first, com.talrero.circle.pic.TestPicActivity.class);
		android.widget.GridView pictures = gallery.findViewById(R.id.widgets_test_pic_grid);
		// Exactly the one picture that MediaScanner.query reports.
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		gallery.findViewById(R.id.widgets_test_pic_done).performClick();
		final com.talrero.circle.pic.PublishedActivity published = next(gallery, com.talrero.circle.pic.PublishedActivity.class);
		type(published, R.id.widgets_published_content, "看这张");
		published.findViewById(R.id.widgets_published_submit).performClick();
		waitFor(() -> published.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> posts = rowsOf("posts", "userId", me.get("userId"));
		assertEquals(1, posts.size());
		assertEquals("看这张", posts.get(0).get("content"));
		// Two files: the camera photo plus the gallery pick.
		assertEquals(2, ((List<?>) posts.get(0).get("files")).size());
		// Bimp.drr holds the selected pictures statically, and it must be empty after publishing
		// so the next composer starts with none.
		assertTrue(com.talrero.circle.pic.Bimp.drr.isEmpty());
		CircleActivity shown = next(published, CircleActivity.class);
		waitFor(() -> !loading(shown));
		View row = rows(shown, R.id.commentlist).get(0);
		assertEquals("看这张", text(row, R.id.content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.gridView).getVisibility());
	}

	/** The media provider of the device: a scanned file keeps its own URI; the gallery's pictures. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Set by the photo test; while it is null, the gallery query returns no rows.
		 */
		static java.io.File picture;

		/** The device's pictures: the one picture there is. */
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			// The cursor takes the caller's projection. addRow needs exactly two columns there,
			// "1" and the file path, or it throws IllegalArgumentException.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(p);
			if (picture != null) {
				cursor.addRow(new Object[] { "1", picture.getPath() });
			}
			return cursor;
		}

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			// Answers the scan call with a file URI for the path given in arg, under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(android.net.Uri u) {
			return null;
		}

		/**
		 * Writes are not supported: insert returns no URI, and delete and update report zero rows.
		 */
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void takingBackALikeLeavesALongerLikersNameWhole() throws Exception {
		Map<String, Object> me = loggedIn(name());
		// The app reads my name for the likers line from the isLogin preferences.
		prefs("isLogin").edit().putString("alias", "明").commit();
		Map<String, Object> friend = user(name(), name(), "pw", "");
		friend.put("alias", "明亮");
		befriend(me, friend);
		Map<String, Object> theirs = post(friend, "他的动态", 5);
		// The friend likes his own post from his own client first, so his name is already in the
		// list.
		call("/jzj/zan", "userId", id(friend), "infoId", id(theirs));
		CircleActivity circle = circle(main());
		rows(circle, R.id.commentlist).get(0).findViewById(R.id.zanImage).performClick();
		// The list starts with a space and joins names with a comma, adding the newest last. The
		// view updates at once, before the request finishes.
		assertEquals(" 明亮,明", text(rows(circle, R.id.commentlist).get(0), R.id.tv_share_names));
		waitFor(() -> rowsOf("zans", "infoId", id(theirs)).size() == 2);
		rows(circle, R.id.commentlist).get(0).findViewById(R.id.zanImage).performClick();
		// Only ",明" is removed, which leaves " 明亮".
		assertEquals(" 明亮", text(rows(circle, R.id.commentlist).get(0), R.id.tv_share_names));
		waitFor(() -> rowsOf("zans", "infoId", id(theirs)).size() == 1);
	}
}
