/*
 * Robolectric tests of the organiser's screens, run against the in-memory backend store. Each test
 * seeds rows with dating, vote and row, then drives the screens by clicks or direct calls: the
 * personal tab opens the own and joined lists, the manage screen's tabs are built from the intents
 * it keeps, and reviews and replies follow from there. Loading is asynchronous, so checks wait
 * with waitFor before reading list rows through rows and texts. The seeded rows are the same map
 * objects the store holds, so a test sees a server-side change by reading its own map.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.circle.dating.ChangeBaoTimeActivity;
import com.talrero.circle.dating.DatingManageBaoActivity;
import com.talrero.circle.dating.DatingManageCommentActivity;
import com.talrero.circle.dating.DatingManageMActivity;
import com.talrero.circle.dating.DatingManageMainActivity;
import com.talrero.circle.dating.DatingManageShenActivity;
import com.talrero.circle.dating.DatingManageZanActivity;
import com.talrero.circle.dating.NewDatingMessageActivity;
import com.talrero.grzx.MyDatingActivity;
import com.talrero.grzx.MyJoinActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The organiser's side: my and joined activities, the manage tabs, review, replies. */
public class DatingManageTest extends DatingTestBase {
	/**
	 * Added to the clock so rows seeded within one millisecond still get strictly increasing
	 * addTime values; it is static and never reset, so it only grows across tests.
	 */
	static long tick = 0;

