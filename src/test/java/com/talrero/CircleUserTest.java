package com.talrero;

import static com.talrero.CircleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.circle.CircleDetailsActivity;
import com.talrero.circle.CircleNewReplayActivity;
import com.talrero.circle.CircleSubCommentActivity;
import com.talrero.circle.PersonalActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** New replies, a user's page, a post's details. */
public class CircleUserTest extends AppTest {

	/** Writes a comment in the comment screen the host asked for, then hands its result back to the host. */
	static void comment(android.app.Activity host, String text, boolean send) throws Exception {
		Intent asked = shadowOf(host).getNextStartedActivity();
		assertEquals(CircleSubCommentActivity.class.getName(), asked.getComponent().getClassName());
		final CircleSubCommentActivity sub = Robolectric.buildActivity(CircleSubCommentActivity.class, asked).setup().get();
		type(sub, R.id.editText1, text);
		if (send) {
			sub.submit(null);
		} else {
			sub.back(null);
		}
		waitFor(() -> sub.isFinishing());
		shadowOf(host).receiveResult(asked, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	@Test
	public void aPushedReplyOpensNewRepliesThenAUsersPageAndAPostsDetails() throws Exception {
		Map<String, Object> me = loggedIn(name());
		me.put("alias", "我");
		Map<String, Object> friend = user(name(), name(), "pw", "");
		friend.put("alias", "阿友");
		befriend(me, friend);
		Map<String, Object> mine = post(me, "我的动态", 10);
		Map<String, Object> his = post(friend, "他的动态", 20);
		post(friend, "他更早的动态", 30);
		MainActivity main = main();

		// the friend comments on my post from his phone: I get a pushed 2_1, and the circle shows the banner
		call("/jzj/addEachComment", "userId", id(friend), "infoId", id(mine), "parentCommentId", "0", "content", "赞一个");
		waitFor(() -> MainActivity.commentCount == 1);
		assertEquals("2_1", MainActivity.type);
		CircleActivity circle = circle(main);
		ListView feed = list(circle, R.id.commentlist);
		TextView banner = (TextView) feed.getAdapter().getView(feed.getHeaderViewsCount() - 1, null, feed)
				.findViewById(R.id.newReplay);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("您有1条新回复", banner.getText().toString());
		banner.performClick();
		final CircleNewReplayActivity replies = next(circle, CircleNewReplayActivity.class);
		waitFor(() -> !loading(replies.dialog));
		List<View> rows = rows(replies, R.id.commentlist);
		assertEquals(1, rows.size());
		assertEquals("我的动态", text(rows.get(0), R.id.content));
		assertEquals("阿友:赞一个", text(((android.view.ViewGroup) rows.get(0).findViewById(R.id.listView1)).getChildAt(0),
				R.id.widgets_comment_text));
		assertTrue("seen now", call("/jzj/getMyNewReplyInfomation", "userId", id(me)).contains("\"data\":[]"));

		// the friend's avatar in the feed: his page with his posts
		rows(circle, R.id.commentlist).get(1).findViewById(R.id.profile_image).performClick();
		final PersonalActivity page = next(circle, PersonalActivity.class);
		waitFor(() -> !loading(page.dialog));
		List<View> posts = rows(page, R.id.commentlist);
		assertEquals(2, posts.size());
		assertEquals("他的动态", text(posts.get(0), R.id.personalContent));

		// his post's details: its comments; a reply to his comment is stored and shown, my own can't be replied to
		call("/jzj/addEachComment", "userId", id(friend), "infoId", id(his), "parentCommentId", "0", "content", "沙发");
		ListView pageList = list(page, R.id.commentlist);
		pageList.performItemClick(posts.get(0), pageList.getHeaderViewsCount(), 0);
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		final CircleDetailsActivity details = next(page, CircleDetailsActivity.class);
		assertEquals("他的动态", ((TextView) details.findViewById(R.id.content)).getText().toString());
		ListView comments = (ListView) details.findViewById(R.id.listView1);
		List<View> shown = rows(details, R.id.listView1);
		assertEquals(1, shown.size());
		assertEquals("阿友", text(shown.get(0), R.id.name));
		comments.performItemClick(comments, 0, 0); // the header row: no comment to reply to
		assertEquals(null, shadowOf(details).getNextStartedActivity());
		comments.performItemClick(shown.get(0), 1, 0);
		comment(details, "我来了", true);
		Map<String, Object> reply = rowsOf("circleComments", "content", "我来了").get(0);
		assertEquals(id(me), reply.get("userId"));
		assertEquals(id(friend), reply.get("targetUserId"));
		shown = rows(details, R.id.listView1);
		assertEquals(2, shown.size());
		assertEquals("阿友", text(shown.get(1), R.id.targetname));
		comments.performItemClick(shown.get(1), 2, 0);
		assertEquals("不能对自己回复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a draft left with back is not shown as posted
		details.subComment(null);
		comment(details, "没发出去", false);
		assertEquals(2, rows(details, R.id.listView1).size());
		assertTrue(rowsOf("circleComments", "content", "没发出去").isEmpty());
	}
}
