/*
 * Opens an activity's detail screen against rows seeded in the in-memory backend and checks
 * counts, sign-up rules, likes, comments, sharing and report. open builds the screen and waits for
 * it to load, and the shown and fill helpers read or set its text fields by field name. Button
 * handlers are called directly with a null view. Label changes for a like appear at once, while
 * backend rows appear only after waitFor. Several tests open the same activity twice, since the
 * read count and sign-up count rise on each load.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.circle.dating.DatingCommentActivity;
import com.talrero.circle.dating.DatingDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An activity's detail: counts, sign-up and its rules, like, comment with a photo. */
public class DatingDetailTest extends DatingTestBase {

	static DatingDetailActivity open(Map<String, Object> d) throws Exception {
		// The detail screen needs both typeId and datId extras, taken from the seeded row.
		Intent intent = new Intent().putExtra("typeId", String.valueOf(d.get("typeId"))).putExtra("datId", id(d));
		final DatingDetailActivity detail = Robolectric.buildActivity(DatingDetailActivity.class, intent).setup().get();
		// (its text views are static, shared with the last detail shown: wait for this one's list)
		waitFor(() -> ((android.widget.ListView) field(detail, "baoList")).getAdapter() != null);
		return detail;
	}

	/**
	 * Reads the named field of a screen as a TextView and returns its text.
	 */
	static String shown(Object screen, String field) throws Exception {
		return ((TextView) field(screen, field)).getText().toString();
	}

	static void fill(Object screen, String field, String text) throws Exception {
		((EditText) field(screen, field)).setText(text);
	}

	@Test
	public void signUpIsStoredAndCountedAfterItsChecks() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = dating(owner, "4", "salon " + owner.get("userName"));
		// With need ids 1 to 3 required, the company field is shown and the email field hidden.
		// The sign-up checks name, then phone, then company, so each submit trips the next missing
		// one.
		d.put("applyNeedIds", Arrays.asList("1", "2", "3"));
		// limitCount 2 gives the "0/2" sign-up label before anyone joins.
		d.put("limitCount", "2");
		signedIn(phone());
		final DatingDetailActivity detail = open(d);
		assertEquals("已报名0/2", shown(detail, "baoBottom"));
		assertEquals("阅读1", shown(detail, "yueTV"));
		assertEquals("北京市北京市东城区东长安街1号", shown(detail, "addressTV"));
		assertEquals(View.VISIBLE, ((View) field(detail, "companyET")).getVisibility());
		assertEquals(View.GONE, ((View) field(detail, "emailET")).getVisibility());

		detail.joinDating(null);
		waitForAlert("请填写姓名");
		fill(detail, "nameET", "Li Lei");
		detail.joinDating(null);
		waitForAlert("请填写电话号码");
		fill(detail, "telET", "13730009999");
		detail.joinDating(null);
		waitForAlert("请填写公司");
		fill(detail, "companyET", "Acme");
		detail.joinDating(null);
		waitFor(() -> "报名成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful sign-up clears the name field.
		assertEquals("", shown(detail, "nameET"));
		List<Map<String, Object>> joins = rowsOf("datingJoins", d);
		assertEquals(1, joins.size());
		assertEquals("Acme", joins.get(0).get("company"));
		assertEquals("13730009999", joins.get(0).get("telPhone"));

		// the next answer counts it, and lists the applicant
		DatingDetailActivity again = open(d);
		assertEquals("已报名1/2", shown(again, "baoBottom"));
		// Each load counts one more read: the first open shows 1, this second open shows 2.
		assertEquals("阅读2", shown(again, "yueTV"));
	}

