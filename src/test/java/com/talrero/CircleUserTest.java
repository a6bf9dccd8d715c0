/*
 * Robolectric tests of the user-facing circle screens: the new-reply banner and list, a user's
 * page, a post's details with replies, user search, and a user's card. The card flow covers friend
 * requests, letters, remarks, reports and deleting a friend, followed by letters opened from the
 * chat tab and likes given from the details screen. The tests reuse CircleTest's static helpers to
 * seed the backend store and to send other users' actions as form POSTs. Each screen is built with
 * Robolectric from the intent the previous screen recorded, and results are handed back through
 * receiveResult. Static counters on MainActivity carry pushed counts between the screens.
 */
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
		// Consumes the host's next recorded intent, which must be the comment screen.
		Intent asked = shadowOf(host).getNextStartedActivity();
		assertEquals(CircleSubCommentActivity.class.getName(), asked.getComponent().getClassName());
		final CircleSubCommentActivity sub = Robolectric.buildActivity(CircleSubCommentActivity.class, asked).setup().get();
		type(sub, R.id.editText1, text);
		// submit sends the comment and back leaves it unsent; the test waits for the screen to
		// finish either way.
		if (send) {
			sub.submit(null);
		} else {
			sub.back(null);
		}
		waitFor(() -> sub.isFinishing());
		// Hands the screen's result to the host, so the host can refresh its list.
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
		// commentCount is a static counter raised when a pushed comment arrives. Once it is 1, the
		// banner has something to show.
		waitFor(() -> MainActivity.commentCount == 1);
		assertEquals("2_1", MainActivity.type);
		CircleActivity circle = circle(main);
		ListView feed = list(circle, R.id.commentlist);
		// The banner lives in the last header view, directly above the posts.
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
		// Opening the replies list marks them as seen, so a second query returns an empty data
		// array.
		assertTrue("seen now", call("/jzj/getMyNewReplyInfomation", "userId", id(me)).contains("\"data\":[]"));

		// the friend's avatar in the feed: his page with his posts
		rows(circle, R.id.commentlist).get(1).findViewById(R.id.profile_image).performClick();
		final PersonalActivity page = next(circle, PersonalActivity.class);
		waitFor(() -> !loading(page.dialog));
		List<View> posts = rows(page, R.id.commentlist);
		// Both of the friend's posts, newest first.
		assertEquals(2, posts.size());
		assertEquals("他的动态", text(posts.get(0), R.id.personalContent));

		// his post's details: its comments; a reply to his comment is stored and shown, my own can't be replied to
		call("/jzj/addEachComment", "userId", id(friend), "infoId", id(his), "parentCommentId", "0", "content", "沙发");
		ListView pageList = list(page, R.id.commentlist);
		// The position equals the header count, which is the first post.
		pageList.performItemClick(posts.get(0), pageList.getHeaderViewsCount(), 0);
		// The details screen is started asynchronously, so the test waits for the intent.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		final CircleDetailsActivity details = next(page, CircleDetailsActivity.class);
		assertEquals("他的动态", ((TextView) details.findViewById(R.id.content)).getText().toString());
		ListView comments = (ListView) details.findViewById(R.id.listView1);
		List<View> shown = rows(details, R.id.listView1);
		assertEquals(1, shown.size());
		assertEquals("阿友", text(shown.get(0), R.id.name));
		// Position 0 is the header row.
		comments.performItemClick(comments, 0, 0); // the header row: no comment to reply to
		assertEquals(null, shadowOf(details).getNextStartedActivity());
		// Position 1 is the friend's comment, and tapping it opens a reply to him.
		comments.performItemClick(shown.get(0), 1, 0);
		comment(details, "我来了", true);
		Map<String, Object> reply = rowsOf("circleComments", "content", "我来了").get(0);
		assertEquals(id(me), reply.get("userId"));
		// The reply records the replied-to user as targetUserId.
		assertEquals(id(friend), reply.get("targetUserId"));
		shown = rows(details, R.id.listView1);
		assertEquals(2, shown.size());
		assertEquals("阿友", text(shown.get(1), R.id.targetname));
		// Position 2 is my own reply, and tapping it shows an alert instead of a comment screen.
		comments.performItemClick(shown.get(1), 2, 0);
		assertEquals("不能对自己回复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a draft left with back is not shown as posted
		details.subComment(null);
		comment(details, "没发出去", false);
		// Still two comments, and nothing is stored for the unsent draft.
		assertEquals(2, rows(details, R.id.listView1).size());
		assertTrue(rowsOf("circleComments", "content", "没发出去").isEmpty());
	}

	@Test
	public void aTapOnTheHeadOfAUsersPageOpensNothing() throws Exception {
		Map<String, Object> me = loggedIn(name());
		post(me, "我的动态", 10);
		Intent intent = new Intent(main(), PersonalActivity.class);
		intent.putExtra("targetUserId", id(me));
		final PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
		waitFor(() -> !loading(page.dialog));
		ListView pageList = list(page, R.id.commentlist);
		int head = pageList.getHeaderViewsCount() - 1; // the profile head, right above the posts
		pageList.performItemClick(pageList.getAdapter().getView(head, null, pageList), head, 0);
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	static com.talrero.grzx.SimpleMessageActivity card(Map<String, Object> me, Map<String, Object> other) throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				com.talrero.grzx.SimpleMessageActivity.class);
		intent.putExtra("userId", id(me));
		intent.putExtra("targetUserId", id(other));
		final com.talrero.grzx.SimpleMessageActivity card = Robolectric
				.buildActivity(com.talrero.grzx.SimpleMessageActivity.class, intent).setup().get();
		// The name is filled in only after the profile answer arrives, so an empty name means the
		// card is still loading.
		waitFor(() -> ((TextView) card.findViewById(R.id.username)).getText().length() > 0);
		return card;
	}

	static <T extends android.app.Activity> T finish(final T activity) throws Exception {
		// Returns the same activity, so a call can wait for a screen to close and keep using it.
		waitFor(() -> activity.isFinishing());
		return activity;
	}

	@Test
	public void searchFindsAUserByPhoneOrNameAndSaysWhenNoneIs() throws Exception {
		Map<String, Object> me = loggedIn(name());
		// The name and the phone differ, so the search by name and the search by phone are each
		// checked.
		Map<String, Object> other = user("zhang" + name(), name(), "pw", "");
		main();
		com.talrero.circle.AddFriMainActivity hub = Robolectric.buildActivity(com.talrero.circle.AddFriMainActivity.class)
				.setup().get();
		hub.openSearch(null);
		final com.talrero.circle.AddFriSouActivity search = next(hub, com.talrero.circle.AddFriSouActivity.class);
		// Ten digits padded with spaces cannot equal an eleven-digit generated name or phone, so
		// the search finds no user.
		type(search, R.id.input_search_query, " 1372999999 ");
		search.startSearch(null);
		waitForAlert("该用户不存在");
		type(search, R.id.input_search_query, (String) other.get("userName"));
		search.startSearch(null);
		waitFor(() -> other.get("userName").equals(((TextView) search.findViewById(R.id.userName)).getText().toString()));
		assertEquals(View.VISIBLE, search.findViewById(R.id.showLayout).getVisibility());
		type(search, R.id.input_search_query, (String) other.get("mobilePhone"));
		// The alias is set before the phone search, so that result shows the alias instead of the
		// user name.
		other.put("alias", "小张");
		search.startSearch(null);
		waitFor(() -> "小张".equals(((TextView) search.findViewById(R.id.userName)).getText().toString()));
		search.findViewById(R.id.showLayout).performClick();
		Intent card = shadowOf(search).getNextStartedActivity();
		assertEquals(com.talrero.grzx.SimpleMessageActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(id(other), card.getStringExtra("targetUserId"));
	}

	@Test
	public void anotherUsersCardSendsARequestAndALetterThenRemarksReportsAndDeletesAFriend() throws Exception {
		Map<String, Object> me = loggedIn(name());
		main();
		Map<String, Object> other = user(name(), name(), "pw", "");
		other.put("alias", "阿明");
		other.put("signature", "爱喝茶");
		other.put("province", "北京市");
		other.put("city", "北京市");
		other.put("district", "东城区");
		com.talrero.grzx.SimpleMessageActivity card = card(me, other);
		assertEquals("阿明", ((TextView) card.findViewById(R.id.alias)).getText().toString());
		// Province, city and district are joined with no separator.
		assertEquals("北京市北京市东城区", ((TextView) card.findViewById(R.id.address)).getText().toString());
		assertEquals("爱喝茶", ((TextView) card.findViewById(R.id.qian)).getText().toString());

		// add as friend: the request is stored for the new-friends list and pushed (1_1) to the receiver
		card.findViewById(R.id.btn_query).performClick();
		com.talrero.grzx.SimpleSendMessageActivity ask = next(card, com.talrero.grzx.SimpleSendMessageActivity.class);
		type(ask, R.id.inputET, "我是老同学");
		ask.findViewById(R.id.subBtn).performClick();
		finish(ask);
		assertEquals("添加好友成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// After a request is sent, the card's add button reads "已发送".
		assertEquals("已发送", ((TextView) card.findViewById(R.id.btn_query)).getText().toString());
		List<Map<String, Object>> asked = rowsOf("friendRequests", "toUserId", id(other));
		assertEquals(1, asked.size());
		assertEquals(id(me), asked.get(0).get("fromUserId"));
		// State "0" marks the request as pending.
		assertEquals("0", asked.get(0).get("state"));
		assertEquals(1, pushesTo(other, "1_1").size());
		// A freshly opened card also reads "已发送", so that state comes from the backend.
		assertEquals("已发送", ((TextView) card(me, other).findViewById(R.id.btn_query)).getText().toString());

		// a letter: stored, pushed (3_1) to the receiver
		card.leaveNote(null);
		// leaveNote opens an action sheet, and sheet picks its letter item.
		sheet("发私信");
		com.talrero.grzx.LeaveNoteActivity note = next(card, com.talrero.grzx.LeaveNoteActivity.class);
		type(note, R.id.inputET, "见字如面");
		note.findViewById(R.id.subBtn).performClick();
		finish(note);
		assertEquals("留言成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> letters = rowsOf("letters", "toUserId", id(other));
		assertEquals("见字如面", letters.get(0).get("content"));
		assertEquals(1, pushesTo(other, "3_1").size());

		// once friends (the new-friends list agreed): a remark, shown on the card
		befriend(me, other);
		card = card(me, other);
		// The chat button is visible only for friends.
		assertEquals(View.VISIBLE, card.findViewById(R.id.btn_chat).getVisibility());
		card.openBeizhu(null);
		com.talrero.grzx.BeiZhuActivity remark = next(card, com.talrero.grzx.BeiZhuActivity.class);
		type(remark, R.id.editText1, "明哥");
		remark.submit(null);
		finish(remark);
		assertEquals("修改成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		card = card(me, other);
		// The remark replaces the alias on the card.
		assertEquals("明哥", ((TextView) card.findViewById(R.id.alias)).getText().toString());

		// report (an empty reason is ignored), then delete the friend
		card.moreIcon(null);
		sheet("举报好友");
		android.app.AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		// With an empty reason, OK leaves the dialog open and stores nothing.
		reason.getWindow().findViewById(R.id.btn_ok).performClick();
		assertTrue(reason.isShowing());
		((TextView) reason.getWindow().findViewById(R.id.ed_name)).setText("广告");
		reason.getWindow().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "举报成功！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("广告", rowsOf("reports", "reportedUserId", id(other)).get(0).get("reason"));
		card.moreIcon(null);
		sheet("删除好友");
		waitFor(() -> "删除成功！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Deleting removes both direction rows written by befriend.
		assertTrue(rowsOf("friends", "userId", id(me)).isEmpty());
		assertTrue(rowsOf("friends", "userId", id(other)).isEmpty());
	}

	@Test
	public void anEmptyLetterIsRefusedAndTheLoadingDialogCloses() throws Exception {
		loggedIn(name());
		main();
		Map<String, Object> other = user(name(), name(), "pw", "");
		final com.talrero.grzx.LeaveNoteActivity note = Robolectric.buildActivity(com.talrero.grzx.LeaveNoteActivity.class,
				new Intent().putExtra("targetUserId", id(other))).setup().get();
		// Submits with nothing typed.
		note.findViewById(R.id.subBtn).performClick();
		waitFor(() -> "留言失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Even on failure, the loading dialog must be closed and the screen must stay open.
		assertFalse(loading(note.dialog));
		assertFalse(note.isFinishing());
	}

	@Test
	public void aReceivedLetterOpensFromTheChatTabAndTheReplyReachesItsSender() throws Exception {
		Map<String, Object> me = loggedIn(name());
		Map<String, Object> other = user(name(), name(), "pw", "");
		other.put("alias", "笔友");
		final MainActivity main = main();
		// noteCount is static and may carry a value from earlier tests, so it is zeroed before the
		// letter arrives.
		MainActivity.noteCount = 0;
		// The letter is sent by the other user's client: type "1", with parentId "0" for a
		// top-level letter.
		call("/feedback/addFeedBack", "userId", id(other), "targetUserId", id(me), "content", "来信了", "parentId", "0",
				"type", "1");
		waitFor(() -> MainActivity.noteCount == 1);
		main.findViewById(R.id.chatLayout).performClick();
		// The chat list exists only after the tab is shown, and it is filled asynchronously.
		waitFor(() -> main.findViewById(R.id.chatList) != null
				&& ((ListView) main.findViewById(R.id.chatList)).getAdapter().getCount() == 1);
		final ListView chats = (ListView) main.findViewById(R.id.chatList);
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("笔友", text(row, R.id.chatItemName));
		chats.performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(com.talrero.circle.PrivateLetterShowActivity.class.getName(), open.getComponent().getClassName());
		final com.talrero.circle.PrivateLetterShowActivity letter = Robolectric
				.buildActivity(com.talrero.circle.PrivateLetterShowActivity.class, open).setup().get();
		waitFor(() -> "来信了".equals(((TextView) letter.findViewById(R.id.content)).getText().toString()));
		assertEquals("笔友", ((TextView) letter.findViewById(R.id.userNameTV)).getText().toString());
		// Opening the letter resets the unread count and marks the letter read with "1".
		assertEquals(0, MainActivity.noteCount);
		assertEquals("1", rowsOf("letters", "toUserId", id(me)).get(0).get("read"));

		type(letter, R.id.editText1, "回信了");
		letter.findViewById(R.id.submit).performClick();
		finish(letter);
		assertEquals("回复成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(1, pushesTo(other, "3_1").size());
		// The sender's own letter list includes the reply.
		assertTrue(call("/feedback/getMyFeedBack", "userId", id(other)).contains("回信了"));
		// the reply to one letter (ReplyLetterActivity, with the letter it answers) is stored with it
		String letterId = (String) rowsOf("letters", "toUserId", id(me)).get(0).get("letterId");
		Intent answer = new Intent(main, com.talrero.circle.ReplyLetterActivity.class);
		answer.putExtra("targetUserId", id(other));
		answer.putExtra("parentId", letterId);
		answer.putExtra("position", "0");
		com.talrero.circle.ReplyLetterActivity reply = Robolectric
				.buildActivity(com.talrero.circle.ReplyLetterActivity.class, answer).setup().get();
		type(reply, R.id.inputET, "再回一封");
		reply.findViewById(R.id.subBtn).performClick();
		finish(reply);
		// Result code 2 with the reply text is what the calling list receives.
		assertEquals(2, shadowOf(reply).getResultCode());
		assertEquals("再回一封", shadowOf(reply).getResultIntent().getStringExtra("content"));
		assertEquals(letterId, rowsOf("letters", "content", "再回一封").get(0).get("parentId"));
		// A second 3_1 push to the sender, one for each reply.
		assertEquals(2, pushesTo(other, "3_1").size());
		// someone else's letter can't be read
		Map<String, Object> third = user(name(), name(), "pw", "");
		// A third user asking for a letter addressed to someone else gets success "false".
		assertTrue(call("/feedback/getFeedBackById", "userId", id(third), "feedBackId",
				(String) rowsOf("letters", "toUserId", id(me)).get(0).get("letterId")).contains("\"success\":\"false\""));
	}

	@Test
	public void aLikeInTheDetailsOfOnePostAndThenOfAnotherStoresBothLikes() throws Exception {
		Map<String, Object> me = loggedIn(name());
		Map<String, Object> friend = user(name(), name(), "pw", "");
		befriend(me, friend);
		MainActivity main = main();
		// Each post gets its own details screen. The like must be stored against that post's
		// infoId, so the second like is not recorded on the first post.
		for (Map<String, Object> post : new Map[] { post(friend, "第一条", 2), post(friend, "第二条", 1) }) {
			Intent open = new Intent(main, CircleDetailsActivity.class).putExtra("userId", id(friend))
					.putExtra("infoId", id(post)).putExtra("zanList", "").putExtra("typeId", "0");
			CircleDetailsActivity details = Robolectric.buildActivity(CircleDetailsActivity.class, open).setup().get();
			details.findViewById(R.id.zanImage).performClick();
			waitFor(() -> rowsOf("zans", "infoId", id(post)).size() == 1);
		}
	}
}
