/*
 * Tests the circle screens that find people by place: recommended people with distances, nearby
 * people as a card stack with paging and friend requests, people near a dating, and the shake
 * screen driven by Robolectric's sensor shadows. at() places a backend user east of this class's
 * coordinates. here() moves the test's latitude, together with the device position that
 * BuyShopMainActivity holds in static fields. This keeps each test's users apart from those of
 * other tests. lng and lat are static and here() changes lat, so users must be placed with at()
 * after here() to sit near the device.
 */
package com.talrero;

import static com.talrero.CircleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.buy.BuyShopMainActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.circle.CircleFirstActivity;
import com.talrero.circle.around.AroundFriendNewActivity;
import com.talrero.circle.around.CardMode;
import com.talrero.circle.shake.ShakeNewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Recommended people, nearby people, people near activities, shake. */
public class CircleNearTest extends AppTest {

	// a place of this area's own, far from the other areas' users (who sit at the default position)
	static final double LNG = 91.1172, LAT = 29.6469;

	/**
	 * Mutable copies of the constants; here() moves lat, and at() reads both.
	 */
	static double lng = LNG, lat = LAT;

	/** The place of a user, some km east of this test's own place. */
	static Map<String, Object> at(Map<String, Object> user, double eastKm, String sex) {
		// Converts km to degrees of longitude along the parallel: one degree spans
		// 6371·π/180·cos(lat) km. At lat 30.6469 that is about 95.67 km, so 0.3 km adds about
		// 0.00314 degrees; latitude stays, so the user is due east.
		user.put("lng", String.valueOf(lng + eastKm / (6371 * Math.PI / 180 * Math.cos(Math.toRadians(lat)))));
		user.put("lat", String.valueOf(lat));
		user.put("sex", sex);
		return user;
	}

	/** A place of the test's own (tests share the stand-in's users); the device is there. */
	static void here(double north) {
		// north is in degrees of latitude, not km, so each test gets its own band of places.
		lat = LAT + north;
		BuyShopMainActivity.mLocationLng = String.valueOf(lng);
		BuyShopMainActivity.mLocationLat = String.valueOf(lat);
	}

