/*
 * Maps each supported Android package name to an Application constant, which says where that app's
 * local database lives, how its update-check and download requests are built, and which update
 * behaviors it enables. The same enum also builds the server URLs those apps call. fromContext
 * finds the running app by comparing Context.getPackageName() with every constant's packagePath,
 * and falls back to UNKNOWN; every static URL helper starts from that lookup. getAbsolutePathForDb
 * picks the storage root that most constants' getDbFilePath extends with a subdirectory and file
 * name. The base host depends on the running constant's AppSeries, and the check-script path also
 * depends on two flags read from default SharedPreferences, so those settings change where check,
 * update-description and image requests go.
 */
package com.weldanor.utils.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.weldanor.utils.AppSeries;
import com.weldanor.utils.db.embeded.DbFileOperations.DbPath;
import com.weldanor.utils.db.embeded.DbFileOperations.RequestEntry;
import com.weldanor.utils.db.embeded.DbFileOperations.UpdateData;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups the storage-root helper with the nested Application enum; both are static, so no instance
 * of this class is needed to use them.
 */
public class UpdateUtils {

    /**
     * Returns the first usable storage root in this order: the app-private files directory, the
     * app's external Downloads directory, the device data directory, and finally an empty string.
     * With a null context both app directories are skipped by the short-circuit tests, so the
     * result is the data directory path. Callers append a subdirectory such as /icd10, so an empty
     * result turns into a path anchored at the filesystem root, for example /icd10.
     */
    public static String getAbsolutePathForDb(Context context) {
        if(context == null || context.getFilesDir() == null) {
            // Reached when the files directory is unavailable or the context is null; the null
            // test is repeated because the outer condition may have been true for either reason.
            if(context == null || context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) == null) {
                // Last resort when neither app directory is available; an empty string comes back
                // only if the platform reports no data directory at all.
                return Environment.getDataDirectory() != null ? Environment.getDataDirectory().getAbsolutePath() : "";
            } else {
                // getExternalFilesDir is queried a second time here instead of reusing the first
                // result; it can return null when external storage is not available, which is why
                // the condition above tests it before this call.
                return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } else {
            // Normal case, so in practice each constant's database directory is built under
            // Context.getFilesDir().
            return context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Has one constant per supported package. Each constant overrides getDbFilePath (where the
     * local database sits), getUpdateServerData (the check and download requests for a given local
     * version) and getOptions (four update flags). The constructors evaluate getOptions and cache
     * the answers in public boolean fields, so the flag getters never rebuild the map. Constants
     * are matched by exact packagePath, and the first match in declaration order wins.
     */
    public enum Application {

        /**
         * This is the only constant that builds its DbPath from the Context itself rather than
         * from an explicit directory and file name, so its location is decided inside DbPath. Its
         * options give a non-critical, non-quiet update, with a database and no refund. Its series
         * sends it through the default-host branch of getAppSeriesBaseUrl.
         */
        DRUG_COMPARE("com.draralia.drugcompare", AppSeries.OTHER_WELDANOR, "DrugCompare") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(context);
            }

            // Builds two requests that share the same url: a check request and a download request.
            // With local version 5 and link key K, check carries a=info_refund, db=5, app=K,
            // version=2_file_header and kind=android, and download carries the same pairs except
            // a=get. objVerString goes through String.valueOf, so a null version is sent as the
            // text null instead of throwing.
            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                // Starts from a copy of the shared params, so the puts below never change the
                // static defaults that every constant's requests begin with. The a=info_refund
                // action comes from params and is the one inherited key this method leaves
                // untouched in the check map.
                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                // params already holds these same values for version and kind, so this put and the
                // next one leave the map contents as they were.
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                // Copies check before changing a, so the map object already handed to the check
                // entry keeps a=info_refund; reusing that same object would have switched both
                // requests to a=get.
                HashMap<String, String> download = new HashMap<>(check);
                // Overrides the inherited info_refund action; this single key is the only
                // difference between the two requests.
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            // Each call returns a new map. The constructors call this up to nine times while the
            // constant is being built, and the flag getters return the cached booleans, not this
            // map.
            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Has critical updates and refunds enabled. Two later constants delegate their
         * getDbFilePath to this one, so its directory and file name serve three apps. Its series
         * takes the property-backed branch of getAppSeriesBaseUrl.
         */
        DRUG_BASE_POLPHARMA("com.draralia.drwidget", AppSeries.DR_WIDGET, "baza") {
            @Override
            public DbPath getDbFilePath(Context context) {
                // For a files directory F, the database is the file lxdb_widget inside a
                // subdirectory of F. Other constants use the same file name under different
                // subdirectories, so only the directory keeps their databases apart.
                return new DbPath(getAbsolutePathForDb(context) + "/polpharma", "lxdb_widget");
            }

            // Unlike most constants, the check request here sends no app key, and the appForLinks
            // value is sent in neither request. With version 5 the check carries a=info_refund,
            // kind, version and db=5, and the download differs only by a=get, because its version
            // and kind puts repeat what params already holds.
            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                download.put("version", "2_file_header");
                download.put("kind", "android");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * Shares its database location with the constant above by delegating getDbFilePath, so
         * both apps resolve to the identical directory and file. It enables critical updates and
         * refunds, and its series takes the second fixed-host branch of getAppSeriesBaseUrl.
         */
        DRUG_BASE_DRARALIA("pl.draralia.drugbase", AppSeries.DRARALIA, "DrugBaseDraralia") {
            @Override
            public DbPath getDbFilePath(Context context) {
                // Because of this delegation, any change to the target constant's getDbFilePath
                // also moves this app's database.
                return DRUG_BASE_POLPHARMA.getDbFilePath(context);
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * Enables critical updates without refunds and keeps its database in its own subdirectory
         * under the storage root. Its series takes the second fixed-host branch of
         * getAppSeriesBaseUrl.
         */
        DRUG_BASE_LEAFLETS("pl.draralia.leaflets", AppSeries.DRARALIA, "ulotki_lekow") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/ulotki", "weldanor_draralia_ulotkiLekow");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Delegates its path the same way, so three constants in total resolve to one database
         * location. It enables critical updates without refunds, and its series takes the
         * default-host branch.
         */
        DRUG_BASE_ONCOLOGY("pl.draralia.drugbaseoncology", AppSeries.OTHER_WELDANOR, "DrugBaseOncology") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return DRUG_BASE_POLPHARMA.getDbFilePath(context);
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Enables critical updates and refunds and has a dedicated subdirectory and file name. Its
         * series gets the default host from getAppSeriesBaseUrl.
         */
        DRUG_BASE_APTEKARZ("com.weldanor.aptekarzdrugbase", AppSeries.APTEKARZ, "aptekarz_baza") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/aptekarz_baza", "weldanor_aptekarz_baza");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * Enables critical updates and refunds, and its series takes the second fixed-host branch
         * of getAppSeriesBaseUrl.
         */
        DRUG_BASE_POLFARMEX("com.weldanor.drugbasepolfarmex", AppSeries.OTHER_DRARALIA, "DrugBasePolfarmex") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/polfarmex", "weldanor_polfarmex_drugBase");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * Its options match the constant above exactly, so only its path, package name and link
         * key tell the two apart.
         */
        DRUG_BASE_OLAZAX("com.weldanor.olazax", AppSeries.OTHER_DRARALIA, "DrugBaseOlaZax") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/olazax", "weldanor_olazax_drugBase");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * The four-argument constructor sets navigationColumnCount to 1 instead of the default 3.
         * Its file name has a .db extension, which most constants' file names lack. It is not
         * critical, not quiet and has no refund, and its series takes the property-backed host
         * branch.
         */
        STANDARD_AND_SCALES("pl.draralia.standardandscales", AppSeries.DR_WIDGET, "normy", 1) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/normy", "nis.db");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Reuses the file name lxdb_widget under its own subdirectory, so it does not collide with
         * the constant that also uses that name. It is non-critical without refunds and takes the
         * property-backed host branch.
         */
        MED_CALC("com.draralia.drwidget_calcmed", AppSeries.DR_WIDGET, "dawki") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/calcmed", "lxdb_widget");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Enables critical updates without refunds, with its own subdirectory and file. Its series
         * takes the property-backed host branch.
         */
        INTERACT("com.weldanor.interakcje", AppSeries.DR_WIDGET, "interakcje") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/interakcje", "lxdb_interakcje");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Has the same flags as the constant above, but its series gets the default host, so when
         * this app runs its URLs go to a different base than the previous constant's.
         */
        INTERACT_APTEKARZ("com.weldanor.aptekarzInterakcje", AppSeries.APTEKARZ, "aptekarz_int") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/aptekarz_int", "weldanor_aptekarz_int");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * With files directory F, the database is lxdb_icd10 in F/icd10. This is one of two
         * constants in the property-backed host branch that enable both critical updates and
         * refunds.
         */
        ICD10("com.weldanor.icd10", AppSeries.DR_WIDGET, "icd10") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/icd10", "lxdb_icd10");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * Non-critical without refunds; the database file keeps a .db extension, and the
         * subdirectory is icd9 under the storage root.
         */
        ICD9("com.weldanor.icd9", AppSeries.DR_WIDGET, "icd9") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/icd9", "icd9.db");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * The first constant in declaration order whose quiet flag is true; critical stays false,
         * as it does for every quiet constant shown.
         */
        EWUS("com.draralia.drwidget_ewus", AppSeries.DR_WIDGET, "ewus") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "ewus", "lxdb_widget");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Passes 2 as the navigation column count; otherwise it has the plain non-critical,
         * non-quiet profile with a database and no refund.
         */
        LEP("com.weldanor.lep", AppSeries.DR_WIDGET, "lep", 2) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/lep", "weldanor_lep");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Its flags and column count match the constant above; only the path, package and link key
         * differ.
         */
        PES("com.weldanor.pes", AppSeries.DR_WIDGET, "pes", 2) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/pes", "weldanor_pes");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Non-critical without refunds, with its own subdirectory and file. Its series gets the
         * default host.
         */
        RECIPES("com.weldanor.aptekarzReceptury", AppSeries.APTEKARZ, "aptekarz_rec") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/aptekarz_rec", "weldanor_aptekarz_rec");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Quiet and non-critical, with one navigation column. Its series takes the property-backed
         * host branch.
         */
        CHPL("com.draralia.chpl", AppSeries.DR_WIDGET, "chpl", 1) {

            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/chpl", "weldanor_chpl");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Quiet and non-critical, with one navigation column, and its link key differs from its
         * subdirectory naming.
         */
        GABINET("com.draralia.drwidget_gabinet", AppSeries.DR_WIDGET, "drw_with_drugs", 1) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/weldanor_drw_with_drugs.sqlite3", "drw_with_drugs");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Quiet, non-critical and without refunds, with two navigation columns, under the
         * property-backed host branch.
         */
        GABINET_PACJENT("com.draralia.drwidget_gabinet_pacjent", AppSeries.DR_WIDGET, "drw_patient", 2) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/drw_patient", "weldanor_drw_patient");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Quiet with two navigation columns; unlike the similar constants above, its series gets
         * the default host.
         */
        DR_100("com.weldanor.dr100", AppSeries.OTHER_WELDANOR, "dr100", 2) {

            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/dr100", "weldanor_dr100");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Same flags and column count as the constant above, stored in a separate subdirectory and
         * file, so the two apps never share a database.
         */
        DR_100_PATIENT("com.weldanor.dr100Pacjent", AppSeries.OTHER_WELDANOR, "dr100_patient", 2) {

            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/dr100_patient", "weldanor_dr100_patient");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Uses the two-argument constructor, so appForLinks is empty and every URL helper sends an
         * empty app value while this app runs. It has no database, and getUpdateServerData returns
         * null, so callers must test for null before touching the check or update entries.
         */
        JAVASCRIPT("com.weldanor.javascriptapp", AppSeries.OTHER_WELDANOR) {
            @Override
            public DbPath getDbFilePath(Context context) {
                // Empty directory and file name, matching HAS_DB false in getOptions.
                return new DbPath("", "");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                // Null stands for no update requests at all, not for an empty UpdateData.
                return null;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, false);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Quiet, non-critical update with a database. Its series gets the default host.
         */
        CECHA_BOBASA("com.weldanor.cechabobasa", AppSeries.WELDANOR, "bobas") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/cechabobasa", "weldanor_weldanor_bobas");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Quiet with one navigation column, under the default host.
         */
        CENTYLE("com.weldanor.siatkicentylowe", AppSeries.WELDANOR, "centyle", 1) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/centyle", "weldanor_weldanor_centyle");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Plain profile: a database with no critical, quiet or refund behavior. Its series gets
         * the default host.
         */
        ANTIBIOTICS("com.weldanor.antybiotyki", AppSeries.OTHER_WELDANOR, "antybiotyki") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/antybiotyki", "weldanor_antybiotyki");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Plain profile with its own subdirectory, under the default host.
         */
        SZCZEPIENIA("com.weldanor.szczepienia", AppSeries.WELDANOR, "szczepienia") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/szczepienia", "weldanor_weldanor_szczepienia");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Critical without refunds. Its series takes the second fixed-host branch, so its URLs
         * share a base with the other constants in that branch.
         */
        CENY_LEKOW("com.weldanor.cenylekow", AppSeries.DRARALIA, "ceny_lekow") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/cenyLekow", "weldanor_draralia_cenyLekow");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<String, String>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<String, String>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);


                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * One navigation column; the file name ends in .db, as in only a few other constants.
         */
        WEZ_DAWKE("com.weldanor.dawki", AppSeries.WELDANOR, "wez_dawke", 1) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/wezDawke", "weldanor_weldanor_wezDawke.db");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Enables both critical updates and refunds, under the default host.
         */
        SENIOR("com.weldanor.senior", AppSeries.WELDANOR, "senior") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/senior", "weldanor_weldanor_senior");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * Same flags as the constant above, with its own subdirectory and file.
         */
        CIAZA_PLUS("com.weldanor.ciazaPlus", AppSeries.WELDANOR, "lekiCiazaPlus") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/lekiCiazaPlus", "weldanor_weldanor_ciaza_plus");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, true);
                return options;
            }
        },
        /**
         * Plain profile with the default navigation column count of 3.
         */
        RIBOO("com.weldanor.riboo", AppSeries.WELDANOR, "riboo") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/riboo", "weldanor_riboo");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * One navigation column and the plain non-critical profile.
         */
        ONE_TOUCH("com.weldanor.onetouch", AppSeries.WELDANOR, "one_touch", 1) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/oneTouch", "weldanor_weldanor_oneTouch");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * One navigation column and the plain profile, under the default host.
         */
        MY_DR_DIABETOLOGY("com.weldanor.mydrdiabetologia", AppSeries.WELDANOR, "mydr_diabetology", 1) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/mydr_diabetology", "weldanor_mydr_diabetology");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Critical without refunds. Its series takes the second fixed-host branch of
         * getAppSeriesBaseUrl.
         */
        PRODUCTS("com.weldanor.products", AppSeries.DRARALIA, "pola") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/products", "weldanor_pola");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Critical without refunds; its series has no case in getAppSeriesBaseUrl, so it keeps the
         * default host.
         */
        POL_SCORE("com.weldanor.polscore", AppSeries.WELDANOR_LEKARZ, "polscore") {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/polscore", "weldanor_lekarz_polscore");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, true);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Quiet with one navigation column, under the default host.
         */
        MY_DR("com.weldanor.mydr", AppSeries.OTHER_WELDANOR, "mydr_pacjent", 1) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath(getAbsolutePathForDb(context) + "/mydr_pacjent", "weldanor_mydr_pacjent");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                UpdateData updateData= new UpdateData();

                HashMap<String, String> check = new HashMap<>(params);
                check.put("db", String.valueOf(objVerString));
                check.put("app", appForLinks);
                check.put("version", "2_file_header");
                check.put("kind", "android");
                updateData.check = new RequestEntry(url, check);

                HashMap<String, String> download = new HashMap<>(check);
                download.put("a", "get");
                updateData.update = new RequestEntry(url, download);

                return updateData;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, true);
                options.put(HAS_DB, true);
                options.put(HAS_REFUND, false);
                return options;
            }
        },
        /**
         * Fallback that fromContext returns for a null context and for any package no other
         * constant matches. Its packagePath starts empty and is overwritten with each unmatched
         * name. Because it is declared last, the loop in fromContext reaches it only after every
         * real constant has failed to match.
         */
        UNKNOWN("", AppSeries.OTHER_WELDANOR) {
            @Override
            public DbPath getDbFilePath(Context context) {
                return new DbPath("", "");
            }

            @Override
            public UpdateData getUpdateServerData(Object objVerString) {
                return null;
            }

            @Override
            public HashMap<String, Boolean> getOptions() {
                HashMap<String, Boolean> options = new HashMap<>();
                options.put(CRITICAL_UPDATE, false);
                options.put(QUIET_UPDATE, false);
                options.put(HAS_DB, false);
                options.put(HAS_REFUND, false);
                return options;
            }

        };
        /**
         * These keys are compile-time constants, so getOptions can use them while the enum
         * constants are still being constructed, when non-constant statics are still null.
         */
        private static final String CRITICAL_UPDATE = "CRITICAL_UPDATE";
        private static final String QUIET_UPDATE = "QUIET_UPDATE";
        private static final String HAS_DB = "HAS_DB";
        private static final String HAS_REFUND = "HAS_REFUND";
        /**
         * Passed as the target of every RequestEntry that getUpdateServerData builds, so the check
         * and download requests of all constants share one address.
         */
        private static String url;
        /**
         * Holds the defaults copied into each check request. Static fields are initialized only
         * after all enum constants have been built, so this map is still null during construction
         * and may be read only from methods called afterwards, as getUpdateServerData is.
         */
        private static final Map<String, String> params = new HashMap<String, String>() {{
            put("a", "info_refund");
            put("kind", "android");
            put("version", "2_file_header");
        }};
        /**
         * Returned by fromContext when no context is given; it holds UNKNOWN.
         */
        private static Application app = Application.UNKNOWN;
        public AppSeries appSeries;
        public String packagePath;
        public String appForLinks;
        /**
         * Cached copies of the getOptions flags, filled once by the constructors; these fields are
         * public and not final, so a write anywhere changes the shared constant for the whole
         * process.
         */
        public boolean criticalUpdate;
        public boolean quietUpdate;
        public boolean hasDb;
        public boolean hasRefund;
        /**
         * 3 unless a constant passes a count of its own, as several do with 1 or 2.
         */
        public int navigationColumnCount;

        public String getPackagePath() {
            return packagePath;
        }

        /**
         * Mutates a process-wide constant; fromContext uses it to stamp UNKNOWN with an unmatched
         * package name, which stays until the next unmatched lookup overwrites it.
         */
        public void setPackagePath(String packagePath) {
            this.packagePath = packagePath;
        }

        public String getAppForLinks() {
            return appForLinks;
        }

        /**
         * Most constants append a subdirectory to getAbsolutePathForDb and add a file name, three
         * delegate to one shared location, and the two with HAS_DB false return empty strings.
         */
        public abstract DbPath getDbFilePath(Context context);

        /**
         * Takes the locally installed database version and returns the check and download
         * requests, or null for the constants that have no database.
         */
        public abstract UpdateData getUpdateServerData(Object objVerString);

        /**
         * Runs while the constant is being constructed, before its own fields and the static
         * params map are set, so an implementation may only build a new map from the compile-time
         * option keys.
         */
        public abstract HashMap<String, Boolean> getOptions();

        public AppSeries getAppSeries() {
            return appSeries;
        }

        public boolean allowCriticalUpdate() {
            return criticalUpdate;
        }

        public boolean isQuietUpdate() {
            return quietUpdate;
        }

        public boolean hasDb() {
            return hasDb;
        }

        public boolean hasRefund() {
            return hasRefund;
        }

        public int getNavigationColumnCount() {
            return navigationColumnCount;
        }

        /**
         * Leaves appForLinks empty. Each flag is read from getOptions, with a default when its key
         * is missing: critical false, quiet false, hasDb true, refund false.
         */
        Application(String pname, AppSeries appSeries) {
            this.appSeries = appSeries;
            this.packagePath = pname;
            appForLinks = "";
            // The short-circuit keeps containsKey and get from running on a null map, but only for
            // this first flag; the lines below call getOptions again without that guard. A key
            // present with a null value would throw NullPointerException when it is unboxed.
            criticalUpdate = getOptions() != null && getOptions().containsKey(CRITICAL_UPDATE) && getOptions().get(CRITICAL_UPDATE);
            // The ternary mixes Boolean and boolean, so the Boolean is unboxed, and every flag
            // line builds a new options map again.
            quietUpdate = getOptions().containsKey(QUIET_UPDATE)? getOptions().get(QUIET_UPDATE): false;
            // hasDb defaults to true, the opposite of the other three flags; every constant shown
            // puts HAS_DB explicitly, so this default is never taken for them.
            hasDb = getOptions().containsKey(HAS_DB)? getOptions().get(HAS_DB): true;
            hasRefund = getOptions().containsKey(HAS_REFUND)? getOptions().get(HAS_REFUND): false;
            // Fixed default for constructors without a column argument.
            navigationColumnCount = 3;
        }

        /**
         * Most constants use this form, with a link key and navigation count 3. Unlike the
         * two-argument form it has no null guard on getOptions.
         */
        Application(String pname, AppSeries appSeries, String appLinks) {
            this.appSeries = appSeries;
            this.packagePath = pname;
            this.appForLinks = appLinks;
            criticalUpdate = getOptions().containsKey(CRITICAL_UPDATE)? getOptions().get(CRITICAL_UPDATE): false;
            quietUpdate = getOptions().containsKey(QUIET_UPDATE)? getOptions().get(QUIET_UPDATE): false;
            hasDb = getOptions().containsKey(HAS_DB)? getOptions().get(HAS_DB): true;
            hasRefund = getOptions().containsKey(HAS_REFUND)? getOptions().get(HAS_REFUND): false;
            navigationColumnCount = 3;
        }

        /**
         * Like the two-argument form, with an empty link key, but with an explicit navigation
         * column count.
         */
        Application(String pname, AppSeries appSeries, int navColumn) {
            this.appSeries = appSeries;
            this.packagePath = pname;
            appForLinks = "";
            criticalUpdate = getOptions() != null && getOptions().containsKey(CRITICAL_UPDATE) && getOptions().get(CRITICAL_UPDATE);
            quietUpdate = getOptions().containsKey(QUIET_UPDATE)? getOptions().get(QUIET_UPDATE): false;
            hasDb = getOptions().containsKey(HAS_DB)? getOptions().get(HAS_DB): true;
            hasRefund = getOptions().containsKey(HAS_REFUND)? getOptions().get(HAS_REFUND): false;
            navigationColumnCount = navColumn;
        }

        /**
         * Takes both a link key and a navigation count; every constant that passes 1 or 2 uses
         * this form.
         */
        Application(String pname, AppSeries appSeries, String appLinks, int navColumn) {
            this.appSeries = appSeries;
            this.packagePath = pname;
            this.appForLinks = appLinks;
            criticalUpdate = getOptions().containsKey(CRITICAL_UPDATE)? getOptions().get(CRITICAL_UPDATE): false;
            quietUpdate = getOptions().containsKey(QUIET_UPDATE)? getOptions().get(QUIET_UPDATE): false;
            hasDb = getOptions().containsKey(HAS_DB)? getOptions().get(HAS_DB): true;
            hasRefund = getOptions().containsKey(HAS_REFUND)? getOptions().get(HAS_REFUND): false;
            navigationColumnCount = navColumn;
        }

        /**
         * Inserts testVersion verbatim at the placeholder in the script path. An empty testVersion
         * gives mobile/check.php, and 7/ gives mobile/7/check.php, while 7 without the slash gives
         * mobile/7check.php, so a non-empty value must end with a slash. testDb switches to a
         * fixed host at a private-network address; otherwise the series host is used.
         */
        private static String chooseCheckPhpAddress(Context context, boolean testDb, String testVersion) {
            String hostUrl;
            String checkPhp = "mobile/##NUMBER_WITH_END_SLASH##check.php";
            if(testDb) {
                hostUrl = "http://10.0.0.90/dev/";
                // Formatting with two %s markers is plain concatenation, so the host must already
                // end with a slash.
                return String.format("%s%s", hostUrl, checkPhp.replace("##NUMBER_WITH_END_SLASH##", testVersion));
            } else {
                // getAppSeriesBaseUrl returns this same default for a null context, so this branch
                // gives the same result as calling it would.
                if(context == null) {
                    hostUrl = "https://update.vendor-a.example/";
                } else {
                    hostUrl = getAppSeriesBaseUrl(context);
                }
                return String.format("%s%s", hostUrl, checkPhp.replace("##NUMBER_WITH_END_SLASH##", testVersion));
            }
        }

        /**
         * Scans values() in declaration order, which copies the constants array on each call, and
         * compares exact package names; the first equal packagePath wins. A package no constant
         * lists comes back as UNKNOWN, with its name written into UNKNOWN's packagePath.
         */
        static public Application fromContext(Context context) {
            if(context == null) {
                // A null context cannot supply a package name, so the static default is returned
                // and UNKNOWN's packagePath is left unchanged.
                return app;
            }
            String packagePath = context.getPackageName();
            // A previous miss may have stored the same name in UNKNOWN, which is declared last, so
            // a repeated unknown package can match UNKNOWN here; the result is UNKNOWN either way.
            for(Application application : Application.values())
                if(application.getPackagePath().equals(packagePath)) {
                    return application;
                }
            Application unknown = Application.UNKNOWN;
            unknown.setPackagePath(packagePath);
            return unknown;
        }

        /**
         * Has three outcomes: for one series, a host read from the update.url system property with
         * a built-in fallback; for two series, a second fixed host; and for every other series and
         * for a null context, the default host. The built-in hosts all end with a slash, which
         * callers rely on when appending script names, so a property value must end with one as
         * well.
         */
        public static String getAppSeriesBaseUrl(Context context) {
            if(context == null) {
                return "https://update.vendor-a.example/";
            } else {
                String hostUrl = "https://update.vendor-a.example/";
                // Series without a case keep the default assigned just above. A null series would
                // throw NullPointerException here, and every constant shown passes a non-null
                // series.
                switch(fromContext(context).getAppSeries()) {
                    case DR_WIDGET:
                        // The second argument is used only when the update.url property is unset,
                        // so setting that property at runtime redirects this series without code
                        // changes.
                        hostUrl = System.getProperty("update.url", "https://www.vendor-b.example/");
                        break;
                    case DRARALIA:
                    case OTHER_DRARALIA:
                        hostUrl = "https://update.vendor-c.example/";
                        break;
                }
                return hostUrl;
            }
        }

        /**
         * Builds the description URL directly on the series base host, without getCheckPhp, so the
         * TEST_DB and TEST_VERSION preferences do not affect it. For id 42 and link key icd10 the
         * tail is descr.php?kind=icd10&mode=android&version=0.1&gid=42, so kind carries the link
         * key here rather than android. fromContext runs twice, once inside getAppSeriesBaseUrl
         * and once directly.
         */
        public static String getDescrFromInternetUrl(Context context, int id) {
            String url = getAppSeriesBaseUrl(context) +
                    "descr.php?kind=" +
                    fromContext(context).getAppForLinks() +
                    "&mode=android&version=0.1" +
                    "&gid=" +
                    String.valueOf(id);
            // Logged at debug level under the DESCR_URL tag before it is returned.
            Log.d("DESCR_URL", url);
            return url;
        }

        /**
         * Ends with an empty db= so the caller can append the local database version. It uses
         * action info, while the requests from getUpdateServerData start from info_refund. For
         * link key icd10 the result is the check script followed by
         * ?a=info&app=icd10&version=2_file_header&kind=android&db=, to which the version is
         * appended.
         */
        public static String getCheckDbVersionUrl(Context context) {
            Application application = fromContext(context);
            return getCheckPhp(context) + "?a=info&app=" + application.getAppForLinks() +
                    "&version=2_file_header&kind=android&db=";
        }

        /**
         * Uses the same check script with action descr; the link key comes last, so the URL needs
         * no trailing parameter.
         */
        public static String getUpdateDescrUrl(Context context) {
            Application application = fromContext(context);
            return getCheckPhp(context) + "?a=descr&kind=android&version=2_file_header&app=" +
                    application.getAppForLinks();
        }

        /**
         * Image request on the check script. id and the link key are concatenated without URL
         * encoding, so they must already be URL-safe; the link keys shown use only letters, digits
         * and underscores.
         */
        public static String getImageUrl(Context context, int id) {
            String url = getCheckPhp(context) +
                    "?a=getImage&id=" +  String.valueOf(id) +
                    "&app=" + fromContext(context).getAppForLinks()
                    + "&kind=android";
            // Logged at debug level under the IMAGE_URL tag.
            Log.d("IMAGE_URL", url);
            return url;
        }

        /**
         * Reads the two switches from default SharedPreferences on every call and passes them to
         * chooseCheckPhpAddress. The defaults, TEST_DB false and TEST_VERSION empty, give the
         * series host plus mobile/check.php. Setting only TEST_VERSION keeps the normal host but
         * changes the script path.
         */
        public static String getCheckPhp(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean testDb = preferences.getBoolean("TEST_DB", false);
            String testVersion = preferences.getString("TEST_VERSION", "");
            return chooseCheckPhpAddress(context, testDb, testVersion);
        }

    }
}
