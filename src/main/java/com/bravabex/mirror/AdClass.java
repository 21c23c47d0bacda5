/*
 * Drives one banner AdView and one interstitial through a single shared instance. getInstance
 * stores the context statically on every call and builds the instance once, so the interstitial is
 * tied to the first context. pause, resume and destroy forward to the banner and set the flags
 * that gate interstitial requests. showInterstitial either only requests a load or, with preload
 * on, shows a loaded ad at most once per ten seconds.
 */
package com.bravabex.mirror;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class AdClass {

	private static final String AD_UNIT_ID =  "ca-app-pub-0000000000000000/0000000000";
	private static final String AD_INTERSTITIAL_UNIT_ID =  "ca-app-pub-0000000000000000/1111111111";
	/**
	 * 10 * 1000 = 10000 ms, the gap required between two interstitial displays.
	 */
	private static final long min_time_before_display = 10*1000;
	private static AdClass _instance;
	private AdView adView;
	private static Context ctx;
	private boolean pause = false;
	private boolean canShow = true;
	private boolean showed = false; //si la pubblicità è stata mostrata
	private boolean preload = false;
	
	boolean justShowed = false;
	long lastDisplayTime = 0;
	
	private InterstitialAd interstitial;
	private AdRequest adRequestInt;
	private AdRequest adRequestAd;
	
	private AdClass() {
		
		interstitial = new InterstitialAd(ctx);
		interstitial.setAdUnitId(AD_INTERSTITIAL_UNIT_ID);
		
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// preloaded
			}
			
			@Override
			public void onAdOpened() {
				justShowed = true;
			}
			
			@Override
			public void onAdClosed() {
				interstitial.loadAd(adRequestInt);
			}
			
			@Override
			public void onAdLeftApplication() {
				// user just clicked on a link, do nothing

			}
		});
		
		adRequestInt = new AdRequest.Builder().build();
		adRequestAd = new AdRequest.Builder().build();


	} 

	public static AdClass getInstance(Context ctx) {
		AdClass.ctx = ctx;
		if (_instance == null) {
			_instance = new AdClass();
		}
		return _instance;
	}
	
	public void setAdView() {
		// The cast needs ctx to be a MainActivity whose layout holds R.id.adView.
		adView = (AdView) ((MainActivity) ctx).findViewById(R.id.adView);
		adView.loadAd(adRequestAd);
	}
	
	public void setJustShowed() {
		justShowed = true;
	}
	
	/**
	 * Read-and-clear: after one open or setJustShowed call, only the first check returns true.
	 */
	public boolean isJustShowed() {
		if(justShowed) {
			justShowed = false;
			return true;
		} else {
			return false;
		}
	}

	

	public void pause() {
		pause = true;
		// canShow stays true only if no interstitial was requested since the last resume.
		if(!showed)	canShow = true;
		else canShow = false;
		if(adView != null) adView.pause();
	}

	public void destroy() {
		pause = true;
		if(!showed)	canShow = true;
		else canShow = false;
		if(adView != null) adView.destroy();
	}

	public void resume() {
		pause = false;
		showed = false;
		if(adView != null) adView.resume();
	}
	

	
	public void showInterstitial() {
		if(!preload) {

			if(canShow) {
				showed = true;
				interstitial.loadAd(adRequestInt);
			}

		} else {
			if(interstitial.isLoaded() && !pause) {
				
				//add a safe time from the last ad display
				Date timeNow = new Date();
			
				// Example: last shown at 1000 ms and now 11000 gives 10000, which is not above the
				// limit, so nothing shows; 11001 would show.
				if(timeNow.getTime() - lastDisplayTime > min_time_before_display) {
					interstitial.show();
					lastDisplayTime = timeNow.getTime();
				}
			}
		}
	}
	
	public void preload(boolean value) {

		preload = value;
		if(preload) interstitial.loadAd(adRequestInt);

	}
	
	public void showInterstitial(boolean preload) {
		
		interstitial.loadAd(adRequestInt);
	}
	
	private void displayInterstitial() {
		if(interstitial.isLoaded() && !pause) interstitial.show();
	}
}
