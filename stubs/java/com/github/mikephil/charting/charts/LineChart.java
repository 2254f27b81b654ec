/*
 * The chart draws only its data sets, legend and axes from the settings kept here, and it does no
 * panning or zooming.
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (not served by any registry here): a View that draws the
 * given line data sets with Canvas lines, scaled to the data's min/max, with a legend row above
 * the plot, Y labels and grid from the enabled Y axes and X labels inside the bottom edge.
 * Touch, drag and scale settings are kept but the chart does not pan or zoom.
 */
public class LineChart extends View {

    private LineData mData;
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * The grid background is on by default in this stub, while MPAndroidChart's line chart starts
     * with it off.
     */
    private boolean mDrawGridBackground = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    /** Share of the points drawn (X) and of their height (Y), run from 0 to 1 by animateXY. */
    private float mPhaseX = 1f, mPhaseY = 1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The description handed out here is never drawn by this stub, while MPAndroidChart draws an
     * enabled description's text in a corner of the chart.
     */
    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Reveals the points from left to right over durationX ms and raises them over durationY ms. */
    public void animateXY(int durationX, int durationY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        animatePhase(durationX, easingX, true);
        animatePhase(durationY, easingY, false);
    }

    private void animatePhase(int duration, TimeInterpolator easing, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) mPhaseX = (float) animation.getAnimatedValue();
                else mPhaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, or no entries, this stub leaves the view blank, while MPAndroidChart draws
        // its no-data text instead.
        if (mData == null || mData.getEntryCount() == 0) return;
        float d = mDensity;
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float top = getPaddingTop(), bottom = getHeight() - getPaddingBottom() - 2 * d;
        if (mLegend.isEnabled()) top = drawLegend(canvas, left, right, top);
        top += 10 * d;

        float yMin = mData.getYMin(), yMax = mData.getYMax();
        float xMin = mData.getXMin(), xMax = mData.getXMax();
        if (yMax == yMin) { yMin -= 1; yMax += 1; }
        if (xMax == xMin) { xMin -= 1; xMax += 1; }
        left += labelWidth(mAxisLeft, yMin, yMax);
        right -= labelWidth(mAxisRight, yMin, yMax);
        if (right <= left || bottom <= top) return;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        float sx = (right - left) / (xMax - xMin), sy = (bottom - top) / (yMax - yMin);
        drawYAxis(canvas, mAxisLeft, yMin, yMax, left, right, top, bottom, true);
        drawYAxis(canvas, mAxisRight, yMin, yMax, left, right, top, bottom, false);
        drawXAxis(canvas, xMin, xMax, left, right, top, bottom, sx);

        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int count = (int) Math.ceil(entries.size() * mPhaseX);
            if (count == 0) continue;
            float[] px = new float[count], py = new float[count];
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                px[i] = left + (e.getX() - xMin) * sx;
                py[i] = bottom - (e.getY() - yMin) * mPhaseY * sy;
                if (i == 0) line.moveTo(px[i], py[i]);
                else line.lineTo(px[i], py[i]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px[count - 1], bottom);
                fill.lineTo(px[0], bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * d);
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(set.getValueTextSize() * d);
            for (int i = 0; i < count; i++) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px[i], py[i], set.getCircleRadius() * d, mPaint);
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(px[i], py[i], set.getCircleHoleRadius() * d, mPaint);
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getValueTextColor());
                    canvas.drawText(String.format("%.1f", entries.get(i).getY()), px[i],
                            py[i] - (set.getCircleRadius() + 3) * d, mPaint);
                }
            }
        }
    }

    /** Draws the legend centred in one row from top and returns where the plot may start. */
    private float drawLegend(Canvas canvas, float left, float right, float top) {
        float d = mDensity, form = mLegend.getFormSize() * d, space = mLegend.getXEntrySpace() * d;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(mLegend.getTextSize() * d);
        float width = -space;
        for (ILineDataSet set : mData.getDataSets()) {
            width += form + 3 * d + mPaint.measureText(set.getLabel()) + space;
        }
        float height = Math.max(form, mPaint.getTextSize());
        float x = (left + right - width) / 2, cy = top + height / 2;
        for (ILineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            canvas.drawCircle(x + form / 2, cy, form / 2, mPaint);
            x += form + 3 * d;
            mPaint.setColor(mLegend.getTextColor());
            canvas.drawText(set.getLabel(), x, cy + mPaint.getTextSize() / 3, mPaint);
            x += mPaint.measureText(set.getLabel()) + space;
        }
        return top + height + mLegend.getYEntrySpace() * d;
    }

    /** Width the axis' labels take beside the plot, 0 when it draws none. */
    private float labelWidth(YAxis axis, float yMin, float yMax) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0;
        mPaint.setTextSize(axis.getTextSize() * mDensity);
        float width = 0;
        for (int i = 0; i <= 4; i++) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(yMin + (yMax - yMin) * i / 4)));
        }
        return width + 6 * mDensity;
    }

    /** Five labels and grid lines evenly from yMin to yMax, on the left or right edge. */
    private void drawYAxis(Canvas canvas, YAxis axis, float yMin, float yMax,
                           float left, float right, float top, float bottom, boolean isLeft) {
        if (!axis.isEnabled()) return;
        float d = mDensity, edge = isLeft ? left : right;
        mPaint.setStrokeWidth(d);
        mPaint.setTextSize(axis.getTextSize() * d);
        mPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i <= 4; i++) {
            float value = yMin + (yMax - yMin) * i / 4, y = bottom - (bottom - top) * i / 4;
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(left, y, right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                mPaint.setColor(axis.getTextColor());
                canvas.drawText(axis.getFormattedLabel(value), edge + (isLeft ? -3 : 3) * d,
                        y + mPaint.getTextSize() / 3, mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        if (axis.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            float y = bottom + yMin * (bottom - top) / (yMax - yMin);
            canvas.drawLine(left, y, right, y, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) canvas.drawLine(edge, top, edge, bottom, mPaint);
    }

    /** Labels every granularity step (fewer if they would crowd), inside the bottom edge. */
    private void drawXAxis(Canvas canvas, float xMin, float xMax,
                           float left, float right, float top, float bottom, float sx) {
        if (!mXAxis.isEnabled()) return;
        float d = mDensity;
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : (xMax - xMin) / 5;
        while ((xMax - xMin) / step > 12) step *= 2;
        mPaint.setStrokeWidth(d);
        mPaint.setTextSize(mXAxis.getTextSize() * d);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            float px = left + (x - xMin) * sx;
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.GRAY);
                canvas.drawLine(px, top, px, bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                mPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(mXAxis.getFormattedLabel(x), px, bottom - 3 * d, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(left, bottom, right, bottom, mPaint);
        }
    }
}
