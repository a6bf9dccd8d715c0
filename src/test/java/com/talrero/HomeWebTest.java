/*
 * Checks the in-app web screen and the circle tab's shortcuts by clicking entries in
 * MainActivity's tabs and reading what Robolectric recorded. web() takes the next started
 * WebViewActivity and advances the main looper past its delayed set-up. view() pulls the WebView
 * out of its frame, and page() fetches a backend URL so the tests can inspect the HTML served
 * there. Loaded URLs come from the WebView shadow. The WebViewClient's callbacks are called
 * directly to play the part of a finished page load or a followed link.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.JccActivity;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.chajiujiademo.BarSearchActivity;
import com.talrero.chajiujiademo.MapLocationActivity;
import com.talrero.circle.DrinkCeActivity;
import com.talrero.circle.around.AroundFriendNewActivity;
import com.talrero.circle.shake.ShakeNewActivity;
import com.talrero.grzx.YiJianActivity;
import com.talrero.user.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The in-app web page (its stand-in pages, share and copy) and the circle tab's shortcuts. */
public class HomeWebTest extends HomeBase {

	/** The web screen started from there, after its page began to load (it sets up its WebView a second later). */
	static WebViewActivity web(android.app.Activity from) throws Exception {
		WebViewActivity web = next(from, WebViewActivity.class);
		// Advancing the main looper 1100 ms, just past that one-second delay, runs the set-up so
		// that view() finds a child in layoutWebView.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return web;
	}

	static WebView view(WebViewActivity web) {
		// Precondition: web() has already been waited on; before that, the frame has no child and
		// getChildAt(0) returns null.
		return (WebView) ((FrameLayout) web.findViewById(R.id.layoutWebView)).getChildAt(0);
	}

	static String page(String url) throws Exception {
		// Reads the whole response body and decodes it as UTF-8.
		InputStream in = new URL(url).openStream();
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return text;
	}

