/*
 * Drives the personal tab and the screens it opens under Robolectric, against the backend field
 * inherited from AppTest. Each test seeds that backend's tables, the user map and the login
 * preferences, starts MainActivity and switches to the tab. It then clicks entries and checks the
 * started intents, dialogs, toasts and the values written back to the user map and preferences.
 * Rows seeded through row() are recorded in a static list and taken out again after every test.
 * pickAndCrop and lastWindow answer the system screens and popups the app opens, and idle and
 * waitFor let queued or background work reach the main thread before anything is checked.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.circle.PicShowActivity;
import com.talrero.citypick.CityPickActivity;
import com.talrero.grzx.BgImageChangeActivity;
import com.talrero.grzx.BgImageMainActivity;
import com.talrero.grzx.MyCodeActivity;
import com.talrero.grzx.MyDatingActivity;
import com.talrero.grzx.MyJoinActivity;
import com.talrero.grzx.MySaveMainActivity;
import com.talrero.grzx.CaptureREMainActivity;
import com.talrero.activity.QianDaoDialogActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.grzx.MyRewordActivity;
import com.talrero.grzx.MySayActivity;
import com.talrero.grzx.PersonalMessageActivity;
import com.talrero.grzx.SettingsActivity;
import com.talrero.grzx.ShopDealActivity;
import com.talrero.grzx.wallet.MyWalletMainActivity;
import com.talrero.utils.ImageChick;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The personal tab, the profile and avatar, the cover. */
public class PersonalTest extends AppTest {

	/**
	 * Every (table name, row map) pair that row() has inserted, in insertion order. It is static,
	 * so it outlives a single test and must be emptied by removeRows after each one.
	 */
	private static final List<Object[]> added = new java.util.ArrayList<Object[]>();

	/** A row of a table other areas fill, taken out again after the test so their lists stay theirs. */
	static Map<String, Object> row(String table, Object... pairs) {
		// LinkedHashMap keeps the columns in the order given. For example, row("points", "userId",
		// id, "points", 50) stores {userId=id, points=50}.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// Pairs are read as alternating name and value. An odd count makes pairs[i + 1] throw
		// ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
		// ClassCastException.
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		backend.store.table(table).add(row);
		// The table name is kept beside the row so removeRows can find the right table again.
		added.add(new Object[] { table, row });
		return row;
	}

	static void removeRows() {
		for (Object[] row : added) {
			// Each recorded row is removed from the table it was added to, in the order the rows
			// were added.
			backend.store.table((String) row[0]).remove(row[1]);
		}
		// Clearing the list stops the next test from trying to remove the same rows a second time.
		added.clear();
	}

	@After
	public void removeAddedRows() {
		// JUnit runs this after every test, including failed ones, so tables filled by other test
		// classes see only their own rows.
		removeRows();
	}

