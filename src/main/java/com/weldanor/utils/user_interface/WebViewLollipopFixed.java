package com.weldanor.utils.user_interface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

/**
 * WebView that can be created on Android 5.x, where a WebView built with an AppCompat context
 * fails to find its resources.
 */
public class WebViewLollipopFixed extends WebView {

    public WebViewLollipopFixed(Context context) {
        super(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? context.createConfigurationContext(new Configuration()) : context);
    }
}
