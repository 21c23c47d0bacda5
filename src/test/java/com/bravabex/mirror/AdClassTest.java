/*
 * Checks the ads helper in a launched app: the banner gets loaded, and a preview tap shows an
 * interstitial only when the last show is old enough and the activity is not paused.
 */
package com.bravabex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdClassTest {

	@Test
	public void bannerLoadsAndInterstitialKeepsItsGap() {
		ActivityController<MainActivity> controller = Launch.start();
		MainActivity activity = controller.get();
		// The stub AdView sets its text to Ad when loadAd is called.
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

		AdClass ads = AdClass.getInstance(activity);
		ads.lastDisplayTime = 0; // the last show was long ago
		// Reading isJustShowed clears it, as the true-then-false pair below shows, so this drops
		// any show left from launch.
		ads.isJustShowed();
		activity.btnPreview.performClick();
		assertTrue(ads.isJustShowed());
		assertFalse(ads.isJustShowed());
		activity.btnPreview.performClick();
		assertFalse(ads.isJustShowed()); // within 10 s of the last show

		ads.lastDisplayTime = 0;
		controller.pause();
		ads.showInterstitial();
		assertFalse(ads.isJustShowed());
		controller.resume();
		activity.btnPreview.performClick();
		assertTrue(ads.isJustShowed());
	}
}