	@Test
	public void aFullActivityRefusesTheSignUpOnTheScreenAndOnTheServer() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = dating(owner, "2", "dinner " + owner.get("userName"));
		// With a limit of 1, the first sign-up takes the only place. The second is sent from the
		// same stale screen, so the refusal comes from the server, not the screen.
		d.put("limitCount", "1");
		guest();
		DatingDetailActivity early = open(d);
		// someone else takes the last place meanwhile: the server refuses with its message
		DatingDetailActivity full = null;
		fill(early, "nameET", "Han Mei");
		fill(early, "telET", "13730008888");
		early.joinDating(null);
		waitFor(() -> "报名成功！".equals(ShadowToast.getTextOfLatestToast()));
		fill(early, "nameET", "Wang");
		fill(early, "telET", "13730007777");
		early.joinDating(null);
		waitFor(() -> "抱歉，名额已满，看看其他活动吧！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rowsOf("datingJoins", d).size());
		// the guest's sign-up carries the device's guest id
		assertEquals(prefs("random").getString("9random", ""), rowsOf("datingJoins", d).get(0).get("userId"));

		// the guest's like is known on the next load (the guest id goes with it)
		early.dianZan(null);
		waitFor(() -> rowsOf("datingZans", d).size() == 1);
		// The toast is reset so the refusal asserted at the end can only come from this new
		// screen.
		ShadowToast.reset();
		full = open(d);
		assertEquals("点赞1", shown(full, "zanTV"));
		full.dianZan(null);
		// The like toggles the label at once. The "1/1" screen then refuses the sign-up
		// synchronously, without waiting on the server.
		assertEquals("点赞0", shown(full, "zanTV"));
		assertEquals("已报名1/1", shown(full, "baoBottom"));
		full.joinDating(null);
		assertEquals("抱歉，名额已满，看看其他活动吧！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeUnlikeAndACommentWithAPhotoShowInTheDetail() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = dating(owner, "3", "hike " + owner.get("userName"));
		Map<String, Object> me = signedIn(phone());
		DatingDetailActivity detail = open(d);
		assertEquals("点赞0", shown(detail, "zanTV"));
		// Each like click flips the label at once, while the backend row appears or disappears
		// later, so each state is waited for.
		detail.dianZan(null);
		assertEquals("点赞1", shown(detail, "zanTV"));
		waitFor(() -> rowsOf("datingZans", d).size() == 1);
		detail.dianZan(null);
		assertEquals("点赞0", shown(detail, "zanTV"));
		waitFor(() -> rowsOf("datingZans", d).isEmpty());
		detail.dianZan(null);
		waitFor(() -> rowsOf("datingZans", d).size() == 1);

		detail.ToComment(null);
		final DatingCommentActivity comment = next(detail, DatingCommentActivity.class);
		takePhoto(comment, comment.findViewById(R.id.updateImage01));
		// After one photo is taken, its slot stops being clickable.
		assertFalse(comment.findViewById(R.id.updateImage01).isClickable());
		type(comment, R.id.commentET, "see you there");
		comment.submit(null);
		waitFor(() -> comment.isFinishing());
		Map<String, Object> stored = rowsOf("datingComments", d).get(0);
		assertEquals(me.get("userId"), stored.get("userId"));
		// The comment is stored with the activity's theme as its title and one uploaded file.
		assertEquals(d.get("theme"), stored.get("title"));
		assertEquals(1, ((List<?>) stored.get("files")).size());

		DatingDetailActivity again = open(d);
		assertEquals("点赞1", shown(again, "zanTV"));
		assertEquals("评论1", shown(again, "commentBottom"));
		LinearLayout comments = (LinearLayout) field(again, "commentList");
		assertEquals("see you there", ((TextView) comments.getChildAt(0).findViewById(R.id.commentTV)).getText().toString());
		assertEquals(me.get("userName"), ((TextView) comments.getChildAt(0).findViewById(R.id.userName)).getText().toString());
		android.widget.GridView photos = (android.widget.GridView) comments.getChildAt(0).findViewById(R.id.gridView);
		assertEquals(1, photos.getAdapter().getCount());
		// The comment's photo grid holds one item, and its URL is the file path stored with the
		// comment.
		assertEquals(((List<?>) stored.get("files")).get(0), ((com.talrero.model.UserImgs) ((com.talrero.circle.MyGridAdapter) photos
				.getAdapter()).getItem(0)).getUrls());
	}

	@Test
	public void anEmptyCommentIsRefusedAndTheLoadingDialogCloses() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		Map<String, Object> d = dating(owner, "3", "walk " + owner.get("userName"));
		signedIn(phone());
		final DatingCommentActivity comment = Robolectric.buildActivity(DatingCommentActivity.class,
				new Intent().putExtra("datId", id(d))).setup().get();
		comment.submit(null);
		// Submitting an empty comment shows the loading dialog at once. The dialog closes after
		// the refusal, the screen stays open and no row is stored.
		final android.app.Dialog loading = (android.app.Dialog) field(comment, "dialog");
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertFalse(comment.isFinishing());
		assertTrue(rowsOf("datingComments", d).isEmpty());
	}

