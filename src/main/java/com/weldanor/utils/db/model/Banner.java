package com.weldanor.utils.db.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.weldanor.utils.TrackingApplication;

/**
 * One advert read from the database. A gid of -1 marks an advert without a drug group.
 */
public class Banner {
    public Integer gid;
    public Bitmap banner;
    public String ourl;
    public boolean gif;
    public String gifHtml;
    public int indexUrl;
    public String urlAddress;
    public String largeUrlAddress;
    public String urlLink;

    public Banner() {
    }

    public Banner(Bitmap banner) {
        this.banner = banner;
    }

    public Banner(int gid, Bitmap banner) {
        this.gid = gid;
        this.banner = banner;
    }

    public Banner(int gid, Bitmap banner, String ourl) {
        this(gid, banner);
        this.ourl = ourl;
    }

    /**
     * Reports the click and opens the address in the browser, adding http:// when it has no
     * scheme.
     */
    public static void trackBanner(Context context, Uri uri, boolean bigAdvert) {
        String address = uri.toString();
        TrackingApplication.trackerEvent(bigAdvert ? "KlikNaDuzaReklame" : "KlikNaReklame", String.format("URL = %s", address), "URL");
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            uri = Uri.parse(String.format("http://%s", address));
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
