/*
 * Turns typed text into a QR code: make encodes the text with ZXing as UTF-8 into a SIZE by SIZE
 * bit matrix, paints each module black or white into a pixel array, and shows the resulting
 * bitmap.
 */
package com.talrero.jcctool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jiuchacha.jcc.R;

import java.util.HashMap;
import java.util.Map;

/* 二维码制作：输入文字，生成二维码图片 */
public class MakeBarCodeMainActivity extends Activity {
	/**
	 * Width and height of the code in pixels; the matrix, the pixel array and the bitmap all use
	 * it.
	 */
	private static final int SIZE = 400;
	private EditText codeText;
	private ImageView codeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.g1_make_barcode);
		codeText = (EditText) findViewById(R.id.g1_codeText);
		codeImage = (ImageView) findViewById(R.id.g1_codeImage);
	}

	public void make(View view) {
		String text = codeText.getText().toString();
		// Text that is only whitespace is refused, but the untrimmed text is what gets encoded.
		if ("".equals(text.trim())) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Encodes the text as UTF-8 bytes, so non-Latin characters survive.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Row-major index: pixel (x, y) sits at y * SIZE + x, so (3, 2) lands at 803;
					// set modules become opaque black and the rest opaque white.
					pixels[y * SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
			codeImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
			Toast.makeText(this, "生成失败", Toast.LENGTH_SHORT).show();
		}
	}

	public void back(View view) {
		finish();
	}
}
