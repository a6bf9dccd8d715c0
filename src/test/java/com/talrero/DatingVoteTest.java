/*
 * Drives the vote detail screen under Robolectric against the in-process backend. Each test
 * creates a vote dating through the base class and may seed votes straight into the backend's
 * datingVotes table. It then opens the screen by dating id, taps option buttons and calls
 * joinDating. Assertions read the screen's private views by field name and the stored vote rows,
 * so renaming a field or a table breaks them. The cases cover a single-choice vote counted once, a
 * multiple-choice selection kept across a failed submit, and a submit with nothing chosen.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.circle.dating.DatingTouDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A vote's detail: options, single or multiple choice, one vote each, then the results. */
public class DatingVoteTest extends DatingTestBase {

	/**
	 * Builds the screen with the dating's id as the datId extra. It then blocks until the vote
	 * list field is set and has an adapter, which happens only after the backend answers; reading
	 * rows earlier would see a null or empty list.
	 */
	static DatingTouDetailActivity open(Map<String, Object> d) throws Exception {
		final DatingTouDetailActivity detail = Robolectric.buildActivity(DatingTouDetailActivity.class,
				new Intent().putExtra("datId", id(d))).setup().get();
		// (its text views are static, shared with the last detail shown: the vote list is this one's)
		waitFor(() -> field(detail, "voteList") != null && options(detail).getAdapter() != null);
		return detail;
	}

	static ListView options(DatingTouDetailActivity detail) throws Exception {
		return (ListView) field(detail, "voteList");
	}

	/**
	 * Reads optionId from the i-th entry of the dating's voteOptions list. The casts fail if the
	 * map does not hold a list of maps under that key.
	 */
	static String optionId(Map<String, Object> d, int i) {
		return String.valueOf(((Map<?, ?>) ((List<?>) d.get("voteOptions")).get(i)).get("optionId"));
	}

	/**
	 * Inserts a vote row straight into the backend store, without the screen, so a test can start
	 * with votes already cast. The option ids go into a new mutable list, and the vote gets the
	 * store's next id.
	 */
	static void voteOf(Map<String, Object> d, String userId, String... optionIds) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("voteId", backend.store.nextId());
		v.put("datingId", id(d));
		v.put("userId", userId);
		v.put("optionIds", new ArrayList<Object>(Arrays.asList(optionIds)));
		v.put("addTime", String.valueOf(System.currentTimeMillis()));
		backend.store.table("datingVotes").add(v);
	}

	@Test
	public void aSingleChoiceVoteIsCountedOnceThenTheResultsShow() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = vote(owner, "tea or wine " + owner.get("userName"), "1", "tea", "wine");
		// Seeds one earlier vote for the first option from another user. The count therefore
		// starts at one, and the results later split one to one.
		voteOf(d, "-7", optionId(d, 0));
		final Map<String, Object> me = signedIn(phone());
		final DatingTouDetailActivity detail = open(d);
		assertEquals("已投票1", ((TextView) field(detail, "baoCountTV")).getText().toString());
		assertEquals("（不匿名投票）", ((TextView) field(detail, "voteKind")).getText().toString());
		List<View> rows = rows(options(detail));
		assertEquals(Arrays.asList("tea", "wine"), texts(options(detail), R.id.optionTV));
		assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.voteBtn).getVisibility());
		// Before this user votes, each row offers its vote button and hides its tally.
		assertEquals(View.GONE, rows.get(0).findViewById(R.id.piaoCount).getVisibility());
		// single choice: the last tap wins
		rows.get(0).findViewById(R.id.voteBtn).performClick();
		rows.get(1).findViewById(R.id.voteBtn).performClick();
		// The submit handler is called directly, so a null view is enough; the choice sent is the
		// second option alone.
		detail.joinDating(null);
		waitFor(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> ((View) field(detail, "submit")).getVisibility() == View.GONE
				&& rows(options(detail)).get(0).findViewById(R.id.piaoCount).getVisibility() == View.VISIBLE);
		// Two votes of one option each: 1 of 2 gives 50% per option.
		assertEquals(Arrays.asList("1票", "1票"), texts(options(detail), R.id.piaoCount));
		assertEquals(Arrays.asList("50%", "50%"), texts(options(detail), R.id.piaoPoint));
		List<Map<String, Object>> votes = rowsOf("datingVotes", d);
		// The seeded vote is the first stored row, so the second row is this user's.
		assertEquals(Arrays.asList(optionId(d, 1)), votes.get(1).get("optionIds"));
		assertEquals(me.get("userId"), votes.get(1).get("userId"));

		// a second vote is refused; the results stay
		ShadowToast.reset();
		rows(options(detail)).get(0).findViewById(R.id.voteBtn).performClick();
		detail.joinDating(null);
		// No toast is awaited here, so the sleep gives any request that would be sent time to land
		// before checking that none did.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(2, rowsOf("datingVotes", d).size());

		// A fresh screen reads the same state from the backend: two votes, with submit hidden.
		DatingTouDetailActivity again = open(d);
		assertEquals("已投票2", ((TextView) field(again, "baoCountTV")).getText().toString());
		assertEquals(View.GONE, ((View) field(again, "submit")).getVisibility());
	}

	@Test
	public void multipleChoiceKeepsEachOptionsOwnStateAndARetryStartsAfresh() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		final Map<String, Object> d = vote(owner, "snacks " + owner.get("userName"), "2", "nuts", "chips", "olives");
		signedIn(phone());
		final DatingTouDetailActivity detail = open(d);
		List<View> rows = rows(options(detail));
		rows.get(0).findViewById(R.id.voteBtn).performClick();
		rows.get(1).findViewById(R.id.voteBtn).performClick();
		rows.get(2).findViewById(R.id.voteBtn).performClick();
		rows.get(0).findViewById(R.id.voteBtn).performClick();
		// Taps options 0, 1, 2 and then 0 again. The second tap on the first option removes it,
		// leaving the second and third in tap order.
		assertEquals(Arrays.asList(optionId(d, 1), optionId(d, 2)), field(detail, "optionIds"));

		// the first try fails on the way (the activity is briefly gone), the retry sends the same choice
		backend.store.table("datings").remove(d);
		detail.joinDating(null);
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(rowsOf("datingVotes", d).isEmpty());
		backend.store.table("datings").add(d);
		detail.joinDating(null);
		waitFor(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(optionId(d, 1), optionId(d, 2)), rowsOf("datingVotes", d).get(0).get("optionIds"));
		// The two chosen options each hold one of the two selections (1 of 2 is 50%), and the
		// untouched first option shows 0%.
		waitFor(() -> Arrays.asList("0%", "50%", "50%").equals(texts(options(detail), R.id.piaoPoint)));
		assertEquals(Arrays.asList("0%", "50%", "50%"), texts(options(detail), R.id.piaoPoint));
	}

	@Test
	public void aVoteWithNoOptionChosenIsRefused() throws Exception {
		Map<String, Object> owner = user(phone(), phone(), "secret", "");
		Map<String, Object> d = vote(owner, "empty " + owner.get("userName"), "1", "x", "y");
		signedIn(phone());
		DatingTouDetailActivity detail = open(d);
		detail.joinDating(null);
		Thread.sleep(300);
		waitFor(() -> true);
		// With no option picked, the submit control stays visible and nothing is stored.
		assertEquals(View.VISIBLE, ((View) field(detail, "submit")).getVisibility());
		assertTrue(rowsOf("datingVotes", d).isEmpty());
	}
}