	/**
	 * Links a new row to dating d and to userId, copies the alternating key/value pairs, stamps
	 * addTime, appends it to the named table and returns the stored map itself. An odd number of
	 * pairs throws at pairs[i + 1].
	 */
	static Map<String, Object> row(String table, Map<String, Object> d, Object userId, String... pairs) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("datingId", id(d));
		r.put("userId", userId);
		for (int i = 0; i < pairs.length; i += 2) {
			r.put(pairs[i], pairs[i + 1]);
		}
		// Example: with tick at 5 and the clock at t, this row gets "t+5" and the next one seeded
		// in the same millisecond gets "t+6", so their newest-first order is fixed.
		r.put("addTime", String.valueOf(System.currentTimeMillis() + tick++));
		backend.store.table(table).add(r);
		return r;
	}

	/**
	 * Opens the personal tab as a user would, then searches the support fragment manager for the
	 * fragment it shows; the always-true waitFor is a pause so the tab switch is done before the
	 * fragments are read.
	 */
	static GrzxActivity personal() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.GrzxLayout).performClick();
		waitFor(() -> true);
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof GrzxActivity) {
				return (GrzxActivity) f;
			}
		}
		throw new AssertionError("no personal tab");
	}

	/**
	 * Every list screen here keeps its rows in the pull-to-refresh view with id commentlist; this
	 * returns the ListView inside it.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.commentlist)).getRefreshableView();
	}

	/**
	 * One tab of the manage screen, started with the intent DatingManageMainActivity gives its TabHost (Robolectric
	 * runs no LocalActivityManager children).
	 */
	static <T extends Activity> org.robolectric.android.controller.ActivityController<T> tab(DatingManageMainActivity main,
			String intentField, Class<T> type) throws Exception {
		// Reads the manage screen's private tab intent by reflection and checks its target, so the
		// child gets exactly the extras the manage screen passes.
		Intent intent = (Intent) field(main, intentField);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Opens the manage screen with the extras the list screens give it: the row's id, typeId and
	 * theme, with voteIsNoName "0".
	 */
	static DatingManageMainActivity manage(Map<String, Object> d) throws Exception {
		Intent intent = new Intent().putExtra("datId", id(d)).putExtra("typeId", String.valueOf(d.get("typeId")))
				.putExtra("theme", String.valueOf(d.get("theme"))).putExtra("voteIsNoName", "0");
		return Robolectric.buildActivity(DatingManageMainActivity.class, intent).setup().get();
	}

	@Test
	public void myAndJoinedActivitiesFromThePersonalTab() throws Exception {
		String tel = phone();
		Map<String, Object> me = signedIn(tel);
		Map<String, Object> other = user(phone(), phone(), "secret", "");
		// Two own activities, the vote created last; a third belongs to another user.
		Map<String, Object> mine1 = dating(me, "2", "mine one " + tel);
		Map<String, Object> mine2 = vote(me, "mine two " + tel, "1", "a", "b");
		Map<String, Object> theirs = dating(other, "3", "theirs " + tel);
		// A join row with my user id makes me a sign-up of the other user's activity; this is what
		// the joined list must find.
		row("datingJoins", theirs, me.get("userId"), "name", "me", "telPhone", tel, "applyId", backend.store.nextId());

		GrzxActivity grzx = personal();
		grzx.getView().findViewById(R.id.linearLayout2).performClick();
		final MyDatingActivity mine = next(grzx.getActivity(), MyDatingActivity.class);
		waitFor(() -> rows(list(mine)).size() == 2);
		// Newest first: the vote, added second, heads the list.
		assertEquals(Arrays.asList("mine two " + tel, "mine one " + tel), texts(list(mine), R.id.theme));
		rows(list(mine)).get(0).findViewById(R.id.dain).performClick();
		Intent manage = nextStarted(mine);
		assertEquals(DatingManageMainActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(id(mine2), manage.getStringExtra("datId"));
		// vote() stores typeId "9", so the manage intent opened from the vote's row carries "9".
		assertEquals("9", manage.getStringExtra("typeId"));

		grzx.getView().findViewById(R.id.linearLayout1).performClick();
		final MyJoinActivity joined = next(grzx.getActivity(), MyJoinActivity.class);
		// The joined list is opened with the signed-in user's phone in its intent.
		assertEquals(tel, joined.getIntent().getStringExtra("telPhone"));
		waitFor(() -> rows(list(joined)).size() == 1);
		assertEquals("theirs " + tel, texts(list(joined), R.id.theme).get(0));

		// no phone known: the dialog asks for the one used to sign up
		MainActivity.mobilePhone = "";
		grzx.getView().findViewById(R.id.linearLayout1).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// OK with the field still empty leaves the dialog open, as the next check shows.
		ask.findViewById(R.id.btn_ok).performClick();
		assertTrue(ask.isShowing());
		((EditText) ask.findViewById(R.id.ed_name)).setText(tel);
		// With the sign-up phone typed, OK opens the joined list for that phone, which finds the
		// same single row.
		ask.findViewById(R.id.btn_ok).performClick();
		final MyJoinActivity byPhone = next(grzx.getActivity(), MyJoinActivity.class);
		waitFor(() -> rows(list(byPhone)).size() == 1);
	}

	@Test
	public void theSummaryTabRenamesMessagesSavesTheCodeAndChangesTheSignUpTime() throws Exception {
		String tel = phone();
		Map<String, Object> me = signedIn(tel);
		final Map<String, Object> d = dating(me, "4", "talk " + tel);
		String applicantName = phone();
		Map<String, Object> applicant = user(applicantName, applicantName, "secret", "");
		// An applicant already passed (isPass "1"), one like and one report, so each of the three
		// counters on the summary must read 1.
		row("datingJoins", d, applicant.get("userId"), "name", "A", "telPhone", applicantName, "isPass", "1",
				"applyId", backend.store.nextId());
		row("datingZans", d, applicant.get("userId"));
		row("datingReports", d, applicant.get("userId"), "reason", "x");

		DatingManageMainActivity main = manage(d);
		final DatingManageMActivity summary = tab(main, "mAIntent", DatingManageMActivity.class).get();
		// The title is loaded asynchronously; waiting for it means the counters are filled too.
		waitFor(() -> ("talk " + tel).equals(((TextView) summary.findViewById(R.id.titleTV)).getText().toString()));
		assertEquals("1", ((TextView) summary.findViewById(R.id.baoCount)).getText().toString());
		// A non-vote activity labels its count "报名"; a vote shows "投票" instead.
		assertEquals("报名", ((TextView) summary.findViewById(R.id.baoTV)).getText().toString());
		assertEquals("1", ((TextView) summary.findViewById(R.id.zanCount)).getText().toString());
		assertEquals("1", ((TextView) summary.findViewById(R.id.juCount)).getText().toString());

		// Called directly with a null view; the new theme must reach the stored row map d itself.
		summary.changeTheme(null);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.ed_name)).setText("talk renamed " + tel);
		rename.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("talk renamed " + tel, d.get("theme"));

		// addDating acts on which image was clicked: imageView4 sends the typed message to the
		// applicants, stored as a push for the applicant's user name.
		summary.addDating(summary.findViewById(R.id.imageView4));
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) message.findViewById(R.id.ed_name)).setText("bring a bottle");
		message.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> pushed = backend.store.find("pushes", "userName", applicantName);
		assertTrue(String.valueOf(pushed.get("message")).endsWith("bring a bottle"));

		// With external storage mounted, imageView2 saves the code and the toast is shown before
		// addDating returns, so no wait is needed.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		summary.addDating(summary.findViewById(R.id.imageView2));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// share: a platform gets the activity's page, the circle gets a post of it
		summary.addDating(summary.findViewById(R.id.imageView7));
		// Share item 0 starts a chooser whose wrapped intent carries the shareOneDate link with
		// this activity's id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sent = nextStarted(summary);
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		assertTrue(((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("shareOneDate?datId=" + id(d)));
		summary.addDating(summary.findViewById(R.id.imageView7));
		// Share item 5 opens the circle's post screen with typeId "3".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("3", next(summary, com.talrero.sao.SaoShareMessageActivity.class).getIntent().getStringExtra("typeId"));

		// the sign-up time: the received times are shown, the new ones stored
		summary.addDating(summary.findViewById(R.id.imageView6));
		final ChangeBaoTimeActivity time = next(summary, ChangeBaoTimeActivity.class);
		// The pattern the time screen uses. Example: an applyStartTime of now minus one day is
		// shown as that moment in this pattern, in the default time zone.
		java.text.SimpleDateFormat text = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(text.format(new java.util.Date(Long.parseLong((String) d.get("applyStartTime")))),
				((TextView) time.findViewById(R.id.startTime)).getText().toString());
		assertEquals(text.format(new java.util.Date(Long.parseLong((String) d.get("applyEndTime")))),
				((TextView) time.findViewById(R.id.endTime)).getText().toString());
		((TextView) time.findViewById(R.id.endTime)).setText("2032-01-01 12:00:00");
		time.saveChange(null);
		waitFor(() -> time.isFinishing());
		assertEquals(String.valueOf(text.parse("2032-01-01 12:00:00").getTime()), d.get("applyEndTime"));
	}

	@Test
	public void applicantsAreReviewedAndTheCommentAndLikeTabsList() throws Exception {
		String tel = phone();
		Map<String, Object> me = signedIn(tel);
		final Map<String, Object> d = dating(me, "6", "meeting " + tel);
		// With review required, new applicants show "未审核" until the organiser decides.
		d.put("allowShenHeApply", "1");
		// Two unreviewed applicants under user ids with no user rows; the review screen uses only
		// the join row's own fields.
		final Map<String, Object> first = row("datingJoins", d, "-3", "name", "Zhao", "telPhone", "13730000003",
				"isPass", "0", "company", "Acme", "sex", "1", "age", "30", "applyId", backend.store.nextId());
		final Map<String, Object> second = row("datingJoins", d, "-4", "name", "Qian", "telPhone", "13730000004",
				"isPass", "0", "sex", "0", "age", "0", "applyId", backend.store.nextId());
		Map<String, Object> liker = user(phone(), phone(), "secret", "");
		row("datingZans", d, liker.get("userId"));
		row("datingComments", d, liker.get("userId"), "content", "nice", "commentId", backend.store.nextId());

		DatingManageMainActivity main = manage(d);
		final DatingManageBaoActivity bao = tab(main, "mBIntent", DatingManageBaoActivity.class).get();
		waitFor(() -> rows(list(bao)).size() == 2);
		assertEquals(Arrays.asList("未审核", "未审核"), texts(list(bao), R.id.auditTV));
		// Item-click positions count header views, which rows() leaves out; position 1 opens Zhao.
		shadowOf(list(bao)).performItemClick(1);
		DatingManageShenActivity shen = next(bao, DatingManageShenActivity.class);
		assertEquals("Zhao", ((TextView) shen.findViewById(R.id.nameTV)).getText().toString());
		assertEquals("Acme", ((TextView) shen.findViewById(R.id.companyTV)).getText().toString());
		// sex "1" is shown as "女".
		assertEquals("女", ((TextView) shen.findViewById(R.id.sexTV)).getText().toString());
		// Pass sets isPass to "1" on the stored join row; nopass below sets "2".
		shen.shenDating(shen.findViewById(R.id.pass));
		waitFor(() -> "1".equals(first.get("isPass")));
		shadowOf(list(bao)).performItemClick(2);
		DatingManageShenActivity shen2 = next(bao, DatingManageShenActivity.class);
		shen2.shenDating(shen2.findViewById(R.id.nopass));
		waitFor(() -> "2".equals(second.get("isPass")));

		// The comment and like tabs each list the liker by user name.
		final DatingManageCommentActivity comments = tab(main, "mCIntent", DatingManageCommentActivity.class).get();
		waitFor(() -> rows(list(comments)).size() == 1);
		assertEquals(liker.get("userName"), texts(list(comments), R.id.userName).get(0));
		final DatingManageZanActivity likes = tab(main, "mDIntent", DatingManageZanActivity.class).get();
		waitFor(() -> rows(list(likes)).size() == 1);
		assertEquals(liker.get("userName"), texts(list(likes), R.id.userName).get(0));
	}

	@Test
	public void theCommentTabSaysSoWhenItsFirstPageCannotBeRead() throws Exception {
		Map<String, Object> me = signedIn(phone());
		Map<String, Object> d = dating(me, "6", "party " + phone());
		// the older comment, listed last, has no time: the row read before it stays
		row("datingComments", d, me.get("userId"), "content", "odd", "commentId", backend.store.nextId()).put("addTime", "");
		row("datingComments", d, me.get("userId"), "content", "fine", "commentId", backend.store.nextId());
		// Cleared so the toast checked is this screen's, not one left from an earlier step.
		ShadowToast.reset();
		final DatingManageCommentActivity comments = Robolectric.buildActivity(DatingManageCommentActivity.class,
				new Intent().putExtra("datId", id(d))).setup().get();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The "fine" row read before the unreadable one stays listed.
		assertEquals(1, rows(list(comments)).size());
		// a refused request (the activity is gone) binds the empty list and says so
		ShadowToast.reset();
		// The id "-1" matches no activity, so the request is refused.
		final DatingManageCommentActivity gone = Robolectric.buildActivity(DatingManageCommentActivity.class,
				new Intent().putExtra("datId", "-1")).setup().get();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(list(gone).getAdapter() != null);
	}

	@Test
	public void votersShowAllTheirOptionsOnceAfterEachReturn() throws Exception {
		String tel = phone();
		Map<String, Object> me = signedIn(tel);
		// A multiple-choice vote ("2") with three options.
		Map<String, Object> d = vote(me, "poll " + tel, "2", "a", "b", "c");
		List<?> options = (List<?>) d.get("voteOptions");
		Map<String, Object> voter = user(phone(), phone(), "secret", "");
		// One voter chose all three options.
		row("datingVotes", d, voter.get("userId"), "voteId", backend.store.nextId()).put("optionIds",
				new ArrayList<Object>(Arrays.asList(((Map<?, ?>) options.get(0)).get("optionId"),
						((Map<?, ?>) options.get(1)).get("optionId"), ((Map<?, ?>) options.get(2)).get("optionId"))));
		// A user id with no user row chose only the second option.
		row("datingVotes", d, "-9", "voteId", backend.store.nextId()).put("optionIds",
				new ArrayList<Object>(Arrays.asList(((Map<?, ?>) options.get(1)).get("optionId"))));
		DatingManageMainActivity main = manage(d);
		final DatingManageMActivity summary = tab(main, "mAIntent", DatingManageMActivity.class).get();
		// The count is the number of vote rows, two, labelled "投票".
		waitFor(() -> "2".equals(((TextView) summary.findViewById(R.id.baoCount)).getText().toString()));
		assertEquals("投票", ((TextView) summary.findViewById(R.id.baoTV)).getText().toString());
		org.robolectric.android.controller.ActivityController<DatingManageBaoActivity> voters = tab(main, "mBIntent",
				DatingManageBaoActivity.class);
		final DatingManageBaoActivity bao = voters.get();
		waitFor(() -> rows(list(bao)).size() == 2);
		// The full voter's row shows option slots 02 and 03 and hides 04, with the third option's
		// text in slot 03.
		View all = rows(list(bao)).get(0);
		assertEquals(voter.get("userName"), text(all, R.id.userName));
		assertEquals(View.VISIBLE, all.findViewById(R.id.optionLayout02).getVisibility());
		assertEquals(View.VISIBLE, all.findViewById(R.id.optionLayout03).getVisibility());
		assertEquals(View.GONE, all.findViewById(R.id.optionLayout04).getVisibility());
		assertEquals("c", text(all, R.id.optionTV03));
		View one = rows(list(bao)).get(1);
		// A single choice leaves slot 02 hidden.
		assertEquals(View.GONE, one.findViewById(R.id.optionLayout02).getVisibility());

		// away to another tab and back: the voters are loaded again, not added again
		voters.pause().resume();
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(2, rows(list(bao)).size());
	}

	@Test
	public void newRepliesListOthersCommentsSignUpsAndVotesAndOpenTheManageScreen() throws Exception {
		String tel = phone();
		Map<String, Object> me = signedIn(tel);
		Map<String, Object> other = user(phone(), phone(), "secret", "");
		Map<String, Object> d = dating(me, "2", "party " + tel);
		d.put("allowShenHeApply", "1");
		Map<String, Object> poll = vote(me, "poll " + tel, "1", "x", "y");
		// Another user's comment and my own comment on the same activity; only the other's must be
		// listed.
		row("datingComments", d, other.get("userId"), "content", "count me in", "commentId", backend.store.nextId());
		row("datingComments", d, me.get("userId"), "content", "my own", "commentId", backend.store.nextId());
		// The other user's sign-up on the review-required activity and vote on the poll.
		row("datingJoins", d, other.get("userId"), "name", "O", "telPhone", "1", "applyId", backend.store.nextId());
		row("datingVotes", poll, other.get("userId"), "voteId", backend.store.nextId());

		GrzxActivity grzx = personal();
		grzx.getView().findViewById(R.id.linearLayout2).performClick();
		MyDatingActivity mine = next(grzx.getActivity(), MyDatingActivity.class);
		mine.openNewReplay(null);
		final NewDatingMessageActivity replies = next(mine, NewDatingMessageActivity.class);
		// Three replies: the vote, the sign-up and the other user's comment, with my own comment
		// left out.
		waitFor(() -> rows(list(replies)).size() == 3);
		List<String> what = texts(list(replies), R.id.contentTV);
		// Sign-ups and votes read as "对  theme  进行了一次报名"; the comment shows its own text.
		assertEquals("对  poll " + tel + "  进行了一次报名", what.get(0));
		assertEquals("对  party " + tel + "  进行了一次报名", what.get(1));
		assertEquals("count me in", what.get(2));
		// The sign-up on an activity that needs review offers "去审核".
		assertEquals("去审核", text(rows(list(replies)).get(1), R.id.commentTV));
		assertEquals(other.get("userName"), text(rows(list(replies)).get(0), R.id.userName));
		// Position 1 is the first data row, the poll, so the manage screen opens for it with
		// typeId "9".
		shadowOf(list(replies)).performItemClick(1);
		Intent manage = nextStarted(replies);
		assertEquals(DatingManageMainActivity.class.getName(), manage.getComponent().getClassName());
		assertEquals(id(poll), manage.getStringExtra("datId"));
		assertEquals("9", manage.getStringExtra("typeId"));
	}

	@Test
	public void newRepliesLoadTheNextPageOnAPullUp() throws Exception {
		Map<String, Object> me = signedIn(phone());
		Map<String, Object> other = user(phone(), phone(), "secret", "");
		Map<String, Object> d = dating(me, "2", "picnic " + phone());
		// Twelve comments: ten on the first page, the other two on the next.
		for (int i = 0; i < 12; i++) {
			row("datingComments", d, other.get("userId"), "content", "c" + i, "commentId", backend.store.nextId());
		}
		GrzxActivity grzx = personal();
		grzx.getView().findViewById(R.id.linearLayout2).performClick();
		MyDatingActivity mine = next(grzx.getActivity(), MyDatingActivity.class);
		mine.openNewReplay(null);
		final NewDatingMessageActivity replies = next(mine, NewDatingMessageActivity.class);
		waitFor(() -> rows(list(replies)).size() == 10);
		final PullToRefreshListView pull = (PullToRefreshListView) replies.findViewById(R.id.commentlist);
		pullUp(pull);
		// Waits until the spinner stops; by then the second page must have added the last 2 rows.
		waitFor(() -> !refreshing(pull));
		assertEquals(12, rows(list(replies)).size());
	}
}
