// Part of a small replacement for the MPAndroidChart library (com.github.mikephil.charting), which
// is not available here: a plain View that draws one bar per BarEntry of its BarData, scaled to
// the largest y (from the left axis minimum, or 0), in the data set's colour and BarData's bar
// width (a fraction of each bar's 1-x-unit slot), with x labels from the x axis ValueFormatter.
// Axis settings are honoured; the legend is only stored. A tap picks the bar whose slot is under
// the finger and tells the OnChartValueSelectedListener. animateXY only redraws (no animation).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.TreeSet;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    private OnChartValueSelectedListener selectedListener;
    private boolean scaleEnabled = true;
    private BarEntry selected;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF plot = new RectF();
    private final RectF bar = new RectF();
    private float minX, maxX, minY, maxY, slot;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }
    public BarData getData() { return data; }
    /**
     * Only stored. MPAndroidChart uses this flag to allow pinch and double-tap zoom, but this view
     * never zooms or scrolls.
     */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public boolean isScaleEnabled() { return scaleEnabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectedListener = l; }

    public void setData(BarData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    private boolean hasEntries() { return data != null && data.getEntryCount() > 0; }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter().getAxisLabel(value, axis);
    }

    private float yValue(AxisBase axis, int i) {
        // Labels fall at even steps from minY to maxY with no rounding to round numbers, unlike
        // MPAndroidChart, which picks rounded intervals. For example, with maxY 7, minY 0 and 6
        // labels, the values are 0, 1.4, 2.8 and so on up to 7.
        return minY + (maxY - minY) * i / (axis.getLabelCount() - 1);
    }

    private boolean showLabels(AxisBase axis) { return axis.isEnabled() && axis.isDrawLabelsEnabled(); }

    private float xPx(float x) { return plot.left + (x - minX + 0.5f) * slot; }

    private float yPx(float y) {
        y = Math.max(minY, Math.min(maxY, y));
        return plot.bottom - (y - minY) / (maxY - minY) * plot.height();
    }

    private float labelWidth(YAxis axis) {
        float w = 0f;
        paint.setTextSize(dp(axis.getTextSize()));
        for (int i = 0; showLabels(axis) && i < axis.getLabelCount(); i++)
            w = Math.max(w, paint.measureText(label(axis, yValue(axis, i))) + dp(4));
        return w;
    }

    /** Works out the data ranges and the plot rectangle for the current size. */
    private void layoutPlot() {
        minX = Float.MAX_VALUE; maxX = -Float.MAX_VALUE; minY = 0f; maxY = -Float.MAX_VALUE;
        for (BarDataSet set : data.getDataSets())
            for (BarEntry e : set.getValues()) {
                minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY()); maxY = Math.max(maxY, e.getY());
            }
        if (axisLeft.isAxisMinCustom()) minY = axisLeft.getAxisMinimum();
        if (maxY <= minY) maxY = minY + 1f;

        float leftW = labelWidth(axisLeft), rightW = labelWidth(axisRight);
        float xLabelH = showLabels(xAxis) ? dp(xAxis.getTextSize()) + dp(6) : 0f;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        plot.set(getPaddingLeft() + leftW + dp(2), getPaddingTop() + (top ? xLabelH : dp(4)),
                getWidth() - getPaddingRight() - rightW - dp(2),
                getHeight() - getPaddingBottom() - (top ? dp(2) : xLabelH));
        slot = plot.width() / (maxX - minX + 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no entries, nothing is drawn at all. MPAndroidChart would instead draw
        // its no-data text ("No chart data available." by default).
        if (!hasEntries() || getWidth() <= 0 || getHeight() <= 0) return;
        layoutPlot();
        if (plot.width() <= 0 || plot.height() <= 0) return;

        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);

        // Bars rise from 0 when the range includes 0, otherwise from minY.
        float base = minY <= 0f && maxY >= 0f ? 0f : minY;
        float half = data.getBarWidth() * slot / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                float cx = xPx(e.getX());
                bar.set(cx - half, Math.min(yPx(e.getY()), yPx(base)), cx + half, Math.max(yPx(e.getY()), yPx(base)));
                paint.setColor(set.getColor());
                canvas.drawRect(bar, paint);
                if (e == selected) {
                    paint.setColor(Color.argb(90, 0, 0, 0));
                    canvas.drawRect(bar, paint);
                }
            }
        }

        Description d = description;
        if (d != null && d.isEnabled() && d.getText() != null && !d.getText().isEmpty()) {
            paint.setColor(d.getTextColor());
            paint.setTextSize(dp(d.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(d.getText(), getWidth() - getPaddingRight() - dp(d.getXOffset()),
                    getHeight() - getPaddingBottom() - dp(d.getYOffset()), paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) return;
        paint.setTextSize(dp(axis.getTextSize()));
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < axis.getLabelCount(); i++) {
            float v = yValue(axis, i), y = yPx(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(dp(0.7f));
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                float tx = left ? plot.left - dp(4) : plot.right + dp(4);
                canvas.drawText(label(axis, v), tx, y + paint.getTextSize() / 3f, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            float x = left ? plot.left : plot.right;
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        TreeSet<Float> xs = new TreeSet<>();
        for (BarDataSet set : data.getDataSets())
            for (BarEntry e : set.getValues()) xs.add(e.getX());
        int step = (int) Math.ceil(xs.size() / (double) xAxis.getLabelCount());
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        int i = 0;
        for (float x : xs) {
            if (i++ % Math.max(step, 1) != 0) continue;
            float px = xPx(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(dp(0.7f));
                canvas.drawLine(px, plot.top, px, plot.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String text = label(xAxis, x);
                if (text == null || text.isEmpty()) continue;
                paint.setColor(xAxis.getTextColor());
                float ty = top ? plot.top - dp(4) : plot.bottom + dp(3) + paint.getTextSize();
                canvas.drawText(text, px, ty, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            float y = top ? plot.top : plot.bottom;
            canvas.drawLine(plot.left, y, plot.right, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP selects; other events are consumed without the drag, fling or zoom
        // handling MPAndroidChart has.
        if (!hasEntries() || !isEnabled()) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            layoutPlot();
            BarEntry hit = null;
            int hitSet = -1;
            if (event.getY() >= plot.top && event.getY() <= plot.bottom) {
                for (int s = 0; s < data.getDataSetCount(); s++)
                    for (BarEntry e : data.getDataSets().get(s).getValues())
                        if (Math.abs(event.getX() - xPx(e.getX())) <= slot / 2f) {
                            hit = e;
                            hitSet = s;
                        }
            }
            selected = hit;
            invalidate();
            if (selectedListener != null) {
                if (hit != null) selectedListener.onValueSelected(hit, new Highlight(hit.getX(), hit.getY(), hitSet));
                else selectedListener.onNothingSelected();
            }
            performClick();
        }
        return true;
    }
}
