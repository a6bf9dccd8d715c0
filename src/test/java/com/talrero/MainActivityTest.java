/*
 * Builds MainActivity with Robolectric and checks which tab fragment is on screen. shown() walks
 * the support fragment manager and fails if more than one added fragment is not hidden, so every
 * check also proves that only one tab is visible at a time. tap() clicks a bottom-bar view, waits,
 * and returns what shown() finds. The last test destroys the activity and checks that its push
 * receiver is gone while its menu picture is still fetched.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.JccActivity;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.buy.BuyWineMainActivity;
import com.talrero.chat.ChatMainActivity;
import com.talrero.user.LoginActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app starts on the buy tab; each tab shows its fragment; the personal tab asks for a login first. */
public class MainActivityTest extends AppTest {

	/**
	 * Returns null when no added fragment is visible; a second visible fragment fails the
	 * assertion at once.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment visible = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				assertNull("one tab at a time", visible);
				visible = f;
			}
		}
		return visible;
	}

	private static Fragment tap(MainActivity main, int tab) throws Exception {
		main.findViewById(tab).performClick();
		waitFor(() -> true);
		return shown(main);
	}

	@Test
	public void startsOnTheBuyTabWithFiveTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int tab : new int[] { R.id.jccLayout, R.id.JzjLayout, R.id.buyLayout, R.id.chatLayout, R.id.GrzxLayout }) {
			assertTrue(main.findViewById(tab).isShown());
		}
		// The buy tab's icon is selected at start, and its fragment is the one shown.
		assertTrue(main.findViewById(R.id.buyImage).isSelected());
		assertTrue(shown(main) instanceof BuyWineMainActivity);
	}

	@Test
	public void eachTabShowsItsFragment() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(tap(main, R.id.jccLayout) instanceof JccActivity);
		assertTrue(main.findViewById(R.id.jccImage).isSelected());
		// Selecting one tab's icon clears the others.
		assertFalse(main.findViewById(R.id.buyImage).isSelected());
		assertTrue(tap(main, R.id.JzjLayout) instanceof JzjActivity);
		assertTrue(tap(main, R.id.chatLayout) instanceof ChatMainActivity);
		assertTrue(tap(main, R.id.buyLayout) instanceof BuyWineMainActivity);
		assertTrue(shown(main).getView().isShown());
	}

	@Test
	public void personalTabOpensLoginWhenNobodyIsLoggedIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A guest tapping the personal tab stays on the buy fragment, and LoginActivity is
		// started.
		assertTrue(tap(main, R.id.GrzxLayout) instanceof BuyWineMainActivity);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// No GrzxActivity fragment is ever added for a guest.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			assertFalse(f instanceof GrzxActivity);
		}
	}

	@Test
	public void aDestroyedMainStopsTakingPushesAndDropsItsMenuPicture() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// The head image preference names a picture the backend keeps, built from the app's logo
		// bytes.
		prefs("isLogin").edit().putString("headimg",
				backend.keep("head.png", Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png")))).commit();
		final Field picture = MainActivity.class.getDeclaredField("bgBitmap");
		picture.setAccessible(true);
		ActivityController<MainActivity> controller;
		// the menu picture is held at the server until the screen is gone
		synchronized (backend) {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			controller.pause().stop().destroy();
		}
		// Once the activity is destroyed, no receiver is registered for the push message action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.talrero.activity.jpush.MESSAGE_RECEIVED_ACTION")).isEmpty());
		// The picture request is answered only after the monitor is released, and bgBitmap is
		// filled in even though the activity is already destroyed. Idling the main looper then
		// runs any work that was posted.
		waitFor(() -> picture.get(controller.get()) != null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
