/*
 * Exercises the expert-review screens reached from a product's scan result: writing a review,
 * listing it, liking and unliking, disdaining, rewarding points by press and release, commenting
 * and replying, reporting, sharing, saving, and removing a save from the personal-center list. The
 * helpers chain the screens: reviews() opens the scan result and then the review list, write()
 * submits a review through the add screen and returns the newest saoDarens row, and detail() opens
 * the first review's detail and waits for its adapter. Tests read private fields of activities by
 * reflection and, after waiting for asynchronous writes, check the backend tables directly. Each
 * test starts from ScanTest's guest state.
 */
package com.talrero;

import static com.talrero.ScanHistoryTest.list;
import static com.talrero.ScanHistoryTest.personalTab;
import static com.talrero.ScanHistoryTest.row;
import static com.talrero.ScanHistoryTest.tab;
import static com.talrero.ScanResultTest.rows;
import static com.talrero.ScanTest.lookUp;
import static com.talrero.ScanTest.product;
import static com.talrero.ScanTest.started;
import static com.talrero.ScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.grzx.MySaveDaRenActivity;
import com.talrero.grzx.MySaveMainActivity;
import com.talrero.sao.AddDaRenActivity;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.DaRenActivity;
import com.talrero.sao.DaRenDetailActivity;
import com.talrero.sao.DarenSubCommentActivity;
import com.talrero.sao.SaoShareMessageActivity;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Expert reviews: write, list, like, disdain, reward, comment, report, share, save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanDaRenTest extends AppTest {

	@Before
	public void guest() {
		// Each test starts as a guest; the tests log in themselves where needed.
		new ScanTest().guest();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static DaRenActivity reviews(String code) throws Exception {
		CaptureResultAllActivity result = started(lookUp(code, "1"), CaptureResultAllActivity.class);
		// The click handler is called directly with a null view.
		result.openDaRen(null);
		DaRenActivity reviews = next(result, DaRenActivity.class);
		return reviews;
	}

	/** A user's review of the product, written through the list's add button. */
	static Map<String, Object> write(String code, String title) throws Exception {
		DaRenActivity reviews = reviews(code);
		reviews.addDaRen(null);
		final AddDaRenActivity add = next(reviews, AddDaRenActivity.class);
		type(add, R.id.titleET, title);
		type(add, R.id.summaryET, "一句话");
		type(add, R.id.contentET, "<p>酒体饱满</p>");
		add.submit(null);
		// The add screen finishes once the server has accepted the review.
		waitFor(() -> add.isFinishing());
		List<Map<String, Object>> rows = backend.store.table("saoDarens");
		// The new review is taken as the table's last row, so nothing else may be appended between
		// the submit and this read.
		return rows.get(rows.size() - 1);
	}

	static DaRenDetailActivity detail(String code) throws Exception {
		final DaRenActivity reviews = reviews(code);
		final ListView list = list(reviews);
		waitFor(() -> list.getAdapter() != null);
		// The first row's dianji view opens the detail screen.
		row(list, 0).findViewById(R.id.dianji).performClick();
		final DaRenDetailActivity detail = next(reviews, DaRenDetailActivity.class);
		// A non-null adapter field marks that the detail has loaded its data.
		waitFor(() -> field(detail, "adapter") != null);
		return detail;
	}

	static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// A single event at point (1,1), with down time and event time both set to now, is enough
		// for the reward image's touch handling.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void aWrittenReviewIsListedLikedDisdainedAndRewarded() throws Exception {
		product("6950000000108", "评测样品");
		DaRenActivity empty = reviews("6950000000108");
		empty.addDaRen(null);
		// As a guest, the add button starts the login screen instead of the add screen.
		assertEquals(com.talrero.user.LoginActivity.class.getName(),
				shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		Map<String, Object> author = loggedIn("13710000501");
		Map<String, Object> review = write("6950000000108", "评测一");
		// The stored review carries the author's user id.
		assertEquals(author.get("userId"), review.get("userId"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		DaRenActivity reviews = reviews("6950000000108");
		final ListView list = list(reviews);
		waitFor(() -> list.getAdapter() != null);
		// The helper from ScanResultTest returns a row count, not the rows.
		assertEquals(1, rows(list));
		assertEquals("评测一", text(row(list, 0), R.id.userName));
		// the author has written one: no second add button
		assertEquals(View.INVISIBLE, reviews.findViewById(R.id.imageView2).getVisibility());

		Map<String, Object> reader = loggedIn("13710000502");
		Map<String, Object> points = new LinkedHashMap<String, Object>();
		points.put("userId", reader.get("userId"));
		points.put("points", 100);
		points.put("kind", "test");
		// A points row of 100 gives the reader a balance to pay a reward from.
		backend.store.table("points").add(points);
		final DaRenDetailActivity detail = detail("6950000000108");
		String id = (String) review.get("commentId");
		assertEquals("评测一", ((TextView) field(detail, "titleTV")).getText().toString());

		((View) field(detail, "zanImage")).performClick();
		// Waits until the newest like row belongs to this review; a second click then removes it.
		waitFor(() -> backend.store.table("darenZans").size() > 0 && id.equals(last("darenZans").get("commentId")));
		assertEquals(reader.get("userId"), last("darenZans").get("userId"));
		((View) field(detail, "zanImage")).performClick();
		waitFor(() -> count("darenZans", id) == 0);

		((View) field(detail, "bishiLayout")).performClick();
		// Disdain adds one row for this review.
		waitFor(() -> count("darenDisdains", id) == 1);

		View reward = field(detail, "dashangImage");
		// Pressing shows a "+n" label; releasing sends n as the reward.
		touch(reward, MotionEvent.ACTION_DOWN);
		final TextView plus = field(detail, "jiFenShangTV");
		waitFor(() -> plus.getText().toString().startsWith("+"));
		touch(reward, MotionEvent.ACTION_UP);
		// review is the live backend row, so the server's update to rewardCount is visible here.
		waitFor(() -> !"0".equals(String.valueOf(review.get("rewardCount"))));
		// The amount is read from the label, e.g. "+5" gives 5, which must equal the stored count.
		int given = Integer.parseInt(plus.getText().toString().substring(1));
		assertEquals(String.valueOf(given), review.get("rewardCount"));

		// a reader with no points left can't reward
		Map<String, Object> poorReader = loggedIn("13710000505");
		final DaRenDetailActivity poor = detail("6950000000108");
		int total = 0;
		for (Map<String, Object> row : backend.store.table("points")) {
			// The user's balance is the sum of all of their points rows.
			if (poorReader.get("userId").equals(row.get("userId"))) {
				total += ((Number) row.get("points")).intValue();
			}
		}
		Map<String, Object> spent = new LinkedHashMap<String, Object>();
		spent.put("userId", poorReader.get("userId"));
		// A row of minus that sum brings the balance to zero, e.g. rows summing 30 get a -30 row.
		spent.put("points", -total);
		spent.put("kind", "test");
		backend.store.table("points").add(spent);
		reward = field(poor, "dashangImage");
		touch(reward, MotionEvent.ACTION_DOWN);
		final TextView poorPlus = field(poor, "jiFenShangTV");
		waitFor(() -> poorPlus.getText().toString().startsWith("+"));
		touch(reward, MotionEvent.ACTION_UP);
		// With no points, the release shows a reward-failure toast and rewardCount keeps its
		// earlier value.
		waitFor(() -> "抱歉，打赏不成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(given), review.get("rewardCount"));
	}

	@Test
	public void leavingTheCommentScreenWithoutPostingKeepsTheReviewOpen() throws Exception {
		product("6950000000153", "返回样品");
		loggedIn("13710000506");
		write("6950000000153", "评测三");
		DaRenDetailActivity detail = detail("6950000000153");
		// The comment screen is started for a result.
		detail.subComment(null);
		// back on the comment screen: no result Intent
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_CANCELED, null);
		// A cancelled result with no data leaves the detail open.
		assertTrue(!detail.isFinishing());
	}

	static Map<String, Object> last(String table) {
		List<Map<String, Object>> rows = backend.store.table(table);
		return rows.get(rows.size() - 1);
	}

	static int count(String table, String commentId) {
		// Counts every row whose commentId matches, whatever its other fields hold.
		int n = 0;
		for (Map<String, Object> row : backend.store.table(table)) {
			if (commentId.equals(row.get("commentId"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aReviewTakesCommentsReportsSharesAndSaves() throws Exception {
		product("6950000000115", "评论评测样品");
		loggedIn("13710000503");
		Map<String, Object> review = write("6950000000115", "评测二");
		String id = (String) review.get("commentId");
		Map<String, Object> reader = loggedIn("13710000504");
		DaRenDetailActivity detail = detail("6950000000115");

		detail.subComment(null);
		final DarenSubCommentActivity reply = next(detail, DarenSubCommentActivity.class);
		type(reply, R.id.editText1, "说得对");
		reply.submit(null);
		waitFor(() -> reply.isFinishing());
		// A top-level comment stores the review as reviewId and "0" as parentId.
		Map<String, Object> comment = last("darenComments");
		assertEquals(id, comment.get("reviewId"));
		assertEquals("0", comment.get("parentId"));
		assertEquals(reader.get("userId"), comment.get("userId"));

		// the comment shows in the review's list next time; a reply to it goes under it
		detail = detail("6950000000115");
		assertEquals(1, ((List<?>) field(detail, "mList")).size());
		ListView comments = list(detail);
		// A row's subComment button opens a reply with that comment as parentCommentId.
		row(comments, 0).findViewById(R.id.subComment).performClick();
		final DarenSubCommentActivity answer = next(detail, DarenSubCommentActivity.class);
		assertEquals(comment.get("commentId"), answer.getIntent().getStringExtra("parentCommentId"));
		type(answer, R.id.editText1, "同意");
		answer.submit(null);
		waitFor(() -> answer.isFinishing());
		// The stored reply names the first comment as grandParentId.
		assertEquals(comment.get("commentId"), last("darenComments").get("grandParentId"));
		detail = detail("6950000000115");
		List<?> top = field(detail, "mList");
		assertEquals(1, top.size());
		// The reply is nested under its top comment rather than listed on its own.
		assertEquals(1, ((com.talrero.model.PublicUserInfo) top.get(0)).getComment().size());

		detail.Share(null);
		// Item 7 of the share dialog opens the report form.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) report.getWindow().findViewById(R.id.ed_name)).setText("广告");
		report.getWindow().findViewById(R.id.btn_ok).performClick();
		// The report row names the review's id as reportedAccId and keeps the typed reason.
		waitFor(() -> backend.store.table("reports").size() > 0 && id.equals(last("reports").get("reportedAccId")));
		assertEquals("广告", last("reports").get("reason"));

		detail.Share(null);
		// Item 5 opens the share screen, which posts with typeId "6" and the review as sharedId.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		SaoShareMessageActivity share = next(detail, SaoShareMessageActivity.class);
		share.findViewById(R.id.subBtn).performClick();
		waitFor(() -> share.isFinishing());
		assertEquals("6", last("posts").get("typeId"));
		assertEquals(id, last("posts").get("sharedId"));

		// The save adds one darenSaves row for this review.
		detail.save(null);
		waitFor(() -> count("darenSaves", id) == 1);
		MainActivity main = personalTab();
		main.findViewById(R.id.saveLayout).performClick();
		MySaveMainActivity saves = next(main, MySaveMainActivity.class);
		// The experts page is the save screen's tab kept in its mCIntent field.
		final MySaveDaRenActivity experts = tab(saves, "mCIntent", MySaveDaRenActivity.class);
		final ListView list = ((PullToRefreshBase<ListView>) experts.findViewById(R.id.darenList)).getRefreshableView();
		waitFor(() -> rows(list) == 1);
		View saved = ScanHistoryTest.rowsOf(list).getView(0, null, list);
		assertEquals("评测二", text(saved, android.R.id.text1));
		// a long press removes it
		int position = list.getHeaderViewsCount();
		// The long-click listener is called directly, then the confirm button deletes the save.
		list.getOnItemLongClickListener().onItemLongClick(list, saved, position, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 0);
		assertEquals(0, count("darenSaves", id));
	}
}
