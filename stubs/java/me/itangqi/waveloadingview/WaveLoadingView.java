package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for WaveLoadingView (me.itangqi.waveloadingview, not served by any registry here): a
 * circle filled from the bottom up to the progress value (0-100) in the wave colour. Values
 * outside 0-100 are drawn as empty or full.
 */
public class WaveLoadingView extends View {

    private int mProgressValue;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mWaveColor = Color.BLUE;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        mWaveColor = color;
        invalidate();
    }

    public void setProgressValue(int progress) {
        mProgressValue = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()), r = size / 2, cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (size <= 0) return;
        float level = Math.max(0, Math.min(100, mProgressValue)) / 100f;
        Path circle = new Path();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mWaveColor);
        // The fill is a flat rectangle with a still, level top, unlike the library's view, which
        // draws a moving wave at this height.
        canvas.drawRect(cx - r, cy + r - size * level, cx + r, cy + r, mPaint);
        canvas.restore();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(size / 50);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r - size / 100, mPaint);
    }
}
