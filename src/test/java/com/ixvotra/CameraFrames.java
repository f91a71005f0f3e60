package com.ixvotra;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import org.robolectric.shadows.ShadowSurfaceView;

/** Photo finish (issues 10, 11): the camera preview's surface and frames, which Robolectric does not give by itself. */
final class CameraFrames {
	private CameraFrames() {}

	/** The surface of the preview in cam_preview is created. */
	static void surfaceCreated(MainActivity main) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview(main)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
	}

	/** n preview frames (320x240 NV21, dim grey) from the camera of the preview shown, with or without a bright spot. */
	static void send(MainActivity main, int n, boolean light) throws Exception {
		// mCamera is private in CameraPreview, so it is read by reflection to reach the camera the
		// preview opened.
		Field f = CameraPreview.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(preview(main));
		// NV21: 320*240 = 76800 luma bytes plus half that again of chroma, 115200 bytes in all.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		Arrays.fill(frame, 0, 320 * 240, (byte) 40);
		// A chroma of 128 on both channels is neutral, so the frame is grey.
		Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
		// The spot is 12x12 luma pixels, rows 100 to 111 and columns 150 to 161.
		for (int y = 100; light && y < 112; y++) Arrays.fill(frame, y * 320 + 150, y * 320 + 162, (byte) 255);
		for (int i = 0; i < n; i++) {
			// Each callback gets its own copy, so a callback that keeps or writes the array cannot
			// change later frames.
			shadowOf(camera).invokePreviewCallback(frame.clone());
			Launch.idle();
			Thread.sleep(5);
		}
	}

	private static CameraPreview preview(MainActivity main) {
		return (CameraPreview) ((FrameLayout) main.findViewById(R.id.cam_preview)).getChildAt(0);
	}
}
