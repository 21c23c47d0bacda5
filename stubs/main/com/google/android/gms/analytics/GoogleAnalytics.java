// Stand-in for Google Analytics: nothing is sent; trackers and activity reports go to the log.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

	static final String TAG = "GAv4";

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static GoogleAnalytics getInstance(Context context) {
		// A new instance on each call, unlike the SDK, whose getInstance gives one shared
		// instance.
		return new GoogleAnalytics(context);
	}

	/** Reads the tracking id from a tracker configuration such as res/xml/app_tracker.xml. */
	public Tracker newTracker(int configResId) {
		String trackingId = null;
		XmlResourceParser parser = context.getResources().getXml(configResId);
		try {
			for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
					trackingId = parser.nextText();
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad tracker configuration", e);
		} finally {
			parser.close();
		}
		return newTracker(trackingId);
	}

	public Tracker newTracker(String trackingId) {
		Log.i(TAG, "Tracker " + trackingId);
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "Start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "Stop " + activity.getClass().getSimpleName());
	}
}
