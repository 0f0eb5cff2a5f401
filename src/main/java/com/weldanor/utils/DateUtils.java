/*
 * Shared date and time patterns, all built with the Utils.PL locale. SimpleDateFormat keeps
 * mutable state, so callers on different threads must not use one instance at the same time.
 */
package com.weldanor.utils;

import java.text.SimpleDateFormat;

public class DateUtils {
    public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Utils.PL);
    public static final SimpleDateFormat DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd", Utils.PL);
    public static final SimpleDateFormat TIME_ONLY = new SimpleDateFormat("HH:mm", Utils.PL);
    public static final SimpleDateFormat DATE_MONTH = new SimpleDateFormat("dd MMM", Utils.PL);
    public static final SimpleDateFormat DATE_YEAR = new SimpleDateFormat("dd MMM yyyy", Utils.PL);
    /**
     * Unlike the others, this field is not final, so reassigning it changes the format for every
     * later caller.
     */
    public static SimpleDateFormat DATE_WITH_DOTS = new SimpleDateFormat("dd.MM.yyyy", Utils.PL);
    public static final SimpleDateFormat DATE_TIME_WITH_DOTS = new SimpleDateFormat("dd.MM.yyyy HH:mm", Utils.PL);
}
