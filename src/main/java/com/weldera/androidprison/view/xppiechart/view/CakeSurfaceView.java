/*
 * Draws a pie chart from a list of CakeValue items. setData copies the items into the view's own
 * list and asks for a redraw. onDraw sums the non-negative values, then draws one filled wedge per
 * positive value, clockwise from the top of a circle centred in the padded area. Each slice's
 * colour is parsed from the item's colour string, and a white outline is drawn over every wedge
 * whenever the list holds more than one item.
 */
package com.weldera.androidprison.view.xppiechart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weldera.androidprison.view.xppiechart.Bean.CakeValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart: one slice per CakeValue in its colour, sized by its share of the values' sum and
 * drawn clockwise from the top. An empty list, or values summing to 0, draws nothing.
 */
public class CakeSurfaceView extends View {
    /**
     * Owned by the view: setData copies into it, so later changes to the caller's list are not
     * drawn until setData is called again.
     */
    private final List<CakeValue> values = new ArrayList<>();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pieRect = new RectF();

    public CakeSurfaceView(Context context) {
        this(context, null);
    }

    public CakeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CakeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gapPaint.setStyle(Paint.Style.STROKE);
        gapPaint.setColor(Color.WHITE);
        gapPaint.setStrokeWidth(2);
    }

    /**
     * A null list just clears the chart; either way invalidate schedules onDraw with the new
     * contents.
     */
    public void setData(List<CakeValue> data) {
        values.clear();
        if (data != null) {
            values.addAll(data);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double total = 0;
        for (CakeValue value : values) {
            // Negative values count as 0 here and again when sweeps are computed, so they neither
            // shrink the total nor get a slice.
            total += Math.max(0, value.getItemValue());
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (total <= 0 || w <= 0 || h <= 0) {
            return;
        }
        // Radius is 90% of half the shorter padded side; a 300x200 area gives r = 100 * 0.9 = 90,
        // leaving a margin around the circle.
        float r = Math.min(w, h) / 2f * 0.9f;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        pieRect.set(cx - r, cy - r, cx + r, cy + r);
        // Canvas angles grow clockwise from 3 o'clock, so -90 starts the first slice at 12
        // o'clock.
        float start = -90;
        for (CakeValue value : values) {
            // Values 3 and 1 give a total of 4 and sweeps of 270 and 90 degrees, which together
            // close the circle.
            float sweep = (float) (360 * Math.max(0, value.getItemValue()) / total);
            if (sweep <= 0) {
                continue;
            }
            slicePaint.setColor(parseColor(value.getColors()));
            canvas.drawArc(pieRect, start, sweep, true, slicePaint);
            // The outline uses the same wedge with useCenter set, so white lines also run along
            // the radial edges between neighbouring slices.
            if (values.size() > 1) {
                canvas.drawArc(pieRect, start, sweep, true, gapPaint);
            }
            start += sweep;
        }
    }

    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.LTGRAY;
        }
    }
}
