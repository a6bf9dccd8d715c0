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

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** An activity's detail: counts, sign-up and its rules, like, comment with a photo. */
public class DatingDetailTest extends DatingTestBase {

	static DatingDetailActivity open(Map<String, Object> d) throws Exception {
		Intent intent = new Intent().putExtra("typeId", String.valueOf(d.get("typeId"))).putExtra("datId", id(d));
		final DatingDetailActivity detail = Robolectric.buildActivity(DatingDetailActivity.class, intent).setup().get();
		waitFor(() -> !"".equals(shown(detail, "themeTV")));
		return detail;
	}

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
		d.put("applyNeedIds", Arrays.asList("1", "2", "3"));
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
		assertEquals("", shown(detail, "nameET"));
		List<Map<String, Object>> joins = rowsOf("datingJoins", d);
		assertEquals(1, joins.size());
		assertEquals("Acme", joins.get(0).get("company"));
		assertEquals("13730009999", joins.get(0).get("telPhone"));

		// the next answer counts it, and lists the applicant
		DatingDetailActivity again = open(d);
		assertEquals("已报名1/2", shown(again, "baoBottom"));
		assertEquals("阅读2", shown(again, "yueTV"));
	}

	@Test
	public void aFullActivityRefusesTheSignUpOnTheScreenAndOnTheServer() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		Map<String, Object> d = dating(owner, "2", "dinner " + owner.get("userName"));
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

		ShadowToast.reset();
		full = open(d);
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
		assertFalse(comment.findViewById(R.id.updateImage01).isClickable());
		type(comment, R.id.commentET, "see you there");
		comment.submit(null);
		waitFor(() -> comment.isFinishing());
		Map<String, Object> stored = rowsOf("datingComments", d).get(0);
		assertEquals(me.get("userId"), stored.get("userId"));
		assertEquals(d.get("theme"), stored.get("title"));
		assertEquals(1, ((List<?>) stored.get("files")).size());

		DatingDetailActivity again = open(d);
		assertEquals("点赞1", shown(again, "zanTV"));
		assertEquals("评论1", shown(again, "commentBottom"));
		LinearLayout comments = (LinearLayout) field(again, "commentList");
		assertEquals("see you there", ((TextView) comments.getChildAt(0).findViewById(R.id.commentTV)).getText().toString());
		assertEquals(me.get("userName"), ((TextView) comments.getChildAt(0).findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void anEmptyCommentIsRefusedAndTheLoadingDialogCloses() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		Map<String, Object> d = dating(owner, "3", "walk " + owner.get("userName"));
		signedIn(phone());
		final DatingCommentActivity comment = Robolectric.buildActivity(DatingCommentActivity.class,
				new Intent().putExtra("datId", id(d))).setup().get();
		comment.submit(null);
		final android.app.Dialog loading = (android.app.Dialog) field(comment, "dialog");
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertFalse(comment.isFinishing());
		assertTrue(rowsOf("datingComments", d).isEmpty());
	}
}
