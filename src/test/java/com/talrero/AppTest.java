package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.jiuchacha.jcc.R;
import com.talrero.user.LoginActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/**
 * Base of the tests: the backend stand-in runs in this JVM on a free loopback port, started once, and both server
 * URL settings point at it before any app class loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Backend backend;

	static {
		try {
			backend = Backend.start(0, "stubs/backend/seed.json");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("RequestPath.url", backend.url());
		System.setProperty("BuyRequestPath.url", backend.url());
	}

	/** Runs the main looper until the condition holds (the app answers on new threads, then posts to a Handler). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static Map<String, Object> user(String userName, String tel, String password, String sig) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", backend.store.nextId());
		user.put("userName", userName);
		user.put("mobilePhone", tel);
		user.put("passWord", password);
		user.put("alias", "");
		user.put("headimg", "");
		user.put("sex", "0");
		user.put("backImageId", "1");
		user.put("uploadBackImage", "");
		user.put("tencentImSign", sig);
		backend.store.table("users").add(user);
		return user;
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String alertText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static void waitForAlert(final String message) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && message.equals(alertText()));
	}

	protected static String code(String tel) {
		return (String) backend.store.find("codes", "telPhone", tel).get("code");
	}

	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static LoginActivity logIn(String name, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.usernameET, name);
		type(login, R.id.passwordET, password);
		login.login(null);
		return login;
	}

	/** A new user (phone and name alike), logged in through LoginActivity as the app does it. */
	protected static Map<String, Object> loggedIn(String userName) throws Exception {
		Map<String, Object> user = user(userName, userName, "secret", "");
		final LoginActivity login = logIn(userName, "secret");
		waitFor(() -> login.isFinishing());
		return user;
	}

	/** The last push the app's relay receiver broadcast, or null. */
	protected static Intent relayed() {
		Intent relayed = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (com.talrero.activity.jpush.PushMessageReceiver.MESSAGE_RECEIVED_ACTION.equals(sent.getAction())) {
				relayed = sent;
			}
		}
		return relayed;
	}

	/**
	 * A device hands the relay's (non-ordered) broadcast to every receiver of its action; Robolectric stops it at
	 * the first receiver that calls abortBroadcast (the buy tab's, registered at start), and it hands a
	 * context-registered receiver the base context (from which startActivity fails). This hands the last relayed
	 * push to the receiver of that class, with the context it was registered on, as the device does.
	 */
	protected static void asOnADevice(String receiverClass, Context registeredOn) throws Exception {
		Intent relayed = relayed();
		assertTrue(relayed != null);
		java.lang.reflect.Method pending = org.robolectric.shadows.ShadowBroadcastPendingResult.class.getDeclaredMethod("create", int.class, String.class,
				android.os.Bundle.class, boolean.class);
		pending.setAccessible(true);
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver.getClass().getName().equals(receiverClass)) {
				w.broadcastReceiver.setPendingResult((android.content.BroadcastReceiver.PendingResult) pending.invoke(null, 0, null, null, false));
				w.broadcastReceiver.onReceive(registeredOn, relayed);
				return;
			}
		}
		throw new AssertionError("no " + receiverClass);
	}
}
