/*
 * Drives the two forms users fill in by hand, end to end against the test backend's store: the
 * form shown for a barcode with no product, and the shop form reached from a price result's
 * online-shop chart. Each test logs a user in and first submits the form incomplete to see it
 * refused. It then attaches a generated photo through pickPhoto, fills the remaining fields and
 * submits again. Finally it checks the toast, the row the backend stored and, through a fresh
 * lookup, that the app reads back what it wrote.
 */
package com.talrero;

import static com.talrero.ScanTest.PRICED;
import static com.talrero.ScanTest.lookUp;
import static com.talrero.ScanTest.started;
import static com.talrero.ScanTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.jiuchacha.jcc.R;
import com.talrero.sao.AddShopActivity;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.sao.SaoJiFenActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What users tell of: an unknown product, a shop that sells one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanFormTest extends AppTest {

	/**
	 * Runs ScanTest's guest set-up before every test here, so these tests start from the same
	 * state as the scan tests until loggedIn is called.
	 */
	@Before
	public void guest() {
		new ScanTest().guest();
	}

	/** A photo picked from the gallery through the screen's photo popup. */
	static void pickPhoto(Activity screen) throws Exception {
		// A real 20 by 20 PNG is written to a temp file, so whatever the screen opens for the
		// returned URI is a decodable image; the URI only serves as the key under which that
		// stream is registered, and it takes the temp file's name so two picks in one run stay
		// distinct.
		File photo = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
		Uri uri = Uri.parse("content://scan.gallery/images/" + photo.getName());
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
		// External storage is marked mounted before the gallery button is pressed, so the pick
		// runs as on a device with storage present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The photo popup must already be showing: the caller opens it (uploadImage or
		// chooseImage) first, otherwise getLatestPopupWindow finds none or an older one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		// The gallery request is read twice: getNextStartedActivityForResult supplies the intent
		// that receiveResult must match, and getNextStartedActivity checks that its action is
		// ACTION_GET_CONTENT.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).getNextStartedActivity().getAction());
		// Returning RESULT_OK with the registered URI hands the photo back as a gallery would; the
		// upload that follows finishes later, so callers wait for its toast.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void anUnknownProductIsStoredAndThenFound() throws Exception {
		// The user map is kept so the stored product's userId can be compared with it.
		Map<String, Object> user = loggedIn("13710000301");
		// A price lookup of a code with no product opens the no-product form, whose barcode field
		// is filled from the scanned code.
		final CaptureResultNoProductActivity form = started(lookUp("6950000000061", "1"),
				CaptureResultNoProductActivity.class);
		assertEquals("6950000000061", text(form.getWindow().getDecorView(), R.id.barCodeET));
		type(form, R.id.productNameET, "新品黄酒");
		// A name without the store and web prices is refused at once with an alert, before any
		// photo or request.
		form.submitMessage(null);
		assertEquals("请填写门店价格/网上价格", alertText());

		// uploadImage opens the photo popup that pickPhoto then uses.
		form.uploadImage(null);
		pickPhoto(form);
		waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		type(form, R.id.storeET, "40");
		type(form, R.id.webET, "36");
		type(form, R.id.placeET, "绍兴");
		// With photo, both prices and place given, the submit succeeds: the form finishes and
		// starts the points screen.
		form.submitMessage(null);
		waitFor(() -> form.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(SaoJiFenActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The new product is the table's last row, which holds only while nothing else appends to
		// products during the test.
		List<Map<String, Object>> products = backend.store.table("products");
		Map<String, Object> p = products.get(products.size() - 1);
		assertEquals("6950000000061", p.get("barCode"));
		assertEquals("绍兴", p.get("producePlace"));
		assertEquals(user.get("userId"), p.get("userId"));
		// The stored image is an address under the backend's /upload/ path, which shows the
		// uploaded photo's address was carried into the product.
		assertTrue(String.valueOf(p.get("image")).startsWith(backend.url() + "/upload/"));

		// The same code looked up again now opens the full price result, showing the typed name
		// and the store price 40.
		CaptureResultAllActivity result = started(lookUp("6950000000061", "1"), CaptureResultAllActivity.class);
		assertEquals("新品黄酒", text(result.getWindow().getDecorView(), R.id.productName));
		assertEquals("40", text(result.getWindow().getDecorView(), R.id.menPrice));

		// the same code again is refused
		CaptureResultNoProductActivity again = started(lookUp("6950000000078", "1"), CaptureResultNoProductActivity.class);
		// The second form opens for a different unknown code and the barcode field is retyped, so
		// the submitted code is the one already stored and the refusal comes after sending.
		type(again, R.id.barCodeET, "6950000000061");
		type(again, R.id.productNameET, "重复");
		type(again, R.id.storeET, "1");
		type(again, R.id.webET, "1");
		again.submitMessage(null);
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSubmittedShopShowsInTheProductsChart() throws Exception {
		loggedIn("13710000302");
		// The seeded product is kept so the new shop's productId can be matched to it.
		Map<String, Object> p = ScanTest.product("6950000000085", "开店样品");
		CaptureResultAllActivity result = started(lookUp("6950000000085", "1"), CaptureResultAllActivity.class);
		View root = result.getWindow().getDecorView();
		// WebOrMen with webLayout switches to the online-shop chart; its add icon opens
		// AddShopActivity, whose price label then names the online price.
		result.WebOrMen(root.findViewById(R.id.webLayout));
		result.addShop(root.findViewById(R.id.addWebShopIcon));
		final AddShopActivity add = next(result, AddShopActivity.class);
		assertEquals("网店价格：", text(add.getWindow().getDecorView(), R.id.price));
		// Unlike the no-product form, an empty submit here gives no alert and ends in the failure
		// toast.
		add.submitMessage(null);
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

		add.chooseImage(null);
		pickPhoto(add);
		waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		type(add, R.id.shopName, "样品旗舰网店");
		type(add, R.id.priceET, "27.5");
		type(add, R.id.webside, "http://shop.example/flagship");
		add.submitMessage(null);
		waitFor(() -> add.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// kind "1" on the stored shop matches the online chart it was added from; the store-chart
		// shops seeded in ScanResultTest use kind "0".
		List<Map<String, Object>> shops = backend.store.table("saoShops");
		Map<String, Object> shop = shops.get(shops.size() - 1);
		assertEquals(p.get("productId"), shop.get("productId"));
		assertEquals("1", shop.get("kind"));
		assertTrue(String.valueOf(shop.get("imageAddress")).startsWith(backend.url() + "/upload/"));

		result = started(lookUp("6950000000085", "1"), CaptureResultAllActivity.class);
		root = result.getWindow().getDecorView();
		result.WebOrMen(root.findViewById(R.id.webLayout));
		// The chart's rows sit in the first child of the horizontal view; one child means the new
		// shop has loaded, and clicking it opens AgentActivity with that shop's name.
		final ViewGroup online = (ViewGroup) ((ViewGroup) root.findViewById(R.id.weblayout_hv)).getChildAt(0);
		waitFor(() -> online.getChildCount() == 1);
		online.getChildAt(0).performClick();
		assertEquals("样品旗舰网店", started(result, com.talrero.sao.AgentActivity.class).getIntent().getStringExtra("agentName"));
	}
}
