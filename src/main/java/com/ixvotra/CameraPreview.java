package com.ixvotra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public static final int FRAME_REFRESH_MESSAGE = 1;
	private String LogTag = "CAM_PREVIEW";

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Context context;
	
	private int previewWidth = 240, previewHeight = 320;
	private Camera.Parameters cameraParams;

	/**
	 * This constructor opens no camera and installs no surface callback, so the view shows nothing
	 * until reInit is called.
	 */
	public CameraPreview(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public CameraPreview(Context context, int pWidth, int pHeight, Handler handler) {
		super(context);
		previewWidth = pWidth;
		previewHeight = pHeight;
		
		this.context = context;
		
		// A null camera (busy or absent) skips all setup below, including the surface callback, so
		// the surfaceCreated method never runs for this view.
		mCamera = getCameraInstance();
		if(mCamera != null) {
			// Rotates only the on-screen preview by 90 degrees; frame data passed to preview
			// callbacks keeps the sensor orientation.
			mCamera.setDisplayOrientation(90);
			
			// set Camera parameters
			cameraParams = mCamera.getParameters();
			// The size must be one the device supports, otherwise setParameters can throw.
			cameraParams.setPreviewSize(previewWidth, previewHeight);
			mCamera.setParameters(cameraParams);
			
			
			
			// Install a SurfaceHolder.Callback so we get notified when the
			// underlying surface is created and destroyed.
			mHolder = getHolder();
			mHolder.addCallback(this);
			// deprecated setting, but required on Android versions prior to 3.0
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// This handler is set on the thread that builds the view, usually the UI thread, so a
		// crash there releases the camera for other apps before logging.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				releaseCamera();
				Log.e(LogTag, "UNCAUGHT EXCEPTION OCCURED!!!");
				Log.e(LogTag, "Thread name: " + thread.getName());
				Log.e(LogTag, ex.getStackTrace().toString());
				ex.printStackTrace();
			}
		});
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}
	
	public void onPreviewFrame(byte[] data, Camera camera) {
	
	}

	

	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera
		try {
			if (mCamera != null) {
				// The context must implement Camera.PreviewCallback or this cast throws
				// ClassCastException.
				mCamera.setPreviewCallback((Camera.PreviewCallback) context);
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			}
		} catch (IOException e) {
			releaseCamera();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.
	}
	
	/**
	 * Clearing the callback before stopping keeps frames from arriving on a camera that is being
	 * released; nulling the field lets reInit open a new one.
	 */
	public void releaseCamera(){
		if (mCamera != null){
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();        // release the camera for other applications
			mCamera = null;
		}
	}
	/**
	 * Does nothing while a camera is still held; after releaseCamera it reopens and restarts the
	 * preview directly, since the surface may already exist and surfaceCreated would not fire
	 * again.
	 */
	public void reInit(){
		
		if (mCamera == null) {
			// Open an instance of the primary camera and set it to the defaults
			mCamera = getCameraInstance();
			if(mCamera != null){
				mCamera.setDisplayOrientation(90);
				// set Camera parameters
				cameraParams = mCamera.getParameters();
				cameraParams.setPreviewSize(previewWidth, previewHeight);
				mCamera.setParameters(cameraParams);
				
				
				// Install a SurfaceHolder.Callback so we get notified when the
				// underlying surface is created and destroyed.
				mHolder = getHolder();
				// Each call adds this view as a callback again, so repeated reInit calls can make
				// the surface events run more than once.
				mHolder.addCallback(this);
				// deprecated setting, but required on Android versions prior to 3.0
				mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				
				
				mCamera.setPreviewCallback((Camera.PreviewCallback) context);
				try {
					mCamera.setPreviewDisplay(mHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mCamera.startPreview();
			}
		} 
	}
}
