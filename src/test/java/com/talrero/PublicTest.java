/*
 * Drives the public-account screens end to end under Robolectric against the in-memory backend
 * tables. The screens covered are the article feed opened from the home tab, with its follow
 * buttons, category tabs and paging; one account's push history and profile card; and the
 * directory, its category tiles and search. Each test opens an activity, clicks or pulls, then
 * waits for the asynchronous answer, usually until the loading dialog closes or a row count is
 * reached. It then checks rows, toasts, started intents and the follows table. Rows seeded through
 * account/article are removed after each test and the static user id is cleared, so seeded data
 * and logins do not carry into the next test.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.activity.pub.PersonalDetailActivity;
import com.talrero.activity.pub.PersonalDetailShowActivity;
import com.talrero.activity.pub.PublicMianArticleActivity;
import com.talrero.activity.pub.PublicPersonalActivity;
import com.talrero.activity.pub.ServiceMainActivity;
import com.talrero.activity.pub.ServiceSearchActivity;
import com.talrero.activity.pub.ServiceTypeSearchActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The article feed and follow, one account's articles and its card, the directory, categories and search. */
public class PublicTest extends PublicTestBase {

	@Test
	public void feedShowsAllFollowedAndCategoryAccountsAndFollowsOne() throws Exception {
		// The returned map is the logged-in user's row; its userId is what the follows table is
		// checked against later.
		Map<String, Object> me = loggedIn("13740000001");
		final PublicMianArticleActivity feed = openFeed();
		// The feed fills asynchronously, so rows are only read once at least the three seeded
		// accounts are there.
		waitFor(() -> rows(feed, R.id.commentlist).size() >= 3);
		List<View> rows = rows(feed, R.id.commentlist);
		// the accounts with the newest push first, each with its latest push
		assertEquals(Arrays.asList("品酒课堂", "酒业快讯", "葡萄酒观察"), texts(rows, R.id.accName).subList(0, 3));
		// Looked up by name rather than by index, because only the first three positions are
		// asserted above.
		View news = row(rows, R.id.accName, "酒业快讯");
		assertEquals("秋季糖酒会开幕", text(news, R.id.title));
		assertEquals("白酒价格走势", text(news, R.id.widgets_personal_title));
		assertEquals("12/01", text(news, R.id.widgets_personal_time));
		// The dialog opened for the first load is closed once that page has been shown.
		assertFalse(feed.dialog.isShowing());

		// nothing followed yet: the empty page closes the loading dialog
		feed.findViewById(R.id.myTV).performClick();
		// The dialog is shown as soon as the tab is clicked, before any answer arrives.
		assertTrue(feed.dialog.isShowing());
		waitFor(() -> !feed.dialog.isShowing());
		// This user follows nothing yet, so the followed-only tab ends with an empty list.
		assertEquals(0, rows(feed, R.id.commentlist).size());

		feed.findViewById(R.id.allTV).performClick();
		waitFor(() -> !feed.dialog.isShowing());
		// The row is fetched again because the adapter builds fresh views after the tab change.
		row(rows(feed, R.id.commentlist), R.id.accName, "酒业快讯").findViewById(R.id.button1).performClick();
		waitForToast("关注成功");
		// The follow is stored in the backend under this user's id for the news account, 900001.
		assertTrue(follows(me.get("userId"), "900001"));
		// After a successful follow, that row's follow button is hidden.
		assertEquals(View.GONE, row(rows(feed, R.id.commentlist), R.id.accName, "酒业快讯")
				.findViewById(R.id.button1).getVisibility());

		feed.findViewById(R.id.myTV).performClick();
		waitFor(() -> !feed.dialog.isShowing());
		// Back on the followed tab, the account just followed is the only one listed.
		assertEquals(Arrays.asList("酒业快讯"), texts(rows(feed, R.id.commentlist), R.id.accName));

		// the third tab is category 14, the panel's fourth entry category 12 (no account)
		feed.findViewById(R.id.kindTV03).performClick();
		// Category 14 holds a single account, so exactly one row is expected.
		waitFor(() -> !feed.dialog.isShowing());
		assertEquals(Arrays.asList("葡萄酒观察"), texts(rows(feed, R.id.commentlist), R.id.accName));
		feed.findViewById(R.id.dialogKind04).performClick();
		waitFor(() -> !feed.dialog.isShowing());
		// A category with no account yields an empty list rather than keeping the previous rows.
		assertEquals(0, rows(feed, R.id.commentlist).size());

		// an article opens with its own account
		feed.findViewById(R.id.kindTV01).performClick();
		// Both conditions are needed so the click below lands on tab 1's single row and not on one
		// left from category 12.
		waitFor(() -> !feed.dialog.isShowing() && rows(feed, R.id.commentlist).size() == 1);
		rows(feed, R.id.commentlist).get(0).findViewById(R.id.BigIamge).performClick();
		// peekNextStartedActivity does not consume the intent, so nextFor below can inspect the
		// same intent and then start it.
		assertEquals("900001", shadowOf(feed).peekNextStartedActivity().getStringExtra("accId"));
		// The detail screen is given the article's own infoId besides the account id.
		assertEquals("910001", nextFor(feed, PersonalDetailActivity.class, "accId", "900001").getIntent()
				.getStringExtra("infoId"));
	}

