/*
 * Uses the front camera's preview together with full screen brightness as a light. init opens the
 * front camera when the device has one and sets its display rotation. enabled records the new
 * state and notifies the FlashLightEvent listener; 100 ms later it either starts the preview and
 * raises the brightness, or stops both. stop turns the light off, releases the camera and blocks
 * enabled until resume reopens it.
 */
package com.bravabex.mirror;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;

public class FlashLight {
	
	public static int CAMERA_ERROR_CODE_NOT_SUPPORTED = 1;
	
	Context context;

	Camera camera = null;
	boolean state = false;
	boolean previewStarting = false;
	/**
	 * Display rotation in degrees, applied when the camera opens and cycled by changeOrientation.
	 */
	int grade = 90;
	boolean inExit = false;

	int currentBrightness;

	FlashLightEvent flashProgressEvent;
	
	private boolean frontSupported;

	public FlashLight(Context ctx) {
		this.context = ctx;

		init();

	}

	public void init() {
		try {
			if(camera == null) {

				// CameraInfo and the indexed open need API level 9; below it the camera stays null
				// and frontSupported false.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
					
					Camera.CameraInfo info = new Camera.CameraInfo();
				    // Open the front-facing camera
				    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				        Camera.getCameraInfo(i, info);
				        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				            // Each front camera found is opened, so with several front cameras
				            // only the last one is kept; the one before is released.
				            if(camera != null) camera.release();
				            camera = Camera.open(i);
				            camera.setDisplayOrientation(grade);   
				            frontSupported = true;
				        }
				    }
				}
				if(camera == null) {
			    	frontSupported = false;
			    }
			}

		} catch (Exception e) {
			// The constructor calls init before any listener can be set, so a failure there is not
			// reported.
			if(flashProgressEvent != null) flashProgressEvent.onError(CAMERA_ERROR_CODE_NOT_SUPPORTED);
		}
	}

	public void changeOrientation() {

		if(camera != null) {
			// Cycles 90, 180, 270, 0 and back to 90.
			grade = grade + 90;
			if(grade > 270) grade = 0;
			setRotation(grade);
		}

	}
	
	int getRotation() {
		return grade;
	}
	
	void setRotation(int grade) {
		camera.setDisplayOrientation(grade);   
		this.grade = grade; 
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	public void setState(boolean s) {
		this.state = s;
	}
	

	public void enabled(boolean value) {
		if(!inExit) {
			state = value;
			if(flashProgressEvent != null) flashProgressEvent.onChangeSate(state);

			// The Handler binds to the calling thread's Looper, so enabled must run on a thread
			// that has one, such as the UI thread.
			final Handler mHandler = new Handler();

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// state is read when the task runs, so several calls within 100 ms all act on
					// the last value.
					if(state) {
						flashOn();
					} else {
						flashOff();
					}
				}
			}, 100);
		}
	}



	private void flashOn() {
		if(camera != null) {
			  Camera.Parameters params = camera.getParameters();
		    camera.setParameters(params);     
		    startPreview();
		    
		    lightOn();
		}
	}
	
	private void flashOff()
	{
		if(camera != null) {
			 Camera.Parameters params = camera.getParameters();
	        camera.setParameters(params);   
	        stopPreview();
	        
	        lightOff();
		}
	}

	void setOnChangeState(FlashLightEvent flashProgressEvent ) {
		this.flashProgressEvent = flashProgressEvent;
	}
	
	public void stop() {
		// Turning off here posts a delayed task, but the camera is released right below, so the
		// light is turned off at once too.
		if(state) {
			enabled(false);
			flashOff();
		}
		// Set only after the turn-off above, since enabled does nothing once inExit is true.
		inExit = true;

		if(camera != null) {
			camera.release();
		}

		camera = null;

	}
	
	public void startPreview() {
		if(camera != null) {
			camera.startPreview();
			previewStarting = true;
		}
	}
	
	public boolean getStatePreview() {
		return previewStarting;
	}
	
	public void stopPreview() {
		if(camera != null) {
			camera.stopPreview();
			previewStarting = false;
		}
	}
	 
	private void lightOn() {
		
		// context must be an Activity whose window attributes are changed.
		WindowManager.LayoutParams layout = ((Activity) context).getWindow().getAttributes();
			layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		
    	if(context != null) ((Activity) context).getWindow().setAttributes(layout);
	}
	
	private void lightOff() {
		
		WindowManager.LayoutParams layout = ((Activity) context).getWindow().getAttributes();
			layout.screenBrightness = currentBrightness;
		
    	if(context != null) ((Activity) context).getWindow().setAttributes(layout);
	}
	
	public void resume() {
		inExit = false;

		// Reopens the camera only if stop released it.
		if(camera == null) init();
	}
	
	boolean isFrontSupported() {		
		return frontSupported;
	}
}
