/*
 * Feeds every touch event into a GestureDetector whose inner listener claims each down event and,
 * on a qualifying fling, calls onSwipeTop or onSwipeBottom; both hooks do nothing unless
 * overridden.
 */
package ng.com.epump.station.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns an up or down fling on a view into onSwipeTop or onSwipeBottom, which subclasses
 * override.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Distance is in pixels and speed in pixels per second; both are exclusive bounds.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down events return true, so the view's own onTouchEvent does not see them.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event is what lets the detector see the fling that follows.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The move must be mostly vertical, longer than 100 px and faster than 100 px/s: 150
            // down with 20 across at 400 px/s counts, 120 down with 130 across does not.
            if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
