/*
 * Advances every animated plot entry by one percent per animator frame, capped at 100. It redraws
 * the PlotView until the animator's PROPERTY_Y_PROCENT value reaches 100, and then clears the
 * view's drawing flag.
 */
package com.weldanor.libmeasurementsplotview;

import android.animation.ValueAnimator;

final class PlotViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    private final PlotView plotView;
    PlotViewAnimatorListener(PlotView plotView_) {
        this.plotView = plotView_;
    }
    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        for (PlotMeasurementEntity e : this.plotView.animatedEntries) {
            if (e.drawnProcentage < 100) {
                e.drawnProcentage = e.drawnProcentage + 1;
            }
        }
        // Entries advance per frame, not from this value, so their percentage can differ from it
        // when drawing stops.
        Integer animatedVal = (Integer) animation.getAnimatedValue("PROPERTY_Y_PROCENT");

        if (animatedVal >= 100) {
            this.plotView.isDrawing = false;
        } else {
            this.plotView.invalidate();
        }
    }
}
