/*
 * Runs the scan loop on the main thread. The constructor builds decode hints, starts a decode
 * HandlerThread with a DecodeHandler, starts the preview and requests the first frame. Each
 * decode_failed reply requests another frame, and the first decode_succeeded ends the loop and
 * passes the Result to the activity. CameraManager.init and openDriver must run before
 * construction, because CameraManager does nothing without an open camera.
 */
package com.talrero.sao.zxing.decoding;

import java.util.Hashtable;
import java.util.Vector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.jiuchacha.jcc.R;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.sao.zxing.camera.CameraManager;

/**
 * 扫描界面的主线程Handler：开预览、要帧、收解码结果。
 */
public final class CaptureActivityHandler extends Handler {

	private final MipcaActivityCapture activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private boolean running;

	public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		// A null or empty list falls back to 1D, QR and Data Matrix, so POSSIBLE_FORMATS is never
		// empty.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
		running = true;
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		// After a success or quitSynchronously, late replies are ignored, so handleDecode runs at
		// most once per handler.
		if (!running) {
			return;
		}
		if (message.what == R.id.decode_succeeded) {
			running = false;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for the decode thread and ignores an interrupt. The removals
			// below then drop any replies that arrived meanwhile.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
