package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.UserType;
import com.weldanor.utils.db.EmptyCursor;
import com.weldanor.utils.db.model.Banner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Serves advert banners from tables of the embedded SQLite database (o holds Base64 image data in
 * xvalue under an xkey, gb links an o row to a gid, o_url links it to a url, cfg holds settings);
 * it is abstract, so getInstance creates it as an anonymous subclass.
 */
public abstract class DB {
    /**
     * Small banners shared by every instance: loadSmallAdverts clears and refills the list, and
     * getSmallAdvert draws from it at random.
     */
    public static ArrayList<Banner> images = new ArrayList<>();
    /**
     * One generator shared by every random pick: small banners, big-banner rows, gif versus
     * regular, and the gid/url/image choice.
     */
    public static Random random = new Random();
    /**
     * Set once by getInstance and then returned to every later caller.
     */
    public static DB instance = null;
    public static String ADVERT_ERROR_TAG = "ADVERT_ERROR";
    public static String BIG_ADVERT_TAG = "BIG_ADVERT";
    /**
     * Held only so createBannerFromCursor, which takes no context parameter, can report errors;
     * get() returns null once the context has been collected.
     */
    public WeakReference<Context> contextWeak;
    /**
     * execute refuses to query (returns an empty cursor) unless this wrapper and its inner
     * database exist and are open.
     */
    public DataBase db;

    public DB(Context context) {
        contextWeak = new WeakReference<>(context);
        db = DataBase.getInstance(context);
    }

    /**
     * The context of the first call is the one kept; contexts passed on later calls are ignored
     * because the instance already exists.
     */
    public static DB getInstance(Context context) {
        if (instance == null) {
            instance = new DB(context) {
            };
        }
        return instance;
    }

