/*
 * Shared helpers for parsing API JSON into Visit, Address and Patient objects, plus date,
 * preference and dialog utilities. Every scalar JSON field is read through getInt, getLong,
 * getString or getBoolean. These never throw: on failure they log, call logSentryError with the
 * request url and field name, and return a fallback of -1, an empty string or false. Nested
 * objects and arrays are read with plain JSONObject getters, so if one is absent the JSONException
 * still reaches the caller.
 */
package com.weldanor.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.rate.RateDialog;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Address;
import com.draralia.drwidget_gabinet_pacjent.entity.Patient;
import com.draralia.drwidget_gabinet_pacjent.entity.Specialty;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {
    /**
     * Parses each string with DateTimeFormat and wraps the Calendar as a CalendarDay. Equal days
     * collapse into one entry, and an empty input gives an empty set.
     */
    public static HashSet<CalendarDay> convertStringToCalendarDay(HashSet<String> dates) {
        HashSet<CalendarDay> result = new HashSet<>();
        for (String date : dates) {
            Calendar d = DateTimeFormat.getStringToDate(date);
            CalendarDay calendarDay = CalendarDay.from(d);
            result.add(calendarDay);
        }
        return result;
    }
    /**
     * Keeps only year, month and day. clear() zeroes every field, so to ends at midnight of that
     * date. The reads happen before clear(), so from and to may be the same object.
     */
    public static void copyDateTo(Calendar from, Calendar to) {
        int year = from.get(Calendar.YEAR);
        int month = from.get(Calendar.MONTH);
        int day = from.get(Calendar.DAY_OF_MONTH);
        to.clear();
        to.set(year, month, day);
    }
    /**
     * field must name a nested object, or getJSONObject throws. Each inner field falls back on its
     * own.
     */
    public static Address createAddressFromJson(Context context, String url, JSONObject parent, String field) throws JSONException {
        Address address = new Address();
        JSONObject json = parent.getJSONObject(field);
        address.id = getInt(context, url, json, "id");
        address.country = getString(context, url, json, "country");
        address.street = getString(context, url, json, "street");
        address.streetNumber = getString(context, url, json, "street_number");
        address.flatNumber = getString(context, url, json, "flat_number");
        address.postal_code = getString(context, url, json, "postal_code");
        address.city = getString(context, url, json, "city");
        address.province = getString(context, url, json, "province");
        return address;
    }

    public static Visit createVisitFromJson(final Context context, String url, final JSONObject json) throws JSONException {
        Visit visit = new Visit();
        visit.date = getString(context, url, json, "date");
        // The id is read only when the key is present, so a visit without one leaves visitId
        // untouched and sends no Sentry report.
        if (json.has("id")) {
            visit.visitId = getInt(context, url, json, "id");
        }
        visit.state = getString(context, url, json, "state");
        visit.note = getString(context, url, json, "note");
        visit.timeFrom = getString(context, url, json, "timeFrom");
        visit.timeTo = getString(context, url, json, "timeTo");
        visit.officeName = getString(context, url, json, "office_name");
        visit.doctorName = getString(context, url, json, "doctor_name");

        // The doctor object, its specialty array and the patient object are required. If any is
        // absent, a JSONException aborts the whole parse.
        JSONObject doctor = json.getJSONObject("doctor");
        visit.doctorId = getInt(context, url, doctor, "id");

        ArrayList<Integer> spec = new ArrayList<>();
        JSONArray specJson = doctor.getJSONArray("specialty");
        // Each array element must be an int, e.g. [3, 7] gives doctorSpec [3, 7].
        for (int i = 0; i < specJson.length(); i++) {
            spec.add(specJson.getInt(i));
        }
        visit.doctorSpec = spec;

        // isNull covers both a missing key and JSON null, so getJSONObject runs only for a
        // present, non-null value.
        if (!json.isNull("specialty") && json.get("specialty") != null) {
            JSONObject specialty = json.getJSONObject("specialty");
            int specId = getInt(context, url, specialty, "id");
            String specName = getString(context, url, specialty, "name");
            int specFacility = getInt(context, url, specialty, "facility");
            visit.visitSpec = new Specialty(specId, specName, specFacility);
        }
        visit.departmentId = getInt(context, url, json, "department");

        JSONObject patientJson = json.getJSONObject("patient");
        Patient patient = new Patient();
        patient.id = getInt(context, url, patientJson, "id");
        patient.pesel = getString(context, url, patientJson, "pesel");
        patient.name = getString(context, url, patientJson, "name");
        patient.surname = getString(context, url, patientJson, "surname");
        patient.telephone = getString(context, url, patientJson, "telephone");
        // Both addresses are required nested objects of the patient.
        patient.residenceAddress = createAddressFromJson(context, url, patientJson, "residence_address");
        patient.registrationAddress = createAddressFromJson(context, url, patientJson, "registration_address");
        patient.fullyRegistered = getBoolean(context, url, patientJson, "fully_registered");
        visit.patient = patient;
        return visit;
    }

    /**
     * Builds a bookable term rather than a booked visit. Here doctor and office are plain ids, not
     * nested objects, and no patient is read.
     */
    public static Visit createVisitTermFromJson(Context context, String url, JSONObject json) throws JSONException {
        Visit visit = new Visit();
        visit.date = getString(context, url, json, "date");
        visit.timeFrom = getString(context, url, json, "timeFrom");
        visit.timeTo = getString(context, url, json, "timeTo");
        visit.doctorName = getString(context, url, json, "doctor_name");
        visit.doctorId = getInt(context, url, json, "doctor");
        visit.departmentId = getInt(context, url, json, "department");
        visit.officeId = getInt(context, url, json, "office");
        if (!json.isNull("specialty") && json.get("specialty") != null) {
            JSONObject specialty = json.getJSONObject("specialty");
            int specId = getInt(context, url, specialty, "id");
            String specName = getString(context, url, specialty, "name");
            int specFacility = getInt(context, url, specialty, "facility");
            visit.visitSpec = new Specialty(specId, specName, specFacility);
        }
        return visit;
    }
    /**
     * Shows a single-button info dialog with the no-permission text. The view ids, layout and
     * flags are passed through to FragmentDialogUtil as given.
     */
    public static void funcionalityNotAvailableDialog(Activity activity) {
        FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                activity,
                activity.getString(R.string.lookOut),
                R.id.visitConflictTitle,
                activity.getString(R.string.noPermissionToFunction),
                R.id.visitConflict,
                activity.getString(R.string.ok),
                R.id.okYesButton,
                true,
                true,
                R.layout.ok_info, false);
    }

    /**
     * The false fallback cannot be told apart from a real false. Every failure, including a
     * missing key, is reported.
     */
    public static boolean getBoolean(Context context, String url, JSONObject json, String field) {
        try {
            return json.getBoolean(field);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(context, url, field, e);
            return false;
        }
    }

    /**
     * Calls copyDateTo with the same instance for both arguments, which gives today at
     * 00:00:00.000.
     */
    public static Calendar getToday() {
        Calendar calendar = Calendar.getInstance();
        CommonUtils.copyDateTo(calendar, calendar);
        return calendar;
    }
    /**
     * -1 marks a missing or non-numeric field. JSONObject.getInt also coerces numeric strings,
     * e.g. "12" gives 12.
     */
    public static int getInt(Context context, String url, JSONObject json, String field) {
        try {
            return json.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(context, url, field, e);
            return -1;
        }
    }
    public static long getLong(Context context, String url, JSONObject json, String field) {
        try {
            return json.getLong(field);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(context, url, field, e);
            return -1;
        }
    }
    /**
     * A JSON null comes back from getString as the text "null" and becomes an empty string with no
     * report. A missing key throws, is reported to Sentry, and also yields an empty string.
     * Numbers and booleans are returned as their text.
     */
    public static String getString(Context context, String url, JSONObject json, String field) {
        try {
            if (json.getString(field).equals(JSONObject.NULL)
                    || json.getString(field).equals("null")
                    || json.isNull(field)) {
                return  "";
            }
            return json.getString(field);
        } catch (Exception e) {
            e.printStackTrace();
            logSentryError(context, url, field, e);
            return "";
        }
    }
    /**
     * The user type is stored as a string preference holding a numeric id, and defaults to the
     * NO_TYPE id when absent. A non-numeric stored value makes parseInt throw.
     */
    public static UserType getUserType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int userTypeId = Integer.parseInt(preferences.getString("userType", String.valueOf(UserType.NO_TYPE.getUserTypeId())));
        return UserType.getUserTypeById(userTypeId);
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    /**
     * Returns false for a null wrapper, a null inner handle or a closed database without querying
     * the table.
     */
    public static boolean isTableExists(DataBase db, String tableName) {
        return db != null && db.db != null && db.db.isOpen() && db.isTableExists(tableName);
    }
    /**
     * The breadcrumb belongs only to this capture. Breadcrumbs are cleared right after, so it does
     * not attach to later events. The url goes with its token replaced by the placeholder.
     */
    public static void logSentryError(Context context, String url, String field, Exception e) {
        HashMap<String, String> additional = new HashMap<>();
        // Each key is added only for a non-null argument, so the breadcrumb carries only what the
        // caller knows.
        if (url != null) {
            additional.put("url", Urls.hideToken(url));
        }
        if (field != null) {
            additional.put("brakujące pole", field);
        }
        SentryUtils.createBreadcrumb(context, "API JSONObject", "Coś jest nie tak z tym obiektem, szczegóły w kodzie błędu", additional, null);
        Sentry.captureException(e);
        Sentry.clearBreadcrumbs();
    }
    /**
     * Writes to a private preferences file named after the current application variant, not to the
     * default preferences that getUserType reads. apply() saves asynchronously.
     */
    public static void setPreferencesBooleanValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(UpdateUtils.Application.fromContext(context).name(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    public static void showRateDialog(AppCompatActivity activity, String appName) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Checking the tag first means repeated calls while the dialog is showing do not stack a
        // second copy.
        if (fm.findFragmentByTag("RATE_DIALOG_TAG") == null) {
            RateDialog rateDialog = new RateDialog();
            rateDialog.appName = appName;
            rateDialog.show(fm, "RATE_DIALOG_TAG");
        }
    }
    /**
     * Truncates like AppUtils.dpToPxInt but uses the given resources' density, e.g. 1.5dp at
     * density 3 gives 4.
     */
    public static int toPixels(Resources resources, float dps) {
        return (int) (dps * resources.getDisplayMetrics().density);
    }
}
