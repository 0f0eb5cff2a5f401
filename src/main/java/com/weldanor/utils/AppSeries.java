package com.weldanor.utils;

/**
 * Series an application belongs to. UpdateUtils.Application.getAppSeriesBaseUrl picks the update
 * server by series.
 */
public enum AppSeries {
    DR_WIDGET,
    WELDANOR,
    DRARALIA,
    APTEKARZ,
    OTHER_DRARALIA,
    OTHER_WELDANOR,
    WELDANOR_LEKARZ
}
