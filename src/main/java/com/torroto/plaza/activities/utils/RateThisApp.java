package com.torroto.plaza.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.torroto.plaza.App;

/**
 * Asks the user to rate the app once it has been started often enough. The launch count and the
 * opt-out live in SharedPreferences.
 */
public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_OPT_OUT = "optOut";
    /** Launches (since install, or since "Later") before the prompt shows. */
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Counts one launch of the app.
     */
    public static void onStart(Context context) {
        SharedPreferences p = prefs(context);
        p.edit().putInt(KEY_LAUNCHES, p.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /**
     * True when the user rated the app or chose never to be asked.
     */
    public static boolean alreadyRated() {
        Context context = App.getContext();
        return context != null && prefs(context).getBoolean(KEY_OPT_OUT, false);
    }

    public static void setOptOut(Context context, boolean optOut) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, optOut).apply();
    }

    /**
     * Shows the rate dialog when the launch count has reached the threshold and the user has not
     * opted out. "Later" starts counting again from zero.
     */
    public static void showRateDialogIfNeeded(final Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences p = prefs(activity);
        if (p.getBoolean(KEY_OPT_OUT, false) || p.getInt(KEY_LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Beoordeel deze app")
                .setMessage("Bevalt de app? Geef ons een beoordeling in de Play Store.")
                .setPositiveButton("Beoordelen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(activity, true);
                        ActivityUtils.gotoMarket(activity);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(activity).edit().putInt(KEY_LAUNCHES, 0).apply();
                    }
                })
                .setNegativeButton("Nooit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(activity, true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        prefs(activity).edit().putInt(KEY_LAUNCHES, 0).apply();
                    }
                })
                .show();
    }
}
