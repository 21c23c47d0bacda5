package com.bravabex.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as Android would, here under Robolectric, and plays the taps named in -Dtaps=
 * (view ids, back, wait, restart), printing after each what a user sees; -Dshot=FILE.png saves a
 * picture of the window at the end. The tests start the app through start() too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/**
	 * Names of the view ids that seen() lists when visible, in this order.
	 */
	static final String[] CONTROLS = { "btnRotation", "btnLight", "btnPhoto", "btnPreview",
			"btnStartStop", "seekZoom" };

	/**
	 * The host's part: one front camera, the activity created, started, resumed and shown, its
	 * preview surface created once laid out, and its delayed tasks run.
	 */
	static ActivityController<MainActivity> start() {
		CameraStandIn.inUse.clear();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, info);
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		SurfaceView surface = controller.get().findViewById(R.id.surfaceview);
		// Calls surfaceCreated on each callback the activity added to the fake holder, after the
		// idle above so that layout has run.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder()
				.getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		// Unlike idle(), this also runs delayed tasks, moving the looper clock forward to reach
		// them.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		return controller;
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> controller = start();
		System.out.println("start: " + seen(controller.get()));
		// With no taps property the split gives one empty string, which the check below skips.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty())
				continue;
			MainActivity activity = controller.get();
			if (tap.equals("back")) {
				activity.onBackPressed();
			} else if (tap.equals("wait")) {
				// 2500 ms is longer than the 2000 ms after which the tests expect shown controls
				// to hide again.
				idleFor(2500);
			} else if (tap.equals("restart")) {
				controller.pause().stop().destroy();
				controller = start();
			} else {
				// getIdentifier gives 0 for a name that is not an app id; such a name is then
				// looked up among android's ids inside the latest dialog, so button1 presses its
				// positive button.
				int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
				View view = id != 0 ? activity.findViewById(id) : ShadowAlertDialog
						.getLatestAlertDialog().findViewById(
								activity.getResources().getIdentifier(tap, "id", "android"));
				view.performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(tap + ": " + seen(controller.get()));
		}
		String shot = System.getProperty("shot", "");
		if (!shot.isEmpty()) {
			View root = controller.get().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(shot)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** One line of what a user sees. */
	static String seen(MainActivity activity) {
		StringBuilder line = new StringBuilder("controls [");
		for (String name : CONTROLS) {
			View view = activity.findViewById(activity.getResources().getIdentifier(name, "id",
					activity.getPackageName()));
			if (view.getVisibility() == View.VISIBLE)
				line.append(' ').append(name);
		}
		line.append(" ]");
		Camera camera = activity.flashLight.getCamera();
		if (camera == null) {
			line.append(", camera closed");
		} else {
			ShadowCamera shadow = Shadow.extract(camera);
			line.append(", preview ").append(shadow.isPreviewing() ? "on" : "off")
					.append(", box ").append(activity.btnStartStop.isChecked() ? "on" : "off")
					.append(", orientation ").append(shadow.getDisplayOrientation());
		}
		View surface = activity.findViewById(R.id.surfaceview);
		line.append(", brightness ").append(activity.getWindow().getAttributes().screenBrightness)
				.append(", surface ").append(surface.getLayoutParams().width).append('x')
				.append(surface.getLayoutParams().height);
		// The latest toast text stays until another toast replaces it, so a toast goes on showing
		// in later lines.
		if (ShadowToast.getTextOfLatestToast() != null)
			line.append(", toast \"").append(ShadowToast.getTextOfLatestToast()).append('"');
		// getNextStartedActivity removes the intent it returns, so each started activity shows in
		// one printed line only.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent != null)
			line.append(", started ").append(intent.getAction()).append(' ')
					.append(intent.getData()).append(' ').append(intent.getType());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			line.append(", dialog \"").append(shadowOf(dialog).getTitle()).append("\" \"")
					.append(shadowOf(dialog).getMessage()).append('"');
		if (activity.isFinishing())
			line.append(", finished");
		// list() gives null while the pictures folder does not exist, and then no pictures part is
		// printed.
		String[] files = new File(Environment.getExternalStorageDirectory(), "MirrorFlashLight")
				.list();
		if (files != null)
			line.append(", pictures ").append(Arrays.toString(files));
		return line.toString();
	}
}