	@Test
	public void aCategoryPagesOnPullUpAndAnotherTabStartsAgainAtPageOne() throws Exception {
		// Eleven accounts in category 5 with one article each, one more than a page of ten; i runs
		// from 10 to 20 so every id and day field has two digits.
		for (int i = 10; i < 21; i++) {
			account("9741" + i, "分页号" + i, "5");
			article("9751" + i, "9741" + i, "分页文章" + i, "2025-01-" + i + " 08:00:00");
		}
		loggedIn("13740000002");
		final PublicMianArticleActivity feed = openFeed();
		final PullToRefreshListView list = (PullToRefreshListView) feed.findViewById(R.id.commentlist);
		waitFor(() -> !feed.dialog.isShowing());
		// Two rounds show that leaving the tab resets paging: the second round shows 10 and then
		// 11 rows again instead of continuing from page 2.
		for (int round = 0; round < 2; round++) {
			feed.findViewById(R.id.kindTV06).performClick(); // category 5
			// The first page of category 5 holds ten rows.
			waitFor(() -> !feed.dialog.isShowing() && rows(list.getRefreshableView()).size() == 10);
			// A pull with down=false is the pull-up at the list's end that asks for the next page.
			pull(list, false);
			waitFor(() -> rows(list.getRefreshableView()).size() == 11);
			// The eleventh row is the account whose article has the earliest time, so the category
			// lists newest first.
			assertEquals("分页号10", texts(rows(list.getRefreshableView()), R.id.accName).get(10));
			feed.findViewById(R.id.kindTV01).performClick();
			// Tab 1 holds only the news account's article.
			waitFor(() -> !feed.dialog.isShowing() && rows(list.getRefreshableView()).size() == 1);
		}
		// Tab 1's single row fits on one page, so the pull-up finds no next page and a
		// no-more-content toast follows.
		pull(list, false);
		waitForToast("没有更多内容了");
	}

	@Test
	public void aTabEmptiesTheListViewAtOnceAndAPageOfTheTabBeforeIsDropped() throws Exception {
		for (int i = 10; i < 21; i++) {
			account("9743" + i, "分页号" + i, "5");
			article("9753" + i, "9743" + i, "分页文章" + i, "2025-01-" + i + " 08:00:00");
		}
		final PublicMianArticleActivity feed = openFeed();
		final PullToRefreshListView list = (PullToRefreshListView) feed.findViewById(R.id.commentlist);
		waitFor(() -> !feed.dialog.isShowing());
		// another tab or panel entry: the list view is told at once, so a scroll before the page comes asks for no
		// gone row
		for (int id : new int[] { R.id.kindTV01, R.id.dialogKind01 }) {
			// Category 5 is shown with its ten rows before each switch.
			feed.findViewById(R.id.kindTV06).performClick();
			waitFor(() -> !feed.dialog.isShowing() && rows(list.getRefreshableView()).size() == 10);
			feed.findViewById(id).performClick();
			// The scroll comes before the new tab's page arrives; the list must already be empty
			// for the adapter.
			list.getRefreshableView().scrollListBy(2000);
			// Only then does the new tab's single row arrive.
			waitFor(() -> !feed.dialog.isShowing() && rows(list.getRefreshableView()).size() == 1);
		}

		// a tab chosen while a pull-up is out: the page of the tab before is not added
		feed.findViewById(R.id.kindTV06).performClick();
		waitFor(() -> !feed.dialog.isShowing() && rows(list.getRefreshableView()).size() == 10);
		// A pull-up for category 5's second page is still pending when tab 1 is chosen.
		pull(list, false);
		feed.findViewById(R.id.kindTV01).performClick();
		Thread.sleep(1000); // both answers are in before the screen takes either
		waitFor(() -> !feed.dialog.isShowing());
		// Only tab 1's row is listed; category 5's late second page was not appended.
		assertEquals(Arrays.asList("酒业快讯"), texts(rows(list.getRefreshableView()), R.id.accName));
	}

