package com.talrero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.user.LoginActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The walk from the start on a phone of 360 x 740 dp, by touch: sign-in from the 我的 tab, then each tab, each control
 * the tab shows, and the controls of each screen those open. A control the code listens on must have a size, lie on
 * the screen (scrolled to, where it scrolls) and be the view that a touch at its centre reaches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreenTest extends AppTest {
	private static final int[] TABS = { R.id.jccLayout, R.id.JzjLayout, R.id.buyLayout, R.id.chatLayout, R.id.GrzxLayout };
	private final List<String> faults = new ArrayList<String>();

	@Test
	public void everyControlWithinThreeTouchesOfTheStartShowsAndTakesATouch() throws Exception {
		// The phone is on silent, so the scanner plays no beep
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		user("13900000024", "13900000024", "secret", "");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		waitFor(() -> true);
		touch(main.getWindow().getDecorView(), main.findViewById(R.id.GrzxLayout));
		LoginActivity login = next(main, LoginActivity.class);
		checkControls(login.getWindow().getDecorView());
		type(login, R.id.usernameET, "13900000024");
		type(login, R.id.passwordET, "secret");
		ArrayList<View> button = new ArrayList<View>();
		login.getWindow().getDecorView().findViewsWithText(button, "登录", View.FIND_VIEWS_WITH_TEXT);
		touch(login.getWindow().getDecorView(), button.get(0));
		waitFor(() -> login.isFinishing());
		controller.pause().resume();
		for (int tab : TABS) {
			View decor = main.getWindow().getDecorView();
			touch(decor, main.findViewById(tab));
			// the tab's controls, taken again after each touch, which may show others
			Set<View> done = new HashSet<View>();
			while (true) {
				List<View> left = controls(main.findViewById(R.id.fragment_container));
				left.removeAll(done);
				if (left.isEmpty()) {
					break;
				}
				View control = left.get(0);
				done.add(control);
				if (!checkControl(decor, control)) {
					continue;
				}
				List<View> before = windows(), shown = controls(decor);
				touch(decor, control);
				// What the touch opened over the screen (the side menu) is checked, then closed by a touch on the screen
				List<View> appeared = controls(decor);
				appeared.removeAll(shown);
				for (View opened : appeared) {
					checkControl(decor, opened);
				}
				if (!appeared.isEmpty() && appeared.contains(targetAt(decor, control))) {
					touch(decor, targetAt(decor, control));
				}
				List<View> opened = windows();
				opened.removeAll(before);
				for (View window : opened) {
					checkControls(window);
					window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				Intent started = shadowOf(main).getNextStartedActivity();
				if (started != null && started.getComponent() != null) {
					Activity screen = Robolectric.buildActivity(
							Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
							.setup().get();
					waitFor(() -> true);
					checkControls(screen.getWindow().getDecorView());
					screen.finish();
				}
			}
		}
		if (!faults.isEmpty()) {
			fail(String.join("\n", faults));
		}
	}

	private void checkControls(View root) {
		for (View control : controls(root)) {
			checkControl(root, control);
		}
	}

	/** The root views of the windows shown now (screens, dialogs, popups). */
	@SuppressWarnings("unchecked")
	private static List<View> windows() throws Exception {
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		return new ArrayList<View>((List<View>) views.get(global.getMethod("getInstance").invoke(null)));
	}

	/** Records a fault and answers false when the control is 0 px, off the screen or not reached by a touch. */
	private boolean checkControl(View root, View control) {
		String name = control.getContext().getClass().getSimpleName() + " " + control.getClass().getSimpleName()
				+ (control.getId() > 0 ? "#" + control.getResources().getResourceEntryName(control.getId()) : "");
		if (control.getWidth() == 0 || control.getHeight() == 0) {
			faults.add(name + " is 0 px");
			return false;
		}
		control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int[] at = new int[2];
		control.getLocationInWindow(at);
		float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
		if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
			faults.add(name + " is off the screen at " + (int) x + "," + (int) y);
			return false;
		}
		View target = targetAt(root, control);
		if (target != control) {
			faults.add(name + " is not reached by a touch (it goes to " + target + ")");
			return false;
		}
		return true;
	}

	/** The view that a touch at the centre of the given one goes to. */
	private static View targetAt(View root, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		View target = target(root);
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
		return target;
	}

	/** A full touch, down and up, at the centre of the view, then the main looper runs. */
	private static void touch(View root, View view) throws Exception {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> true);
	}

	/** The view that the last ACTION_DOWN went to: the end of the chain of touch targets from the root. */
	private static View target(View root) {
		try {
			Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
			first.setAccessible(true);
			View view = root;
			while (view instanceof ViewGroup) {
				Object target = first.get(view);
				if (target == null) {
					break;
				}
				Field child = target.getClass().getDeclaredField("child");
				child.setAccessible(true);
				view = (View) child.get(target);
			}
			return view;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown views the code listens on, in lists too (headers, rows, footers). */
	private static List<View> controls(View view) {
		List<View> controls = new ArrayList<View>();
		collect(view, controls);
		return controls;
	}

	private static void collect(View view, List<View> controls) {
		if (!view.isShown()) {
			return;
		}
		if (view.isClickable() && view.hasOnClickListeners()) {
			controls.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), controls);
			}
		}
	}
}
