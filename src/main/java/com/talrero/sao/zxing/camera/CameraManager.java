/*
 * Keeps one process-wide instance, created by the first init call, around the static Camera
 * handle. openDriver opens the camera, attaches the preview surface, turns on continuous focus
 * when supported and records portrait orientation. startPreview and stopPreview set the previewing
 * flag that gates requestPreviewFrame. closeDriver stops the preview before releasing the camera
 * and clears the handle, so openDriver can open it again.
 */
package com.talrero.sao.zxing.camera;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 打开相机、显示预览，并把预览帧交给解码线程。
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	public static Camera camera;

	private final Context context;
	private boolean previewing;
	private boolean portrait;

	/**
	 * Later calls are ignored, so the instance keeps the Context from the first call. get returns
	 * null until init has run.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			//竖屏时预览转90度，解码时也要转
			portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			if (portrait) {
				camera.setDisplayOrientation(90);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback drops any frame request still pending, so no frame is
			// delivered after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public boolean isPortrait() {
		return portrait;
	}

	/**
	 * 取一帧预览，发给handler：what=message，arg1=宽，arg2=高，obj=YUV数据。
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// A one-shot callback delivers at most one frame per request, so the caller must ask
			// again for each later frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					// what is the caller's code, arg1 and arg2 carry the preview width and height,
					// and obj holds the frame bytes.
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}
}