	@Test
	public void aFollowOrAFeedThatFailsSaysSoAndClosesTheDialog() throws Exception {
		// A blank static user id stands for a logged-out user.
		MainActivity.userid = "";
		final PublicMianArticleActivity feed = openFeed();
		waitFor(() -> rows(feed, R.id.commentlist).size() >= 3);
		// logged out, the server refuses the follow
		row(rows(feed, R.id.commentlist), R.id.accName, "酒业快讯").findViewById(R.id.button1).performClick();
		// The dialog opens while the follow request is pending.
		assertTrue(feed.dialog.isShowing());
		// The server refuses the follow, a failure toast is shown and the dialog is closed again.
		waitForToast("关注失败");
		assertFalse(feed.dialog.isShowing());
		// and the user's own feed
		feed.findViewById(R.id.myTV).performClick();
		// With no user, the followed-only feed fails to load, shows a load-failure toast and
		// leaves the list empty.
		waitForToast("加载失败");
		assertFalse(feed.dialog.isShowing());
		assertEquals(0, rows(feed, R.id.commentlist).size());
	}

	@Test
	public void anAvatarOpensTheAccountsPushesAndItsCardFollowsAndUnfollows() throws Exception {
		Map<String, Object> me = loggedIn("13740000003");
		final PublicMianArticleActivity feed = openFeed();
		waitFor(() -> rows(feed, R.id.commentlist).size() >= 3);
		// The avatar, not the row, opens the account's push history for account 900002.
		row(rows(feed, R.id.commentlist), R.id.accName, "品酒课堂").findViewById(R.id.profile_image).performClick();
		final PublicPersonalActivity pushes = nextFor(feed, PublicPersonalActivity.class, "accId", "900002");
		// The account has one push row; it carries its main article plus an inner list of further
		// articles.
		waitFor(() -> rows(pushes, R.id.commentlist).size() == 1);
		View push = rows(pushes, R.id.commentlist).get(0);
		assertEquals("如何适量饮酒", text(push, R.id.title));
		// The push time is shown as the full stored string.
		assertEquals("2026-12-02 10:00:00", text(push, R.id.time));
		assertEquals("醒酒的学问", text(push, R.id.widgets_personal_title));
		((ViewGroup) push.findViewById(R.id.listView1)).getChildAt(0).performClick();
		// The first entry of the inner list opens that article, 910005, with the account id.
		assertEquals("910005", nextFor(pushes, PersonalDetailActivity.class, "accId", "900002").getIntent()
				.getStringExtra("infoId"));

		// The account-details entry is found by its visible text.
		click(pushes, "公众号详情");
		// The card is started with isFinish set to "true" because it was opened from the history
		// page.
		final PersonalDetailShowActivity card = nextFor(pushes, PersonalDetailShowActivity.class, "isFinish", "true");
		waitFor(() -> "品酒课堂".equals(text(card, R.id.g1_showName)));
		assertEquals("喝得明白，喝得健康", text(card, R.id.g1_showSignature));
		// The account is not followed yet, so the button shows the follow label.
		assertEquals("关注", text(card, R.id.g1_showLook));
		card.findViewById(R.id.g1_showLook).performClick();
		// One click follows the account and the label turns to unfollow; the next click turns it
		// back.
		waitFor(() -> "取消关注".equals(text(card, R.id.g1_showLook)));
		assertTrue(follows(me.get("userId"), "900002"));
		card.findViewById(R.id.g1_showLook).performClick();
		waitFor(() -> "关注".equals(text(card, R.id.g1_showLook)));
		assertFalse(follows(me.get("userId"), "900002"));
		// it came from the history page: "history" goes back there
		click(card, "查看历史消息");
		// The card finishes itself instead of starting another history screen.
		assertTrue(card.isFinishing());
	}

