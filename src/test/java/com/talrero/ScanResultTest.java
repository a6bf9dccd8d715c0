/*
 * Exercises the result screens a lookup opens: the price result with its paged scanner list,
 * votes, favourites, agent and shop charts, sharing and comments; the authenticity result with its
 * methods, votes, phone numbers and report link; and the result for a product with business
 * accounts. Tests seed rows straight into backend.store tables such as saoScans, saoShops and
 * saoComments and start the result through lookUp. They then call the activity's public handlers
 * and compare both the views and the rows the backend wrote. Several static helpers here are also
 * used by ScanHistoryTest.
 */
package com.talrero;

import static com.talrero.ScanTest.PRICED;
import static com.talrero.ScanTest.lookUp;
import static com.talrero.ScanTest.product;
import static com.talrero.ScanTest.started;
import static com.talrero.ScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RatingBar;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jiuchacha.jcc.R;
import com.talrero.sao.AgentActivity;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultHaveACCActivity;
import com.talrero.sao.CaptureResultNoTrueActivity;
import com.talrero.sao.CaptureResultTrueAllActivity;
import com.talrero.sao.CaptureResultTrueNoMethodActivity;
import com.talrero.sao.ProductMessageActivity;
import com.talrero.sao.ResultCommentActivity;
import com.talrero.sao.SaoJiFenActivity;
import com.talrero.sao.SaoShareMessageActivity;
import com.talrero.sao.SubmitCommentActivity;
import com.talrero.model.CommentInfo;
import com.talrero.user.LoginActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The price result: scanners, votes, favourites, agent, shop charts, share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanResultTest extends AppTest {

	/**
	 * Runs ScanTest's guest set-up before every test, so tests without loggedIn act as that guest.
	 */
	@Before
	public void guest() {
		new ScanTest().guest();
	}

	/** The pull at the end of a list, as the refresh stand-in runs it. */
	static void pullUp(PullToRefreshBase<?> list) throws Exception {
		// refresh is not public on PullToRefreshBase, so it is found by reflection and made
		// accessible; false gives the pull at the list's end, loading the next page, and a missing
		// method fails with NoSuchMethodException.
		Method refresh = PullToRefreshBase.class.getDeclaredMethod("refresh", boolean.class);
		refresh.setAccessible(true);
		refresh.invoke(list, false);
	}

	/** A list's own rows, without the header and the refresh labels. */
	static int rows(ListView list) {
		// Counts the wrapped adapter, because getCount on the header adapter would include the
		// header and refresh views too.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Kind "1" asks for the price result; for a known product that is CaptureResultAllActivity.
	 */
	static CaptureResultAllActivity priceResult(String code) throws Exception {
		return started(lookUp(code, "1"), CaptureResultAllActivity.class);
	}

	static Map<String, Object> scanBy(Map<String, Object> user, String code) {
		// The row is written straight into saoScans as a price scan (kind "0"), the kind
		// ScanHistoryTest finds kept after deleting authenticity records; recordId comes from the
		// store's nextId so ids never collide with rows the app adds.
		Map<String, Object> scan = new LinkedHashMap<String, Object>();
		scan.put("recordId", backend.store.nextId());
		scan.put("userId", user.get("userId"));
		scan.put("barCode", code);
		scan.put("kind", "0");
		scan.put("content", "");
		// addTime is the current millisecond count as a string; scans added in a tight loop can
		// share a value, so their order among themselves is not fixed.
		scan.put("addTime", String.valueOf(System.currentTimeMillis()));
		backend.store.table("saoScans").add(scan);
		return scan;
	}

	@Test
	public void priceResultPagesItsScannersAndCountsOneVote() throws Exception {
		// Twelve distinct users each scan the code once, giving the scanner list twelve rows: ten
		// on the first page and two on the second.
		Map<String, Object> p = product("6950000000016", "投票样品");
		for (int i = 0; i < 12; i++) {
			// 10 + i turns into the numbers 13710000110 to 13710000121, one login per user.
			scanBy(user("137100001" + (10 + i), "137100001" + (10 + i), "pw", ""), "6950000000016");
		}
		final CaptureResultAllActivity result = priceResult("6950000000016");
		final View root = result.getWindow().getDecorView();
		final ListView list = ((PullToRefreshBase<ListView>) root.findViewById(R.id.commentlist)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// commentCount shows the total of 12, although only the first page of 10 rows has loaded.
		assertEquals("12", text(root, R.id.commentCount));
		assertEquals(10, rows(list));
		pullUp((PullToRefreshBase<?>) root.findViewById(R.id.commentlist));
		// page 2: the last two, each once
		waitFor(() -> rows(list) == 12);
		// A third pull gets nothing new; the list keeps its twelve rows and a toast says there is
		// no more.
		pullUp((PullToRefreshBase<?>) root.findViewById(R.id.commentlist));
		waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(list));

		// choose on cheapLayout casts this user's one vote, and the on-screen count rises at once.
		result.choose(root.findViewById(R.id.cheapLayout));
		assertEquals("1人", text(root, R.id.cheapCount));
		// A second vote on another option is refused on the screen with a toast, so the backend
		// keeps only the first: cheapCount becomes "1" and exactCount stays unset.
		result.choose(root.findViewById(R.id.exactLayout));
		assertEquals("您已经分享过了", ShadowToast.getTextOfLatestToast());
		// The vote reaches the backend later than the screen updates, so the test waits for the
		// stored count.
		waitFor(() -> "1".equals(p.get("cheapCount")));
		assertNull(p.get("exactCount"));
		// A new screen for the same code reads the stored count back, showing the vote was kept.
		CaptureResultAllActivity again = priceResult("6950000000016");
		assertEquals("1人", text(again.getWindow().getDecorView(), R.id.cheapCount));
	}

	@Test
	public void savingNeedsALoginAndKeepsTheProduct() throws Exception {
		CaptureResultAllActivity result = priceResult(PRICED);
		// As guest, save opens LoginActivity.
		result.save(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		Map<String, Object> user = loggedIn("13710000201");
		result = priceResult(PRICED);
		// Logged in, on a new screen, the first save adds a saoSaves row for this user and
		// product.
		result.save(null);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(saved(user, "p8001"));
		// A second save on the same screen removes the favourite again.
		result.save(null);
		waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(saved(user, "p8001"));
	}

	/**
	 * Returns the last matching row in table order, or null when the code was never scanned; the
	 * loop runs to the end instead of returning early so that later rows win.
	 */
	static Map<String, Object> lastScanOf(String code) {
		Map<String, Object> found = null;
		for (Map<String, Object> s : backend.store.table("saoScans")) {
			if (code.equals(s.get("barCode"))) {
				found = s;
			}
		}
		return found;
	}

	/**
	 * Returns the first saoSaves row matching both user and product, or null; the user map must
	 * hold a userId, or the equals call throws NullPointerException.
	 */
	static Map<String, Object> saved(Map<String, Object> user, String productId) {
		for (Map<String, Object> s : backend.store.table("saoSaves")) {
			if (user.get("userId").equals(s.get("userId")) && productId.equals(s.get("productId"))) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void agentShopChartsAndDetailsOpenTheirScreens() throws Exception {
		CaptureResultAllActivity result = priceResult(PRICED);
		View root = result.getWindow().getDecorView();
		// details opens AgentActivity for the product's agent, whose name the screen shows.
		result.details(null);
		AgentActivity agent = started(result, AgentActivity.class);
		assertEquals("北京样品酒业代理有限公司", text(agent.getWindow().getDecorView(), R.id.agentName));

		// The store chart (menLayout) for PRICED lists two stores; clicking the second opens
		// AgentActivity with kind "0" and that store's name.
		result.WebOrMen(root.findViewById(R.id.menLayout));
		final ViewGroup stores = (ViewGroup) ((ViewGroup) root.findViewById(R.id.menlayout_hv)).getChildAt(0);
		waitFor(() -> stores.getChildCount() == 2);
		stores.getChildAt(1).performClick();
		agent = started(result, AgentActivity.class);
		assertEquals("0", agent.getIntent().getStringExtra("kind"));
		assertEquals("王府井名酒行", agent.getIntent().getStringExtra("agentName"));

		// The online chart for PRICED lists one shop.
		result.WebOrMen(root.findViewById(R.id.webLayout));
		final ViewGroup online = (ViewGroup) ((ViewGroup) root.findViewById(R.id.weblayout_hv)).getChildAt(0);
		waitFor(() -> online.getChildCount() == 1);

		// the product's details
		result.OpenProductMes(null);
		// The details screen fills in later, so the test waits for the place before reading the
		// standard.
		final ProductMessageActivity details = next(result, ProductMessageActivity.class);
		waitFor(() -> "四川宜宾".equals(text(details.getWindow().getDecorView(), R.id.placeTV)));
		assertEquals("500ml 52度", text(details.getWindow().getDecorView(), R.id.standardTV));

		// a product with no agent
		product("6950000000023", "无代理样品");
		// A product seeded with no agent makes details end in a toast.
		result = priceResult("6950000000023");
		result.details(null);
		waitFor(() -> "没有代理商信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aStoreChartWhoseFirstStoreHasNoPriceShowsTheOthers() throws Exception {
		// Two stores are seeded, the first with an empty price and the second priced 32 (named 缺价店
		// and 缺价店32); the chart must still show the priced store, so one child is expected, not
		// zero.
		Map<String, Object> p = product("6950000000160", "缺价样品");
		for (String price : new String[] { "", "32" }) {
			Map<String, Object> shop = new LinkedHashMap<String, Object>();
			shop.put("shopId", backend.store.nextId());
			shop.put("productId", p.get("productId"));
			shop.put("kind", "0");
			shop.put("shopName", "缺价店" + price);
			shop.put("shopProductPrice", price);
			backend.store.table("saoShops").add(shop);
		}
		CaptureResultAllActivity result = priceResult("6950000000160");
		View root = result.getWindow().getDecorView();
		result.WebOrMen(root.findViewById(R.id.menLayout));
		final ViewGroup stores = (ViewGroup) ((ViewGroup) root.findViewById(R.id.menlayout_hv)).getChildAt(0);
		waitFor(() -> stores.getChildCount() == 1);
	}

	@Test
	public void shareCopiesTheLinkOrPostsIntoTheCircle() throws Exception {
		Map<String, Object> user = loggedIn("13710000202");
		CaptureResultAllActivity result = priceResult(PRICED);
		// Share opens an item dialog; item 6 copies the product's price link and item 5 opens the
		// screen that posts into the circle.
		result.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link ends with the scanned barcode as its barCode parameter.
		assertEquals("http://m.app.example/share/getProductPriceByBarCode?barCode=" + PRICED, clip.getText().toString());

		result.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		SaoShareMessageActivity share = next(result, SaoShareMessageActivity.class);
		type(share, R.id.inputET, "便宜");
		share.findViewById(R.id.subBtn).performClick();
		// The share screen finishes only after the backend accepts the post.
		waitFor(() -> share.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The post is the table's last row; typeId "2", the typed text and the barcode tie it to
		// this share.
		List<Map<String, Object>> posts = backend.store.table("posts");
		Map<String, Object> post = posts.get(posts.size() - 1);
		assertEquals(user.get("userId"), post.get("userId"));
		assertEquals("2", post.get("typeId"));
		assertEquals("便宜", post.get("infoContent"));
		assertEquals(PRICED, post.get("barCode"));
		// productImage starts with the backend's URL, so the post carries an image address served
		// by the backend.
		assertTrue(String.valueOf(post.get("productImage")).startsWith(backend.url()));
	}

	@Test
	public void aShareTheServerRefusesKeepsTheScreenOpen() throws Exception {
		// Run as guest with nothing typed, the submitted share is refused: the failure toast shows
		// and the screen stays open for another try.
		CaptureResultAllActivity result = priceResult(PRICED);
		result.Share(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		SaoShareMessageActivity share = next(result, SaoShareMessageActivity.class);
		share.findViewById(R.id.subBtn).performClick();
		waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(share.isFinishing());
	}

	@Test
	public void authenticityResultVotesDialsAndReports() throws Exception {
		Map<String, Object> p = product("6950000000030", "真伪样品");
		// Three methods and an anti-fake phone are put on the seeded product; the method list
		// shows three rows, and only the second phone slot has a number while the first shows a
		// placeholder.
		p.put("methods", java.util.Arrays.asList("看封口", "看批号", "看标签"));
		p.put("antiFakePhone", "4001234567");
		CaptureResultTrueAllActivity result = started(lookUp("6950000000030", "2"), CaptureResultTrueAllActivity.class);
		View root = result.getWindow().getDecorView();
		assertEquals(3, ((ListView) root.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("暂无", text(root, R.id.tel01));
		assertEquals("4001234567", text(root, R.id.tel02));
		assertEquals("0人", text(root, R.id.cheapCount));

		// Votes work as on the price result: the first one counts on screen at once, a second is
		// refused, and only falseUsefulCount is stored.
		result.choose(root.findViewById(R.id.cheapImage));
		assertEquals("1人", text(root, R.id.cheapCount));
		result.choose(root.findViewById(R.id.expensiveImage));
		assertEquals("您已经分享过了", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "1".equals(p.get("falseUsefulCount")));
		assertNull(p.get("falseUnUsefulCount"));

		// The first phone slot has no number, so CallTel starts nothing; the second starts
		// ACTION_DIAL with a tel: URI.
		result.CallTel(root.findViewById(R.id.telImage01));
		assertNull(shadowOf(result).getNextStartedActivity());
		result.CallTel(root.findViewById(R.id.telImage02));
		Intent dial = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		// report opens a screen given the URL in its url extra.
		result.report(null);
		assertEquals("http://www.315.gov.cn/", shadowOf(result).getNextStartedActivity().getStringExtra("url"));

		// a known product with no methods, an unknown one
		CaptureResultTrueNoMethodActivity none = started(lookUp(ScanTest.NO_PRICE_HERE, "2"),
				CaptureResultTrueNoMethodActivity.class);
		assertEquals("样品干红葡萄酒 750ml", text(none.getWindow().getDecorView(), R.id.productName));
		// The unknown code is shown in the barcode field of the screen for codes with no product.
		CaptureResultNoTrueActivity unknown = started(lookUp(ScanTest.UNKNOWN, "2"), CaptureResultNoTrueActivity.class);
		assertEquals(ScanTest.UNKNOWN, text(unknown.getWindow().getDecorView(), R.id.barCodeTV));
	}

	@Test
	public void aWrittenCommentShowsInTheListAndRaisesTheCount() throws Exception {
		Map<String, Object> user = loggedIn("13710000203");
		product("6950000000047", "评论样品");
		CaptureResultAllActivity result = priceResult("6950000000047");
		// The commentCount extra comes with the lookup and is "0" before any comment.
		assertEquals("0", result.getIntent().getStringExtra("commentCount"));
		result.ToComment(null);
		ResultCommentActivity comments = next(result, ResultCommentActivity.class);
		comments.ToComment(null);
		SubmitCommentActivity write = next(comments, SubmitCommentActivity.class);
		// An empty submit is refused with an alert before anything is sent.
		write.submit(null);
		assertEquals("请输入评论内容！", alertText());

		// a photo from the gallery
		File photo = File.createTempFile("photo", ".png");
		// These are the same gallery steps as ScanFormTest.pickPhoto, written out, except that the
		// popup is opened by clicking updateImage01 and the URI has a fixed name.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", photo);
		Uri uri = Uri.parse("content://scan.gallery/images/2");
		shadowOf(write.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		write.findViewById(R.id.updateImage01).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo)
				.performClick();
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(write).getNextStartedActivity().getAction());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		type(write, R.id.commentET, "口感不错");
		((RatingBar) write.findViewById(R.id.ratingBar1)).setRating(4);
		write.submit(null);
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// the first comment on a product gives points
		Intent points = shadowOf(write).getNextStartedActivity();
		// presentPoints is "10" for this first comment on the product.
		assertEquals(SaoJiFenActivity.class.getName(), points.getComponent().getClassName());
		assertEquals("10", points.getStringExtra("presentPoints"));
		List<Map<String, Object>> rows = backend.store.table("saoComments");
		Map<String, Object> comment = rows.get(rows.size() - 1);
		assertEquals(user.get("userId"), comment.get("userId"));
		assertEquals("4", comment.get("score"));
		assertEquals("评论样品", comment.get("title"));
		// files holds the one uploaded photo.
		assertEquals(1, ((List<?>) comment.get("files")).size());

		// A new comment screen built from the old one's Intent loads the list again; the new
		// comment must be its only row.
		comments = Robolectric.buildActivity(ResultCommentActivity.class, comments.getIntent()).setup().get();
		final ListView list = ((PullToRefreshBase<ListView>) comments.findViewById(R.id.commentlist)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && rows(list) == 1);
		assertEquals("口感不错", ((CommentInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0)).getContent());
		// Looking the product up again shows the count raised from "0" to "1".
		result = priceResult("6950000000047");
		assertEquals("1", result.getIntent().getStringExtra("commentCount"));
	}

	@Test
	public void aProductWithBusinessAccountsListsThemAndTheirProducts() throws Exception {
		CaptureResultHaveACCActivity result = started(lookUp(ScanTest.WITH_ACCS, "1"), CaptureResultHaveACCActivity.class);
		final ListView accounts = (ListView) result.findViewById(R.id.listView1);
		waitFor(() -> accounts.getAdapter() != null);
		// The list is unwrapped from its header adapter and row 0 is built directly, so its name
		// and buttons can be reached.
		ListAdapter rows = ((HeaderViewListAdapter) accounts.getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		View account = rows.getView(0, null, accounts);
		assertEquals("酒业快讯", text(account, R.id.shopNameTV));
		assertEquals("样品精酿啤酒 330ml", text(result.getWindow().getDecorView(), R.id.productName));
		// the account's related product: its own price lookup
		account.findViewById(R.id.product01).performClick();
		// The account's related product is PRICED, so the click opens its price result.
		assertEquals(PRICED, started(result, CaptureResultAllActivity.class).getIntent().getStringExtra("barCode"));

		// following the account (a public account) needs a login
		account.findViewById(R.id.button2).performClick();
		assertEquals(com.talrero.user.LoginActivity.class.getName(),
				shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		// After logging in, the screen is started afresh, since the earlier one was built for the
		// guest.
		Map<String, Object> user = loggedIn("13710000207");
		result = started(lookUp(ScanTest.WITH_ACCS, "1"), CaptureResultHaveACCActivity.class);
		final ListView again = (ListView) result.findViewById(R.id.listView1);
		waitFor(() -> again.getAdapter() != null);
		account = ((HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter().getView(0, null, again);
		account.findViewById(R.id.button2).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		boolean follows = false;
		for (Map<String, Object> f : backend.store.table("follows")) {
			// Goes over every follows row, so any one row matching the user and public id 900001
			// sets the flag.
			follows |= user.get("userId").equals(f.get("userId")) && "900001".equals(f.get("publicId"));
		}
		assertTrue(follows);
	}

	@Test
	public void backOnAnAccountResultItSavesItsOwnProduct() throws Exception {
		Map<String, Object> user = loggedIn("13710000208");
		Map<String, Object> other = product("6950000000184", "另一账号样品");
		// The second product gets the same accs value as the WITH_ACCS product, so it too opens an
		// account result.
		other.put("accs", backend.store.find("products", "barCode", ScanTest.WITH_ACCS).get("accs"));
		CaptureResultHaveACCActivity first = started(lookUp(ScanTest.WITH_ACCS, "1"), CaptureResultHaveACCActivity.class);
		org.robolectric.android.controller.ActivityController<CaptureResultHaveACCActivity> back = Robolectric
				.buildActivity(CaptureResultHaveACCActivity.class, first.getIntent()).setup();
		// a second account result on top, then back to the first
		back.pause().stop();
		// Another account result is started while the first is stopped, and then the first is
		// brought back through restart, start and resume.
		started(lookUp("6950000000184", "1"), CaptureResultHaveACCActivity.class);
		back.restart().start().resume();
		// save on the resumed first screen must store p8003, the WITH_ACCS product, and nothing
		// for the other product.
		back.get().save(null);
		waitFor(() -> saved(user, "p8003") != null);
		assertNull(saved(user, (String) other.get("productId")));
	}

	@Test
	public void typedAuthenticityLookupCarriesItsCommentsAndPoints() throws Exception {
		Map<String, Object> p = product("6950000000122", "带评论的真伪样品");
		p.put("methods", java.util.Arrays.asList("看封口"));
		Map<String, Object> writer = user("13710000205", "13710000205", "pw", "");
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("commentId", backend.store.nextId());
		comment.put("userId", writer.get("userId"));
		comment.put("barCode", "6950000000122");
		comment.put("content", "真的");
		comment.put("score", "5");
		// The comment is seeded as another user's, with scoreTime set to now, so the viewer sees
		// it without having written it.
		comment.put("scoreTime", String.valueOf(System.currentTimeMillis()));
		backend.store.table("saoComments").add(comment);

		// The viewer is a different user from the comment's writer.
		loggedIn("13710000206");
		CaptureResultTrueAllActivity result = started(lookUp("6950000000122", "2"), CaptureResultTrueAllActivity.class);
		// A logged-in authenticity lookup starts the points screen with presentPoints "10".
		assertEquals("10", started(result, SaoJiFenActivity.class).getIntent().getStringExtra("presentPoints"));
		assertEquals("1", text(result.getWindow().getDecorView(), R.id.commentCount));
		// The result's data field, read through ScanDaRenTest.field, holds the comments shown,
		// here the single seeded one.
		List<CommentInfo> shown = ScanDaRenTest.field(result, "data");
		assertEquals(1, shown.size());
		assertEquals("真的", shown.get(0).getContent());
	}
}
