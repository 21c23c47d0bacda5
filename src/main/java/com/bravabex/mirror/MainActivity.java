/*
 * Shows a live camera preview from a FlashLight helper in a SurfaceView that the user can resize,
 * with tool controls that hide themselves two seconds after being shown. FlashLight owns the
 * Camera. This activity attaches the preview surface in surfaceCreated and again in onResume, and
 * drives exposure, rotation, preview start/stop and JPEG capture through it. Captures are written
 * to external storage with an EXIF orientation and then passed to the media scanner. Margin and
 * rotation go through Settings: onResume loads it and button handlers save it. Each of the five
 * tool buttons first asks AdClass for an interstitial, and lifecycle callbacks forward to AdClass
 * and Google Analytics.
 */
package com.bravabex.mirror;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MainActivity extends Activity implements SurfaceHolder.Callback,
		FlashLightEvent {

	/**
	 * Keys for mTrackers: APP_TRACKER is built from the XML tracker config, and every other key
	 * from PROPERTY_ID.
	 */
	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	private static final String PROPERTY_ID = "UA-00000000-0";

	public static int GENERAL_TRACKER = 0;
	/**
	 * Filled lazily by getTracker, so each TrackerName maps to one Tracker for the life of this
	 * activity.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	Handler mHandler;
	Runnable hideOptionTask;
	SeekBar seekExposure;
	FrameLayout frmLayout;

	private CameraPreviewView surfaceView;
	private SurfaceHolder surfaceHolder;

	/**
	 * How many "parts" (a sixth of a quarter of the frame width) are trimmed from the preview
	 * width. Starts at 3, is cycled 1..6 by changeLight and is restored from Settings in onResume.
	 */
	int margin = 3;

	Settings settings;

	/**
	 * Whether the tool controls are shown. Taps on the frame or the preview toggle it, and the
	 * hide tasks force it to false.
	 */
	boolean toolsVisible = true;

	Matrix matrix = new Matrix();

	FlashLight flashLight;

	ImageView btnRotation;
	ImageView btnPreview;
	ImageView btnPhoto;
	ImageView btnLight;
	CheckBox btnStartStop;
	FrameLayout frameLayout;

	LayoutInflater adlayout;
	RelativeLayout adviewLayout;

	/**
	 * File of the latest capture, assigned before its bytes are written. It is null until the
	 * first capture, and btnPreview opens it.
	 */
	File photo;
	/**
	 * Holds the folder of the latest capture, not the file path.
	 */
	String lastPicture = "";

	/**
	 * Resizes the preview view to the frame width minus margin parts, with the height scaled by
	 * the camera preview's width/height ratio. It returns early with no camera.
	 */
	private void refreshLight(int margin) {
		if (flashLight == null || flashLight.getCamera() == null)
			return;

		Camera camera = flashLight.getCamera();

		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		float factor = (float) previewSize.width / (float) previewSize.height;

		frmLayout = (FrameLayout) findViewById(R.id.frmLayout);

		// getWidth()/4 is int division before the float cast, and the int cast makes the /6 int
		// division too. A 720 px frame gives 180 then 30; a 700 px frame gives 175 then 29.
		float part = (frmLayout.getWidth() / 4);
		part = (int) part / 6;

		// With margin 3 and part 30, width = 720 - 90 = 630. A 640x480 preview gives a factor of
		// about 1.333, so height = 840 and the view is taller than it is wide.
		float width = ((frmLayout.getWidth() - (margin * part)));
		float height = width * factor;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		lp.height = (int) height;
		lp.width = (int) width;

		surfaceView.setLayoutParams(lp);

	}

	/**
	 * Steps margin 3→4→5→6→1→2, so the preview narrows by one part each tap until it wraps back to
	 * its widest. Without a surfaceView the margin stays put, but refreshLight still runs.
	 */
	private void changeLight() {
		if (surfaceView != null) {
			margin++;
			if (margin > 6)
				margin = 1;
		}
		refreshLight(margin);
	}

	/**
	 * Shows or hides every tool control together. When showing, the photo button appears only
	 * while the preview runs, and it is left as it was if there is no camera.
	 */
	private void showOption(boolean value) {
		if (value) {
			btnRotation.setVisibility(View.VISIBLE);
			btnLight.setVisibility(View.VISIBLE);
			btnPreview.setVisibility(View.VISIBLE);
			btnStartStop.setVisibility(View.VISIBLE);
			seekExposure.setVisibility(View.VISIBLE);
			if (flashLight != null && flashLight.getCamera() != null) {
				if (flashLight.getStatePreview()) {
					btnPhoto.setVisibility(View.VISIBLE);
				} else {
					btnPhoto.setVisibility(View.GONE);
				}
			}
		} else {
			btnRotation.setVisibility(View.GONE);
			btnPhoto.setVisibility(View.GONE);
			btnLight.setVisibility(View.GONE);
			btnPreview.setVisibility(View.GONE);
			btnStartStop.setVisibility(View.GONE);
			seekExposure.setVisibility(View.GONE);
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keep the screen on, always (when on this app)
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		/**
		 * GA
		 */
		getTracker(TrackerName.APP_TRACKER);

		mHandler = new Handler();
		// Shared hide task: the tap handlers remove and repost it, so each reveal restarts the
		// two-second timer.
		hideOptionTask = new Runnable() {

			@Override
			public void run() {
				toolsVisible = false;
				showOption(toolsVisible);
			}
		};

		/**
		 * Flash Light class
		 */
		flashLight = new FlashLight(this);
		// Makes this activity receive onChangeSate and onError from FlashLight.
		flashLight.setOnChangeState(this);

		setContentView(R.layout.activity_main);

		seekExposure = (SeekBar) findViewById(R.id.seekZoom);
		seekExposure
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Runs on every progress change, from the user or from code, and writes
						// the value directly as the exposure compensation index. Its range is 0 to
						// the max set in surfaceCreated.
						if (flashLight == null)
							return;
						Camera camera = flashLight.getCamera();
						if (camera != null) {
							Camera.Parameters params = camera.getParameters();
							params.setExposureCompensation(seekExposure
									.getProgress());
							camera.setParameters(params);
						}
					}
				});
		frameLayout = (FrameLayout) findViewById(R.id.frmLayout);
		frameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the tools become visible, any pending hide is cancelled and rescheduled.
				// When they become hidden, an already queued hide stays and later sets them hidden
				// again.
				toolsVisible = !toolsVisible;
				if (toolsVisible == true) {
					mHandler.removeCallbacks(hideOptionTask);
					mHandler.postDelayed(hideOptionTask, 2000);
				}
				showOption(toolsVisible);
			}
		});

		surfaceView = (CameraPreviewView) findViewById(R.id.surfaceview);
		surfaceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as the frame click, so taps on the preview itself also reveal or
				// hide the tools.
				toolsVisible = !toolsVisible;
				if (toolsVisible == true) {
					mHandler.removeCallbacks(hideOptionTask);
					mHandler.postDelayed(hideOptionTask, 2000);
				}
				showOption(toolsVisible);
			}
		});

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		// Runs after takePicture delivers the JPEG bytes. It writes them under MirrorFlashLight on
		// external storage, stamps the EXIF orientation, requests a media scan and restarts the
		// preview.
		jpegCallback = new Camera.PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				FileOutputStream outStream = null;

				// Write to SD Card
				try {
					String dir = "MirrorFlashLight";
					createDirIfNotExists("/" + dir);
					// Naming the file by epoch milliseconds makes files sort by capture time.
					String fileName = String.format("%d.jpg",
							System.currentTimeMillis());
					photo = new File(Environment.getExternalStorageDirectory()
							+ "/" + dir + "/", fileName);
					String outFile = Environment.getExternalStorageDirectory()
							+ "/" + dir + "/" + fileName;
					outStream = new FileOutputStream(outFile);

					lastPicture = Environment.getExternalStorageDirectory()
							+ "/" + dir;

					outStream.write(data);
					outStream.close();

					// An EXIF failure is caught here, so the media scan still runs. The "Image
					// saved!" toast appears only when the EXIF write succeeds.
					try {
						ExifInterface exif = new ExifInterface(
								photo.getAbsolutePath());
						int exifOrientation = 0;

						// Orientation is rotation + 180 mod 360: 0→180, 90→270, 180→normal,
						// 270→90. Any other rotation leaves 0, which is ExifInterface's
						// ORIENTATION_UNDEFINED.
						switch (flashLight.getRotation()) {
						case 0:
							exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
							break;
						case 90:
							exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
							break;
						case 180:
							exifOrientation = ExifInterface.ORIENTATION_NORMAL;
							break;
						case 270:
							exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
							break;
						}

						exif.setAttribute(ExifInterface.TAG_ORIENTATION,
								String.valueOf(exifOrientation));
						exif.saveAttributes();

						Toast.makeText(MainActivity.this, "Image saved!",
								Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
					}

					scanFile(photo.getAbsolutePath());

				} catch (Exception e) {
					// Any other failure, such as opening or writing the stream, reports "Image not
					// saved!".
					e.printStackTrace();
					Toast.makeText(MainActivity.this, "Image not saved!",
							Toast.LENGTH_LONG).show();
				} finally {
					// Closes the stream if the write threw before the close above; a close failure
					// is ignored.
					try {
						if (outStream != null)
							outStream.close();
					} catch (IOException e) {
					}
				}

				// The Camera stops its preview after takePicture, so the preview is restarted
				// whether or not the save succeeded.
				if (flashLight != null)
					flashLight.startPreview();
			}
		};

		btnRotation = (ImageView) findViewById(R.id.btnRotation);
		btnLight = (ImageView) findViewById(R.id.btnLight);
		btnRotation.setClickable(true);
		btnLight.setClickable(true);

		btnRotation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The interstitial is requested before the camera check, so it shows even when
				// there is no camera.
				AdClass.getInstance(MainActivity.this)
						.showInterstitial();
				if (flashLight == null || flashLight.getCamera() == null)
					return;

				flashLight.changeOrientation();

				// Persists the new rotation at once; settings is assigned only in onResume when a
				// camera and a holder were present.
				settings.setRotate(flashLight.getRotation());
				settings.save();

			}
		});

		btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
		btnPhoto.setClickable(true);

		btnPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdClass.getInstance(MainActivity.this)
						.showInterstitial();
				// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
				if (flashLight != null && flashLight.getCamera() != null)
					flashLight.getCamera().takePicture(null, null, null,
							jpegCallback);
			}
		});

		btnLight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdClass.getInstance(MainActivity.this)
						.showInterstitial();
				changeLight();
				// Persists the margin that changeLight has just cycled to, once settings are loaded.
				if (settings == null)
					return;
				settings.setMargin(margin);
				settings.save();
			}
		});

		btnPreview = (ImageView) findViewById(R.id.btnPreview);
		btnPreview.setClickable(true);
		btnPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdClass.getInstance(MainActivity.this)
						.showInterstitial();
				// photo is null until a capture has started in this activity instance.
				if (photo != null) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(photo), "image/*");
					startActivity(intent);
				} else {
					Toast.makeText(MainActivity.this, "No Picture!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnStartStop = (CheckBox) findViewById(R.id.btnStartStop);
		btnStartStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AdClass.getInstance(MainActivity.this)
						.showInterstitial();
				if (flashLight != null && flashLight.getCamera() != null) {
					// Toggles the preview, offering the photo button only while previewing.
					// onChangeSate separately keeps the checkbox state in line.
					if (flashLight.getStatePreview() == false) {
						flashLight.startPreview();
						btnPhoto.setVisibility(View.VISIBLE);
					} else {
						// Hide Take Picture button if preview is not started
						btnPhoto.setVisibility(View.GONE);
						flashLight.stopPreview();
					}
				}
			}
		});

		showOption(toolsVisible);
		// The initial hide uses its own local Handler and Runnable, which the tap handlers cannot
		// cancel. The tools therefore hide two seconds after creation even if the user tapped in
		// the meantime.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				toolsVisible = false;
				showOption(toolsVisible);
			}
		};
		Handler mHandler = new Handler();
		mHandler.removeCallbacks(task);
		mHandler.postDelayed(task, 2000);

	}

	/**
	 * Assigned in onCreate and passed to takePicture by the photo button.
	 */
	Camera.PictureCallback jpegCallback;

	@Override
	public void onDestroy() {
		AdClass.getInstance(MainActivity.this).destroy();
		flashLight.stop();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Ads are paused before super.onPause, and FlashLight is stopped after it.
		AdClass.getInstance(MainActivity.this).pause();
		super.onPause();
		flashLight.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdClass.getInstance(MainActivity.this).resume();
		AdClass.getInstance(MainActivity.this).preload(true);
		AdClass.getInstance(MainActivity.this).setAdView();
		if (flashLight != null)
			flashLight.resume();

		flashLight.enabled(true);
		if (flashLight != null && flashLight.getCamera() != null) {
			try {
				if (surfaceHolder != null) {
					flashLight.getCamera().setPreviewDisplay(surfaceHolder);
					// Settings is rebuilt on each resume. It stays null when there was no camera
					// or holder, which the light button checks for.
					settings = new Settings(this);
					settings.load();
					// A restored margin takes effect on the next refreshLight, for example from
					// surfaceCreated. Rotation goes to FlashLight directly.
					if (!settings.isFirstStart()) {
						margin = settings.getMargin();
						flashLight.setRotation(settings.getRotate());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onChangeSate(boolean state) {
		// Keeps the start/stop checkbox matched to the preview state FlashLight reports.
		btnStartStop.setChecked(state);
	}

	@Override
	public void onError(int error) {
		Toast.makeText(MainActivity.this, "Camera not supported!",
				Toast.LENGTH_LONG).show();
	}

	private void scanFile(String path) {

		// Asks the media scanner to index the saved JPEG so gallery apps can find it; completion
		// is only logged.
		MediaScannerConnection.scanFile(MainActivity.this, new String[] { path },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("TAG", "Finished scanning " + path);
					}
				});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// On each surface creation this attaches the preview, sets the exposure seek range and
		// resizes the view. Any exception is only logged.
		try {
			surfaceHolder = holder;

			Camera camera = flashLight.getCamera();
			if (camera != null) {
				camera.setPreviewDisplay(surfaceHolder);

				Camera.Parameters params = camera.getParameters();
				seekExposure.setMax(params.getMaxExposureCompensation());
				refreshLight(margin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * The path is resolved under the external storage root. Returns false only when the directory
	 * is missing and mkdirs fails.
	 */
	public static boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Gets the tracker with a specified tracking ID.
	 * 
	 * @param trackerId
	 * @return tracker
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		// Synchronized so that concurrent first calls cannot create two trackers for one key.
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics
					.newTracker(R.xml.app_tracker) : analytics
					.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}

		return mTrackers.get(trackerId);
	}

	@Override
	public void onBackPressed() {
		// Back is consumed when AppRater shows its rate dialog; otherwise the default handling
		// finishes the activity.
		if (!AppRater.showUnobtrusiveRateDialog(MainActivity.this))
			super.onBackPressed();
	}
}
