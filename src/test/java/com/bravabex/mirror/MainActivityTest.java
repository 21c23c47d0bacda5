/*
 * Tests the mirror screen on a freshly launched activity per test: window flags and preview at
 * start, showing and hiding of controls, the rotation, size, start/stop and exposure controls,
 * photos and the preview button, settings across a restart, and loss of the camera. The helpers
 * re-read the camera and surface from the activity on each call, so after a pause and resume they
 * see the reopened camera.
 */
package com.bravabex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void start() {
		controller = Launch.start();
		activity = controller.get();
	}

	ShadowCamera camera() {
		return Shadow.extract(activity.flashLight.getCamera());
	}

	int surfaceWidth() {
		return activity.findViewById(R.id.surfaceview).getLayoutParams().width;
	}

	@Test
	public void startsAsAMirror() {
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(camera().isPreviewing());
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
		// 320 px frame, part 13: margin 3 leaves 281 px, and a 640x480 preview makes it 374 high.
		assertEquals(281, surfaceWidth());
		assertEquals(374, activity.findViewById(R.id.surfaceview).getLayoutParams().height);
		// 90 degrees is the starting rotation; rotateCyclesAndSaves steps on from it.
		assertEquals(90, camera().getDisplayOrientation());
		assertEquals(6, activity.seekExposure.getMax());
		assertEquals(View.GONE, activity.btnRotation.getVisibility());
	}

	@Test
	public void tapShowsControlsThatHideAgain() {
		activity.frameLayout.performClick();
		assertEquals(View.VISIBLE, activity.btnRotation.getVisibility());
		assertEquals(View.VISIBLE, activity.btnPhoto.getVisibility());
		// 2000 ms of idle is enough for the shown controls to hide on their own.
		Launch.idleFor(2000);
		assertEquals(View.GONE, activity.btnRotation.getVisibility());

		// Stopping the preview first changes what a surface tap shows: the exposure bar, while the
		// photo button stays hidden as it does whenever preview is off.
		activity.btnStartStop.performClick();
		activity.findViewById(R.id.surfaceview).performClick();
		assertEquals(View.VISIBLE, activity.seekExposure.getVisibility());
		assertEquals(View.GONE, activity.btnPhoto.getVisibility());
		activity.findViewById(R.id.surfaceview).performClick();
		assertEquals(View.GONE, activity.seekExposure.getVisibility());
	}

	@Test
	public void rotateCyclesAndSaves() {
		// From the starting 90, each tap adds 90 and wraps at 360, and the new value is saved at
		// once, as a fresh Settings load shows.
		for (int degrees : new int[] { 180, 270, 0, 90 }) {
			activity.btnRotation.performClick();
			assertEquals(degrees, camera().getDisplayOrientation());
			Settings saved = new Settings(activity);
			saved.load();
			assertEquals(degrees, saved.getRotate());
		}
	}

	@Test
	public void sizeWrapsAndSaves() {
		activity.btnLight.performClick();
		// Traced from the frame width: 320 minus 13 per margin step, so margin 4 gives 268 and,
		// after the wrap to margin 1, 307.
		assertEquals(268, surfaceWidth());
		activity.btnLight.performClick();
		activity.btnLight.performClick();
		activity.btnLight.performClick();
		assertEquals(307, surfaceWidth());
		Settings saved = new Settings(activity);
		saved.load();
		assertEquals(1, saved.getMargin());
	}

	@Test
	public void startStopTogglesPreviewAndPhotoButton() {
		activity.btnStartStop.performClick();
		assertFalse(camera().isPreviewing());
		assertEquals(View.GONE, activity.btnPhoto.getVisibility());
		activity.btnStartStop.performClick();
		assertTrue(camera().isPreviewing());
		assertEquals(View.VISIBLE, activity.btnPhoto.getVisibility());
	}

	@Test
	public void exposureFollowsTheBar() {
		activity.seekExposure.setProgress(4);
		// Bar progress 4 reaches the camera parameters as exposure compensation 4, unchanged.
		assertEquals(4, activity.flashLight.getCamera().getParameters().getExposureCompensation());
	}

	@Test
	public void pictureIsSavedWithExifForEachRotation() throws Exception {
		// The first picture is taken at the starting 90 degrees and each loop ends with a rotation
		// tap, so 90, 180, 270 and 0 pair with EXIF orientations 8, 1, 6 and 3.
		for (int exif : new int[] { 8, 1, 6, 3 }) {
			activity.btnPhoto.performClick();
			File photo = activity.photo;
			assertEquals("MirrorFlashLight", photo.getParentFile().getName());
			assertEquals(exif, new ExifInterface(photo.getPath())
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
			assertEquals("Image saved!", ShadowToast.getTextOfLatestToast());
			assertTrue(camera().isPreviewing());
			activity.btnRotation.performClick();
		}
	}

	@Test
	public void previewButtonViewsTheLastPicture() {
		activity.btnPreview.performClick();
		assertEquals("No Picture!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.btnPhoto.performClick();
		activity.btnPreview.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(activity.photo), intent.getData());
		assertEquals("image/*", intent.getType());
	}

	@Test
	public void savedRotationAndSizeComeBack() {
		activity.btnRotation.performClick();
		activity.btnLight.performClick();
		controller.pause().stop().destroy();
		start();
		assertEquals(180, camera().getDisplayOrientation());
		// One rotation tap and one size tap before the restart: 180 degrees and margin 4, so 268
		// px.
		assertEquals(268, surfaceWidth());
	}

	@Test
	public void pauseReleasesAndResumeReopensTheCamera() {
		ShadowCamera first = camera();
		controller.pause();
		assertTrue(first.isReleased());
		assertFalse(activity.btnStartStop.isChecked());
		assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0f);
		controller.resume();
		// Runs main-looper tasks due within 100 ms before the new camera is checked.
		Launch.idleFor(100);
		assertFalse(camera().isReleased());
		assertTrue(camera().isPreviewing());
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void cameraEventsReachTheApp() {
		assertTrue(activity.btnStartStop.isChecked());
		// A disabled event from the flashlight unchecks the start/stop box.
		activity.flashLight.enabled(false);
		assertFalse(activity.btnStartStop.isChecked());

		controller.pause();
		Camera.open(0); // another app takes the camera
		controller.resume();
		assertEquals("Camera not supported!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buttonsWithoutACameraDoNothing() {
		// the running activity holds the only camera
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(second.flashLight.getCamera());
		// Size and photo taps without a camera end in the no-camera toast.
		second.btnLight.performClick();
		second.btnPhoto.performClick();
		assertEquals("Camera not supported!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analyticsTracksTheActivity() {
		controller.pause().stop();
		// The GoogleAnalytics stub writes the tracker id and each activity start and stop to the
		// log under GAv4.
		String log = ShadowLog.getLogsForTag("GAv4").toString();
		assertTrue(log, log.contains("Tracker UA-00000000-0"));
		assertTrue(log, log.contains("Start MainActivity"));
		assertTrue(log, log.contains("Stop MainActivity"));
	}
}
