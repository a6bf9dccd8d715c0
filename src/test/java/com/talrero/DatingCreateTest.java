/*
 * Drives the activity-creation screens through Robolectric and checks what the in-memory backend
 * stores for each kind. The kinds helper opens the kind picker from the main screen, and newest
 * finds the row a test just saved. Screens started for a result never hand their result back on
 * their own here. Each test therefore builds or reads the child activity and passes its result
 * code and intent back with receiveResult. Uploads and saves finish asynchronously, so each check
 * waits with waitFor or waitForAlert before reading the store.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.LocationSetting;
import com.jiuchacha.jcc.R;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.circle.dating.AddDatingActivity;
import com.talrero.circle.dating.AddDatingHighActivity;
import com.talrero.circle.dating.AddDatingKindActivity;
import com.talrero.circle.dating.RedPacketDatingActivity;
import com.talrero.circle.dating.TouAddDatingActivity;
import com.talrero.citypick.CityPickActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Creating activities: the kinds, a normal activity (advanced options, region, body image), a vote, a red packet. */
public class DatingCreateTest extends DatingTestBase {

	/**
	 * Returns the last row in the datings table whose userId equals the owner's, or null if there
	 * is none; the ternary keeps the previous match when a row belongs to someone else. Throws if
	 * the owner map has no userId.
	 */
	static Map<String, Object> newest(Map<String, Object> owner) {
		Map<String, Object> found = null;
		for (Map<String, Object> d : backend.store.table("datings")) {
			found = owner.get("userId").equals(d.get("userId")) ? d : found;
		}
		return found;
	}