	@Test
	public void olderPushesComeOnPullDownAndThePageIsShownFromTheCacheNextTime() throws Exception {
		// Account 974200 in category 7 gets twelve articles, one per day.
		account("974200", "历史号", "7");
		for (int i = 1; i <= 12; i++) {
			// Ids run from 975211 to 975222, and issue numbers 1 to 12 follow the times.
			article("9752" + (10 + i), "974200", "第" + i + "期", String.format("2025-02-%02d 08:00:00", i));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicPersonalActivity.class)
				.putExtra("accId", "974200");
		// setup() runs the full lifecycle, so the first request is sent.
		PublicPersonalActivity pushes = Robolectric.buildActivity(PublicPersonalActivity.class, intent).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) pushes.findViewById(R.id.commentlist);
		// Only ten of the twelve come in the first page.
		waitFor(() -> rows(list.getRefreshableView()).size() == 10);
		// the newest at the bottom
		List<String> titles = texts(rows(list.getRefreshableView()), R.id.title);
		// Page 1 holds the ten newest, issues 3 to 12, shown with the oldest at the top.
		assertEquals("第3期", titles.get(0));
		assertEquals("第12期", titles.get(9));
		// A pull-down at the list's start asks for older pushes.
		pull(list, true);
		waitFor(() -> rows(list.getRefreshableView()).size() == 12);
		titles = texts(rows(list.getRefreshableView()), R.id.title);
		// The two older issues are added above the ones already shown.
		assertEquals(Arrays.asList("第1期", "第2期", "第3期"), titles.subList(0, 3));
		assertEquals("第12期", titles.get(11));
		// 14 adapter entries are the 12 rows plus the two refresh labels.
		assertEquals(14, list.getRefreshableView().getCount()); // with the refresh labels
		// Nothing older than issue 1 exists, so a no-more-content toast follows.
		pull(list, true);
		waitForToast("没有更多内容了");

