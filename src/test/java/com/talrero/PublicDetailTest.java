/*
 * Drives PersonalDetailActivity, the favourites screen and the comment and share screens against
 * the in-memory backend, then checks both the shown text and the rows stored in its tables. mine
 * and points read those tables back; me sets MainActivity.userid before any screen is built, and
 * open waits until the article title shows before a test touches it. Screens opened by a tap are
 * read from the Robolectric shadow's queue of started intents, through the base class's helpers or
 * through started, which consumes the queue as it searches.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.activity.pub.PublicSubCommentActivity;
import com.talrero.grzx.MySavePublicActivity;
import com.talrero.sao.SaoJiFenActivity;
import com.talrero.sao.SaoShareMessageActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An article: like, disdain, reward, save (and the favourites list), comments and replies, share. */
public class PublicDetailTest extends PublicTestBase {

	/** A user whose id the app holds, as after logging in. */
	private static Map<String, Object> me(String name) {
		// Seeds the user, then sets the static id the app keeps for the logged-in user.
		Map<String, Object> me = user(name, name, "secret", "");
		MainActivity.userid = (String) me.get("userId");
		return me;
	}

	/** The article as the feed opens it. */
	private static PersonalDetailActivity open(String accId, String infoId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalDetailActivity.class)
				.putExtra("accId", accId).putExtra("infoId", infoId).putExtra("shareImage", "");
		final PersonalDetailActivity detail = Robolectric.buildActivity(PersonalDetailActivity.class, intent).setup()
				.get();
		// An empty title means the article has not loaded yet; each test's assertions rely on this
		// wait.
		waitFor(() -> !text(detail, R.id.g1_detailTitle).isEmpty());
		return detail;
	}

	private static List<Map<String, Object>> mine(String table, Object userId, String infoId) {
		List<Map<String, Object>> rows = new java.util.ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : backend.store.table(table)) {
			// Both user ids go through String.valueOf, so a stored number 24 and the string "24"
			// match; infoId is compared by equals, so only a String infoId can match.
			if (String.valueOf(userId).equals(String.valueOf(r.get("userId"))) && infoId.equals(r.get("infoId"))) {
				rows.add(r);
			}
		}
		return rows;
	}

	private static int points(Object userId) {
		int sum = 0;
		// The balance is the sum of every points row of the user: after the 20-point sign-in row
		// and a 5-point reward the test expects 15.
		for (Map<String, Object> r : backend.store.table("points")) {
			if (String.valueOf(userId).equals(String.valueOf(r.get("userId")))) {
				sum += ((Number) r.get("points")).intValue();
			}
		}
		return sum;
	}

	/** The next started screen of the type, passing over others (a share chooser). */
	private static Intent started(Activity from, Class<?> type) {
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so intents of other types are
		// dropped here and a later call cannot see them; null means the queue ran out.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void likeDisdainRewardAndSaveAreStoredCountedAndUndone() throws Exception {
		Map<String, Object> me = me("13740000011");
		final PersonalDetailActivity detail = open("900003", "910006");
		assertEquals("波尔多年份点评", text(detail, R.id.g1_detailTitle));
		assertEquals("葡萄酒观察", text(detail, R.id.g1_detailAccName));
		assertEquals("2020 年份表现出色。", text(detail, R.id.g1_detailContent).trim());
		assertTrue(text(detail, R.id.g1_detailCount).contains("赞 0  踩 0  打赏 0"));

		// Each press toggles: the label turns to 取消赞 and the count and the stored row appear, and
		// a second press takes both back.
		detail.findViewById(R.id.g1_detailZan).performClick();
		waitFor(() -> "取消赞".equals(text(detail, R.id.g1_detailZan)));
		assertTrue(text(detail, R.id.g1_detailCount).contains("赞 1"));
		assertEquals(1, mine("pubZans", me.get("userId"), "910006").size());
		detail.findViewById(R.id.g1_detailZan).performClick();
		waitFor(() -> "赞".equals(text(detail, R.id.g1_detailZan)));
		assertTrue(text(detail, R.id.g1_detailCount).contains("赞 0"));
		assertEquals(0, mine("pubZans", me.get("userId"), "910006").size());

		detail.findViewById(R.id.g1_detailBishi).performClick();
		waitFor(() -> "取消踩".equals(text(detail, R.id.g1_detailBishi)));
		assertTrue(text(detail, R.id.g1_detailCount).contains("踩 1"));
		detail.findViewById(R.id.g1_detailBishi).performClick();
		waitFor(() -> "踩".equals(text(detail, R.id.g1_detailBishi)));
		assertEquals(0, mine("pubDisdains", me.get("userId"), "910006").size());

		// a reward needs the points: refused with none, then they move
		click(detail, "打赏积分");
		// With the amount box empty the reward is refused; then 5 with a zero balance is refused
		// too.
		waitForToast("请输入打赏的积分");
		type(detail, R.id.g1_detailDashangCount, "5");
		click(detail, "打赏积分");
		waitForToast("积分不足");
		// Twenty points go straight into the backend's points table, enough for the 5-point
		// reward.
		Map<String, Object> signIn = new LinkedHashMap<String, Object>();
		signIn.put("userId", me.get("userId"));
		signIn.put("points", 20);
		signIn.put("kind", "qiandao");
		signIn.put("time", "2026-12-01 08:00:00");
		added("points", signIn);
		click(detail, "打赏积分");
		waitForToast("打赏成功");
		assertTrue(text(detail, R.id.g1_detailCount).contains("打赏 5"));
		assertEquals(15, points(me.get("userId")));

		// saved: then in the personal tab's favourites, tab B
		detail.findViewById(R.id.g1_detailSave).performClick();
		waitFor(() -> "已收藏".equals(text(detail, R.id.g1_detailSave)));
		assertEquals(1, mine("pubSaves", me.get("userId"), "910006").size());
		// opened again, the article knows the user saved it
		PersonalDetailActivity again = open("900003", "910006");
		assertEquals("已收藏", text(again, R.id.g1_detailSave));
		assertFalse(again.findViewById(R.id.g1_detailSave).isEnabled());

		final MySavePublicActivity saved = Robolectric.buildActivity(MySavePublicActivity.class).setup().get();
		waitFor(() -> rows(saved, R.id.commentlist).size() == 1);
		assertEquals("波尔多年份点评", text(rows(saved, R.id.commentlist).get(0), R.id.title));
		assertEquals("葡萄酒观察", text(rows(saved, R.id.commentlist).get(0), R.id.accName));
		// Tapping the row opens the article with the saved accId and infoId.
		rows(saved, R.id.commentlist).get(0).findViewById(R.id.layout).performClick();
		assertEquals("910006", nextFor(saved, PersonalDetailActivity.class, "accId", "900003").getIntent()
				.getStringExtra("infoId"));
		// a long press removes it
		rows(saved, R.id.commentlist).get(0).findViewById(R.id.layout).performLongClick();
		// The long press shows a dialog whose 删除 item removes the stored save row.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		waitForToast("删除成功");
		assertEquals(0, mine("pubSaves", me.get("userId"), "910006").size());
	}

	@Test
	public void aRemovedSavedArticleLeavesTheFavouritesList() throws Exception {
		Map<String, Object> me = me("13740000015");
		Map<String, Object> save = new LinkedHashMap<String, Object>();
		save.put("userId", me.get("userId"));
		save.put("accId", "900003");
		save.put("infoId", "910006");
		// The save is seeded straight into the table, so this test checks only that the list
		// empties on screen after removal.
		added("pubSaves", save);
		final MySavePublicActivity saved = Robolectric.buildActivity(MySavePublicActivity.class).setup().get();
		waitFor(() -> rows(saved, R.id.commentlist).size() == 1);
		rows(saved, R.id.commentlist).get(0).findViewById(R.id.layout).performLongClick();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		waitForToast("删除成功");
		assertEquals(0, rows(saved, R.id.commentlist).size());
	}

	@Test
	public void commentsAndRepliesAreStoredAndShownAndTheFirstGivesPoints() throws Exception {
		Map<String, Object> me = me("13740000012");
		final PersonalDetailActivity detail = open("900002", "910004");
		final LinearLayout comments = (LinearLayout) detail.findViewById(R.id.g1_detailComments);
		click(detail, "评论");
		// A top-level comment is opened with parentCommentId "0".
		PublicSubCommentActivity sub = nextFor(detail, PublicSubCommentActivity.class, "parentCommentId", "0");
		// an empty comment is refused: the screen stays
		click(sub, "提交");
		// Waits, sleeps 300 ms and waits again, so a late finish or store write would already show
		// before the asserts.
		waitFor(() -> true);
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(sub.isFinishing());
		assertEquals(0, mine("pubComments", me.get("userId"), "910004").size());

		type(sub, R.id.editText1, "写得好");
		click(sub, "提交");
		final PublicSubCommentActivity first = sub;
		waitFor(() -> first.isFinishing());
		// The first comment starts the points screen with 5 points; started consumes the queue up
		// to it.
		Intent points = started(sub, SaoJiFenActivity.class);
		assertEquals("5", points.getStringExtra("presentPoints"));
		Map<String, Object> stored = mine("pubComments", me.get("userId"), "910004").get(0);
		assertEquals("写得好", stored.get("content"));
		assertEquals("如何适量饮酒", stored.get("title"));
		// The comment screen's result intent is delivered back to the detail by hand, after which
		// the comment list is expected to fill.
		shadowOf(detail).receiveResult(new Intent(detail, PublicSubCommentActivity.class), Activity.RESULT_CANCELED,
				shadowOf(sub).getResultIntent());
		waitFor(() -> comments.getChildCount() == 1);
		assertTrue(((TextView) comments.getChildAt(0)).getText().toString().startsWith("13740000012：写得好"));

		// a reply to that comment
		comments.getChildAt(0).performClick();
		// A reply is opened with the tapped comment's stored commentId as parentCommentId, and its
		// hint names the user being answered.
		sub = nextFor(detail, PublicSubCommentActivity.class, "parentCommentId", (String) stored.get("commentId"));
		assertEquals("回复：13740000012", sub.<TextView>findViewById(R.id.editText1).getHint().toString());
		type(sub, R.id.editText1, "同意");
		click(sub, "提交");
		final PublicSubCommentActivity reply = sub;
		waitFor(() -> reply.isFinishing());
		assertNull(started(sub, SaoJiFenActivity.class)); // points for the first comment only
		// The reply is the user's second row for the article, linked to the first by
		// parentCommentId.
		assertEquals(stored.get("commentId"), mine("pubComments", me.get("userId"), "910004").get(1)
				.get("parentCommentId"));
		shadowOf(detail).receiveResult(new Intent(detail, PublicSubCommentActivity.class), Activity.RESULT_CANCELED,
				shadowOf(sub).getResultIntent());
		waitFor(() -> comments.getChildCount() == 2);
		// With two comments shown, the reply is the first child.
		assertTrue(((TextView) comments.getChildAt(0)).getText().toString().startsWith("13740000012：同意"));
	}

	@Test
	public void aRefusedCommentClosesTheLoadingDialogAndSaysSo() throws Exception {
		me("13740000014");
		PersonalDetailActivity detail = open("900002", "910004");
		click(detail, "评论");
		final PublicSubCommentActivity sub = nextFor(detail, PublicSubCommentActivity.class, "parentCommentId", "0");
		// Submitting here ends in the 评论失败 toast; the loading dialog must be dismissed and the
		// screen must stay open.
		click(sub, "提交");
		waitForToast("评论失败");
		assertFalse(sub.dialog.isShowing());
		assertFalse(sub.isFinishing());
	}

	@Test
	public void sharingGivesPointsOnceAndSharesIntoTheCircleAndCopiesTheLink() throws Exception {
		Map<String, Object> me = me("13740000013");
		final PersonalDetailActivity detail = open("900001", "910002");
		click(detail, "分享");
		// Share item 0 stores a share row and starts the points screen with 10 points, taking the
		// balance from 0 to 10.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // WeChat
		final Intent[] points = new Intent[1];
		waitFor(() -> (points[0] = started(detail, SaoJiFenActivity.class)) != null);
		assertEquals("10", points[0].getStringExtra("presentPoints"));
		assertEquals(1, mine("pubShares", me.get("userId"), "910002").size());
		assertEquals(10, points(me.get("userId")));
		click(detail, "分享");
		// Item 1 stores a second share row but gives no further points: no points screen starts
		// and the balance stays 10.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // WeChat moments
		waitFor(() -> mine("pubShares", me.get("userId"), "910002").size() == 2);
		// An extra wait lets any late points screen reach the queue before it is checked as
		// absent.
		waitFor(() -> true);
		assertNull(started(detail, SaoJiFenActivity.class));
		assertEquals(10, points(me.get("userId")));

		// into the circle: a post of share type "5" with the article's image
		click(detail, "分享");
		// Item 5 opens the circle share screen with typeId 5 and the article's id as sharedId.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		final SaoShareMessageActivity share = nextFor(detail, SaoShareMessageActivity.class, "typeId", "5");
		assertEquals("910002", share.getIntent().getStringExtra("sharedId"));
		type(share, R.id.inputET, "值得一看");
		share.findViewById(R.id.subBtn).performClick();
		waitFor(() -> share.isFinishing());
		Map<String, Object> post = null;
		// Keeps the last of the user's posts in table order; userId is compared by equals here,
		// not as strings.
		for (Map<String, Object> p : backend.store.table("posts")) {
			if (me.get("userId").equals(p.get("userId"))) {
				post = p;
			}
		}
		assertEquals("5", post.get("typeId"));
		assertEquals("910002", post.get("sharedId"));
		assertEquals("值得一看", post.get("content"));
		assertEquals("白酒价格走势", post.get("shareDesc"));
		// The post carries the article's summary and image, not only the typed text.
		assertEquals("assets://pub/article2.png", post.get("productImage"));

		click(detail, "分享");
		// Item 6 copies a link to the clipboard whose end names the article's infoId.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6); // copy the link
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getText().toString().endsWith("infoId=910002"));
	}
}
