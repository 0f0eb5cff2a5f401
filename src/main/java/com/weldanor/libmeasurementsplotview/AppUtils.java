/*
 * Helpers for building an advert HTML page sized to the screen, converting dp to pixels, reading
 * the installed version name, checking which application variant is running, and setting HTML text
 * on a TextView. The version lookup sends any package lookup failure to Sentry and then returns an
 * empty string, so callers still get a string.
 */
package com.weldanor.libmeasurementsplotview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;

public final class AppUtils {
    public static String calculateHtmlAdvertsLink(Context context, String src, boolean wideBanner) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Zoom starts at 1 on tablets and .6 on phones. Landscape with wideBanner then overrides
        // it to .5 on tablets and .3 on phones.
        String zoomValue = Utils.isTablet(context) && wideBanner
                ? "1" : Utils.isTablet(context) ? "1" : ".6";
        // This string opens the quoted content attribute, and the meta template below closes that
        // quote after target-densityDpi, so the two must change together. xdpi is a float, so a
        // value of 320 prints as width=320.0.
        String advertsWidth = String.format("\"width=%s", metrics.xdpi);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && wideBanner) {
            zoomValue = Utils.isTablet(context) ? ".5" : ".3";
        }
        String metaKeys = String.format(
                Utils.PL,
                "<head><meta name=\"viewport\" content=%s, initial-scale=%s, user-scalable=no, target-densityDpi=%d\"/></head>",
                advertsWidth,
                zoomValue,
                metrics.densityDpi);
        String html = String.format(
                "<body style='margin:0;padding:0;'>%s<center><script src=\"%s\"></script><center></body>",
                metaKeys,
                src);
        Log.d("HTML_ADVERT", html);
        return html;
    }

    /**
     * Uses the system resources' density rather than a context's, and truncates the result, e.g.
     * 10dp at density 2.75 gives 27.
     */
    public static int dpToPxInt(float dps) {
        return (int) (dps * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Returns the manifest versionName of this package. If the package lookup fails, it logs the
     * error, sends it to Sentry and returns an empty string.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            String error = e.getMessage();
            Log.e("Utils", error, e);
            SentryUtils.logSentryDefaultError(context, e, "Wersja aplikacji", "Błąd przy pobieraniu wersji aplikacji", null);
        }
        return version;
    }
    /**
     * Compares the variant derived from the context with the given constant by identity.
     */
    public static boolean isApp(Context context, UpdateUtils.Application application) {
        return UpdateUtils.Application.fromContext(context) == application;
    }
    public static boolean isDr100Pacjent(Context context) {
        return isApp(context, UpdateUtils.Application.DR_100_PATIENT);
    }
    public static boolean isDrugBaseLeaflets(Context context) {
        return isApp(context, UpdateUtils.Application.DRUG_BASE_LEAFLETS);
    }
    /**
     * From Android N the legacy mode flag is passed. Older releases only offer the single-argument
     * fromHtml.
     */
    public static void setTextFormHtml(TextView textView, String string) {
        if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.N)) {
            textView.setText(Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(string));
        }
    }
}
