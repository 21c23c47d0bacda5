/*
 * Drives the rate prompt through back presses: the first two presses just finish the activity, the
 * third shows the rate dialog, and each test checks what one of its three buttons leads to.
 */
package com.bravabex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	MainActivity activity;

	@Before
	public void start() {
		activity = Launch.start().get();
	}

	/** Presses back on a new launch; returns the rate dialog if it shows instead. */
	AlertDialog back() {
		// Reset first so that a null result means no dialog appeared on this very press, not one
		// left from an earlier press.
		ShadowAlertDialog.reset();
		activity.onBackPressed();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The same activity object takes all three presses; it is already finishing after the first.
	 */
	AlertDialog rateDialogOnThirdLaunch() {
		assertNull(back());
		assertTrue(activity.isFinishing());
		assertNull(back());
		return back();
	}

	void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted, after which the dialog must be dismissed and the
		// activity finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateNowOpensTheStoreAndEndsThePrompt() {
		AlertDialog dialog = rateDialogOnThirdLaunch();
		assertEquals("Rate Mirror", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("using Mirror,"));
		assertEquals("Rate now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Never", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.bravabex.mirror"),
				shadowOf(activity).getNextStartedActivity().getData());
		// After Rate now, a later back press brings no dialog.
		assertNull(back());
	}

	@Test
	public void rateNowFallsBackToTheWebStore() {
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.bravabex.mirror"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
		// nothing resolves, so only the web store intent, given a browser above, can start.
		shadowOf(activity.getApplication()).checkActivities(true);
		press(rateDialogOnThirdLaunch(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void laterRestartsTheCount() {
		press(rateDialogOnThirdLaunch(), AlertDialog.BUTTON_NEUTRAL);
		// After Later, three more presses bring the dialog back.
		assertTrue(rateDialogOnThirdLaunch().isShowing());
	}

	@Test
	public void neverEndsThePrompt() {
		press(rateDialogOnThirdLaunch(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(back());
		assertNull(back());
		assertNull(back());
	}
}
