/*
 * Tests the paging rules of the circle feed and of a user's page, the three-post limit on a
 * stranger's page, the barcodes of share cards on later pages and in new replies, and a blank
 * comment. pullUp makes a PullToRefreshListView load more. It first scrolls the inner list to its
 * last data row and lays it out. If that does not move the list, it drags upward with synthetic
 * touches. count tallies occurrences of a substring in a raw backend response, so the page-size
 * limit is checked apart from the screen.
 */
package com.talrero;

import static com.talrero.CircleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.circle.CircleNewReplayActivity;
import com.talrero.circle.CircleSubCommentActivity;
import com.talrero.circle.PersonalActivity;
import com.talrero.model.PersonalPage;
import com.talrero.model.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Pages of the feed and of a user's page, what a stranger sees, share cards' barcodes, an empty comment. */
public class CircleRulesTest extends AppTest {

	/** Drags the list up from its end, as a finger does to load more. */
	static void pullUp(android.app.Activity activity) throws Exception {
		PullToRefreshListView ptr = activity.findViewById(R.id.commentlist);
		ListView list = ptr.getRefreshableView();
		// Kept to tell whether the scroll below moved the list.
		int first = list.getFirstVisiblePosition();
		// ListView counts include headers and footers: with one header, ten rows and one footer,
		// getCount is 12, and 12 - 1 - 1 = 10 selects the last data row.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// the list lays out at its new place, as the next frame would do
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		// Laid out at its own bounds so the first visible position reflects the new selection.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		waitFor(() -> true);
		if (list.getFirstVisiblePosition() > first) {
			return; // scrolling to the end loads more by itself
		}
		// A finger goes down at y 300 and drags to y 20, 280 px upward within 20 ms, then lifts.
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 20, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 20, 0));
	}

	@Test
	public void theFeedPagesUpUntilThereIsNoMoreAndAnEmptyCommentIsNotSent() throws Exception {
		Map<String, Object> me = loggedIn(name());
		Map<String, Object> friend = user(name(), name(), "pw", "");
		befriend(me, friend);
		for (int i = 0; i < 12; i++) {
			// The second argument falls as i rises, and the post made with the smallest value, i =
			// 11, is listed first.
			post(friend, "第" + i + "条", 100 - i);
		}
		final CircleActivity circle = circle(main());
		// The first page holds 10 of the 12 posts.
		assertEquals(10, rows(circle, R.id.commentlist).size());
		assertEquals("第11条", text(rows(circle, R.id.commentlist).get(0), R.id.content));
		pullUp(circle);
		waitFor(() -> rows(circle, R.id.commentlist).size() == 12);
		assertEquals("第0条", text(rows(circle, R.id.commentlist).get(11), R.id.content));
		// Cleared so the wait below can only match a toast raised by the next pull.
		ShadowToast.reset();
		pullUp(circle);
		waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		// The pull past the end only shows the toast and adds no rows.
		assertEquals(12, rows(circle, R.id.commentlist).size());

		// an empty comment: the stand-in refuses it, the screen stays with nothing stored or shown
		rows(circle, R.id.commentlist).get(0).findViewById(R.id.subComment).performClick();
		Intent asked = shadowOf(circle).getNextStartedActivity();
		final CircleSubCommentActivity sub = Robolectric.buildActivity(CircleSubCommentActivity.class, asked).setup().get();
		// Submitted with nothing typed.
		sub.submit(null);
		waitFor(() -> !loading(sub.dialog));
		// The comment screen stays open and no comment by me is stored.
		assertFalse(sub.isFinishing());
		assertTrue(rowsOf("circleComments", "userId", id(me)).isEmpty());
	}

	@Test
	public void aStrangersPageShowsOnlyThreePostsAndAsksForFriendshipForMore() throws Exception {
		Map<String, Object> me = loggedIn(name());
		main();
		Map<String, Object> stranger = user(name(), name(), "pw", "");
		for (int i = 0; i < 5; i++) {
			post(stranger, "动态" + i, 50 - i);
		}
		// The card of a user who is not my friend.
		com.talrero.grzx.SimpleMessageActivity card = CircleUserTest.card(me, stranger);
		card.findViewById(R.id.person).performClick();
		Intent open = shadowOf(card).getNextStartedActivity();
		assertEquals("noFriend", open.getStringExtra("kind"));
		final PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, open).setup().get();
		waitFor(() -> !loading(page.dialog));
		// Only 3 of the stranger's 5 posts, newest first.
		assertEquals(3, rows(page, R.id.commentlist).size());
		assertEquals("动态4", text(rows(page, R.id.commentlist).get(0), R.id.personalContent));
		pullUp(page);
		waitFor(() -> "查看更多，请添加好友".equals(ShadowToast.getTextOfLatestToast()));
		// Pulling for more shows the toast and leaves the 3 rows.
		waitFor(() -> rows(page, R.id.commentlist).size() == 3);
		// the stand-in keeps to it too, whatever page size is asked
		assertEquals(3, count(call("/jzj/getMyInformationNew", "userId", id(me), "targetUserId", id(stranger), "page", "1",
				"pageSize", "10"), "\"infoId\""));

		// back to the card from the page: the card is told it came from the circle (a boolean)
		page.openPersonal(null);
		Intent back = shadowOf(page).getNextStartedActivity();
		// The extra must be stored as a Boolean, not a string, for the card to read it with
		// getBooleanExtra.
		assertTrue(back.getExtras().get("isCircle") instanceof Boolean);
		assertTrue(back.getBooleanExtra("isCircle", false));
		assertEquals(id(stranger), back.getStringExtra("targetUserId"));
	}

	/**
	 * Counts occurrences by searching again from one past each match, so "x\"infoId\"y\"infoId\""
	 * gives 2; overlapping matches would also count.
	 */
	static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void shareCardsKeepTheirBarcodesOnLaterPagesAndInNewReplies() throws Exception {
		Map<String, Object> me = loggedIn(name());
		Map<String, Object> friend = user(name(), name(), "pw", "");
		befriend(me, friend);
		share(friend, "4", "productImage", "", "productName", "老酒", "shareDesc", "", "barCode", "6900000000044");
		// An old fixed time sorts the product share after the ten posts that follow, so it falls
		// on page 2.
		backend.store.table("posts").get(backend.store.table("posts").size() - 1).put("time", "2020-01-01 10:00:00");
		for (int i = 0; i < 10; i++) {
			post(friend, "第" + i + "条", 100 - i);
		}
		Map<String, Object> mine = share(me, "2", "productImage", "", "shareDesc", "扫到一瓶", "shareUrl", "", "barCode",
				"6900000000022");
		MainActivity main = main();

		// the friend's page, page 2: the product card still has its barcode
		Intent intent = new Intent(main, PersonalActivity.class);
		intent.putExtra("targetUserId", id(friend));
		final PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
		waitFor(() -> !loading(page.dialog));
		pullUp(page);
		// Page 2 adds the one remaining item: 10 + 1 rows.
		waitFor(() -> rows(page, R.id.commentlist).size() == 11);
		ListView pageList = list(page, R.id.commentlist);
		// Skips the headers to reach the eleventh data item, the product share.
		PersonalPage last = (PersonalPage) pageList.getAdapter().getItem(pageList.getHeaderViewsCount() + 10);
		assertEquals("4", last.getTypeId());
		assertEquals("6900000000044", last.getBarCode());

		// my shared scan gets a comment: in the new replies its card keeps the barcode
		call("/jzj/addEachComment", "userId", id(friend), "infoId", id(mine), "parentCommentId", "0", "content", "好酒");
		// The friend's comment on my share raises MainActivity's static comment count, which the
		// new-replies screen depends on.
		waitFor(() -> MainActivity.commentCount == 1);
		final CircleNewReplayActivity replies = Robolectric.buildActivity(CircleNewReplayActivity.class).setup().get();
		waitFor(() -> !loading(replies.dialog));
		ListView list = list(replies, R.id.commentlist);
		// The first data item after the headers is my commented share.
		UserInfo card = (UserInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("2", card.getTypeId());
		assertEquals("6900000000022", card.getBarCode());
	}
}
