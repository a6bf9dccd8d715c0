/*
 * Drives the scanner screen under Robolectric through each way a code reaches it: a gallery
 * picture the screen decodes itself, a code typed on the input screen, or a zxing Result handed
 * straight to handleDecode as the camera's decoder would. Each test then checks which result
 * screen starts, the extras it carries, the texts it shows and the row the lookup adds to the
 * backend's saoScans table, whose kind tells the path apart (in these tests 0 price, 1
 * authenticity, 2 QR text, 3 waybill). The @Before method resets static login state and silences
 * the ringer before any test builds a home screen. scanner(), input() and lookUp() chain from the
 * home tab to the input screen.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.RequestPath;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultNoPriceActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.sao.CaptureResultTrueAllActivity;
import com.talrero.sao.DbarCodeActivity;
import com.talrero.sao.SaoJiFenActivity;
import com.talrero.sao.zxing.read.BitmapLuminanceSource;
import com.talrero.sao.InputBarCodeActivity;
import com.talrero.sao.MipcaActivityCapture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Scan jobs: a picture or a typed code, the lookups and where they lead. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTest {

	/** The gallery's answer: a picked image's file path under MediaStore's DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by pick() before the gallery is asked; query() hands it back as its only row. It is
		 * static, so the last picture written is the one every later query returns.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every query the same way, whatever the URI, projection, selection or order: one
		 * row with one DATA column holding path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Insert, delete and update change nothing: no URI comes back and zero rows are reported.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture of the code, drawn by zxing's writer, picked from the gallery on the scanner's picture button. */
	static void pick(MipcaActivityCapture scanner, String contents, BarcodeFormat format) throws Exception {
		// Encodes at 400 wide, and 400 high for a QR code but 200 high for a one-dimensional code;
		// the image below takes its size from the returned matrix, not from these numbers.
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 200);
		// Adds a 20-pixel white border on every side so the decoder has light space around the
		// code: a 400×200 EAN-13 matrix gives a 440×240 image.
		BufferedImage image = new BufferedImage(matrix.getWidth() + 40, matrix.getHeight() + 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Moves each image pixel into matrix coordinates. A pixel at x=10 gives mx=-10,
				// outside the matrix, so it stays white; the bounds checks come before matrix.get
				// so the border never reads out of range.
				int mx = x - 20, my = y - 20;
				boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
				image.setRGB(x, y, black ? 0 : 0xffffff);
			}
		}
		File file = File.createTempFile("code", ".png");
		ImageIO.write(image, "png", file);
		Gallery.path = file.getPath();
		// Registers Gallery under the authority scan.gallery, the same one the result URI below
		// names, so the screen's query for the picked image reaches Gallery.query.
		Robolectric.setupContentProvider(Gallery.class, "scan.gallery");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		scanner.findViewById(R.id.include2).findViewById(R.id.imageBarCode).performClick();
		// The picture button starts the gallery for a result. That request is answered with
		// RESULT_OK and a scan.gallery URI, as a gallery would answer after a pick, so the screen
		// decodes the PNG written above.
		Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(scanner).getNextStartedActivity().getAction());
		shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://scan.gallery/images/1")));
	}

	/**
	 * The barcodes the tests send. Going by the assertions below, PRICED has prices at the test's
	 * place, NO_PRICE_HERE is priced only elsewhere, and UNKNOWN finds no product.
	 */
	static final String PRICED = "6901234567892", NO_PRICE_HERE = "6920000000012", WITH_ACCS = "6930000000011",
			UNKNOWN = "6940000000010";

	@Before
	public void guest() {
		// Runs before each test so login state from an earlier test does not carry over: an empty
		// MainActivity.userid and cleared isLogin prefs leave the app with a guest.
		MainActivity.userid = "";
		// as at the program's start: the personal tab not shown yet
		com.talrero.activity.GrzxActivity.userid = null;
		prefs("isLogin").edit().clear().commit();
		// a phone in silent mode: the scanner plays no beep (the media player can't open the raw file here)
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/** The home tab's scan icon, as the app starts it. */
	static MipcaActivityCapture scanner() throws Exception {
		// Builds and sets up a new home screen on every call, so each scanner() returns a new
		// scanner with no state left from an earlier one.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.jccLayout).performClick();
		// The scan icon can only be found after the tab's content is shown, so the test polls for
		// it before tapping it.
		waitFor(() -> main.findViewById(R.id.saoImage) != null);
		main.findViewById(R.id.saoImage).performClick();
		return next(main, MipcaActivityCapture.class);
	}

	/** The activity of this type that from starts next, once it has started it (points popups may come first). */
	static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
		// Peeks at the head of from's started-intent queue without taking it, until it names the
		// wanted class; only then does next() take it. A head with no component counts as not yet.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
				&& shadowOf(from).peekNextStartedActivity().getComponent() != null
				&& type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return next(from, type);
	}

	static InputBarCodeActivity input(MipcaActivityCapture scanner) {
		// The input button sits in the scanner's bottom bar, include2; tapping it starts the input
		// screen returned here.
		scanner.findViewById(R.id.include2).findViewById(R.id.inputBarCode).performClick();
		return next(scanner, InputBarCodeActivity.class);
	}

	/** The scanner's input button in price (kind 1) or authenticity (kind 2) mode: the code typed and sent. */
	static InputBarCodeActivity lookUp(String code, String kind) throws Exception {
		MipcaActivityCapture scanner = scanner();
		// Kind 2 first taps imageView6 in the top bar, include1, to switch to authenticity mode;
		// any other kind keeps the mode the scanner starts in.
		if ("2".equals(kind)) {
			scanner.kindChoose(scanner.findViewById(R.id.include1).findViewById(R.id.imageView6));
		}
		InputBarCodeActivity input = input(scanner);
		type(input, R.id.editText1, code);
		// submit takes a null view here. The lookup then starts a result screen on its own, and
		// callers wait for that with started().
		input.submit(null);
		return input;
	}

	/** A catalogue product of the test's own, priced everywhere. */
	static Map<String, Object> product(String code, String name) {
		// A LinkedHashMap keeps the keys in the order they are put. The row joins the backend's
		// products table with a fresh id from the store: list price 30 and one price entry with
		// store price 28 and shop price 25.
		Map<String, Object> p = new java.util.LinkedHashMap<String, Object>();
		p.put("productId", backend.store.nextId());
		p.put("barCode", code);
		p.put("productName", name);
		p.put("image", "");
		p.put("price", "30");
		Map<String, Object> price = new java.util.LinkedHashMap<String, Object>();
		price.put("storePrice", "28");
		price.put("shopPrice", "25");
		p.put("prices", java.util.Collections.singletonList(price));
		backend.store.table("products").add(p);
		return p;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static Map<String, Object> lastScan() {
		// The newest row of saoScans. With an empty table get(-1) throws
		// IndexOutOfBoundsException, so it is only read once a scan has been recorded or waited
		// for.
		java.util.List<Map<String, Object>> scans = backend.store.table("saoScans");
		return scans.get(scans.size() - 1);
	}

	@Test
	public void pictureOfABarcodeTakesThePriceLookup() throws Exception {
		MipcaActivityCapture scanner = scanner();
		pick(scanner, PRICED, BarcodeFormat.EAN_13);
		CaptureResultAllActivity result = started(scanner, CaptureResultAllActivity.class);
		// the decoded code, not the camera path's last one
		assertEquals(PRICED, result.getIntent().getStringExtra("barCode"));
		// A shop price of 159, the same one typedCodeShowsThePricesOfThePlace sees, shows that the
		// decoded picture went through the price lookup.
		assertEquals("159", text(result.getWindow().getDecorView(), R.id.menPrice));
	}

	@Test
	public void pictureOfAQrCodeShowsItsText() throws Exception {
		MipcaActivityCapture scanner = scanner();
		pick(scanner, "http://example.org/wine", BarcodeFormat.QR_CODE);
		// A QR code's text is shown on its own screen; no product lookup starts.
		DbarCodeActivity qr = next(scanner, DbarCodeActivity.class);
		assertEquals("http://example.org/wine", text(qr.getWindow().getDecorView(), R.id.webSide));
		// The scan row is written in the background, so the test waits for a kind-2 row before it
		// reads the content.
		waitFor(() -> "2".equals(lastScan().get("kind")));
		assertEquals("http://example.org/wine", lastScan().get("content"));

		// the image it makes holds the same text
		Bitmap made = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.dbarCodeImage)).getDrawable()).getBitmap();
		// (its light modules are transparent, over the chosen background: read as white)
		assertEquals("http://example.org/wine", new MultiFormatReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(made)))).getText());
		// IntentUrl starts another screen with the text passed in the url extra.
		qr.IntentUrl(null);
		assertEquals("http://example.org/wine", shadowOf(qr).getNextStartedActivity().getStringExtra("url"));
		// The save button writes the drawn image into the jiuchacha folder on external storage and
		// confirms it with a toast.
		qr.findViewById(R.id.fuzhuCode).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String[] saved = new File(Environment.getExternalStorageDirectory(), "jiuchacha").list();
		assertTrue(saved != null && saved.length > 0);
	}

	@Test
	public void aDecodedWaybillOpensItsTrackingPageAndGivesPoints() throws Exception {
		loggedIn("13710000102");
		MipcaActivityCapture scanner = scanner();
		// the camera's decode thread hands its result to the screen's callback
		scanner.handleDecode(new com.google.zxing.Result("SF1371000001", null, null, BarcodeFormat.CODE_128), null);
		// A decoded CODE_128 waybill number for a logged-in user opens the points popup with 10
		// points, and is recorded as a kind-3 scan.
		SaoJiFenActivity points = started(scanner, SaoJiFenActivity.class);
		assertEquals("10", points.getIntent().getStringExtra("presentPoints"));
		assertEquals("3", lastScan().get("kind"));
		assertEquals("SF1371000001", lastScan().get("content"));
	}

	@Test
	public void aScannedUserCodeOpensThatUsersCard() throws Exception {
		Map<String, Object> friend = user("13710000103", "13710000103", "pw", "");
		String id = (String) friend.get("userId");
		loggedIn("13710000104");
		MipcaActivityCapture scanner = scanner();
		// the code MyCodeActivity draws for that user
		String code = RequestPath.url + "/jzj/scanAddFriend?targetUserId=" + MipcaActivityCapture.jiaMi(id)
				+ "&targetUserIdAddCount=" + (6 - id.length());
		// The code holds the id passed through jiaMi and the count 6 minus the id's length; a
		// two-digit id gives targetUserIdAddCount=4. Handling it must open the card with the plain
		// id.
		scanner.handleDecode(new com.google.zxing.Result(code, null, null, BarcodeFormat.QR_CODE), null);
		SimpleMessageActivity card = started(scanner, SimpleMessageActivity.class);
		assertEquals(id, card.getIntent().getStringExtra("targetUserId"));

		// a code naming nobody
		scanner = scanner();
		scanner.handleDecode(new com.google.zxing.Result(RequestPath.url + "/jzj/scanAddFriend?targetUserId=jjjjjj"
				+ "&targetUserIdAddCount=0", null, null, BarcodeFormat.QR_CODE), null);
		// An id that matches no user ends in the failure toast. That toast comes after the
		// server's answer, which is why the test waits for it.
		waitFor(() -> "扫描失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aGuestsScanAfterAUserCodeIsKeptUnderTheGuestId() throws Exception {
		MipcaActivityCapture scanner = scanner();
		scanner.kindChoose(scanner.findViewById(R.id.include1).findViewById(R.id.imageView5));
		scanner.handleDecode(new com.google.zxing.Result(RequestPath.url + "/jzj/scanAddFriend?targetUserId=jjjjjj"
				+ "&targetUserIdAddCount=0", null, null, BarcodeFormat.QR_CODE), null);
		scanner.handleDecode(new com.google.zxing.Result(PRICED, null, null, BarcodeFormat.EAN_13), null);
		started(scanner, CaptureResultAllActivity.class);
		// The scan is recorded under the guest id kept as 9random in the random prefs, not under
		// the id taken from the user code scanned just before.
		assertEquals(prefs("random").getString("9random", ""), lastScan().get("userId"));
	}

	@Test
	public void aFirstLookupGivesPointsInAPopup() throws Exception {
		Map<String, Object> user = loggedIn("13710000101");
		// lookUp sends PRICED in price mode. This user's first lookup of the code carries 10
		// presentPoints.
		CaptureResultAllActivity result = started(lookUp(PRICED, "1"), CaptureResultAllActivity.class);
		assertEquals("10", result.getIntent().getStringExtra("presentPoints"));
		final SaoJiFenActivity popup = started(result, SaoJiFenActivity.class);
		ImageView image = (ImageView) popup.findViewById(R.id.imageView1);
		// The popup shows the 10-point image and then closes on its own; the wait below covers
		// that.
		assertEquals(R.drawable.sao_jifen_10, shadowOf(image.getDrawable()).getCreatedFromResId());
		waitFor(() -> popup.isFinishing());
		// Adds up every points row the backend holds for this user. The first lookup alone must
		// come to 10.
		int points = 0;
		for (Map<String, Object> row : backend.store.table("points")) {
			if (user.get("userId").equals(row.get("userId"))) {
				points += ((Number) row.get("points")).intValue();
			}
		}
		assertEquals(10, points);
		// the same code again gives none
		result = started(lookUp(PRICED, "1"), CaptureResultAllActivity.class);
		// A repeated lookup of the same code carries 0 presentPoints.
		assertEquals("0", result.getIntent().getStringExtra("presentPoints"));
	}

	@Test
	public void typedCodeShowsThePricesOfThePlace() throws Exception {
		InputBarCodeActivity input = input(scanner());
		type(input, R.id.editText1, PRICED);
		input.submit(null);
		CaptureResultAllActivity result = started(input, CaptureResultAllActivity.class);
		View root = result.getWindow().getDecorView();
		assertEquals("样品高粱白酒 500ml", text(root, R.id.productName));
		assertEquals("159", text(root, R.id.menPrice));
		assertEquals("149", text(root, R.id.webPrice));
		assertEquals("168", text(root, R.id.canPrice));
		assertEquals(PRICED, result.getIntent().getStringExtra("barCode"));
		Map<String, Object> scan = lastScan();
		assertEquals(PRICED, scan.get("barCode"));
		// Kind 0 marks a price lookup. The city recorded is the test's location, Beijing here.
		assertEquals("0", scan.get("kind"));
		assertEquals("北京市", scan.get("city"));

		// a product priced only elsewhere: the no-price screen
		input = input(scanner());
		// Each lookup starts from a new scanner and input screen, built on a new home screen.
		type(input, R.id.editText1, NO_PRICE_HERE);
		input.submit(null);
		CaptureResultNoPriceActivity none = started(input, CaptureResultNoPriceActivity.class);
		// When there is no price at this place, storePrice arrives as the text null.
		assertEquals("null", none.getIntent().getStringExtra("storePrice"));
		assertEquals("样品干红葡萄酒 750ml", none.getIntent().getStringExtra("productName"));
	}

	@Test
	public void typedCodeInAuthenticityModeShowsTheMethods() throws Exception {
		MipcaActivityCapture scanner = scanner();
		scanner.kindChoose(scanner.findViewById(R.id.include1).findViewById(R.id.imageView6));
		InputBarCodeActivity input = input(scanner);
		type(input, R.id.editText1, PRICED);
		input.submit(null);
		CaptureResultTrueAllActivity result = started(input, CaptureResultTrueAllActivity.class);
		// Authenticity mode lists two anti-counterfeit methods and the maker's phone, and records
		// the scan as kind 1.
		assertEquals(2, result.getIntent().getIntExtra("count", 0));
		assertEquals("4008008001", result.getIntent().getStringExtra("antiFakePhone"));
		assertEquals("1", lastScan().get("kind"));
	}

	@Test
	public void unknownOrEmptyCodeOpensTheNoProductForm() throws Exception {
		InputBarCodeActivity input = input(scanner());
		type(input, R.id.editText1, UNKNOWN);
		input.submit(null);
		CaptureResultNoProductActivity form = started(input, CaptureResultNoProductActivity.class);
		// the typed code, not the lookup task's own (null) barCode
		assertEquals(UNKNOWN, form.getIntent().getStringExtra("barCode"));

		// An empty code still opens the no-product form; it is the form's own submit that refuses
		// to send without a barcode.
		type(input, R.id.editText1, "");
		input.submit(null);
		form = started(input, CaptureResultNoProductActivity.class);
		form.submitMessage(null);
		assertEquals("条形码不能为空", alertText());
	}
}
