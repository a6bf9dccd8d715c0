/*
 * Drives the account screens under Robolectric against a test backend, through helpers inherited
 * via AppTest such as user, logIn, prefs, type, next, code, alertText and waitFor. Each test seeds
 * its own users with distinct phone numbers and acts on activities by clicks or direct calls. It
 * waits for the asynchronous work, then checks shared preferences, the IM login user, toasts,
 * alerts, started intents and backend records.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.grzx.AboutUsActivity;
import com.talrero.grzx.MianZeActivity;
import com.talrero.grzx.ServiceActivity;
import com.talrero.grzx.SettingsActivity;
import com.talrero.user.ForgetActivity;
import com.talrero.user.LoginActivity;
import com.talrero.user.RegistActivity;
import com.talrero.user.RegistFirstActivity;
import com.talrero.utils.SelectUserInfo;
import com.tencent.TIMManager;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Log in, silent re-login, third-party sign-in, register, reset the password, settings and log out. */
public class AccountTest extends AppTest {

	/**
	 * Logs in a user with an empty stored signature. The screen must close, and the username and
	 * password must land in two preference files and the user singleton. The progress UI must be
	 * gone, and the personal tab must show the name afterwards.
	 */
	@Test
	public void logInStoresTheUserAndTheIMSignature() throws Exception {
		user("13800000001", "13800000001", "secret", "");
		final LoginActivity login = logIn("13800000001", "secret");
		// Finishing is the login screen's sign of success; the network work is asynchronous, so
		// the test polls instead of asserting at once.
		waitFor(() -> login.isFinishing());
		assertEquals("13800000001", prefs("isLogin").getString("username", ""));
		assertEquals("13800000001", SelectUserInfo.getInstance().username);
		assertEquals("secret", prefs("loginMessage").getString("password", ""));
		// the user had no IM signature yet: it was fetched, kept and used for the IM login
		assertFalse(prefs("isLogin").getString("tencentImSign", "").isEmpty());
		assertEquals("13800000001", TIMManager.getInstance().getLoginUser());
		// The most recent dialog shown during login must be closed by the time the screen
		// finishes.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.GrzxLayout).performClick();
		// The personal tab is filled in after the click, so the test waits for its username view
		// to exist.
		waitFor(() -> main.findViewById(R.id.username) != null);
		assertEquals("13800000001", ((TextView) main.findViewById(R.id.username)).getText().toString());
	}

	/**
	 * An empty account or an empty password is rejected locally with an immediate alert, so the
	 * alert text is read without waiting. A wrong password goes to the server and its refusal
	 * arrives later, leaving no stored username.
	 */
	@Test
	public void logInChecksItsInputAndShowsTheServersRefusal() throws Exception {
		user("13800000002", "13800000002", "secret", "sig");
		LoginActivity login = logIn("", "secret");
		assertEquals("请输入示例账号/手机号", alertText());
		logIn("13800000002", "");
		assertEquals("请输入密码", alertText());
		logIn("13800000002", "wrong");
		waitForAlert("用户名或密码错误");
		assertEquals("", prefs("isLogin").getString("username", ""));
	}