	static void idle() {
		// Runs every task queued on the main looper, so work posted by clicks, such as fragment
		// transactions, is done before the test looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app started, the personal tab tapped (as after logging in). */
	static GrzxActivity tab(MainActivity main) {
		// The click only queues the fragment change, so idle() must run before the fragment list
		// is read.
		main.findViewById(R.id.GrzxLayout).performClick();
		idle();
		// Returns the first GrzxActivity among the attached fragments; if there is none, the test
		// fails with an AssertionError.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof GrzxActivity) {
				return (GrzxActivity) f;
			}
		}
		throw new AssertionError("no personal tab");
	}

	static MainActivity main() {
		// setup() takes the activity through create, start, post-create, resume and making it
		// visible.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static TextView text(Fragment f, int id) {
		// Searches inside the fragment's own root view; getView() is null until the fragment has
		// created its view.
		return (TextView) f.getView().findViewById(id);
	}

	static int imageRes(ImageView image) {
		// Gives the resource id the shown drawable was created from, so it can be compared with an
		// ImageChick.imags entry.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Answers a gallery pick and then the crop with a small bitmap, as the system screens do. */
	static void pickAndCrop(Activity activity) {
		// Pops the next intent started for a result, so the activity must already have started the
		// gallery pick.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answering the pick with a content Uri is what makes the activity go on to start the
		// crop.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered with an 8x8 bitmap in the "data" extra, which is where this answer
		// puts the cropped image.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	static View lastWindow(Activity activity) {
		// The window manager shadow lists added views in the order they were added, so the last
		// one is the most recently shown popup. An empty list makes get(-1) throw.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE)))
				.getViews();
		return windows.get(windows.size() - 1);
	}

	@Test
	public void theTabCountsActivitiesPointsAndMoneyAndOpensItsEntries() throws Exception {
		// loggedIn returns the backend's user map, so values put into it below are what the app
		// reads back.
		Map<String, Object> user = loggedIn("13760000001");
		String id = (String) user.get("userId");
		user.put("money", "12.50");
		user.put("backImageId", "5");
		// This user's points rows are 50 and 5.0, which add up to the 55 the label must show. The
		// row for user "1" belongs to someone else and must not be counted.
		row("points", "userId", id, "points", 50, "kind", "qiandao", "time", "2026-12-01 08:00:00");
		row("points", "userId", id, "points", 5.0, "kind", "scan", "time", "2026-12-02 08:00:00");
		row("points", "userId", "1", "points", 70, "kind", "qiandao", "time", "2026-12-02 08:00:00");
		// Two datings by this user give a published count of 2. The single join row, on user "1"'s
		// dating, gives a joined count of 1.
		row("datings", "datingId", "d1376-1", "userId", id, "title", "品酒会", "typeId", "1");
		row("datings", "datingId", "d1376-2", "userId", id, "title", "登山", "typeId", "2");
		row("datings", "datingId", "d1376-3", "userId", "1", "title", "别人的", "typeId", "2");
		row("datingJoins", "datingId", "d1376-3", "userId", id);
		// The cover id is also put into the login preferences, so the tab finds it whichever of
		// the two it reads.
		prefs("isLogin").edit().putString("backImageId", "5").commit();

		MainActivity main = main();
		final GrzxActivity tab = tab(main);
		// The points arrive asynchronously, so the test waits for that label before reading the
		// counts loaded alongside it.
		waitFor(() -> "积分：55分".equals(text(tab, R.id.textView1).getText().toString()));
		assertEquals("2", text(tab, R.id.myPushDating).getText().toString());
		assertEquals("1", text(tab, R.id.myJoinDating).getText().toString());
		assertEquals("13760000001", text(tab, R.id.username).getText().toString());
		// A backImageId of "5" selects imags[4]: the index is one less than the id.
		assertEquals(ImageChick.imags[4], imageRes((ImageView) tab.getView().findViewById(R.id.title_bg)));

		// the wallet gets the balance the tab read
		tab.getView().findViewById(R.id.walletLayout).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent.
		Intent wallet = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWalletMainActivity.class.getName(), wallet.getComponent().getClassName());
		assertEquals("12.50", wallet.getStringExtra("userMoney"));

		tab.getView().findViewById(R.id.profile_image).performClick();
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonalMessageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(id, profile.getStringExtra("userid"));
		tab.getView().findViewById(R.id.linearLayout1).performClick();
		Intent joined = shadowOf(main).getNextStartedActivity();
		assertEquals(MyJoinActivity.class.getName(), joined.getComponent().getClassName());
		assertEquals("13760000001", joined.getStringExtra("telPhone"));
		// entries and screens are parallel arrays: the click on entries[i] must start screens[i],
		// so both must be edited together.
		int[] entries = { R.id.sayLayout, R.id.zhongLayout, R.id.settingLayout, R.id.shangLayout, R.id.linearLayout2,
				R.id.saveLayout, R.id.historyLayout, R.id.qianIcon, R.id.yijiangLayout };
		Class<?>[] screens = { MySayActivity.class, MyRewordActivity.class, SettingsActivity.class, ShopDealActivity.class,
				MyDatingActivity.class, MySaveMainActivity.class, CaptureREMainActivity.class, QianDaoDialogActivity.class,
				WebViewActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tab.getView().findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// logged out elsewhere: an entry asks to log in first
		prefs("isLogin").edit().clear().commit();
		tab.getView().findViewById(R.id.sayLayout).performClick();
		assertEquals("此功能需要先登录", alertText());
		// A null shows that the click, made while logged out, started no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aNewAvatarIsUploadedAndShownOnTheTab() throws Exception {
		// The avatar pick runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Map<String, Object> user = loggedIn("13760000002");
		MainActivity main = main();
		GrzxActivity tab = tab(main);
		tab.getView().findViewById(R.id.profile_image).performClick();
		final PersonalMessageActivity profile = next(main, PersonalMessageActivity.class);

		profile.findViewById(R.id.imageLayout).performClick();
		// The photo-source popup is the last window added to the profile screen.
		lastWindow(profile).findViewById(R.id.btn_pick_photo).performClick();
		pickAndCrop(profile);
		// The upload finishes in the background, so the test waits for the success toast before
		// reading the URL.
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String url = (String) user.get("headimg");
		assertTrue(url.contains("/upload/"));
		assertEquals(url, prefs("isLogin").getString("headimg", ""));

		// the picture opens large
		profile.showImage(null);
		Intent show = shadowOf(profile).getNextStartedActivity();
		assertEquals(PicShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(url, show.getStringExtra("image0"));
		// The viewer is built from the very intent the profile started, so it sees the same
		// "image0" extra. "1/1" is the index label for a single picture.
		PicShowActivity picture = Robolectric.buildActivity(PicShowActivity.class, show).setup().get();
		assertEquals("1/1", ((TextView) picture.findViewById(R.id.widgets_pic_index)).getText().toString());

		// the birthday from the date picker (today) is saved with dashes; the saved profile keeps the new
		// avatar under the name the tab reads
		profile.chickDate(null);
		// The positive button accepts the picker's preset date, which is today.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Today's date is formatted after the dialog closes, so both sides use the same day unless
		// midnight passes in between.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		profile.save(null);
		// Saving finishes the screen only once the save has been answered, so waiting for
		// isFinishing also waits for the write.
		waitFor(() -> profile.isFinishing());
		assertEquals(today, user.get("birthday"));
		assertEquals(url, prefs("isLogin").getString("headimg", ""));
		assertEquals(url, user.get("headimg"));
	}

	@Test
	public void theProfileIsSavedAndKeepsItsRegionUntilAnotherIsPicked() throws Exception {
		Map<String, Object> user = loggedIn("13760000003");
		// These are the values the profile screen loads for the user.
		user.put("alias", "老王");
		user.put("birthday", "1980-01-02");
		user.put("province", "上海");
		user.put("city", "上海");
		user.put("district", "徐汇区");
		MainActivity main = main();
		tab(main).getView().findViewById(R.id.profile_image).performClick();
		final PersonalMessageActivity profile = next(main, PersonalMessageActivity.class);
		waitFor(() -> "老王".equals(((TextView) profile.findViewById(R.id.uernameET)).getText().toString()));
		// The loaded address joins province, city and district with no separator: 上海 + 上海 + 徐汇区.
		assertEquals("上海上海徐汇区", ((TextView) profile.findViewById(R.id.addressET)).getText().toString());

		// my QR code carries the address and sex
		profile.openMyCode(null);
		MyCodeActivity code = next(profile, MyCodeActivity.class);
		assertEquals("上海上海徐汇区", ((TextView) code.findViewById(R.id.addressTV)).getText().toString());
		// A drawable being present shows that a code image was produced.
		assertNotNull(((ImageView) code.findViewById(R.id.codeImage)).getDrawable());

		((TextView) profile.findViewById(R.id.uernameET)).setText("王老五");
		profile.save(null);
		waitFor(() -> profile.isFinishing());
		assertEquals("王老五", user.get("alias"));
		// The birthday and district were not edited, so the save must keep their earlier values.
		assertEquals("1980-01-02", user.get("birthday"));
		assertEquals("徐汇区", user.get("district"));
		assertEquals("王老五", prefs("isLogin").getString("alias", ""));

		// the next visit picks another city; the tab shows the new name
		final PersonalMessageActivity again = Robolectric.buildActivity(PersonalMessageActivity.class,
				new Intent().putExtra("userid", (String) user.get("userId"))).setup().get();
		waitFor(() -> "王老五".equals(((TextView) again.findViewById(R.id.uernameET)).getText().toString()));
		again.openCity(null);
		CityPickActivity picker = next(again, CityPickActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.g1_pickList);
		// The province, the city and then the district are picked in that order. Each pass scans
		// the list until it finds the item with that name.
		for (String name : new String[] { "北京", "北京", "朝阳区" }) {
			int i = 0;
			while (!name.equals(list.getItemAtPosition(i))) {
				i++;
			}
			shadowOf(list).performItemClick(i);
		}
		// The picker's result code and intent are handed back to the profile as its activity
		// result.
		shadowOf(again).receiveResult(new Intent(again, CityPickActivity.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		// A freshly picked region is shown separated by spaces, unlike the joined form loaded from
		// the server.
		assertEquals("北京 北京 朝阳区", ((TextView) again.findViewById(R.id.addressET)).getText().toString());
		// radio1 is the choice that saves sex as "1".
		again.findViewById(R.id.radio1).performClick();
		again.save(null);
		waitFor(() -> again.isFinishing());
		assertEquals("朝阳区", user.get("district"));
		assertEquals("1", user.get("sex"));
		// A new MainActivity and tab are built, so the name shown is read again after the save.
		GrzxActivity tab = tab(main());
		assertEquals("王老五", text(tab, R.id.username).getText().toString());
	}

	@Test
	public void anEmptyBirthdayIsNotSaved() throws Exception {
		Map<String, Object> user = loggedIn("13760000004");
		MainActivity main = main();
		tab(main).getView().findViewById(R.id.profile_image).performClick();
		final PersonalMessageActivity profile = next(main, PersonalMessageActivity.class);
		// Waiting for the phone field shows that the profile has loaded before the name is edited.
		waitFor(() -> "13760000004".equals(((TextView) profile.findViewById(R.id.phoneET)).getText().toString()));
		((TextView) profile.findViewById(R.id.uernameET)).setText("nobirthday");
		profile.save(null);
		// No birthday was ever set, so the save stops with an alert and the screen stays open.
		assertEquals("请填写生日信息", alertText());
		assertFalse(profile.isFinishing());
		// The alias is still empty, which shows the edited name was not written.
		assertEquals("", user.get("alias"));
	}

	@Test
	public void aBuiltInCoverOrAPhotoBecomesTheCover() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Map<String, Object> user = loggedIn("13760000005");
		MainActivity main = main();
		GrzxActivity tab = tab(main);
		// Tapping the cover opens a confirmation dialog; accepting it leads to the cover screen.
		tab.getView().findViewById(R.id.title_bg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		BgImageMainActivity bg = next(main, BgImageMainActivity.class);

		bg.gridImage(null);
		final BgImageChangeActivity grid = next(bg, BgImageChangeActivity.class);
		GridView images = (GridView) grid.findViewById(R.id.imageGrid);
		// The grid offers 18 built-in covers.
		assertEquals(18, images.getAdapter().getCount());
		// Position 2 is stored as backImageId "3", which maps back to imags[2].
		shadowOf(images).performItemClick(2);
		waitFor(() -> grid.isFinishing());
		assertEquals("3", user.get("backImageId"));
		assertEquals("3", prefs("isLogin").getString("backImageId", ""));
		tab = tab(main());
		assertEquals(ImageChick.imags[2], imageRes((ImageView) tab.getView().findViewById(R.id.title_bg)));

		bg.pickImage(null);
		pickAndCrop(bg);
		// The user map and the preferences are updated separately, so each is waited for on its
		// own.
		waitFor(() -> !"".equals(user.get("uploadBackImage")));
		waitFor(() -> !"".equals(prefs("isLogin").getString("uploadBackImage", "")));
		String url = (String) user.get("uploadBackImage");
		assertTrue(url.contains("/upload/"));
		assertEquals(url, prefs("isLogin").getString("uploadBackImage", ""));
		// The uploaded cover URL is also kept in a static field of MainActivity.
		assertEquals(url, MainActivity.uploadBackImage);
	}

	@Test
	public void aCoverPhotoStillReachesTheCropWhenTheScreenWasRecreatedMeanwhile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.android.controller.ActivityController<BgImageMainActivity> bg = Robolectric
				.buildActivity(BgImageMainActivity.class).setup();
		// the camera is open with the photo's path noted (the camera's start needs the media provider, which
		// Robolectric lacks), and the system destroys the screen meanwhile
		java.lang.reflect.Field path = BgImageMainActivity.class.getDeclaredField("mPhotoPath");
		path.setAccessible(true);
		path.set(bg.get(), "/sdcard/jiuchacha/1.jpg");
		// recreate() destroys the activity and builds a new one, so the path only survives if the
		// activity saves and restores it.
		bg.recreate();
		// The camera's answer is delivered to the new instance with request code 2, RESULT_OK and
		// no data.
		shadowOf(bg.get()).callOnActivityResult(2, Activity.RESULT_OK, null);
		Intent crop = shadowOf(bg.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is started on the noted file path, not on any data from the camera's answer.
		assertEquals("/sdcard/jiuchacha/1.jpg", crop.getData().getPath());
	}
}