	@Test
	public void moreCommentsAndApplicantsPageCallMapShareIntoTheCircleCopyAndReport() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = dating(owner, "5", "sale " + owner.get("userName"));
		d.put("limitCount", "50");
		// Eleven comments and eleven approved applicants are seeded. Comment addTime grows with i,
		// so "comment 10" is the newest. The detail shows ten of each, and each "more" page holds
		// the one left over.
		for (int i = 0; i < 11; i++) {
			Map<String, Object> c = new java.util.LinkedHashMap<String, Object>();
			c.put("commentId", backend.store.nextId());
			c.put("userId", owner.get("userId"));
			c.put("content", "comment " + i);
			c.put("title", d.get("theme"));
			c.put("datingId", id(d));
			c.put("files", new java.util.ArrayList<Object>());
			c.put("addTime", String.valueOf(System.currentTimeMillis() + i));
			backend.store.table("datingComments").add(c);
			Map<String, Object> j = new java.util.LinkedHashMap<String, Object>();
			j.put("applyId", backend.store.nextId());
			j.put("datingId", id(d));
			j.put("userId", "-5");
			j.put("name", "applicant " + i);
			j.put("telPhone", "1373555000" + i);
			j.put("isPass", "1");
			j.put("addTime", String.valueOf(System.currentTimeMillis()));
			backend.store.table("datingJoins").add(j);
		}
		Map<String, Object> me = signedIn(phone());
		DatingDetailActivity detail = open(d);
		LinearLayout comments = (LinearLayout) field(detail, "commentList");
		assertEquals(10, comments.getChildCount());
		// Comments are listed newest first, so row 0 is "comment 10".
		assertEquals("comment 10", ((TextView) comments.getChildAt(0).findViewById(R.id.commentTV)).getText().toString());