	/**
	 * A username in Chinese characters blocks the login: a rename dialog appears, the new name
	 * reaches the user record returned by user(), and no session is stored.
	 */
	@Test
	public void aChineseUserNameMustBeRenamedFirst() throws Exception {
		Map<String, Object> user = user("张三", "13800000003", "secret", "sig");
		logIn("13800000003", "secret");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.ed_name)).setText("zhangsan");
		rename.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("zhangsan", user.get("userName"));
		assertEquals("", prefs("isLogin").getString("username", ""));
	}

	/**
	 * On the first start, stored credentials matching the backend log the IM user in silently. On
	 * the second start the stored password no longer matches, so MainActivity finishes and the
	 * stored username is cleared.
	 */
	@Test
	public void mainLogsInAgainWithTheStoredCredentials() throws Exception {
		user("13800000004", "13800000004", "secret", "sig4");
		prefs("isLogin").edit().putString("username", "13800000004").putString("userid", "1")
				.putString("password", "secret").putString("tencentImSign", "sig4").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> "13800000004".equals(TIMManager.getInstance().getLoginUser()));

		// Only the local copy changes; the backend still holds the old password, so the silent
		// login must fail.
		prefs("isLogin").edit().putString("password", "changed elsewhere").commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.isFinishing());
		assertEquals("", prefs("isLogin").getString("username", ""));
	}

	/**
	 * Tapping the third-party button with id weixin must end in the toast "Authorize fail" and
	 * leave the login preferences completely empty.
	 */
	@Test
	public void thirdPartySignInIsRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weixin).performClick();
		waitFor(() -> "Authorize fail".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(prefs("isLogin").getAll().isEmpty());
	}

	/**
	 * Full registration: a code request for a new number opens the second step, then an avatar is
	 * picked, cropped and uploaded. After the code, matching passwords and a nickname are filled
	 * in, the test expects an automatic login with an IM signature and a backend record holding
	 * the upload path and nickname.
	 */
	@Test
	public void registerWithTheTextedCodeThenLogIn() throws Exception {
		RegistFirstActivity first = Robolectric.buildActivity(RegistFirstActivity.class).setup().get();
		type(first, R.id.telET, "13900000001");
		first.getMa(null);
		// The second step starts only after the server answers, so the test polls for a started
		// activity before moving to it.
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		RegistActivity regist = next(first, RegistActivity.class);

		// avatar: gallery, then the crop, then the upload
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		regist.findViewById(R.id.profile_image).performClick();
		// The photo chooser is a popup window, not a dialog, so it is found as the last view added
		// to the window manager.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(regist.getSystemService(Context.WINDOW_SERVICE))).getViews();
		windows.get(windows.size() - 1).findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(regist).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning a content URI from the gallery must make the screen start the crop step,
		// checked next.
		shadowOf(regist).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
		Intent crop = shadowOf(regist).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(regist).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// The cropped bitmap is uploaded at once, and the success toast marks the end of that
		// upload.
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		type(regist, R.id.maET, code("13900000001"));
		type(regist, R.id.passwordET, "pass1");
		type(regist, R.id.passwordET2, "pass1");
		type(regist, R.id.aliasET, "小李");
		regist.reqist(null);
		waitFor(() -> regist.isFinishing());
		assertEquals("13900000001", prefs("isLogin").getString("username", ""));
		assertFalse(prefs("isLogin").getString("tencentImSign", "").isEmpty());
		assertEquals("13900000001", TIMManager.getInstance().getLoginUser());
		Map<String, Object> user = backend.store.find("users", "mobilePhone", "13900000001");
		assertTrue(((String) user.get("headimg")).contains("/upload/"));
		assertEquals("小李", user.get("alias"));
	}

	/**
	 * Walks the local checks of both registration steps in order, expecting each alert
	 * immediately, with each fix revealing the next missing field. The duplicate-number check is
	 * the only one answered by the server and awaited.
	 */
	@Test
	public void registerChecksItsInputAndLinksItsTerms() throws Exception {
		RegistFirstActivity first = Robolectric.buildActivity(RegistFirstActivity.class).setup().get();
		first.getMa(null);
		assertEquals("请输入手机号", alertText());
		first.openXieYI(null);
		Intent agreement = shadowOf(first).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("file:///android_asset/protocol.html", agreement.getStringExtra("url"));
		// Besides the link, the bundled protocol.html asset must exist and contain the expected
		// wording.
		assertTrue(new String(readAll(RuntimeEnvironment.getApplication().getAssets().open("protocol.html")), "UTF-8")
				.contains("用户协议"));
		user("13900000002", "13900000002", "x", "");
		type(first, R.id.telET, "13900000002");
		first.getMa(null);
		waitForAlert("该手机号已注册");

		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class,
				new Intent().putExtra("tel", "13900000003")).setup().get();
		assertFalse(regist.findViewById(R.id.jishi).isEnabled());
		type(regist, R.id.passwordET, "a");
		type(regist, R.id.passwordET2, "b");
		regist.reqist(null);
		assertEquals("两次输入的密码不一致", alertText());
		type(regist, R.id.passwordET, "");
		type(regist, R.id.passwordET2, "");
		regist.reqist(null);
		assertEquals("请输入密码", alertText());
		type(regist, R.id.passwordET, "a");
		type(regist, R.id.passwordET2, "a");
		regist.reqist(null);
		assertEquals("请输入昵称", alertText());
		type(regist, R.id.aliasET, "n");
		regist.reqist(null);
		// The avatar is checked last, so with every text field filled the missing upload is the
		// reported error.
		assertEquals("请上传头像", alertText());
		regist.openXieYI(null);
		// The second step's terms link opens a native screen rather than the web page used by the
		// first step.
		next(regist, ServiceActivity.class);
	}

	/**
	 * Reads the stream to its end into a growing buffer, 1024 bytes at a time; read returns -1 at
	 * the end, which stops the loop.
	 */
	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * A wrong code is refused by the server, the right one finishes the screen with a toast, and
	 * afterwards only the new password logs in.
	 */
	@Test
	public void resetThePasswordWithATextedCode() throws Exception {
		user("13700000001", "13700000001", "old", "sig");
		final ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		type(forget, R.id.telNumET, "13700000001");
		forget.findViewById(R.id.jishi).performClick();
		// The disabled code button shows the countdown has started; the code record reaches the
		// backend separately, so both are awaited.
		waitFor(() -> !forget.findViewById(R.id.jishi).isEnabled());
		waitFor(() -> backend.store.find("codes", "telPhone", "13700000001") != null);
		// Picks a code certain to differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(forget, R.id.maET, "000000".equals(code("13700000001")) ? "111111" : "000000");
		type(forget, R.id.passwordET, "new");
		type(forget, R.id.passwordET2, "new");
		forget.login(null);
		waitForAlert("验证码错误");
		type(forget, R.id.maET, code("13700000001"));
		forget.login(null);
		waitFor(() -> forget.isFinishing());
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());

		logIn("13700000001", "old");
		waitForAlert("用户名或密码错误");
		final LoginActivity login = logIn("13700000001", "new");
		waitFor(() -> login.isFinishing());
	}

	/**
	 * Mismatched passwords are caught locally, and the backend password must still be the old one
	 * afterwards.
	 */
	@Test
	public void resetRefusesTwoDifferentPasswords() throws Exception {
		Map<String, Object> user = user("13700000003", "13700000003", "old", "sig");
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		type(forget, R.id.telNumET, "13700000003");
		forget.getMa(null);
		waitFor(() -> backend.store.find("codes", "telPhone", "13700000003") != null);
		type(forget, R.id.maET, code("13700000003"));
		type(forget, R.id.passwordET, "new");
		type(forget, R.id.passwordET2, "neu");
		forget.login(null);
		assertEquals("两次输入的密码不一致", alertText());
		// The 300 ms pause and the looper idle let any stray request finish before the stored
		// password is checked.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("old", user.get("passWord"));
	}

	/**
	 * Covers the camera path when the screen is recreated while the camera is open: the new
	 * instance must still know the photo URI and hand it to the crop intent.
	 */
	@Test
	public void aPhotoTakenWhileRegistWasRecreatedGoesToTheCrop() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers a content provider under the "media" authority, the one MediaStore URIs use,
		// before the camera option is chosen.
		Robolectric.buildContentProvider(DatingTestBase.MediaStoreProvider.class).create("media");
		org.robolectric.android.controller.ActivityController<RegistActivity> controller = Robolectric
				.buildActivity(RegistActivity.class, new Intent().putExtra("tel", "13900000004")).setup();
		RegistActivity regist = controller.get();
		regist.findViewById(R.id.profile_image).performClick();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(regist.getSystemService(Context.WINDOW_SERVICE))).getViews();
		windows.get(windows.size() - 1).findViewById(R.id.btn_take_photo).performClick();
		Uri photo = shadowOf(regist).getNextStartedActivityForResult().intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// the system destroys the screen while the camera is open, then hands the result to the new one
		regist = controller.recreate().get();
		// Delivers request code 2 with a null data intent, as a camera that wrote to EXTRA_OUTPUT
		// does, so the recreated screen can only take the URI from its saved state.
		shadowOf(regist).callOnActivityResult(2, Activity.RESULT_OK, null);
		Intent crop = shadowOf(regist).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
	}

	/**
	 * Each settings entry must start its page, and the share board must offer an item labelled
	 * "复制链接" whose click puts the app link on the clipboard.
	 */
	@Test
	public void settingsOpenItsPagesAndShareCopiesTheLink() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.openForget(null);
		next(settings, ForgetActivity.class);
		settings.openAbout(null);
		next(settings, AboutUsActivity.class);
		settings.openMian(null);
		next(settings, MianZeActivity.class);
		settings.openService(null);
		next(settings, ServiceActivity.class);

		settings.Share(null);
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = board.getListView();
		// Finds the copy item by label rather than position, so reordering the share targets
		// doesn't break the test; -1 means not found.
		int copy = -1;
		for (int i = 0; i < choices.getCount(); i++) {
			if ("复制链接".equals(String.valueOf(choices.getItemAtPosition(i)))) {
				copy = i;
			}
		}
		assertNotEquals(-1, copy);
		shadowOf(choices).performItemClick(copy);
		ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.wineshop.example/ad/app.html", String.valueOf(clipboard.getText()));
	}

	/**
	 * Logging out from settings must finish the screen, log out of IM and clear the login
	 * preferences; afterwards the personal tab on a fresh main screen must open the login screen.
	 */
	@Test
	public void logOutThenThePersonalTabAsksForLoginAgain() throws Exception {
		user("13700000002", "13700000002", "secret", "sig2");
		final LoginActivity login = logIn("13700000002", "secret");
		waitFor(() -> login.isFinishing());
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// showDialog(0), as Android runs it (Robolectric's showDialog calls only the one-argument onCreateDialog)
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		// onCreateDialog is protected in Activity, so reflection must open it before the call.
		create.setAccessible(true);
		// The returned dialog is not used; the positive button is reached through the latest alert
		// dialog instead.
		create.invoke(settings, 0, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> settings.isFinishing() && TIMManager.getInstance().getLoginUser().isEmpty());
		assertTrue(prefs("isLogin").getAll().isEmpty());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.GrzxLayout).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
