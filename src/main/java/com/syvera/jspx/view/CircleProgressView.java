/*
 * Draws a ring-shaped track and, over it, an arc running clockwise from the top whose length is
 * progress over maxProgress. The setters store their value and invalidate so the view redraws.
 */
package com.syvera.jspx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.syvera.jspx.R;

/**
 * 圆环进度：progress / maxProgress
 */
public class CircleProgressView extends View
{
    private int maxProgress = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setMaxProgress(int maxProgress)
    {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

    /**
     * @return 圆弧角度，最大值或进度缺失（小于 0）时为 0
     */
    private float getSweepAngle()
    {
        if (maxProgress <= 0 || progress <= 0)
            return 0;
        // Progress above the maximum is clamped to a full circle: 30 of 120 gives 90 degrees, and
        // 150 of 100 gives 360. Multiplying by 360f first keeps the division in floating point.
        return 360f * Math.min(progress, maxProgress) / maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The stroke scales with the width, and the oval is inset by half a stroke so the line
        // stays inside the view. For example, a 200 by 300 view gives a stroke of 20 and an oval
        // from 10 to 190.
        float stroke = getWidth() / 10f;
        float size = Math.min(getWidth(), getHeight());
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.line));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.color_main));
        // -90 degrees starts the arc at the top of the ring.
        canvas.drawArc(oval, -90, getSweepAngle(), false, paint);
    }
}
