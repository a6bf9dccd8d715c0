/*
 * Runs on the decode thread and handles only decode messages carrying a frame. In portrait it
 * rotates the luminance bytes first, then decodes the full frame with a reader set up from
 * CaptureActivityHandler's hints. The outcome goes back as decode_succeeded with the Result, or as
 * decode_failed.
 */
package com.talrero.sao.zxing.decoding;

import java.util.Hashtable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jiuchacha.jcc.R;
import com.talrero.sao.zxing.camera.CameraManager;

/**
 * 在解码线程里解一帧预览数据，结果发回CaptureActivityHandler。
 */
final class DecodeHandler extends Handler {

	private final Handler captureHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler captureHandler, Hashtable<DecodeHintType, Object> hints) {
		super(looper);
		this.captureHandler = captureHandler;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != R.id.decode) {
			return;
		}
		byte[] data = (byte[]) message.obj;
		int width = message.arg1;
		int height = message.arg2;
		if (CameraManager.get().isPortrait()) {
			//预览帧是横的，转90度
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Rotates the Y plane 90 degrees clockwise into a buffer that is height pixels
					// wide: source (x, y) becomes row x, column height-1-y. With width 4 and
					// height 2, source (0,0) goes to index 1 and source (3,1) to index 6.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Result result = null;
		// A ReaderException means no code was found in this frame. result stays null, and the
		// failure reply triggers a request for the next frame.
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
		} finally {
			// reset clears the reader's state after every frame, whether decoding succeeded or
			// threw.
			multiFormatReader.reset();
		}
		if (result != null) {
			Message.obtain(captureHandler, R.id.decode_succeeded, result).sendToTarget();
		} else {
			Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
