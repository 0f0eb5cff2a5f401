/*
 * Draws a blood pressure reading as a coloured circle holding the number and, when the value is
 * outside the normal range for the selected class, a rounded label beside it reading "Za" above
 * the too-high or too-low word. classOfPressure, read from a layout attribute, picks matching
 * entries in the four parallel arrays. onMeasure fixes the square mMainRect whose left edge and
 * vertical centre place everything; setValue stores the number and onDraw recomputes the colour
 * each time.
 */
package com.draralia.drwidget_gabinet_pacjent.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.draralia.drwidget_gabinet_pacjent.R;

public class BloodPressureValueView extends View {

    /**
     * Indexed by classOfPressure along with TOO_LOW, MIN_OK and MAX_OK, so each array needs an
     * entry per class; the bounds are inclusive, so a value equal to MIN_OK or MAX_OK counts as
     * normal.
     */
    public static final String[] TOO_HIGH = {"wysokie!", "wysokie!", "wysoki!"};
    public static final String[] TOO_LOW = {"niskie!", "niskie!", "niski!"};
    public static final int[] MIN_OK = {60, 65, 40};
    public static final int[] MAX_OK = {180, 110, 140};

    public int classOfPressure = 0;
    public Paint mBgPaint;
    public Paint mValueTextPaint;
    public Paint mTextPaint;
    public int mValue = 0;
    public float mValueTextSize = 18f;
    public float mTextSize = 11f;
    public Rect mValueTextRect = new Rect();
    public Rect mTextRect = new Rect();
    public RectF mMainRect = new RectF();

    public BloodPressureValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted to whole pixels by truncation; at density 2.625 the
        // value size 18 becomes 47.
        final float scale = getResources().getDisplayMetrics().density;
        mValueTextSize = (int) (mValueTextSize * scale);
        mTextSize = (int) (mTextSize * scale);

        mBgPaint = new Paint();
        mBgPaint.setColor(Color.RED);
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);

        mValueTextPaint = new Paint();
        mValueTextPaint.setColor(Color.WHITE);
        mValueTextPaint.setAntiAlias(true);
        mValueTextPaint.setStyle(Paint.Style.FILL);
        mValueTextPaint.setTextSize(mValueTextSize);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(mTextSize);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BloodPressureValueView, 0, 0);
            // Stays 0 when the attribute is absent or attrs is null.
            classOfPressure = attributes.getInteger(0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int minClass = MIN_OK[classOfPressure]; //wyliczyc ze dla 0 jest 60 dla 1 jest 65 a dla 2 jest 40
        // Worked colour for class 0 (range 60 to 180): at 120 the ratio is 0.5 and inside the
        // range, giving red 64, green 255, blue 64; at 200 the ratio clamps to 1 and is outside,
        // giving pure red; at exactly 60 it is inside with ratio 0, giving blue 128 alone.
        int maxClass = MAX_OK[classOfPressure]; //dla 0 jest 180 dla 1 jest 110 a dla 2 jest 140
        // red grows and blue falls with the value, green peaks mid-range; colours are halved (darker) inside the normal range
        mBgPaint.setColor((int) ((((mValue < minClass || mValue > maxClass) ? Math.max(Math.min((mValue - minClass) * 1f / (maxClass - minClass), 1), 0) : Math.max(Math.min((mValue - minClass) * 1f / (maxClass - minClass), 1), 0) / 2f) * 255) + 0.5f) << 16 |
                0xFF000000 |
                ((int) (((Math.max(Math.min((mValue - minClass) * 1f / (maxClass - minClass), 1), 0) <= 0.5 ? Math.max(Math.min((mValue - minClass) * 1f / (maxClass - minClass), 1), 0) / 0.5f : (1 - Math.max(Math.min((mValue - minClass) * 1f / (maxClass - minClass), 1), 0)) / 0.5f) * 255) + 0.5f)) << 8 |
                ((int) ((((mValue < minClass || mValue > maxClass) ? (1 - Math.max(Math.min((mValue - minClass) * 1f / (maxClass - minClass), 1), 0)) : (1 - Math.max(Math.min((mValue - minClass) * 1f / (maxClass - minClass), 1), 0)) / 2f) * 255) + 0.5f)));
        String text = String.valueOf(mValue);
        mValueTextPaint.getTextBounds(text, 0, text.length(), mValueTextRect);
        // The sqrt is truncated before halving, then 5 px are added so the circle covers the
        // digits' bounding box; bounds of 30 by 20 give sqrt(1300) = 36, then 18 + 5 = 23.
        int radius = (int) Math.sqrt(mValueTextRect.height() * mValueTextRect.height() + mValueTextRect.width() * mValueTextRect.width()) / 2 + 5;
        String tooPressureInfo = null;
        // At most one label applies; inside the range it stays null and only the circle is drawn.
        if (mValue > maxClass) tooPressureInfo = TOO_HIGH[classOfPressure];
        if (mValue < minClass) tooPressureInfo = TOO_LOW[classOfPressure];
        // The label is drawn first, so the circle painted afterwards covers its left end, which
        // starts at left - radius.
        if (tooPressureInfo!=null){
            mTextPaint.getTextBounds(tooPressureInfo, 0, tooPressureInfo.length(), mTextRect);
            // Text starts one diameter right of the rectangle's left edge, just past the circle;
            // the pill spans the centre plus or minus the label height, room for two lines.
            int left = (int) (mMainRect.left + 2 * radius);
            canvas.drawRoundRect(new RectF(left - radius, mMainRect.centerY() - mTextRect.height() - 1, left + mTextRect.width() + 5, mMainRect.centerY() + mTextRect.height() + 1), 10, 10, mBgPaint);
            // Subtracting ascent plus descent (ascent is negative) drops this baseline about one
            // text height below the centre, under "Za", whose baseline is the centre.
            canvas.drawText(tooPressureInfo, left,
                    (int) (mMainRect.centerY() - ((mTextPaint.descent() + mTextPaint.ascent()))), mTextPaint);

            canvas.drawText("Za       ", left,
                    (int) (mMainRect.centerY()), mTextPaint);

        }

        int textLeft = (int) (mMainRect.left + 5);
        int textBaseline = (int) (mMainRect.centerY() - (mValueTextPaint.descent() + mValueTextPaint.ascent()) / 2);
        // The centre x works out to mMainRect.left + radius, so the circle's left edge sits on the
        // rectangle's left edge.
        canvas.drawCircle(textLeft + radius - 5, mMainRect.centerY(), radius, mBgPaint);
        canvas.drawText(text, textLeft,
                textBaseline, mValueTextPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // For 300 by 100 with no left padding the square is 100 wide and top = 50 - 50 = 0; only
        // its left edge and centre are used in drawing.
        final int viewSize = Math.min(width, height) - getPaddingLeft();
        float top = (height / 2) - (viewSize / 2);
        mMainRect.set(0, top, viewSize + 0, top + viewSize);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setValue(int mValue) {
        this.mValue = mValue;
        // invalidate schedules onDraw, which recomputes colour and label from the new value.
        invalidate();
    }
}
