/*
 * Custom wheel whose state is a pixel scrollOffset plus a selected index, currentPosition, which
 * touches and setters update together. A Scroller animates scrollOffset through computeScroll for
 * taps, flings, settles and smooth selection, and currentPosition is set to the landing row as
 * soon as a motion starts. Row height comes from the selected text size plus spacing, so changing
 * either resets the offset to the selected row. In cyclic mode raw row numbers may run past the
 * ends and map to items by floorMod; otherwise they are clamped.
 */
package com.weldera.androidprison.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the items' toString(). The row in the centre is the selected one: it is
 * drawn bigger and in the selected colour over a "curtain" band. Drag and fling scroll the wheel,
 * which always settles with an item in the centre; a cyclic wheel wraps around its ends.
 * Sizes given to the setters are in pixels.
 */
@SuppressLint("ClickableViewAccessibility")
public class WheelPicker<T> extends View {
    /**
     * Rows one or more rows away are drawn at 70% of the selected size; rows in between scale
     * smoothly.
     */
    private static final float OTHER_TEXT_SCALE = 0.7f;
    /**
     * Duration in ms of tap, settle and smooth-select animations.
     */
    private static final int SETTLE_DURATION = 300;

    /**
     * Own list; setDataList copies into it, and getDataList returns this live list.
     */
    private final List<T> dataList = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curtainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drives scrollOffset, not the View's scrollY; computeScroll copies its value each frame.
     */
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Device-scaled thresholds: the drag start distance and the fling speed range in px/s.
     */
    private final int touchSlop, minFlingVelocity, maxFlingVelocity;

