/*
 * Draws a scrollable, zoomable blood-pressure and pulse chart from measurementsMap. The window
 * runs from startDate to endDate, one column per day. Whenever isDrawing is false, onDraw rebuilds
 * its state: the window, the filtered entries, the value range, and the edge entries just outside
 * the window. It also starts a ValueAnimator that grows newly shown points from the bottom axis.
 * Later frames only repaint, using the shared fields. The gesture listeners move or resize the
 * window, set isDrawing back to false and invalidate, so the next frame rebuilds.
 * dontEditStartEndOnDraw decides whether that rebuild keeps the window the gestures chose.
 */
package com.weldanor.libmeasurementsplotview;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet_pacjent.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class PlotView extends View {

    public int systolicPressureColor, diastolicPressureColor, pulseColor;
    /**
     * Current vertical value range. setMinMaxValues recomputes it on each rebuild, and normalize,
     * the grid and the pixel mapping all read it.
     */
    public int minVal = 30, maxVal = 220;

    /**
     * Clones of the nearest measurements just before startDate and just after endDate, re-dated to
     * the window edges. They let the connecting lines run to the frame border. Each is null when
     * no such measurement exists.
     */
    public PlotMeasurementEntity first = null;
    public PlotMeasurementEntity last = null;
    /**
     * Filled in by onMeasure; onDraw reads them to size the plot area.
     */
    public int viewWidth, viewHeight;

    public LinkedList<PlotMeasurementEntity> filteredEntries = null;
    /**
     * Queue of entries whose drawnProcentage is still being raised by the running animator.
     * Entries leave it on reaching 100.
     */
    public LinkedList<PlotMeasurementEntity> animatedEntries = new LinkedList<>();

    /**
     * Number of days in the window. The scale gesture sets it from mScaleFactor, and onDraw uses
     * it to place startDate before endDate.
     */
    public int date_labels_count = 7;

    public Calendar startDate;
    public Calendar endDate;

    public int mainMarginSize;
    public int topMarin;
    public int textSize, dateTextSize;
    public int miniLabelLineWidth;
    /**
     * Fractional day left over from earlier scroll events, so slow drags still add up to whole-day
     * shifts.
     */
    public float scrolledX = 0;

    public Paint borderPaint = new Paint();
    public Paint linesPaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint dateTextPaint = new Paint();

    /**
     * Last pixel point of each series, used to draw the next connecting segment. Negative
     * coordinates mean no previous point yet.
     */
    public PointF leftSideSystolicPoint = new PointF(-1, -1);
    public PointF leftSideDiastolicPoint = new PointF(-1, -1);
    public PointF leftSidePulsePoint = new PointF(-1, -1);
    public Paint systolicPressurePaint = new Paint();
    public Paint diastolicPressurePaint = new Paint();
    public Paint pulsePaint = new Paint();
    public Paint whitePaint = new Paint();

    /**
     * TreeMap keyed by measurement time. Iteration and lastKey are therefore chronological, which
     * the line drawing relies on.
     */
    public SortedMap<Calendar, PlotMeasurementEntity> measurementsMap = new TreeMap<>();
    public GestureDetector scrollGestureDetector;
    public ScaleGestureDetector scaleGestureDetector;
    /**
     * Zoom state in days, clamped to 1..20 by onScale. It starts equal to the initial
     * date_labels_count of 7.
     */
    public float mScaleFactor = 7.f;

    /**
     * True once onDraw has rebuilt the window and started the animator. While it stays true,
     * frames triggered by the animator or the setters only repaint.
     */
    public boolean isDrawing = false;
    public ValueAnimator drawAnimator = null;

    public boolean pulseEnabled = true, systolicPressureEnabled = true, diastolicPressureEnabled = true;
    /**
     * Set by scroll so the next rebuild keeps the shifted dates. Double tap clears it, so the
     * window snaps back to the latest measurement.
     */
    public boolean dontEditStartEndOnDraw = false;

    public PlotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Resource colours are the defaults. XML attributes below may override them.
        systolicPressureColor = ContextCompat.getColor(context, R.color.systolicPressureColor);
        diastolicPressureColor = ContextCompat.getColor(context, R.color.diastolicPressurePaint);
        pulseColor = ContextCompat.getColor(context, R.color.pulsePaint);

        // custom styling attributes
        if (attrs != null)
        {
            // Reads the optional styled attributes. Recycling the TypedArray afterwards returns it
            // to the framework pool.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlotView, 0, 0);
            systolicPressureColor = a.getColor(R.styleable.PlotView_systolic_pressure_color,
                    systolicPressureColor);
            diastolicPressureColor = a.getColor(R.styleable.PlotView_diastolic_pressure_color,
                    diastolicPressureColor);
            pulseColor = a.getColor(R.styleable.PlotView_pulse_color,
                    pulseColor);

            a.recycle();
        }

        scrollGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scroll and double-tap
                // for the rest of the gesture.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Clearing both flags makes the next onDraw recompute the window from the latest
                // measurement and rebuild. end() jumps the running animation to 100 so no entry
                // stays half-grown.
                dontEditStartEndOnDraw = false;
                if (isDrawing) {
                    isDrawing = false;
                    drawAnimator.end();
                }
                invalidate(); // redraw all
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // Panning is ignored during a pinch, so the two gestures don't move the window at
                // once.
                if (scaleGestureDetector.isInProgress())
                    return false;

                Log.d("PLOT", "onScroll1: " + scrolledX + " -> " + distanceX);
                // Converts pixel distance to days, scaled by the window width. Example: a 7-day
                // window and distanceX of 100 give 100 × 0.1 × 7 / 20 = 3.5. Adding a leftover of
                // 0 gives scrolledX = 3.5.
                scrolledX = distanceX * 0.1f * daysBetween(startDate, endDate) / 20f + scrolledX;
                Log.d("PLOT", "onScroll2: " + scrolledX);
                // The cast truncates toward zero, so 3.5 shifts both dates by 3 days and -3.5
                // shifts them back by 3.
                int scrolledDays = (int)scrolledX;

                // Both ends move by the same amount, so the window length stays date_labels_count
                // days.
                startDate.add(Calendar.DAY_OF_MONTH, scrolledDays);
                endDate.add(Calendar.DAY_OF_MONTH, scrolledDays);
                dontEditStartEndOnDraw = true;

                // keep only the fractional part of the accumulated scroll
                scrolledX %= 1f;
                Log.d("PLOT", "onScroll3: " + scrolledX);

                // Ending the animator and clearing isDrawing forces a rebuild for the new window
                // on the next frame.
                if (isDrawing) {
                    isDrawing = false;
                    drawAnimator.end();
                }
                invalidate();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                // Dividing by the gesture's factor means spreading the fingers (factor above 1)
                // shows fewer days. Example: 7 / 1.1 = 6.36, which gives 6 days.
                mScaleFactor /= detector.getScaleFactor();

                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(1, Math.min(mScaleFactor, 20));

                // Only the integer part sets the day count, so small pinches change nothing until
                // a whole day is crossed.
                date_labels_count = (int)mScaleFactor;

                // Zoom keeps endDate fixed and moves startDate. The rebuild then recomputes
                // endDate only if dontEditStartEndOnDraw is false.
                startDate = (Calendar) endDate.clone();
                startDate.add(Calendar.DAY_OF_MONTH, -date_labels_count);

                if (isDrawing) {
                    isDrawing = false;
                    drawAnimator.end();
                }
                invalidate();

                return true;
            }
        });

        // Layout sizes are given in dp and converted to pixels with the screen density.
        float scale = getResources().getDisplayMetrics().density;
        mainMarginSize = (int)(40 * scale);
        topMarin = (int)(10 * scale);
        miniLabelLineWidth = (int)(20f / 3 * scale);
        textSize = (int) (16.8f * scale);
        dateTextSize = (int) (scale * 12f);


        // initialise all paint objects
        initPaint(borderPaint, Color.BLACK, 4);
        initPaint(linesPaint, Color.LTGRAY, 3);
        initPaint(textPaint, Color.BLACK, 0);
        textPaint.setTextSize(textSize);
        initPaint(dateTextPaint, Color.BLACK, 0);
        dateTextPaint.setTextSize(dateTextSize);
        initPaint(systolicPressurePaint, systolicPressureColor, 7);
        initPaint(diastolicPressurePaint, diastolicPressureColor, 7);
        initPaint(pulsePaint, pulseColor, 7);
        initPaint(whitePaint, Color.WHITE, 3);
    }

    /**
     * Whole days between two dates.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        // Rounds to whole days, so a day of 23 or 25 hours across a daylight-saving change counts
        // as one. Ignores argument order, because timeUnitsBetween takes the absolute difference.
        return Math.round(timeUnitsBetween(startDate, endDate) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Widens the 30..220 starting range to cover every value in entries, so the range is never
     * narrower than that. It then rounds both ends down to a multiple of 10 and pads each by 10.
     * Example: default bounds give 20..230; a pulse of 25 gives 25 → 20 → 10 as the minimum.
     */
    private void setMinMaxValues(List<PlotMeasurementEntity> entries){

        minVal = 30;
        maxVal = 220;

        for(PlotMeasurementEntity e : entries){
            if(minVal > e.pulse)
                minVal = e.pulse;
            if(minVal > e.diastolicPressure)
                minVal = e.diastolicPressure;
            if(minVal > e.systolicPressure)
                minVal = e.systolicPressure;

            if(maxVal < e.pulse)
                maxVal = e.pulse;
            if(maxVal < e.diastolicPressure)
                maxVal = e.diastolicPressure;
            if(maxVal < e.systolicPressure)
                maxVal = e.systolicPressure;
        }

        // The float remainder is subtracted from an int field, and the compound assignment casts
        // the result back to int.
        minVal -= minVal % 10.f;
        maxVal -= maxVal % 10.f;

        minVal -= 10;
        maxVal += 10;
    }

    /**
     * Moves the calendar to midnight of its day, so the window starts and ends on day boundaries.
     */
    private void setZeroHour(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    /**
     * Absolute millisecond distance. Argument order doesn't matter, and callers pass dates within
     * the window.
     */
    public static long timeUnitsBetween(Calendar startDate, Calendar endDate){
        return Math.abs(endDate.getTimeInMillis() - startDate.getTimeInMillis());
    }

    /**
     * Clamps each value of e into minVal..maxVal. It is applied to the edge clones, which come
     * from outside the window and may lie beyond the range computed from visible entries.
     */
    public final void normalize(PlotMeasurementEntity e){
        e.pulse = Math.max(minVal, e.pulse);
        e.pulse = Math.min(maxVal, e.pulse);

        e.diastolicPressure = Math.max(minVal, e.diastolicPressure);
        e.diastolicPressure = Math.min(maxVal, e.diastolicPressure);

        e.systolicPressure = Math.max(minVal, e.systolicPressure);
        e.systolicPressure = Math.min(maxVal, e.systolicPressure);
    }

    /**
     * Each call first rebuilds state if needed, then draws the grid, labels, series lines and
     * points. Animator updates call invalidate, so this runs on every animation frame.
     */
    @Override
    public void onDraw(Canvas c) {

        if (!isDrawing) {
            isDrawing = true;

            if(!dontEditStartEndOnDraw) {

                // Without a scroll, the window ends at midnight after the latest measurement, or
                // after today when the map is empty. Example: a latest reading at 14:30 on day D
                // gives endDate = midnight starting D+1, and startDate = midnight starting D+1-7.
                if (measurementsMap.size() > 0)
                    endDate = (Calendar) measurementsMap.lastKey().clone();
                else
                    endDate = Calendar.getInstance();

                endDate.add(Calendar.DAY_OF_MONTH, 1);  // one day later
                setZeroHour(endDate);

                startDate = (Calendar) endDate.clone();
                startDate.add(Calendar.DAY_OF_MONTH, -date_labels_count);  // date_labels_count days back
            }

            // This local list shadows the field until it is assigned to it. Both ends of the
            // window are inclusive.
            List<PlotMeasurementEntity> filteredEntries = new LinkedList<>();
            for(Map.Entry<Calendar, PlotMeasurementEntity> entry : measurementsMap.entrySet()){
                if(entry.getKey().compareTo(startDate) >= 0 && entry.getKey().compareTo(endDate) <= 0){
                    filteredEntries.add(entry.getValue());
                }
            }

            this.filteredEntries = (LinkedList<PlotMeasurementEntity>) filteredEntries;

            setMinMaxValues(filteredEntries);

            PlotMeasurementEntity first = null;
            long firstDifference = 0;
            // Keeps the measurement with the smallest distance before startDate, which is the
            // latest earlier one. The strict comparison keeps the first found on ties.
            for(Map.Entry<Calendar, PlotMeasurementEntity> entry : measurementsMap.entrySet()){
                if(startDate.compareTo(entry.getKey()) > 0 && (first == null || firstDifference > timeUnitsBetween(startDate, entry.getKey()))){
                    firstDifference = timeUnitsBetween(startDate, entry.getKey());
                    // Cloned so that re-dating and clamping don't alter the stored measurement.
                    first = (PlotMeasurementEntity)entry.getValue().clone();
                }
            }
            if(first != null) {
                first.date = (Calendar) startDate.clone();
                normalize(first);
                // Edge entries are shown fully grown at once, since they only extend lines to the
                // border.
                first.drawnProcentage = 100;
            }
            this.first = first;

            PlotMeasurementEntity last = null;
            long lastDifference = 0;
            // Same search after endDate, which keeps the earliest later measurement. With the
            // automatic window it finds nothing, because endDate lies after the last key.
            for(Map.Entry<Calendar, PlotMeasurementEntity> entry : measurementsMap.entrySet()){
                if(endDate.compareTo(entry.getKey()) < 0 && (last == null || lastDifference > timeUnitsBetween(endDate, entry.getKey()))){
                    lastDifference = timeUnitsBetween(endDate, entry.getKey());
                    last = (PlotMeasurementEntity)entry.getValue().clone();
                }
            }
            if(last != null) {
                last.date = (Calendar) endDate.clone();
                normalize(last);
                last.drawnProcentage = 100;
            }
            this.last = last;

            PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofInt("PROPERTY_Y_PROCENT", 0, 100);

            ValueAnimator drawAnimator = new ValueAnimator();
            drawAnimator.setValues(propertyValuesHolder);
            drawAnimator.setDuration(2000);

            drawAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            // Only entries never animated are queued. Entries already at 100 keep that value
            // across window changes, so scrolling back doesn't replay their growth.
            for(PlotMeasurementEntity e : this.filteredEntries)
                if(e.drawnProcentage <= 0)
                    animatedEntries.add(e);

            {
                // Raises every queued entry to the current animated value and removes those that
                // reach 100.
                drawAnimator.addUpdateListener(animation -> {
                    int procValue = (int) animation.getAnimatedValue();

                    Iterator<PlotMeasurementEntity> iter = animatedEntries.iterator();

                    while(iter.hasNext()){
                        PlotMeasurementEntity entry = iter.next();

                        if(procValue >= 100)
                            procValue = 100;

                        // Stops at the first entry that already has this value or more, leaving it
                        // and the entries after it unchanged for this frame.
                        if(procValue <= entry.drawnProcentage)
                            break;

                        entry.drawnProcentage = procValue;

                        if(procValue >= 100)
                            iter.remove();
                    }

                    invalidate();
                });

                this.drawAnimator = drawAnimator;
                drawAnimator.start();
            }
        }

        // Reset each frame so the first point of every series starts a new line instead of joining
        // the last point of the previous frame.
        leftSideSystolicPoint = new PointF(-1, -1);
        leftSideDiastolicPoint = new PointF(-1, -1);
        leftSidePulsePoint = new PointF(-1, -1);

        int offsetY = topMarin;

        int verticalLineSize = mainMarginSize; // contains xLabels
        int horizontalLineSize = mainMarginSize; // contains yLabels

        int col_width = viewWidth - (2 * horizontalLineSize);
        int row_height = viewHeight - verticalLineSize - offsetY;
        // One grid row per 10 units. Example: 20..230 gives 21 rows.
        float deltaValues = (maxVal - minVal) / 10f;
        float row_size = row_height / deltaValues;

        // The first labelled line sits one row below the top border, so labels run from maxVal-10
        // down to minVal+10.
        int val = maxVal - 10;

        // draw y-label
        float y = offsetY + (row_size / 2);
        // Short half-row tick between the top border and the first labelled line.
        c.drawLine(horizontalLineSize - miniLabelLineWidth * 2 / 3, y, horizontalLineSize, y, linesPaint);
        // The +1 absorbs float accumulation error, so the last row above the bottom border still
        // gets its label.
        for (float row_Y = offsetY + row_size; row_Y <= offsetY + row_height - row_size + 1; row_Y += row_size) {

            String yLabelText = String.format("%4d", val);

            // The label is placed 2.5 text sizes left of the axis and shifted down by 0.3 text
            // size to sit roughly centred on its line.
            c.drawText(yLabelText, (float) (horizontalLineSize - 2.5 * textSize), (float) (textSize * .3 + row_Y), textPaint);

            // draw left mini line
            c.drawLine(horizontalLineSize - miniLabelLineWidth, row_Y, horizontalLineSize, row_Y, borderPaint);

            // draw middle mini line
            y = row_Y + (row_size / 2);
            c.drawLine(horizontalLineSize - miniLabelLineWidth * 2 / 3, y, horizontalLineSize, y, linesPaint);

            val -= 10;
        }

        // date label

        drawXLabels(c, horizontalLineSize, viewHeight - verticalLineSize, col_width);

        // horizontal lines
        deltaValues = (maxVal - minVal) / 10f;
        row_size = row_height / deltaValues;

        float start_Y = offsetY;
        float end_Y = offsetY + row_height;

        // Horizontal grid lines, including those at the top and bottom borders.
        for (float row = offsetY; row <= end_Y; row += row_size) {

            c.drawLine(horizontalLineSize, row, horizontalLineSize + col_width, row, linesPaint);
        }

        // vertical lines
        float start_X = horizontalLineSize;
        float end_X = horizontalLineSize + col_width;
        float current_X1;

        // Pixel width of one day. The window always covers date_labels_count days, which is at
        // least 1.
        float col_size = col_width / (daysBetween(startDate, endDate) / 1f);

        for (float col = start_X; col <= end_X; col += col_size) {

            current_X1 = col;

            c.drawLine(current_X1, start_Y, current_X1, end_Y, linesPaint);
        }


        // Four border lines frame the plot area over the grid.
        c.drawLine(horizontalLineSize, offsetY, horizontalLineSize, offsetY + row_height, borderPaint);

        c.drawLine(horizontalLineSize, offsetY, horizontalLineSize + col_width, offsetY, borderPaint);
        c.drawLine(horizontalLineSize, offsetY + row_height, horizontalLineSize + col_width, offsetY + row_height, borderPaint);

        c.drawLine(horizontalLineSize + col_width, offsetY, horizontalLineSize + col_width, offsetY + row_height, borderPaint);

        // Edge entries are added only for the line pass, so the lines reach the frame. They are
        // removed again before the dot pass, so no point is drawn on the border.
        if(first != null)
            filteredEntries.addFirst(first);
        if(last != null)
            filteredEntries.addLast(last);

        for(PlotMeasurementEntity m : filteredEntries){

            if(m == null)
                continue;

            // Each value is interpolated from the bottom axis by drawnProcentage. Example:
            // systolic 120, minVal 20 at 50% gives 20 + 0.5 × 100 = 70.
            if(systolicPressureEnabled)
                drawNextLine(c, leftSideSystolicPoint, (int)(minVal + (double)m.drawnProcentage / 100f * ((double)m.systolicPressure - minVal)), m.date, systolicPressurePaint, horizontalLineSize, offsetY, col_width, row_height);
            if(diastolicPressureEnabled)
                drawNextLine(c, leftSideDiastolicPoint, (int)(minVal + (double)m.drawnProcentage / 100f * ((double)m.diastolicPressure - minVal)), m.date, diastolicPressurePaint, horizontalLineSize, offsetY, col_width, row_height);
            if(pulseEnabled)
                drawNextLine(c, leftSidePulsePoint, (int)(minVal + (double)m.drawnProcentage / 100f * ((double)m.pulse - minVal)), m.date, pulsePaint, horizontalLineSize, offsetY, col_width, row_height);
        }
        if(first != null)
            filteredEntries.removeFirst();

        if(last != null)
            filteredEntries.removeLast();

        for(PlotMeasurementEntity m : filteredEntries){

            if(systolicPressureEnabled)
                drawDataPoint(c, (int)(minVal + (double)m.drawnProcentage / 100f * ((double)m.systolicPressure - minVal)), m.date, m.onDrugs, systolicPressurePaint, horizontalLineSize, offsetY, col_width, row_height);
            if(diastolicPressureEnabled)
                drawDataPoint(c, (int)(minVal + (double)m.drawnProcentage / 100f * ((double)m.diastolicPressure - minVal)),m.date, m.onDrugs, diastolicPressurePaint, horizontalLineSize, offsetY, col_width, row_height);
            if(pulseEnabled)
                drawDataPoint(c, (int)(minVal + (double)m.drawnProcentage / 100f * ((double)m.pulse - minVal)), m.date, m.onDrugs, pulsePaint, horizontalLineSize, offsetY, col_width, row_height);
        }
    }

    /**
     * Maps the date to x by its share of the window's time, and the value to y inside the range.
     * Entries flagged onDrugs are drawn as a ring with a white inner circle and a diagonal stroke;
     * other entries are drawn as a solid dot. The radius is in raw pixels, not dp.
     */
    public final void drawDataPoint(Canvas c, int val, Calendar date, int onDrugs, Paint paint, int offsetX, int offsetY, int col_width, int row_height) {

        int radius = 8;

        long totalMS = timeUnitsBetween(startDate, endDate);
        long withoutStartMS = timeUnitsBetween(startDate, date);
        double percent = withoutStartMS * 1.0 / totalMS;

        int x = (int)(offsetX + percent * col_width);
        // Canvas y grows downward, so higher values are drawn nearer offsetY. Example: range
        // 20..230, row_height 420, val 125 gives offsetY + 420 − 0.5 × 420 = offsetY + 210.
        int y = (int)(offsetY + row_height - (val - minVal) * 1.0 / (maxVal - minVal) * row_height);

        if(onDrugs > 0){

            // The style change stays on the shared series paint after this call.
            paint.setStyle(Paint.Style.STROKE);
            c.drawCircle(x, y, 15f, paint);
            c.drawCircle(x, y, radius * 1.25f, whitePaint);
            c.drawLine(x - 6, y - 6, x + 6, y + 6, paint);
        }
        else{
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            c.drawCircle(x, y, radius, paint);
        }
    }

    /**
     * Uses the same mapping as drawDataPoint. It joins the new point to leftPoint when one exists,
     * then stores the new point in leftPoint. Calls must therefore come in date order for each
     * series.
     */
    public final void drawNextLine(Canvas c, PointF leftPoint, int val, Calendar date, Paint paint, int offsetX, int offsetY, int col_width, int row_height){

        int x, y;

        long totalMS = timeUnitsBetween(startDate, endDate);
        long withoutStartMS = timeUnitsBetween(startDate, date);
        double percent = withoutStartMS * 1.0 / totalMS;

        x = (int)(offsetX + percent * col_width);
        y = (int)(offsetY + row_height - (val - minVal) * 1.0 / (maxVal - minVal) * row_height);

        // Negative coordinates mark the first point of a series, which has no segment to draw yet.
        if(leftPoint.x >= 0 && leftPoint.y >= 0)
            c.drawLine(leftPoint.x, leftPoint.y, x, y, paint);

        leftPoint.x = x;
        leftPoint.y = y;
    }

    public final void drawXLabels(Canvas c, int offsetX, int offsetY, int col_width){

        float col_size = col_width / (daysBetween(startDate, endDate) / 1f);

        // Day and month only, one label per column.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM");

        Calendar tmpDate = (Calendar) startDate.clone();
        // One label and tick per day. The +1 tolerance keeps the last column despite float
        // accumulation.
        for (float col = offsetX; col <= offsetX + col_width - col_size + 1; col += col_size) {

            String dateLabel = format.format(tmpDate.getTime());

            // Centre of the column, shifted left by 0.7 text size to offset the rotated text.
            float current_X = (col + col + col_size) / 2 - .7f * dateTextSize;

            // Save canvas state
            c.save();
            // Rotate the canvas around the text origin
            c.rotate(60, current_X, offsetY + 1 + miniLabelLineWidth);
            // Draw the text on canvas after rotation
            c.drawText(dateLabel, current_X, offsetY + 1 + miniLabelLineWidth, dateTextPaint);
            // Undo or restore the rotation
            c.restore();

            // Tick at the left edge of the day's column, below the plot frame.
            c.drawLine(col, offsetY, col, offsetY + miniLabelLineWidth, borderPaint);
            // tmpDate moves in step with col, so each label names the day its column starts.
            tmpDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Convenience method to initialise the Paint object with the required styling attributes.
     */
    public final void initPaint(Paint paint, int color, int width) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Stroke widths are raw pixels. Android draws a width of 0 as a hairline.
        paint.setStrokeWidth(width);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // sets the width and height
        // getDefaultSize returns the default or minimum size must fulfil the requirements
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // sets the measured width and height
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The scale detector's result is stored first, so the scroll detector below still gets
        // every event. Each detector must see the whole event stream to track its gesture.
        boolean res = scaleGestureDetector.onTouchEvent(event);

        if(scrollGestureDetector.onTouchEvent(event) || res)
            return true;

        return super.onTouchEvent(event);
    }

    /**
     * Toggling a series only repaints. With isDrawing true, no rebuild or new animation starts.
     */
    public void setSystolicPressureEnabled(boolean systolicPressureEnabled) {
        this.systolicPressureEnabled = systolicPressureEnabled;
        invalidate();
    }

    public void setDiastolicPressureEnabled(boolean diastolicPressureEnabled) {
        this.diastolicPressureEnabled = diastolicPressureEnabled;
        invalidate();
    }

    public void setPulseEnabled(boolean pulseEnabled) {
        this.pulseEnabled = pulseEnabled;
        invalidate();
    }
}