	/**
	 * The click order matters: openDating is a static view on JzjActivity, so the JzjLayout click
	 * must create that screen before openDating can be clicked.
	 */
	static AddDatingKindActivity kinds(Map<String, Object> me) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.JzjLayout).performClick();
		waitFor(() -> true);
		JzjActivity.openDating.performClick();
		return next(main, AddDatingKindActivity.class);
	}

	@Test
	public void anActivityIsCreatedWithItsOptionsRegionAndBodyImageAndIsListed() throws Exception {
		String tel = phone();
		Map<String, Object> me = signedIn(tel);
		AddDatingKindActivity kinds = kinds(me);
		// The image clicked picks the kind: imageView2 starts AddDatingActivity with typeId "2",
		// as the next assertion checks.
		kinds.addDating(kinds.findViewById(R.id.imageView2));
		final AddDatingActivity add = next(kinds, AddDatingActivity.class);
		assertEquals("2", add.getIntent().getStringExtra("typeId"));
		// The phone field starts filled with the signed-in user's number.
		assertEquals(tel, ((EditText) add.findViewById(R.id.phoneET)).getText().toString());
		type(add, R.id.themeET, "dinner " + tel);
		((TextView) add.findViewById(R.id.timeET)).setText("2031-05-01 18:00:00");
		((TextView) add.findViewById(R.id.timeET2)).setText("2031-05-01 21:00:00");
		type(add, R.id.addrET, "东长安街1号");
		type(add, R.id.countET, "8");

		// Advanced options: companyBtn adds need id "3" to applyNeedIds and the isShen toggle
		// stores allowShenHeApply as "1", both asserted after the save.
		add.gaoji(null);
		AddDatingHighActivity high = next(add, AddDatingHighActivity.class);
		type(high, R.id.zhubanET, "Wine Club");
		high.needImput(high.findViewById(R.id.companyBtn));
		high.openOrClose(high.findViewById(R.id.isShen));
		high.submit(null);
		// The advanced screen's result is passed back to the form by hand, using the intent the
		// form started it with.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
				shadowOf(high).getResultCode(), shadowOf(high).getResultIntent());

		add.chooseAddr(null);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// Three clicks on item 0 walk down three levels of the region list. The name captured
		// after the second click is the first entry of the last level. That entry is what the
		// third click picks, so it becomes the stored district.
		CityPickActivity region = Robolectric.buildActivity(CityPickActivity.class, pick).setup().get();
		ListView places = (ListView) region.findViewById(R.id.g1_pickList);
		shadowOf(places).performItemClick(0);
		shadowOf(places).performItemClick(0);
		String district = (String) places.getAdapter().getItem(0);
		shadowOf(places).performItemClick(0);
		shadowOf(add).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		assertTrue(((TextView) add.findViewById(R.id.pricecity)).getText().toString().endsWith(district));

		// an image in the body is uploaded at once and put into the editor
		takePhoto(add, add.findViewById(R.id.action_insert_image));
		waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String body = String.valueOf(field(add.findViewById(R.id.editor), "pending"));
		assertTrue(body, body.contains("insertHTML") && body.contains("/upload/"));
		// Unlike the body image, this cover photo goes into imageFiles, which ends up with exactly
		// one entry.
		takePhoto(add, add.findViewById(R.id.updateImage01));
		// a text colour from ChooseColorActivity
		add.findViewById(R.id.action_txt_color).performClick();
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		com.talrero.circle.ChooseColorActivity colours = Robolectric.buildActivity(
				com.talrero.circle.ChooseColorActivity.class, choose).setup().get();
		((LinearLayout) colours.findViewById(R.id.colorLayout)).getChildAt(0).performClick();
		shadowOf(add).receiveResult(choose, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
		assertTrue(String.valueOf(field(add.findViewById(R.id.editor), "pending")).contains("foreColor"));

		// Saving finishes the form and shows the success toast; only then is the stored row read.
		add.addDating(null);
		waitFor(() -> add.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> d = newest(me);
		assertEquals("dinner " + tel, d.get("theme"));
		assertEquals("2", d.get("typeId"));
		// Latitude and longitude come from LocationSetting and are stored as strings.
		assertEquals(String.valueOf(LocationSetting.latitude()), d.get("lat"));
		assertEquals(String.valueOf(LocationSetting.longitude()), d.get("lng"));
		assertEquals(district, d.get("district"));
		assertEquals("Wine Club", d.get("datingSponsor"));
		assertEquals("1", d.get("allowShenHeApply"));
		assertTrue(((List<?>) d.get("applyNeedIds")).contains("3"));
		assertEquals(1, ((List<?>) d.get("imageFiles")).size());
		assertEquals(tel, d.get("mobilePhone"));
		// The start time is stored as epoch milliseconds in string form, parsed here in the
		// default time zone. Changing the time text above changes this expected value too.
		assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2031-05-01 18:00:00")
				.getTime()), d.get("datingStartTime"));

		// listed with its kind
		final com.talrero.circle.dating.DatingTypeActivity dinners = Robolectric.buildActivity(
				com.talrero.circle.dating.DatingTypeActivity.class, new Intent().putExtra("typeId", "2")).setup().get();
		// The kind's list loads asynchronously; the wait passes once a row shows this test's
		// theme.
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) dinners
				.findViewById(R.id.commentlist)).getRefreshableView();
		waitFor(() -> texts(list, R.id.theme).contains("dinner " + tel));
	}

	@Test
	public void eachMissingFieldOfAnActivityGetsItsAlert() throws Exception {
		// Each step in the loop submits, expects the alert for the first field still empty,
		// dismisses it, then fills that field. The order of steps must match the form's validation
		// order: theme, start, end, address, phone, count, photo, region. The region alert is last
		// and has no case, so the loop ends there.
		signedIn(phone());
		AddDatingActivity add = Robolectric.buildActivity(AddDatingActivity.class,
				new Intent().putExtra("typeId", "3")).setup().get();
		// The phone field is cleared first because it starts filled with the signed-in number.
		type(add, R.id.phoneET, "");
		String[][] steps = { { "请填写主题", "" }, { "请选择活动开始时间", "" }, { "请选择活动结束时间", "" },
				{ "请填写活动地址", "" }, { "请填写您的电话", "" }, { "请填写约会人数", "" }, { "请拍摄一张照片", "" },
				{ "请选择省市县", "" } };
		for (int i = 0; i < steps.length; i++) {
			add.addDating(null);
			waitForAlert(steps[i][0]);
			org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
			switch (i) {
			case 0:
				type(add, R.id.themeET, "hike");
				break;
			case 1:
				((TextView) add.findViewById(R.id.timeET)).setText("2031-05-01 08:00:00");
				break;
			case 2:
				((TextView) add.findViewById(R.id.timeET2)).setText("2031-05-01 18:00:00");
				break;
			case 3:
				type(add, R.id.addrET, "香山");
				break;
			case 4:
				type(add, R.id.phoneET, "13730001111");
				break;
			case 5:
				type(add, R.id.countET, "5");
				break;
			case 6:
				takePhoto(add, add.findViewById(R.id.updateImage01));
				break;
			}
		}
	}

	@Test
	public void aVoteIsCreatedWithOptionImagesAfterItsChecks() throws Exception {
		String tel = phone();
		Map<String, Object> me = signedIn(tel);
		AddDatingKindActivity kinds = kinds(me);
		// imageView9 opens the vote form, which stores typeId "9".
		kinds.addDating(kinds.findViewById(R.id.imageView9));
		final TouAddDatingActivity add = next(kinds, TouAddDatingActivity.class);
		// The submits run the form's checks in order: theme, then at least two options, then a
		// cover image.
		add.submit(null);
		waitForAlert("请填写主题");
		type(add, R.id.themeET, "which wine " + tel);
		LinearLayout options = (LinearLayout) add.findViewById(R.id.optionLayout);
		((EditText) options.getChildAt(0).findViewById(R.id.optionET)).setText("red");
		add.submit(null);
		waitForAlert("请至少填写两个选项");
		((EditText) options.getChildAt(1).findViewById(R.id.optionET)).setText("white");
		add.submit(null);
		waitForAlert("请选择一张封面图片");
		add.findViewById(R.id.coverImage).performClick();
		pickPicture(add);
		options.getChildAt(0).findViewById(R.id.optionImage).performClick();
		pickPicture(add);
		// The option image uploads asynchronously; its slot stays "" until the upload ends.
		waitFor(() -> !"".equals(((List<?>) field(add, "optionImages")).get(0)));
		((android.widget.CheckBox) add.findViewById(R.id.voteTypeCB)).setChecked(true);
		add.submit(null);
		waitFor(() -> add.isFinishing());
		Map<String, Object> d = newest(me);
		assertEquals("9", d.get("typeId"));
		assertEquals("which wine " + tel, d.get("theme"));
		assertEquals("2", d.get("voteType"));
		List<?> made = (List<?>) d.get("voteOptions");
		assertEquals(2, made.size());
		assertEquals("red", ((Map<?, ?>) made.get(0)).get("option"));
		assertTrue(String.valueOf(((Map<?, ?>) made.get(0)).get("optionImageUrl")).contains("/upload/"));
		// The second option was given no image, so its URL is stored as an empty string.
		assertEquals("", ((Map<?, ?>) made.get(1)).get("optionImageUrl"));
		assertEquals(1, ((List<?>) d.get("imageFiles")).size());
	}

	@Test
	public void aRedPacketActivityRunsItsChecksThenTheHiddenPayPathsFailureBranch() throws Exception {
		Map<String, Object> me = signedIn(phone());
		AddDatingKindActivity kinds = kinds(me);
		kinds.addDating(kinds.findViewById(R.id.imageView8));
		RedPacketDatingActivity red = next(kinds, RedPacketDatingActivity.class);
		// imageView8 opens the red-packet form. An empty form first trips the theme check, then an
		// amount of 5 is refused because it is under 10. At 20 the form asks about a payment
		// password, and the unchanged row count shows nothing was saved.
		red.addDating(null);
		waitForAlert("请填写主题");
		type(red, R.id.themeET, "red packet");
		type(red, R.id.personET, "me");
		type(red, R.id.countET, "5");
		type(red, R.id.moneyET, "5");
		red.chosePay(null);
		takePhoto(red, red.findViewById(R.id.updateImage01));
		red.addDating(null);
		waitForAlert("红包金额不能小于10");
		type(red, R.id.moneyET, "20");
		int before = backend.store.table("datings").size();
		red.addDating(null);
		waitForAlert("您没有设置过密码，需要设置吗？");
		assertEquals(before, backend.store.table("datings").size());
	}

	@Test
	public void aRedPacketsBodyImageAfterACoverPhotoIsTheOneInserted() throws Exception {
		AddDatingKindActivity kinds = kinds(signedIn(phone()));
		kinds.addDating(kinds.findViewById(R.id.imageView8));
		RedPacketDatingActivity red = next(kinds, RedPacketDatingActivity.class);
		takePhoto(red, red.findViewById(R.id.updateImage01));
		takePhoto(red, red.findViewById(R.id.action_insert_image));
		// The list field holds local image paths in order: cover first, then the body image. The
		// body image's file name must be read before the upload finishes. Once it is uploaded and
		// inserted into the editor, that entry is removed from the same list, leaving only the
		// cover, as the last assertion checks.
		List<?> files = (List<?>) field(red, "list");
		String cover = (String) files.get(0);
		String body = new java.io.File((String) files.get(1)).getName();
		waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String html = String.valueOf(field(red.findViewById(R.id.editor), "pending"));
		assertTrue(html, html.contains(body));
		assertEquals(java.util.Arrays.asList(cover), files);
	}
}
