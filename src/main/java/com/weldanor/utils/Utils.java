/*
 * Static helpers shared across the app: Polish date formats, a network check, screen-size and SDK
 * checks, keyboard hiding and toasts. doUpdate uses isNetworkAvailable to choose between launching
 * UpdateActivity, after marking the update as app-initiated in preferences, and showing a
 * no-connection toast.
 */
package com.weldanor.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.weldanor.utils.updateDbWithReminders.UpdateActivity;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {
    /**
     * PL is the locale for both date formats and the reference value for languageIsPolish.
     */
    public static final Locale PL = new Locale("pl", "PL");
    private static final  Locale EN = new Locale("en", "EN");
    public static final SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", PL);
    public static final SimpleDateFormat sdfDateTimeNoSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm", PL);

    public static boolean showAtStart = true;
    public static PendingIntent updateService = null;

    public static void doUpdate(Context context) {
        if (Utils.isNetworkAvailable(context)) {
            // The flags are stored before the activity starts so UpdateActivity can tell the
            // update came from the app, not a notification; apply() updates the in-memory
            // preferences at once.
            SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            ed.putBoolean("UPDATE_FROM_NOTIFICATION", false);
            ed.putBoolean("UPDATE_FROM_APP", true);
            ed.apply();
            Intent updateActivityIntent = new Intent(context.getApplicationContext(), UpdateActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity;
            // SINGLE_TOP reuses an UpdateActivity already on top.
            updateActivityIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The Serializable cast picks the putExtra overload that stores an explicit null.
            updateActivityIntent.putExtra("NEXT_ACTIVITY", (Serializable) null);
            context.startActivity(updateActivityIntent);
        } else {
            Toast.makeText(context, R.string.noInternetConnectionFound, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean languageIsPolish() {
        // Compares full locale strings, so pl_PL matches but plain pl or another country variant
        // does not.
        return Locale.getDefault().toString().equals(PL.toString());
    }

    /**
     * Masks screenLayout down to its size bits; small and normal screens return false.
     */
    public static boolean isTablet(Context context) {
        // Large and xlarge both count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return xlarge || large;
    }

    public static boolean isAndroidVersionOrHigher(int sdk) {
        return android.os.Build.VERSION.SDK_INT >= sdk;
    }

    public static void hideKeyboard(View aView, Context context) {
        if (context == null || aView == null) return;
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(aView.getWindowToken(), 0);
    }

    public static void showToast(Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    public static boolean isNetworkAvailable(final Context context) {
        // A null context, a missing ConnectivityManager or a network that is present but not
        // connected all give false.
        if (context == null) return false;
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
