/*
 * Decides on each call whether to show a rate prompt, counting calls and the first call time in
 * private preferences. Once the call count reaches three and the day limit has passed, it builds
 * an AlertDialog with rate, later and never buttons, and every button finishes the activity. Rate
 * and never switch the prompt off for good, while later restarts the count.
 */
package com.bravabex.mirror;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Easy "Rate Me" Dialog.
 *
 */
public class AppRater {

    /** Days Users need to use the App until the they are prompted to rate.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;

    /** Launches Users need to use the App until the they are prompted to rate.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    /**
     * This (static) method will automatically take care of deciding when to show the "Rate My App"
     * dialog, unless all "rate" buttons are clicked by the user. Simply call it in
     * your app's onCreate method.
     * If True, the Dialog has been shown.
     */
    public static boolean showUnobtrusiveRateDialog(final Activity mContext)
    {

        // Keys used are showAppRater, launchCount and firstLaunchMillis, all in the app_rater
        // file.
        SharedPreferences prefs = mContext.getSharedPreferences("app_rater", Context.MODE_PRIVATE);

        // After rate or never, calls return false at once and stop counting.
        if (!prefs.getBoolean("showAppRater", true))
        {
            return false;
        }

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launchCount", 0) + 1;
        editor.putLong("launchCount", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("firstLaunchMillis", 0);

        // 0 is the default for a missing key, read as no first call recorded yet.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("firstLaunchMillis", date_firstLaunch);
        }

        // Committed before the checks, so the count grows even on calls that show nothing.
        editor.commit();

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {

            // DAYS_UNTIL_PROMPT is 0, so the added delay is 0 ms and this holds unless the clock
            // reads earlier than the stored first call.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {

                // The title and message strings are format templates filled with the app name.
                final String title = String.format(mContext.getResources().getString(R.string.app_rater_title), mContext.getResources().getString(R.string.app_name));
                final String message = String.format(Locale.getDefault(),
											mContext.getResources().getString(R.string.app_rater_message), mContext.getResources().getString(R.string.app_name));
                final String rate_now = mContext.getResources().getString(R.string.rate_now);
                final String never = mContext.getResources().getString(R.string.never);
                final String later = mContext.getResources().getString(R.string.later);

                final Dialog dialog = new Dialog(mContext);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                // The dialog can be cancelled; that path writes nothing, so showAppRater stays
                // true and the count stays at three or more, and the next call shows it again.
                builder.setMessage(message)
                        .setTitle(title)
                        .setIcon(mContext.getApplicationInfo().icon)
                        .setCancelable(true)
                        .setPositiveButton(rate_now, new DialogInterface.OnClickListener() {
                            // The dialog parameter hides the outer Dialog, so dismiss below closes
                            // the clicked alert.
                            public void onClick(DialogInterface dialog, int id) {
                                if (editor != null) {
                                    editor.putBoolean("showAppRater", false);
                                    editor.commit();
                                }

                                try {
                                    // Tries the store URI with the package name appended, else the
                                    // web URI when the store URI is empty.
                                    if (!TextUtils.isEmpty(Market.getAppStoreURI(Market.CURRENT_APP_STORE))) {
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Market.getAppStoreURI(Market.CURRENT_APP_STORE) + mContext.getPackageName())));
                                    } else if (!TextUtils.isEmpty(Market.getWebAppStoreURI(Market.CURRENT_APP_STORE))) {
                                        // For the OPERA store the web URI is used without the
                                        // package name.
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Market.getWebAppStoreURI(Market.CURRENT_APP_STORE) + (Market.CURRENT_APP_STORE == Market.AppStore.OPERA ? "" : mContext.getPackageName()))));
                                    }
                                } catch (ActivityNotFoundException e) {
                                    Log.w("showRateDialog", "Android Market is not installed");

                                    // If no app handles the store link, falls back to the web URI
                                    // when it is set.
                                    if (!TextUtils.isEmpty(Market.getWebAppStoreURI(Market.CURRENT_APP_STORE)))
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Market.getWebAppStoreURI(Market.CURRENT_APP_STORE) + (Market.CURRENT_APP_STORE == Market.AppStore.OPERA ? "" : mContext.getPackageName()))));
                                }

                                dialog.dismiss();
                                mContext.finish();

                            }
                        })
                        .setNeutralButton(later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (editor != null) {
                                    // Later resets the count to 0 and the first call time to now,
                                    // so three more calls bring the dialog back.
                                    editor.putBoolean("showAppRater", true);
                                    editor.putLong("launchCount", 0);
                                    editor.putLong("firstLaunchMillis", System.currentTimeMillis());
                                    editor.commit();
                                }

                                dialog.dismiss();
                                mContext.finish();
                            }
                        })
                        .setNegativeButton(never, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (editor != null) {
                                    editor.putBoolean("showAppRater", false);
                                    editor.commit();
                                }

                                dialog.dismiss();
                                mContext.finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

                // Stores the same incremented count again before returning true.
                editor.putLong("launchCount", launch_count);
                editor.commit();

                return true;

            }
        }

        return false;
    }

}
