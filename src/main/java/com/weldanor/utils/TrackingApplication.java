/*
 * Application subclass that initializes Firebase at process start, plus static helpers that log
 * analytics events. The helpers use the static firebaseAnalytics set in onCreate, so onCreate must
 * run first; only the three-argument trackerEvent checks it for null. Event names start with a key
 * that adds the device language code when the language is not Polish. A non-empty
 * ADDITIONAL_STRING is prefixed onto category and action, or suffixed onto screen names.
 */
package com.weldanor.utils;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Locale;

public class TrackingApplication extends Application {
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Optional global tag mixed into every event. When it is null or empty, no tag is added.
     */
    public static String ADDITIONAL_STRING;

    public static void trackerEvent(String category, String action) {
        String key = Utils.languageIsPolish() ? "Zdarzenie" : String.format("%s_%s", "Zdarzenie", Locale.getDefault().getLanguage());
        if (ADDITIONAL_STRING != null && !ADDITIONAL_STRING.isEmpty()) {
            // category is reassigned first, so action includes the already-prefixed category. With
            // ADDITIONAL_STRING "A", category "c" and action "x", category becomes "A_c", action
            // becomes "A_A_c___x" and event_name becomes "A_c___A_A_c___x".
            category = String.format("%s_%s", ADDITIONAL_STRING, category);
            action = String.format("%s_%s", ADDITIONAL_STRING, category + "___" + action);
        }
        Bundle bundle = new Bundle();
        bundle.putString("event_name", category + "___" + action);
        bundle.putString("location", Locale.getDefault().getLanguage());
        // The event name is the key, an underscore, then the category as returned by
        // TextUtils.formatFirebaseEventString with limit 30.
        firebaseAnalytics.logEvent(String.format("%s_%s", key, TextUtils.formatFirebaseEventString(category, 30)), bundle);
        Log.d("TRACKING", String.format("event: category = %s", category));
    }

    public static void trackerEvent(String category, String action, String keyVal) {
        String key = Utils.languageIsPolish() ? "Zdarzenie" : String.format("%s_%s", "Zdarzenie", Locale.getDefault().getLanguage());
        if (ADDITIONAL_STRING != null && !ADDITIONAL_STRING.isEmpty()) {
            category = String.format("%s_%s", ADDITIONAL_STRING, category);
            action = String.format("%s_%s", ADDITIONAL_STRING, category + "___" + action);
        }
        // Without an analytics instance this overload skips Firebase but still writes the debug
        // log.
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, keyVal);
            bundle.putString("event_name", category + "___" + action);
            bundle.putString("location", Locale.getDefault().getLanguage());
            firebaseAnalytics.logEvent(String.format("%s_%s", key, TextUtils.formatFirebaseEventString(category, 30)), bundle);
        }
        Log.d("TRACKING", String.format("event: category = %s", category));
    }

    public static void trackerReport(Context context, Object object) {
        try {
            // Screen-entry events share one name built from the key with limit 40. The object's
            // class name in LEVEL_NAME identifies the screen.
            String key = Utils.languageIsPolish() ? "Wejscie" : String.format("%s_%s", "Wejscie", Locale.getDefault().getLanguage());
            String name = object.getClass().getName();
            if (ADDITIONAL_STRING != null && !ADDITIONAL_STRING.isEmpty()) {
                name = String.format("%s_%s", name, ADDITIONAL_STRING);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, name);
            bundle.putString("location", Locale.getDefault().getLanguage());
            firebaseAnalytics.logEvent(TextUtils.formatFirebaseEventString(key, 40), bundle);
            Log.d("TRACKING", name);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            HashMap<String, String> additional = new HashMap<>();
            additional.put("Object", object.toString());
            additional.put("additionalInfo", "");
            SentryUtils.createBreadcrumb(context, "Błąd raportowania", "Błąd wysyłania raportu Firebase", additional, null);
            Sentry.captureException(e);
            Sentry.clearBreadcrumbs();
        }
    }

    @Override public void onCreate() {
        super.onCreate();
        // Firebase is initialized explicitly before the analytics instance is fetched.
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