		// opened again: page 1 shows from the cache before the server answers
		article("975223", "974200", "第13期", "2025-02-13 08:00:00");
		// Only create() runs, and no server answer is awaited, so any rows present come from the
		// cache.
		PublicPersonalActivity again = Robolectric.buildActivity(PublicPersonalActivity.class, intent).create().get();
		titles = texts(rows((ListView) ((PullToRefreshListView) again.findViewById(R.id.commentlist))
				.getRefreshableView()), R.id.title);
		// Ten rows ending with issue 12, and not the issue 13 just added, show that the cached
		// page 1 was used.
		assertEquals(10, titles.size());
		assertEquals("第12期", titles.get(9));
	}

	@Test
	public void theDirectoryFollowsOpensACategoryAndSearches() throws Exception {
		Map<String, Object> me = loggedIn("13740000004");
		final PublicMianArticleActivity feed = openFeed();
		// The add-account entry on the feed opens the directory.
		click(feed, "添加公众号");
		final ServiceMainActivity dir = next(feed, ServiceMainActivity.class);
		waitFor(() -> rows(dir, R.id.commentlist).size() >= 3);
		ListView list = ((PullToRefreshListView) dir.findViewById(R.id.commentlist)).getRefreshableView();
		assertEquals(2, list.getHeaderViewsCount()); // the refresh label and the tiles
		View wine = row(rows(list), R.id.pubName, "葡萄酒观察");
		assertEquals("产区、年份与酒评", text(wine, R.id.desc));
		// An account the user does not follow shows the add label.
		assertEquals("添加", text(wine, R.id.btn_query));
		// The follow click belongs to btnClick, the view around the label.
		wine.findViewById(R.id.btnClick).performClick();
		waitForToast("关注成功");
		assertTrue(follows(me.get("userId"), "900003"));
		// the followed row shows so; recycled from another row, it keeps no follow click
		int at = texts(rows(list), R.id.pubName).indexOf("葡萄酒观察");
		// Adapter positions start after the two headers; this picks a row other than the followed
		// one (index 1 if that one is first, else 0).
		View other = list.getAdapter().getView(2 + (at == 0 ? 1 : 0), null, list);
		assertTrue(other.findViewById(R.id.btnClick).hasOnClickListeners());
		// That other row's view is passed as convertView, so the followed row must drop the
		// listener the view had.
		View recycled = list.getAdapter().getView(2 + at, other, list);
		assertEquals("已关注", text(recycled, R.id.btn_query));
		assertFalse(recycled.findViewById(R.id.btnClick).hasOnClickListeners());
		// a row opens the account's card
		list.performItemClick(recycled, 2 + at, 0);
		nextFor(dir, PersonalDetailShowActivity.class, "accId", "900003");

		// the first tile: category 1
		View head = list.getAdapter().getView(1, null, list);
		((ViewPager) head.findViewById(R.id.viewPager_main)).getChildAt(0).findViewById(R.id.typeLayout01).performClick();
		// The first tile on the header pager's first page opens category 1 with typeId "1".
		final ServiceTypeSearchActivity type = nextFor(dir, ServiceTypeSearchActivity.class, "typeId", "1");
		waitFor(() -> rows(type, R.id.commentlist).size() == 3);
		assertEquals("行业资讯", text(type, R.id.title));
		List<View> articles = rows(type, R.id.commentlist);
		// Category 1 lists its three articles in this order, each with its account name.
		assertEquals(Arrays.asList("秋季糖酒会开幕", "白酒价格走势", "啤酒销量回升"), texts(articles, R.id.desc));
		assertEquals("酒业快讯", text(articles.get(0), R.id.pubName));
		// an article opens with its account too
		((PullToRefreshListView) type.findViewById(R.id.commentlist)).getRefreshableView()
				.performItemClick(articles.get(2), 4, 0);
		// Clicking the third article opens detail 910003 under its account, 900001.
		assertEquals("910003", nextFor(type, PersonalDetailActivity.class, "accId", "900001").getIntent()
				.getStringExtra("infoId"));

		// search from the directory with the typed text
		type(dir, R.id.input_search_query, "品酒");
		// The search button passes the typed text as the search extra.
		click(dir, "搜索");
		final ServiceSearchActivity search = nextFor(dir, ServiceSearchActivity.class, "search", "品酒");
		waitFor(() -> rows(search, R.id.g1_searchList).size() == 1);
		assertEquals("品酒课堂", text(rows(search, R.id.g1_searchList).get(0), R.id.g1_searchName));
		ListView found = (ListView) search.findViewById(R.id.g1_searchList);
		// Clicking the only result opens that account's card, 900002.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		nextFor(search, PersonalDetailShowActivity.class, "accId", "900002");
	}

	@Test
	public void searchTellsWhenNothingMatchesOrNothingIsTyped() throws Exception {
		MainActivity.userid = "";
		// The search screen is started with an empty search extra, so nothing is searched on open.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceSearchActivity.class).putExtra("search", "");
		final ServiceSearchActivity search = Robolectric.buildActivity(ServiceSearchActivity.class, intent).setup().get();
		type(search, R.id.g1_searchText, "没有这个号");
		click(search, "搜索");
		// A query with no match gives the not-found toast.
		waitForToast("没有找到相关的公众号");
		type(search, R.id.g1_searchText, "观察");
		click(search, "搜索");
		waitFor(() -> rows(search, R.id.g1_searchList).size() == 1);
		// A query of only a space counts as nothing typed.
		type(search, R.id.g1_searchText, " ");
		click(search, "搜索");
		waitForToast("请输入搜索内容");
		// The rejected query leaves the previous result listed.
		assertEquals(1, rows(search, R.id.g1_searchList).size());
	}

	@Test
	public void loggedOutTheDirectoryHasOneHeaderAndItsRowsOpen() throws Exception {
		MainActivity.userid = "";
		final ServiceMainActivity dir = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		waitFor(() -> rows(dir, R.id.commentlist).size() >= 3);
		ListView list = ((PullToRefreshListView) dir.findViewById(R.id.commentlist)).getRefreshableView();
		// Logged out, the list still has the refresh label and the tiles header.
		assertEquals(2, list.getHeaderViewsCount());
		// Position 2 is the first account row, just after both headers.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		assertTrue(shadowOf(dir).getNextStartedActivity().getComponent().getClassName()
				.endsWith("PersonalDetailShowActivity"));
	}

	@Test
	public void aTapOnTheTilesRowBesideTheTilesOpensNothing() throws Exception {
		MainActivity.userid = "";
		final ServiceMainActivity dir = Robolectric.buildActivity(ServiceMainActivity.class).setup().get();
		waitFor(() -> rows(dir, R.id.commentlist).size() >= 3);
		ListView list = ((PullToRefreshListView) dir.findViewById(R.id.commentlist)).getRefreshableView();
		// Position 1 is the tiles header itself; an item click there starts nothing.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertNull(shadowOf(dir).getNextStartedActivity());
	}
}