    /**
     * Appends one Banner(gid, bitmap) to images for each o row with this xkey that has a gb link;
     * nothing is loaded when table o is missing.
     */
    public final void createAdvertsWithGid(Context context, String xkey) {
        String query = String.format("SELECT gb.gid, o.xvalue FROM o, gb WHERE o.id=gb.oid AND xkey='%s'", xkey);
        Log.d("ADVERT_URL_WITH_GID", query);
        if (CommonUtils.isTableExists(db, "o")) {
            try (Cursor c = execute(context, query)) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int gid = c.getInt(0);
                    String imageStr = c.getString(1);
                    // xvalue is Base64 image data; BitmapFactory returns null for bytes it cannot
                    // decode, so a banner can carry a null bitmap.
                    byte[] imageBytes = Base64.decode(imageStr, Base64.DEFAULT);
                    Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    images.add(new Banner(gid, image));
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithGid", e);
                HashMap<String, String> params = new HashMap<>();
                params.put("select", query);
                params.put("xkeyType", xkey);
                SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd tworzenia reklamy z gidem", params);
            }
        }
    }

    /**
     * Loads the rows the other two loaders leave out: the gid loader takes every gb-linked row and
     * the url loader takes url rows without gb, so this one keeps rows with neither, e.g. of rows
     * A (gid), B (url) and C (plain), only C lands here.
     */
    public final void createAdvertsWithOnlyImage(Context context, String xkey) {
        // o_url may not exist in the database; then no advert has a url.
        String query = String.format(CommonUtils.isTableExists(DataBase.getInstance(context), "o_url") ? "SELECT o.xvalue FROM o LEFT JOIN o_url on (o.id=o_url.oid) LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and url is null and gid is null"
                : "SELECT o.xvalue FROM o LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and gid is null", xkey);
        // The table check uses db while the query string was built against
        // DataBase.getInstance(context).
        Log.d("ADVERT_URL", query);
        if (CommonUtils.isTableExists(db, "o")) {
            try (Cursor c = execute(context, query)) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String imageStr = c.getString(0);
                    try {
                        byte[] imageBytes = Base64.decode(imageStr, Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        images.add(new Banner(image));
                    } catch (SQLiteBlobTooBigException e) {
                        e.printStackTrace();
                        SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd tworzenia reklamy z samym obrazkiem - błąd dekodowania obrazka", new HashMap<String, String>());
                    }
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithOnlyImage ", e);
                HashMap<String, String> params = new HashMap<>();
                params.put("select", query);
                params.put("xkeyType", xkey);
                SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd tworzenia reklamy z samym obrazkiem", params);
            }
        }
    }

    /**
     * Adds Banner(-1, bitmap, url) for each o row with this xkey that has an o_url entry and no gb
     * link; if sqlite_master shows no o_url table nothing is added.
     */
    public final void createAdvertsWithUrl(Context context, String xkey) {
        String tableQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='o_url'";
        Log.d("URL_TABLE", tableQuery);
        try (Cursor table = execute(context, tableQuery)) {
            // The metadata cursor is closed before the advert query is run, so only one of the two
            // cursors is open at a time.
            if (table.getCount() > 0) {
                table.close();
                String query = String.format("SELECT o.xvalue, o_url.url FROM o_url, o WHERE o.id=o_url.oid AND o_url.oid NOT IN (SELECT oid FROM gb) AND xkey = '%s'", xkey);
                Log.d("ADVERT_WITH_URL", query);
                try (Cursor c = execute(context, query)) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String imageStr = c.getString(0);
                        String url = c.getString(1);
                        byte[] imageBytes = Base64.decode(imageStr, Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        images.add(new Banner(-1, image, url));
                        c.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithUrl", e);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("select", query);
                    params.put("xkey", xkey);
                    SentryUtils.logSentryDefaultError(context, e, "Reklamy", "Błąd wczytywania reklamy z urlem", params);
                }
            }
        }
    }

    /**
     * Returns one random gb-linked row for the key, or null when there are none or anything fails;
     * columns are gid = 0 and xvalue = 1.
     */
    public final Banner createBigAdvertWithGid(Context context, String advertXKey, boolean isGif) {
        String query = String.format("SELECT gb.gid, o.xvalue FROM o, gb WHERE o.id=gb.oid AND xkey='%s'", advertXKey);
        Log.d("BIG_ADVERT_WITH_GID", query);
        try (Cursor c = execute(context, query)) {
            if (c.getCount() > 0) {
                // For a gif the xvalue column is passed as gif HTML and no bitmap is decoded;
                // otherwise it is decoded as the bitmap.
                if (isGif) {
                    return createBannerFromCursor(c, -1, -1, 0, 1, isGif);
                } else {
                    return createBannerFromCursor(c, 1, -1, 0, -1, isGif);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("zapytanie", query);
            SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Za duża reklama", params);
            return null;
        }
    }

    /**
     * Same as the gid variant but for o_url rows: url is column 0 and xvalue column 1, and the gid
     * stays -1.
     */
    public final Banner createBigAdvertWithUrl(Context context, String advertXKey, boolean isGif) {
        String query = String.format("SELECT o_url.url, o.xvalue FROM o, o_url WHERE o.id=o_url.oid AND xkey='%s'", advertXKey);
        Log.d("BIG_ADVERT_WITH_URL", query);
        try (Cursor c = execute(context, query)) {
            if (c.getCount() > 0) {
                if (isGif) {
                    return createBannerFromCursor(c, -1, 0, -1, 1, isGif);
                } else {
                    return createBannerFromCursor(c, 1, 0, -1, -1, isGif);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("zapytanie", query);
            SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Za duża reklama", params);
            return null;
        }
    }

    /**
     * Big banner with neither gb link nor url; xvalue is column 0, the id in column 1 is not read,
     * and a gif takes column 0 as its HTML.
     */
    public final Banner createBigAdvertWithOnlyImage(Context context, String advertXKey, boolean isGif) {
        // o_url may not exist in the database; then no advert has a url.
        String query = String.format(CommonUtils.isTableExists(DataBase.getInstance(context), "o_url") ? "SELECT o.xvalue, o.id FROM o LEFT JOIN o_url on (o.id=o_url.oid) LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and url is null and gid is null"
                : "SELECT o.xvalue, o.id FROM o LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and gid is null", advertXKey);
        Log.d(BIG_ADVERT_TAG, query);
        try (Cursor c = execute(context, query)) {
            if (c.getCount() > 0) {
                if (isGif) {
                    return createBannerFromCursor(c, 0, -1, -1, 0, isGif);
                } else {
                    return createBannerFromCursor(c, 0, -1, -1, -1, isGif);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
            e.printStackTrace();
            HashMap<String, String> params = new HashMap<>();
            params.put("zapytanie", query);
            SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Za duża reklama", params);
            return null;
        }
    }

    /**
     * Callers always get a cursor back: an empty one when either database check fails or the query
     * throws, in which case the query text is sent to Sentry.
     */
    public Cursor execute(Context context, Object query) {
        if (db == null || db.db == null || !db.db.isOpen()) {
            return EmptyCursor.instance();
        }
        // This shadows the field: the second check is made on the instance that
        // DataBase.getInstance(context) returns, and the query runs on it.
        DataBase db = DataBase.getInstance(context);
        if (db.db == null || !db.db.isOpen()) {
            return EmptyCursor.instance();
        } else {
            try {
                // The query is passed as an Object and run through toString(), so a String or
                // anything whose text is SQL works.
                return db.db.rawQuery(query.toString(), null);
            } catch (Throwable e) {
                Log.e("com.weldanor.utils.db.embeded.DB", "Błąd zapytania", e);
                HashMap<String, String> details = new HashMap<>();
                details.put("query", query.toString());
                SentryUtils.logSentryDefaultError(context, e, "Błąd bazy danych", "Błąd zapytania", details);
                return EmptyCursor.instance();
            }
        }
    }

    /**
     * Builds up to three regular candidates (gid, url, image) for the user type's key, plus three
     * gif candidates for DOCTOR only, then picks one; null when nothing is found.
     */
    public Banner getBigAdvert(Context context) {
        boolean isGifEnabled = false;
        Banner gidAdvert, urlAdvert, imageAdvert;
        Banner gidGif, urlGif, imageGif;
        switch (CommonUtils.getUserType(context)) {
            case PATIENT:
                gidAdvert = createBigAdvertWithGid(context, "patient_big_banner", false);
                urlAdvert = createBigAdvertWithUrl(context, "patient_big_banner", false);
                imageAdvert = createBigAdvertWithOnlyImage(context, "patient_big_banner", false);
                gidGif = urlGif = imageGif = null;
                break;
            case DOCTOR:
                isGifEnabled = true;
                gidAdvert = createBigAdvertWithGid(context, "doctor_big_banner", false);
                urlAdvert = createBigAdvertWithUrl(context, "doctor_big_banner", false);
                imageAdvert = createBigAdvertWithOnlyImage(context, "doctor_big_banner", false);
                gidGif = createBigAdvertWithGid(context, "doctor_big_gif", true);
                urlGif = createBigAdvertWithUrl(context, "doctor_big_gif", true);
                imageGif = createBigAdvertWithOnlyImage(context, "doctor_big_gif", true);
                break;
            default:
                gidAdvert = createBigAdvertWithGid(context, "big_banner", false);
                urlAdvert = createBigAdvertWithUrl(context, "big_banner", false);
                imageAdvert = createBigAdvertWithOnlyImage(context, "big_banner", false);
                gidGif = urlGif = imageGif = null;
                break;
        }
        // With gifs enabled: no gif found leads to a regular banner, no regular one leads to a
        // gif, and both lead to a 50/50 draw via nextInt(2).
        if (isGifEnabled) {
            Log.d("GIF_ADVERT", "enabled");
            if (gidGif == null && urlGif == null && imageGif == null) {
                //ustaw zwykłą
                Log.d("GIF_ADVERT", "no gif");
                // "big_banner" is passed only as log text, whatever key the candidates came from.
                return getRandomBanner(gidAdvert, urlAdvert, imageAdvert, "big_banner");
            } else if ((gidAdvert == null && urlAdvert == null && imageAdvert == null)) {
                //ustaw gifa
                Log.d("GIF_ADVERT", "only gif");
                return getRandomBanner(gidGif, urlGif, imageGif, "big_banner");
            } else {
                //wybierz jedną z dwóch
                Log.d("GIF_ADVERT", "gif i no gif");
                boolean showRegular = random.nextInt(2) == 0;
                if (showRegular) {
                    return getRandomBanner(gidAdvert, urlAdvert, imageAdvert, "big_banner");
                } else {
                    return getRandomBanner(gidGif, urlGif, imageGif, "big_banner");
                }
            }
        } else {
            return getRandomBanner(gidAdvert, urlAdvert, imageAdvert, "big_banner");
        }
    }

    /**
     * Returns the only non-null candidate when two are null (which is image, possibly null, when
     * all three are null); otherwise picks uniformly among the non-null ones.
     */
    public final Banner getRandomBanner(Banner gid, Banner url, Banner image, String advertXKey) {
        if (gid == null && url == null) {
            Log.d(BIG_ADVERT_TAG, advertXKey);
            return image;
        } else if (gid == null && image == null) {
            Log.d(BIG_ADVERT_TAG, String.format("ourl %s", url.ourl));
            return url;
        } else if (url == null && image == null) {
            Log.d(BIG_ADVERT_TAG, String.format("gid %d", gid.gid));
            return gid;
        } else {
            // In this branch at most one candidate is null, so each draw of 0..2 hits a non-null
            // slot with odds of at least 2 in 3; e.g. with url null, draws of 1 repeat until a 0
            // or 2 comes up.
            int which;
            do {
                which = random.nextInt(3);
                if (which == 0 && gid != null) {
                    Log.d(BIG_ADVERT_TAG, String.format("gid %d", gid.gid));
                    return gid;
                } else if (which == 1 && url != null) {
                    Log.d(BIG_ADVERT_TAG, String.format("ourl %s", url.ourl));
                    return url;
                } else if (which == 2 && image != null) {
                    Log.d(BIG_ADVERT_TAG, advertXKey);
                    return image;
                }
            } while (true);
        }
    }

    /**
     * Synchronized on the instance so the load-then-pick sequence does not interleave with another
     * caller's; loads lazily only when the list is empty and returns null if loading added
     * nothing.
     */
    public synchronized Banner getSmallAdvert(Context context) {
        if (images.isEmpty()) {
            loadSmallAdverts(context);
        }
        if (!images.isEmpty()) {
            // Uniform over the whole list, e.g. five banners give nextInt(5), an index from 0 to
            // 4.
            int index = random.nextInt(images.size());
            Banner banner = images.get(index);
            if (banner.gid != null) {
                Log.d("ADVERT", String.format("gid %d", banner.gid));
            }
            if (banner.ourl != null) {
                Log.d("ADVERT", String.format("ourl %s", banner.ourl));
            }
            Log.d("ADVERT", "banner ");
            return banner;
        }
        return null;
    }

    /**
     * Clears first so repeated loads don't duplicate banners; each user type uses its own key with
     * all three loaders, and their order only sets list order since picking is random.
     */
    public final void loadSmallAdverts(Context context) {
        images.clear();
        UserType userType = CommonUtils.getUserType(context);
        Log.d("USER_TYPE_NAME", userType.name());
        switch (userType) {
            case PATIENT:
                createAdvertsWithUrl(context, "patient_banner");
                createAdvertsWithGid(context, "patient_banner");
                createAdvertsWithOnlyImage(context, "patient_banner");
                break;
            case DOCTOR:
                createAdvertsWithUrl(context, "doctor_banner");
                createAdvertsWithGid(context, "doctor_banner");
                createAdvertsWithOnlyImage(context, "doctor_banner");
                break;
            default:
                createAdvertsWithUrl(context, "banner");
                createAdvertsWithGid(context, "banner");
                createAdvertsWithOnlyImage(context, "banner");
                break;
        }
    }

    /**
     * True only when table cfg exists and its show_admod value, trimmed and lower-cased, is "true"
     * or "1"; a missing row leaves val empty, which gives false.
     */
    public final boolean shouldShowAdMob(Context context) {
        String query = "select val from cfg where key='show_admod'";
        Log.d("AD MOB", query);
        if (db.isTableExists("cfg")) {
            String val = "";
            try (Cursor cursor = execute(context, query)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    val = cursor.getString(0);
                    Log.d("SHOULD_SHOW_ADMOB", val);
                }
            }
            // For example " TRUE " becomes "true" and matches, while "yes" does not.
            return val.trim().toLowerCase().equals("true") || val.trim().toLowerCase().equals("1");
        } else {
            return false;
        }
    }

    /**
     * A column index of -1 means that field is absent; one random row is read, and the cursor is
     * closed in finally, so callers must not read it afterwards.
     */
    public final Banner createBannerFromCursor(Cursor cursor, int bannerColumn, int urlColumn, int gidColumn, int gifHtmlColumn, boolean isGif) {
        String url = "";
        try {
            int count = cursor.getCount();
            if (count > 0) {
                // For count 3 this yields a position from 0 to 2, so each row is equally likely.
                int next = random.nextInt(count);
                cursor.moveToPosition(next);
                Bitmap bitmap = null;
                // A bitmap is decoded only for non-gif banners and only when the column exists in
                // this result, so gif banners carry a null bitmap.
                if (!isGif && bannerColumn != -1 && bannerColumn < cursor.getColumnCount()) {
                    String imageStr = cursor.getString(bannerColumn);
                    byte[] imageBytes = Base64.decode(imageStr, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                }
                if (urlColumn != -1) {
                    url = cursor.getString(urlColumn);
                }
                int gid = -1;
                if (gidColumn != -1) {
                    gid = cursor.getInt(gidColumn);
                }
                String html = "";
                if (gifHtmlColumn != -1) {
                    html = cursor.getString(gifHtmlColumn);
                }
                return createBanner(bitmap, url, gid, html, isGif);
            }
            // Reached when the cursor is empty; errors fall through to the final return null after
            // reporting.
            return null;
        } catch (Exception e) {
            Log.e(ADVERT_ERROR_TAG, "Blad pobierania duzej reklamy", e);
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            params.put("isGif", String.valueOf(isGif));
            params.put("bitmapColumn", String.valueOf(bannerColumn));
            params.put("urlColumn", String.valueOf(urlColumn));
            params.put("gidColumn", String.valueOf(gidColumn));
            params.put("htmlColumn", String.valueOf(gifHtmlColumn));
            // Uses the weak context because this method gets none; the url logged is whatever was
            // read before the failure, or empty.
            SentryUtils.logSentryDefaultError(contextWeak.get(), e, "Reklamy", "Błąd pobierania dużej reklamy", params);
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Copies the fields as given: url is "" and gid is -1 when the cursor had no such column, and
     * gifHtml is "" for non-gif banners.
     */
    public final Banner createBanner(Bitmap bitmap, String url, int gid, String gifHtml, boolean isGif) {
        Banner banner = new Banner();
        banner.gid = gid;
        banner.banner = bitmap;
        banner.ourl = url;
        banner.gif = isGif;
        banner.gifHtml = gifHtml;
        return banner;
    }
}
