/*
 * Exposes a fixed three-element int array under the name PlotView for styleable lookups.
 */
package com.weldanor.libmeasurementsplotview;

public final class PlotViewStyleable {
    public static final int[] PlotView = new int[] {2130903243, 2130903529, 2130903595};
}
