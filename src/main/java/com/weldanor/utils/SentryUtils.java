/*
 * Reports errors to Sentry as one breadcrumb followed by one captured exception. Each log method
 * calls createBreadcrumb, which sets scope tags for app name, user role, database version and app
 * version and adds an ERROR breadcrumb. It then captures the given throwable or a new Exception
 * made from the title. Finally it clears the breadcrumbs so that context does not attach to later
 * events. The tags are not cleared and stay on the scope until they are overwritten.
 */
package com.weldanor.utils;

import android.content.Context;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.draralia.drwidget_gabinet_pacjent.R;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SentryUtils {
    /**
     * The url variant captures a new Exception built here, so its stack trace points at this
     * method rather than at where the problem occurred.
     */
    public static void logSentryDefaultError(Context context, String url, String title, String body, HashMap<String, String> additional) {
        createBreadcrumb(context, url, title, body, additional, null);
        Sentry.captureException(new Exception(title));
        Sentry.clearBreadcrumbs();
    }
    public static void logSentryDefaultError(Context context, Throwable thr, String title, String body, HashMap<String, String> additional) {
        createBreadcrumb(context, title, body, additional, null);
        Sentry.captureException(thr);
        Sentry.clearBreadcrumbs();
    }
    public static void logSentryDefaultError(Context context, Exception e, String title, String body, HashMap<String, String> additional) {
        createBreadcrumb(context, title, body, additional, null);
        Sentry.captureException(e);
        Sentry.clearBreadcrumbs();
    }
    /**
     * Does the same as the url overload of logSentryDefaultError.
     */
    public static void logSentryHttpError(Context context, String url, String title, String body, HashMap<String, String> additional) {
        createBreadcrumb(context, url, title, body, additional, null);
        Sentry.captureException(new Exception(title));
        Sentry.clearBreadcrumbs();
    }
    public static void logSentryHttpError(Context context, Exception e, String title, String body, HashMap<String, String> additional) {
        createBreadcrumb(context, title, body, additional, null);
        Sentry.captureException(e);
        Sentry.clearBreadcrumbs();
    }
    /**
     * Passes an empty url, which the six-argument form then leaves out of the breadcrumb data.
     */
    public static void createBreadcrumb(Context context, String title, String message, HashMap<String, String> additional, String userRole) {
        createBreadcrumb(context, "", title, message, additional, userRole);
    }
    public static void createBreadcrumb(Context context, String url, String title, String message, HashMap<String, String> additional, String userRole) {
        Sentry.setTag("aplikacja", context.getString(R.string.app_name));
        // A null role is derived from the stored user type, and any type other than doctor or
        // patient falls into the last branch.
        if (userRole == null) {
            UserType userType = CommonUtils.getUserType(context);
            if (userType == UserType.DOCTOR) {
                userRole = "Lekarz";
            } else if (userType == UserType.PATIENT) {
                userRole = "Pacjent";
            } else {
                userRole = "Nieokreślony";
            }
        }
        Sentry.setTag("typ uzytkownika", userRole);
        // Every report reads the DataBase singleton's version and the package version.
        Sentry.setTag("wersja bazy", DataBase.getInstance(context).getVersionDateAsString(context));
        Sentry.setTag("wersja aplikacji", AppUtils.getAppVersion(context));
        // title serves as both the breadcrumb message and its category.
        Breadcrumb breadcrumb = new Breadcrumb(title);
        breadcrumb.setCategory(title);
        breadcrumb.setData("opis błędu", message);
        if (url != null && !url.isEmpty()) {
            breadcrumb.setData("treść błędu", url);
        }
        if (additional != null && !additional.isEmpty()) {
            Set<Map.Entry<String, String>> set = additional.entrySet();
            for (Map.Entry<String, String> entry : set) {
                // Null values are stored as the text null so that every key still appears in the
                // breadcrumb.
                if (entry.getValue() != null) {
                    breadcrumb.setData(entry.getKey(), entry.getValue());
                } else {
                    breadcrumb.setData(entry.getKey(), "null");
                }
            }
        }
        breadcrumb.setLevel(SentryLevel.ERROR);
        Sentry.addBreadcrumb(breadcrumb);
    }
}
