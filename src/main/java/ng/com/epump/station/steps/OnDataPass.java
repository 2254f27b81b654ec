/*
 * Reports one pager step: whether it hit an end, and its direction.
 */
package ng.com.epump.station.steps;

public interface OnDataPass {
    void onDataPass(boolean isLast, boolean isForward);
}
