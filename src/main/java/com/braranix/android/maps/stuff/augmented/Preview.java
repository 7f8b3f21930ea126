package com.braranix.android.maps.stuff.augmented;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the rear camera's preview while its surface exists: the camera opens when the surface is
 * created and is released when the surface goes.
 */
@SuppressWarnings("deprecation")
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "Preview";

	private Camera mCamera;

	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// open() gives the first rear camera, or null when the device has none.
		mCamera = Camera.open();
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "Cannot show the camera preview: " + e.toString());
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