		detail.moreComment(null);
		final com.talrero.circle.dating.DatingMoreCommentActivity moreComments = next(detail,
				com.talrero.circle.dating.DatingMoreCommentActivity.class);
		final android.widget.ListView commentRows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) moreComments
				.findViewById(R.id.commentlist)).getRefreshableView();
		waitFor(() -> rows(commentRows).size() == 1);
		assertEquals("comment 0", text(rows(commentRows).get(0), R.id.commentTV));

		detail.moreApply(null);
		final com.talrero.circle.dating.DatingMoreApplyActivity moreApply = next(detail,
				com.talrero.circle.dating.DatingMoreApplyActivity.class);
		final android.widget.ListView applyRows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) moreApply
				.findViewById(R.id.commentlist)).getRefreshableView();
		waitFor(() -> rows(applyRows).size() == 1);
		// The applicant left for the more page is "applicant 10".
		assertEquals("applicant 10", text(rows(applyRows).get(0), R.id.userName));

		detail.callPhone(null);
		Intent dial = nextStarted(detail);
		// Calling opens the dialer with the owner's mobile number, without dialling it.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + owner.get("mobilePhone"), dial.getDataString());
		detail.datingGeo(null);
		com.talrero.circle.dating.GeocoderActivity map = next(detail, com.talrero.circle.dating.GeocoderActivity.class);
		// The map screen's address leaves out the district that the detail's address shows.
		assertEquals("北京市北京市东长安街1号", ((TextView) map.findViewById(R.id.addressTV)).getText().toString());

		// share into the circle: a post of the dating kind (typeId 3) the circle feed reads
		detail.Share(null);
		org.robolectric.shadows.ShadowAlertDialog board = shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
		// In the share dialog, item 5 shares into the circle, item 6 copies the link and item 7
		// reports.
		board.clickOnItem(5);
		final com.talrero.sao.SaoShareMessageActivity share = next(detail, com.talrero.sao.SaoShareMessageActivity.class);
		type(share, R.id.inputET, "join us");
		share.findViewById(R.id.subBtn).performClick();
		waitFor(() -> share.isFinishing());
		// The shared post is found by the activity id it carries. It keeps the activity's kind as
		// sharedTypeId "5" while the post itself is typeId "3".
		Map<String, Object> post = backend.store.find("posts", "sharedId", id(d));
		assertEquals(me.get("userId"), post.get("userId"));
		assertEquals("join us", post.get("content"));
		assertEquals("3", post.get("typeId"));
		assertEquals(d.get("theme"), post.get("shareDesc"));
		assertEquals("5", post.get("sharedTypeId"));
		assertEquals("北京市北京市东城区东长安街1号", post.get("sharedPlace"));
		assertEquals(d.get("imageAddress"), post.get("productImage"));
		// The post is removed from the store once its fields are checked.
		backend.store.table("posts").remove(post);

		detail.Share(null);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		android.content.ClipboardManager clip = (android.content.ClipboardManager) detail
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getText().toString().endsWith("shareOneDate?datId=" + id(d)));

		// report: an empty reason is not sent, a reason is stored
		detail.Share(null);
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		android.app.AlertDialog report = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		report.findViewById(R.id.btn_ok).performClick();
		// With an empty reason the report dialog stays open and nothing is sent.
		assertTrue(report.isShowing());
		((EditText) report.findViewById(R.id.ed_name)).setText("spam");
		report.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("spam", rowsOf("datingReports", d).get(0).get("reason"));
	}

	@Test
	public void anActivityWithoutImagesShowsItsDetailAndSharesIntoTheCircle() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		Map<String, Object> d = dating(owner, "3", "bare " + owner.get("userName"));
		d.put("imageFiles", new ArrayList<Object>());
		signedIn(phone());
		DatingDetailActivity detail = open(d);
		assertEquals(d.get("theme"), shown(detail, "themeTV"));
		detail.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		// With no images, the share screen receives an empty string as its image extra.
		assertEquals("", nextStarted(detail).getStringExtra("image"));
	}

	@Test
	public void aDetailTheServerRefusesLeavesItsButtonsWorking() throws Exception {
		guest();
		// a deleted activity: the server answers "活动不存在", so no detail is ever loaded
		DatingDetailActivity gone = Robolectric.buildActivity(DatingDetailActivity.class,
				new Intent().putExtra("typeId", "3").putExtra("datId", "-404")).setup().get();
		// Even without loaded data, the handlers still run their local checks and toasts: the name
		// check, the like toggle to "1", and the "no more" toasts for comments and applicants.
		gone.joinDating(null);
		waitForAlert("请填写姓名");
		gone.dianZan(null);
		assertEquals("点赞1", shown(gone, "zanTV"));
		gone.moreComment(null);
		assertEquals("没有更多评论", ShadowToast.getTextOfLatestToast());
		gone.moreApply(null);
		assertEquals("没有更多报名人", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outsideTheSignUpWindowTheButtonSaysSoAndTheServerRefuses() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = dating(owner, "7", "course " + owner.get("userName"));
		d.put("applyStartTime", String.valueOf(System.currentTimeMillis() + DAY));
		signedIn(phone());
		DatingDetailActivity early = open(d);
		// Before applyStartTime the button says sign-up has not started and is not clickable.
		assertEquals("立即报名（报名未开始）", ((TextView) early.findViewById(R.id.baoTime)).getText().toString());
		assertFalse(((View) field(early, "submit")).isClickable());
		fill(early, "nameET", "Sun");
		fill(early, "telET", "13730006666");
		// joinDating is called directly despite the unclickable button, so the server's
		// time-window refusal is what stops it, and no join is stored.
		early.joinDating(null);
		waitFor(() -> "不在报名时间内".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(rowsOf("datingJoins", d).isEmpty());

		d.put("applyStartTime", String.valueOf(System.currentTimeMillis() - 2 * DAY));
		d.put("applyEndTime", String.valueOf(System.currentTimeMillis() - DAY));
		DatingDetailActivity late = open(d);
		assertEquals("立即报名（报名已结束）", ((TextView) late.findViewById(R.id.baoTime)).getText().toString());
		// The extra hour past three days keeps the remaining whole days at 3 even after the
		// milliseconds the test spends before the screen loads.
		d.put("applyEndTime", String.valueOf(System.currentTimeMillis() + 3 * DAY + 3600000));
		DatingDetailActivity open = open(d);
		assertEquals("立即报名（剩余3天截止）", ((TextView) open.findViewById(R.id.baoTime)).getText().toString());
	}
}
