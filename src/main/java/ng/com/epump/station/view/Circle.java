/*
 * Draws a ring chart: a faint full-circle track, then one colored arc per section laid end to end
 * clockwise from the top, each non-empty arc labelled along its curve, plus a caption near the
 * middle. Callers supply parallel lists through setAngles, setColors and setValues, where index i
 * of each describes one section, and then trigger a redraw themselves since none of the setters
 * do.
 */
package ng.com.epump.station.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class Circle extends View {
    private float angle;
    private RectF rect;
    private Paint paint;
    private int color;
    private final Paint pt;
    //color values in integer format
    ArrayList<Integer> colors;
    //angles of each section of the graph
    ArrayList<Float> angles;
    //values of each section in the graph
    ArrayList<String> values;
    private static int START_ANGLE_POINT = -90;
    private String text1 = "";


    public Circle(Context context, AttributeSet attrs) {

        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(50);
        pt = new Paint();
        pt.setAntiAlias(true);
        pt.setStyle(Paint.Style.STROKE);
        // Fixed pixel bounds for every arc; with a 50 px stroke centred on this edge the ring
        // spans 25 to 425 on each axis.
        rect = new RectF(50, 50, 400, 400);
        angle = 0;
        angles = new ArrayList<Float>();
    }

    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);

        pt.setStrokeWidth(2);
        pt.setTextAlign(Paint.Align.CENTER);
        pt.setColor(Color.WHITE);
        pt.setTextSize(30);
        // The caption's baseline sits a third of the text size below 220, so at size 30 it is
        // drawn at y = 230 to look vertically centred.
        canvas.drawText(text1, 220, 220 + pt.getTextSize() / 3, pt);

        // every draw starts the sections from the same angle
        float startAngle = START_ANGLE_POINT;

        paint.setAlpha(40);
        // The track uses whatever color the paint holds at 40 alpha: black on the first draw,
        // afterwards the last section's color.
        canvas.drawArc(rect, startAngle, 360, false, paint);

        // The angles list drives the loop, so colors and values need at least as many entries;
        // with the default empty list only the track and caption appear.
        for (int i = 0; i < angles.size(); i++) {

            paint.setColor(colors.get(i));
            if (i > 0) {
                // Each start is the previous start plus its sweep, kept as a float.
                // For sweeps 120.5 and 90, the second section starts at -90 + 120.5 = 30.5.
                startAngle = startAngle + angles.get(i - 1);
            }
            canvas.drawArc(rect, startAngle, angles.get(i), false, paint);
            if (angles.get(i) > 0) {
                Path path = new Path();
                path.addArc(rect, startAngle, angles.get(i));
                pt.setTextSize(30);
                canvas.drawTextOnPath(values.get(i), path, 20, 10, pt);

            }

        }
    }

    public float getAngle() {
        return this.angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAngles(ArrayList<Float> angles) {
        this.angles = angles;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public void setColor(int color) {

        this.color = color;
    }

    public void setText(String text1) {

        this.text1 = text1;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
