package com.weldanor.utils;

/**
 * Series an application belongs to. The order matters:
 * UpdateUtils.Application.getAppSeriesBaseUrl picks the update server by ordinal.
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
