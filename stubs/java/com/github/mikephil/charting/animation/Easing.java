package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart's Easing (not served by any registry here): the easing curves that
 * LineChart.animateXY can run its animations with.
 */
public class Easing {

    public enum EasingOption implements TimeInterpolator {
        /** Bounces at the start: the mirror image of a ball dropping and bouncing to rest. */
        EaseInBounce {
            @Override
            public float getInterpolation(float t) {
                return 1f - bounceOut(1f - t);
            }
        }
    }

    static float bounceOut(float t) {
        if (t < 1f / 2.75f) {
            return 7.5625f * t * t;
        } else if (t < 2f / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return 7.5625f * t * t + 0.984375f;
    }
}
