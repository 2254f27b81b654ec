/*
 * Animates a Circle's angle from its current value to a target, and on every frame also pushes the
 * fixed colour, colour list, text, angles and values into the circle before asking it to lay out
 * again.
 */
package ng.com.epump.station.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

import ng.com.epump.station.view.Circle;

public class CircleAngleAnimation extends Animation {

    private Circle circle;
    private int color;
    private String text;
    private ArrayList<Integer> colors;
    private ArrayList<String> values;
    private ArrayList<Float> angles;
    private float oldAngle;
    private float newAngle;

    public CircleAngleAnimation(Circle circle, float newAngle, ArrayList<Float> angles, int color, ArrayList<Integer> colors, ArrayList<String> values, String text) {
        // The start angle is read once, here, so any angle the circle takes between construction
        // and the first frame is overwritten by the interpolation.
        this.oldAngle = circle.getAngle();
        this.newAngle = newAngle;
        this.angles = angles;
        this.circle = circle;
        this.color = color;
        this.colors = colors;
        this.values = values;
        this.text = text;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend of the two angles: with oldAngle 30, newAngle 90 and interpolatedTime 0.5,
        // the frame angle is 30 + 60 × 0.5 = 60.
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

        circle.setColor(color);
        circle.setColors(colors);
        circle.setText(text);
        circle.setAngle(angle);
        circle.setAngles(angles);
        circle.setValues(values);
        circle.requestLayout();
    }

}