	@Test
	public void pointsMallLoadsTheStandInPageAndSharesIt() throws Exception {
		Map<String, Object> user = loggedIn("13700000301");
		// Fifty points granted now must appear as the balance on the served page.
		HomePointsTest.grant(user, 50, "qiandao", Backend.now());
		MainActivity main = HomeTest.main();
		HomeTest.tab(main, R.id.jccLayout, JccActivity.class).getView().findViewById(R.id.yuanLayout).performClick();
		WebViewActivity web = web(main);
		String url = backend.url() + "/pointsExchange/toPointsExchange?userId=" + user.get("userId");
		WebView view = view(web);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(page(url).contains("您的积分：50"));
		// the page has loaded
		shadowOf(view).getWebViewClient().onPageFinished(view, url);

		web.Share(null);
		// Item 5 of the share dialog copies the page's URL to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getText().toString());

		web.Share(null);
		// Item 0 starts a chooser. The send intent is wrapped in its EXTRA_INTENT, and its text
		// ends with the share link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.share-site.example/share/shareAward"));
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lotteryIsAnOutsidePageForLoggedInUsersOnly() throws Exception {
		MainActivity main = HomeTest.main();
		View lottery = HomeTest.tab(main, R.id.jccLayout, JccActivity.class).getView().findViewById(R.id.rewardLayout);
		lottery.performClick();
		// A guest who taps the lottery is sent to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> user = loggedIn("13700000302");
		// A new main() is built so that the shell starts with the user who has just logged in.
		main = HomeTest.main();
		HomeTest.tab(main, R.id.jccLayout, JccActivity.class).getView().findViewById(R.id.rewardLayout).performClick();
		WebViewActivity web = web(main);
		// For a logged-in user, the lottery page is loaded with that user's id as a query
		// parameter.
		assertEquals("http://m.shop.example/lottery?userId=" + user.get("userId"), shadowOf(view(web)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.imageView2).getVisibility());
	}

	@Test
	public void feedbackFaqLinksOpenTheFeedbackScreenAndOtherLinksLoadOnce() throws Exception {
		Map<String, Object> user = loggedIn("13700000303");
		MainActivity main = HomeTest.main();
		HomeTest.tab(main, R.id.GrzxLayout, GrzxActivity.class).getView().findViewById(R.id.yijiangLayout).performClick();
		WebViewActivity web = web(main);
		String faq = backend.url() + "/suggestion/toFaq?userId=" + user.get("userId");
		WebView view = view(web);
		assertEquals(faq, shadowOf(view).getLastLoadedUrl());
		// The screen's title comes from the entry that opened it, here the feedback one.
		assertEquals("意见反馈", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebViewClient client = shadowOf(view).getWebViewClient();

		// a plain link: this client loads it, and tells the WebView not to load it again
		String rules = backend.url() + "/systemConfig/pointIntroduce";
		assertTrue(client.shouldOverrideUrlLoading(view, rules));
		assertEquals(rules, shadowOf(view).getLastLoadedUrl());
		assertTrue(page(rules).contains("积分说明"));

		// Takes the first href value on the FAQ page.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page(faq));
		assertTrue(link.find());
		// the WebView hands the client the link made absolute against the page
		String feedback = new URL(new URL(faq), link.group(1)).toString();
		assertEquals(backend.url() + "/suggestion/toPushSuggestion?userId=" + user.get("userId"), feedback);
		// That link leaves the web screen. YiJianActivity starts and the web screen finishes
		// instead of loading the page.
		client.shouldOverrideUrlLoading(view, feedback);
		assertEquals(YiJianActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	static View shortcut(MainActivity main, int id) throws Exception {
		// Selects the circle tab again on each call and looks the shortcut up in the returned
		// fragment's view.
		return HomeTest.tab(main, R.id.JzjLayout, JzjActivity.class).getView().findViewById(id);
	}

	static String started(MainActivity main) {
		// getNextStartedActivity removes the intent it returns, so repeated calls read successive
		// starts.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void circleTabShortcutsOpenTheirScreensAndAskGuestsToLogIn() throws Exception {
		MainActivity main = HomeTest.main();
		shortcut(main, R.id.barLayout).performClick();
		BarSearchActivity bar = next(main, BarSearchActivity.class);
		bar.openMap(null);
		// openMap starts an intent whose data is a geo: URI.
		assertTrue(shadowOf(bar).getNextStartedActivity().getDataString().startsWith("geo:"));

		shortcut(main, R.id.ceLayout).performClick();
		DrinkCeActivity test = next(main, DrinkCeActivity.class);
		test.submit(null);
		// Submitting with nothing answered names the first question.
		assertEquals("请回答第1题", ShadowToast.getTextOfLatestToast());
		android.widget.LinearLayout questions = (android.widget.LinearLayout) test.findViewById(R.id.drinkQuestions);
		// In the layout, question labels and RadioGroups alternate, so the odd children are the
		// groups. The test ticks the third option in each group.
		for (int i = 1; i < questions.getChildCount(); i += 2) {
			((RadioButton) ((RadioGroup) questions.getChildAt(i)).getChildAt(2)).setChecked(true);
		}
		test.submit(null);
		assertEquals("海量，但也要注意身体", ((TextView) test.findViewById(R.id.drinkResult)).getText().toString());

		shortcut(main, R.id.daiLayout).performClick();
		Intent driver = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), driver.getComponent().getClassName());
		// The designated-driver shortcut opens the web screen with a fixed outside page passed in
		// the "url" extra.
		assertEquals("http://h5.edaijia.cn/app/index.html", driver.getStringExtra("url"));

		shortcut(main, R.id.drinkLayout).performClick();
		assertEquals(MapLocationActivity.class.getName(), started(main));

		// a guest is sent to log in
		for (int id : new int[] { R.id.shakeLayout, R.id.aroundLayout, R.id.re_weixin, R.id.playLayout }) {
			shortcut(main, id).performClick();
			assertEquals(LoginActivity.class.getName(), started(main));
		}
		loggedIn("13700000304");
		// A new main() is needed after logging in; then the shake and nearby-friends shortcuts
		// open their own screens.
		main = HomeTest.main();
		shortcut(main, R.id.shakeLayout).performClick();
		assertEquals(ShakeNewActivity.class.getName(), started(main));
		shortcut(main, R.id.aroundLayout).performClick();
		assertEquals(AroundFriendNewActivity.class.getName(), started(main));
	}
}