	@Test
	public void aUserWithoutFriendsSeesRecommendedPeopleWithTheirDistance() throws Exception {
		Map<String, Object> me = loggedIn(name());
		MainActivity main = main();
		here(1);
		// Sex "0" users show in the list that opens first, sex "1" users after switching to women.
		Map<String, Object> man = at(user(name(), name(), "pw", ""), 0.3, "0");
		Map<String, Object> woman = at(user(name(), name(), "pw", ""), 1.0, "1");
		woman.put("alias", "近邻");
		// This user gets no lng or lat at all.
		Map<String, Object> somewhere = user(name(), name(), "pw", "");
		somewhere.put("sex", "1");
		somewhere.put("alias", "不知在哪");
		main.findViewById(R.id.re_weixin).performClick();
		final CircleActivity circle = next(main, CircleActivity.class);
		waitFor(() -> !loading(circle));
		final CircleFirstActivity first = next(circle, CircleFirstActivity.class);
		waitFor(() -> ((ListView) first.findViewById(R.id.listView1)).getAdapter() != null);
		List<View> men = rows(first, R.id.listView1);
		assertEquals(man.get("userName"), text(men.get(0), R.id.userName));
		// The 0.3 km offset yields the 300 m label.
		assertEquals("300米以内", text(men.get(0), R.id.distance));

		// women: the nearest first; one with no known position shows no distance (not the previous row's)
		first.changKind(first.findViewById(R.id.womenTV));
		// Waits for the alias row to come first: at 1.0 km it is the only woman with a known
		// distance.
		waitFor(() -> rows(first, R.id.listView1).size() >= 2 && "近邻".equals(text(rows(first, R.id.listView1).get(0), R.id.userName)));
		List<View> women = rows(first, R.id.listView1);
		assertEquals("1000米以内", text(women.get(0), R.id.distance));
		// Finds the row without a place by its alias, wherever it sorts.
		View unknown = null;
		for (View row : women) {
			if ("不知在哪".equals(text(row, R.id.userName))) {
				unknown = row;
			}
		}
		assertEquals("", text(unknown, R.id.distance));
		// Asking a recommended woman as a friend opens the send-message screen with her id as
		// friendId.
		women.get(0).findViewById(R.id.addFriend).performClick();
		Intent ask = shadowOf(first).getNextStartedActivity();
		assertEquals(com.talrero.grzx.SimpleSendMessageActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(id(woman), ask.getStringExtra("friendId"));
	}

	@Test
	public void theActivityAvatarsOpenNothingWhileNoActivityIsNear() throws Exception {
		loggedIn(name());
		MainActivity main = main();
		// A latitude where no dating was placed, so no activity is near.
		here(3);
		main.findViewById(R.id.aroundLayout).performClick();
		final AroundFriendNewActivity around = next(main, AroundFriendNewActivity.class);
		// Advances the main looper's clock by three seconds, so tasks posted with delays up to
		// then run and the search layout can be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> around.findViewById(R.id.findLayout).getVisibility() == View.GONE);
		for (int slot : new int[] { R.id.imageView2, R.id.imageView3, R.id.imageView4 }) {
			around.findViewById(slot).performClick();
		}
		// None of the three avatar slots starts an activity.
		assertEquals(null, shadowOf(around).getNextStartedActivity());
	}

	@Test
	public void nearbyPeopleComeAsCardsPageByPageWithoutRepeatsAndARightSwipeAsksThemAsFriends() throws Exception {
		Map<String, Object> me = loggedIn(name());
		MainActivity main = main();
		here(2);
		at(me, 0, "0");
		List<String> near = new ArrayList<String>();
		// 22 users from 0.1 to 2.2 km east in 0.1 km steps with alternating sex, added in order of
		// distance, so near is also the expected card order.
		for (int i = 0; i < 22; i++) {
			near.add(id(at(user(name(), name(), "pw", ""), 0.1 * (i + 1), i % 2 == 0 ? "0" : "1")));
		}
		// At 80 km this user must never become a card; the equality of near and seen checks that.
		at(user(name(), name(), "pw", ""), 80, "0"); // too far
		// a dating nearby, with one of them as its maker
		Map<String, Object> dating = new LinkedHashMap<String, Object>();
		// A dating at the device's own place, made by the sixth nearby user.
		dating.put("datingId", backend.store.nextId());
		dating.put("userId", near.get(5));
		dating.put("title", "茶会");
		dating.put("lng", String.valueOf(lng));
		dating.put("lat", String.valueOf(lat));
		backend.store.table("datings").add(dating);
		try {
			nearby(main, me, near);
		} finally {
			// Removed even on failure, so later tests find the datings table as it was.
			backend.store.table("datings").remove(dating); // the datings table is the dating area's
		}
	}

	void nearby(MainActivity main, Map<String, Object> me, List<String> near) throws Exception {

		main.findViewById(R.id.aroundLayout).performClick();
		final AroundFriendNewActivity around = next(main, AroundFriendNewActivity.class);
		// The search layout shows until the first results arrive.
		assertEquals(View.VISIBLE, around.findViewById(R.id.findLayout).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> around.findViewById(R.id.findLayout).getVisibility() == View.GONE);
		com.talrero.circle.around.SwipeFlingAdapterView cards = around.findViewById(R.id.frame);

		// the first card asked as a friend, then the others passed; the next page comes in time, with no card twice
		List<String> seen = new ArrayList<String>();
		// The top card's listener hands back the card's data, whose userId identifies who is
		// shown.
		seen.add(((CardMode) cards.getTopCardListener().onClicked()).getUserId());
		// A right swipe sends a friend request to the top card's user; the wait expects exactly
		// one stored request from me.
		around.right();
		waitFor(() -> rowsOf("friendRequests", "fromUserId", id(me)).size() == 1);
		assertEquals(seen.get(0), rowsOf("friendRequests", "fromUserId", id(me)).get(0).get("toUserId"));
		for (int i = 1; i < 22; i++) {
			waitFor(() -> cards.getTopCardListener().onClicked() != null);
			seen.add(((CardMode) cards.getTopCardListener().onClicked()).getUserId());
			// Left swipes pass a card without asking.
			around.left();
			// For the last six cards each swipe is followed by a pause, giving the next page's
			// request time to return before the stack runs out.
			if (i >= 16) {
				// near the end of a page a swipe asks the next page: a person swipes slower than it comes
				Thread.sleep(250);
				waitFor(() -> true);
			}
		}
		// Every nearby user appears once, in distance order, across pages, and the far user never
		// does.
		assertEquals(near, seen);
		// The 21 passes added no friend requests.
		assertEquals(1, rowsOf("friendRequests", "fromUserId", id(me)).size());

		// the people near activities
		around.findViewById(R.id.imageView1).performClick();
		Intent bang = shadowOf(around).getNextStartedActivity();
		// The people-near-activities screen is built from the intent that the first avatar
		// started.
		final com.talrero.circle.AroundBangActivity people = Robolectric
				.buildActivity(com.talrero.circle.AroundBangActivity.class, bang).setup().get();
		waitFor(() -> ((ListView) people.findViewById(R.id.bangList)).getAdapter().getCount() == 1);
		ListView list = people.findViewById(R.id.bangList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Clicking the one row opens the dating maker's page, by targetUserId.
		assertEquals(near.get(5), shadowOf(people).getNextStartedActivity().getStringExtra("targetUserId"));
	}

	@Test
	public void aShakeFromTheCircleTabShowsTheWinnersLineAndTheRewardShakeFails() throws Exception {
		loggedIn(name());
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Registers an accelerometer so the shake screen has a sensor to listen to.
		shadowOf(sensors).addSensor(accelerometer);
		// the raw tones: a media player needs its media's description under Robolectric
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
		MainActivity main = main();
		main.findViewById(R.id.shakeLayout).performClick();
		final ShakeNewActivity shake = next(main, ShakeNewActivity.class);
		waitFor(() -> ((TextView) shake.findViewById(R.id.rollingTV)).getText().length() > 0);
		assertEquals("13720000002抽中了5积分,小满抽中了10积分,", ((TextView) shake.findViewById(R.id.rollingTV)).getText().toString());
		// Opening the screen registers exactly one sensor listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// First a reading at rest, gravity only on z; 100 ms later a reading of 30 on x and y, a
		// jump large enough to count as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 9.8f }).build());
		Thread.sleep(100);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 30, 30, 9.8f }).build());
		android.os.Vibrator vibrator = (android.os.Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE);
		// A shake vibrates and unregisters the listener while it is handled.
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(0, shadowOf(sensors).getListeners().size());
		// the reward shake's path is hidden (JiaMiUtils): its failure branch shows nothing and shaking is armed again
		Thread.sleep(300);
		waitFor(() -> true);
		// When the reward request fails, no prize layout is shown and the listener is registered
		// again.
		assertEquals(View.GONE, shake.findViewById(R.id.haveLayout).getVisibility());
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}
}
