package com.weldera.androidprison.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Focus progress ring: a faint full ring, an arc from the top clockwise for the progress, the
 * time text in the centre and a smaller hint below it. The arc colour follows the focus type
 * (0 pomodoro, 1 countdown, 2 unlimited).
 */
public class CMProgressView extends View {
    private static final int[] TYPE_COLORS = {0xFFFF7861, 0xFF4FC3F7, 0xFF8BC34A};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progressColor = TYPE_COLORS[0];
    private int max = 100;
    private int progress;
    private String text;
    private String hint;

    public CMProgressView(Context context) {
        this(context, null);
    }

    public CMProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets up the ring for a focus type; an unknown type gets the pomodoro colour.
     */
    public void setFocusType(int focusType) {
        progressColor = TYPE_COLORS[focusType >= 0 && focusType < TYPE_COLORS.length ? focusType : 0];
        invalidate();
    }

    public void setProgressMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    /**
     * text goes in the centre, progress is out of the max set by setProgressMax (100 by default),
     * hint goes below the text.
     */
    public void setProgressCurrent(String text, int progress, String hint) {
        this.text = text;
        this.progress = Math.max(0, Math.min(progress, max));
        this.hint = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 24f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2f;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x4DFFFFFF);
        canvas.drawArc(arcRect, 0, 360, false, ringPaint);
        ringPaint.setColor(progressColor);
        canvas.drawArc(arcRect, -90, 360f * progress / max, false, ringPaint);

        if (text != null) {
            textPaint.setTextSize(size / 6f);
            canvas.drawText(text, cx, cy + size / 17f, textPaint);
        }
        if (hint != null) {
            textPaint.setTextSize(size / 14f);
            canvas.drawText(hint, cx, cy + size / 17f + size / 8f, textPaint);
        }
    }
}