    private boolean cyclic;
    /**
     * Index of the selected item, within 0..size−1 when the list is not empty.
     */
    private int currentPosition;
    private int halfVisibleItemCount = 2;
    private int itemTextColor = 0xFF999999;
    private int selectedItemTextColor = 0xFF333333;
    private float selectedItemTextSize;
    private int itemHeightSpace;
    private int curtainColor = 0x11000000;
    private int curtainBorderColor = 0xFFDDDDDD;
    /**
     * Derived in updateItemHeight and never below 1, so the divisions by itemHeight cannot divide
     * by zero.
     */
    private int itemHeight;
    // Scroll in pixels: scrollOffset == i * itemHeight centres item i (any i when cyclic).
    private int scrollOffset;
    private float downY, lastY;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Defaults of 20 sp text and 12 dp spacing, converted to pixels before the first height is
        // worked out.
        selectedItemTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        itemHeightSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        updateItemHeight();
    }

    public void setDataList(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // Clamps the selection to the new list; for an empty list size−1 is −1, so it becomes 0.
        currentPosition = Math.max(0, Math.min(currentPosition, dataList.size() - 1));
        scroller.forceFinished(true);
        // Snaps to the selected row on the first lap; requestLayout follows because the width
        // depends on the widest text.
        scrollOffset = currentPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setCurrentPosition(int position) {
        setCurrentPosition(position, false);
    }

    /**
     * Selects position at once (getCurrentPosition returns it right away); smooth only animates
     * the wheel there, by the shorter way round when cyclic.
     */
    public void setCurrentPosition(int position, boolean smooth) {
        int size = dataList.size();
        scroller.forceFinished(true);
        // With no data the position is kept unclamped, so a caller may select before filling the
        // list; setDataList clamps it later.
        if (size == 0) {
            currentPosition = Math.max(0, position);
            scrollOffset = currentPosition * itemHeight;
            return;
        }
        position = Math.max(0, Math.min(position, size - 1));
        int target = position * itemHeight;
        if (cyclic) {
            // A cyclic offset can sit on another lap. raw is the row now centred and delta the
            // shortest signed step: size 24, raw 23 and position 1 give floorMod(−22, 24)=2, so
            // the target is row 25, two rows on across the wrap instead of 22 back.
            int raw = Math.round((float) scrollOffset / itemHeight);
            int delta = Math.floorMod(position - raw, size);
            if (delta > size / 2) {
                delta -= size;
            }
            target = (raw + delta) * itemHeight;
        }
        currentPosition = position;
        if (smooth) {
            // Only the smooth path uses target; computeScroll plays the animation and brings the
            // offset back to the first lap at the end.
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, SETTLE_DURATION);
        } else {
            // Without animation the offset goes straight to the first lap, so target is not
            // needed.
            scrollOffset = position * itemHeight;
        }
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Re-snaps the current row, since cyclic and clamped offsets follow different rules.
        setCurrentPosition(currentPosition);
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    /**
     * Size in pixels; it also sets row height through updateItemHeight.
     */
    public void setSelectedItemTextSize(int size) {
        selectedItemTextSize = size;
        updateItemHeight();
    }

    public void setItemHeightSpace(int space) {
        itemHeightSpace = space;
        updateItemHeight();
    }

    /**
     * Number of rows shown above (and below) the selected one.
     */
    public void setHalfVisibleItemCount(int count) {
        halfVisibleItemCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    public void setCurtainBorderColor(int color) {
        curtainBorderColor = color;
        invalidate();
    }

    private void updateItemHeight() {
        textPaint.setTextSize(selectedItemTextSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Row height is the larger of the font's line height and the text size, rounded up, plus
        // the spacing: a 105.5 px line with spacing 60 gives 166. The offset is then reset because
        // it was counted in the old row height.
        itemHeight = Math.max(1, (int) Math.ceil(Math.max(fm.descent - fm.ascent, selectedItemTextSize)) + itemHeightSpace);
        scroller.forceFinished(true);
        scrollOffset = currentPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    private int indexOf(int raw) {
        int size = dataList.size();
        // Cyclic wraps, so −1 becomes size−1; otherwise it clamps. Callers must not reach this
        // with an empty list, where floorMod would divide by zero.
        return cyclic ? Math.floorMod(raw, size) : Math.max(0, Math.min(raw, size - 1));
    }

    private int maxOffset() {
        // Offset of the last item; 0 for zero or one item.
        return Math.max(0, dataList.size() - 1) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(selectedItemTextSize);
        float textWidth = 0;
        for (T item : dataList) {
            textWidth = Math.max(textWidth, textPaint.measureText(String.valueOf(item)));
        }
        // Widest item at the selected size, plus one spacing on each side, plus padding.
        int width = (int) Math.ceil(textWidth) + itemHeightSpace * 2 + getPaddingLeft() + getPaddingRight();
        // An odd number of rows with the selected one in the middle; halfVisibleItemCount 1 gives
        // three rows.
        int height = itemHeight * (halfVisibleItemCount * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        float curtainTop = centerY - itemHeight / 2f, curtainBottom = centerY + itemHeight / 2f;
        curtainPaint.setStyle(Paint.Style.FILL);
        curtainPaint.setColor(curtainColor);
        canvas.drawRect(left, curtainTop, right, curtainBottom, curtainPaint);
        curtainPaint.setStyle(Paint.Style.STROKE);
        curtainPaint.setStrokeWidth(2);
        curtainPaint.setColor(curtainBorderColor);
        // Inset by 1 px so the 2 px stroke is not clipped at the view's edges.
        canvas.drawRect(left + 1, curtainTop + 1, right - 1, curtainBottom - 1, curtainPaint);

        int size = dataList.size();
        if (size == 0) {
            return;
        }
        // The row nearest the centre; the loop draws one extra row on each side so rows sliding in
        // are drawn.
        int centreRaw = Math.round((float) scrollOffset / itemHeight);
        for (int raw = centreRaw - halfVisibleItemCount - 1; raw <= centreRaw + halfVisibleItemCount + 1; raw++) {
            if (!cyclic && (raw < 0 || raw >= size)) {
                continue;
            }
            // Centre of row raw: scrollOffset 150, itemHeight 100 and raw 2 put it at centerY+50.
            float y = centerY + raw * itemHeight - scrollOffset;
            float rows = Math.abs(y - centerY) / itemHeight;
            // 1 on the centre row, falling to 0 one row away.
            float near = 1 - Math.min(1f, rows);
            textPaint.setTextSize(selectedItemTextSize * (OTHER_TEXT_SCALE + (1 - OTHER_TEXT_SCALE) * near));
            int color = blend(itemTextColor, selectedItemTextColor, near);
            // Fades with distance, reaching 0 at halfVisibleItemCount+1 rows; with 1 half-visible
            // row, a row one away keeps half its alpha.
            int alpha = (int) (Color.alpha(color) * Math.max(0f, 1 - rows / (halfVisibleItemCount + 1)));
            // Keeps the blended RGB and replaces only the alpha byte.
            textPaint.setColor((color & 0x00FFFFFF) | (alpha << 24));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Shifts the baseline so the glyphs' vertical middle lands on y.
            canvas.drawText(String.valueOf(dataList.get(indexOf(raw))), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    private static int blend(int from, int to, float f) {
        // Unlike SwitchButton's blend this also mixes alpha, so the row colours' own alphas carry
        // through.
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty wheels get default handling, which also keeps indexOf away from an
        // empty list.
        if (!isEnabled() || dataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Motion counts as a drag only past the touch slop, so a small jitter still counts
                // as a tap.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Finger moving up raises the offset and brings later items to the centre.
                    scrollOffset += (int) (lastY - event.getY());
                    if (!cyclic) {
                        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
                    }
                    // The selection follows the row under the centre during the drag.
                    currentPosition = indexOf(Math.round((float) scrollOffset / itemHeight));
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px/s, capped at the device maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                // Recycled and cleared, so the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                    // A tap on another row scrolls that row into the centre.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    // Tapping one row below the centre gives rows=1 and settles on the next item.
                    int rows = Math.round((event.getY() - centerY) / itemHeight);
                    settleTo(Math.round((float) scrollOffset / itemHeight) + rows);
                } else if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    // Cyclic bounds are halved so the Scroller's arithmetic on them cannot
                    // overflow int.
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : maxOffset();
                    // Negated because a downward fling (positive velocity) must lower the offset.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, min, max);
                    int raw = Math.round((float) scroller.getFinalY() / itemHeight);
                    if (!cyclic) {
                        raw = indexOf(raw);
                    }
                    // Moves the fling's end to the nearest row boundary, so it always stops on an
                    // item; the selection is updated now, not on landing.
                    scroller.setFinalY(raw * itemHeight);
                    currentPosition = indexOf(raw);
                    invalidate();
                } else {
                    // A slow release or a cancel settles on the nearest row.
                    settleTo(Math.round((float) scrollOffset / itemHeight));
                }
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * Non-cyclic rows are clamped. Cyclic ones are kept raw so the animation runs across the wrap,
     * while currentPosition gets the wrapped index.
     */
    private void settleTo(int raw) {
        if (!cyclic) {
            raw = indexOf(raw);
        }
        currentPosition = indexOf(raw);
        scroller.startScroll(0, scrollOffset, 0, raw * itemHeight - scrollOffset, SETTLE_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the Scroller is running; postInvalidateOnAnimation asks for the next frame,
        // which calls this again.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            // The reset keeps the same row in the centre, since the offsets differ by whole laps
            // of size×itemHeight, so the wheel does not jump.
            if (scroller.isFinished()) {
                // Back to the first lap so a cyclic offset never grows without end.
                scrollOffset = currentPosition * itemHeight;
            }
            postInvalidateOnAnimation();
        }
    }
}
