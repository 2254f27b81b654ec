/*
 * No-op click hooks; subclasses override them and receive the row's adapter position.
 */
package ng.com.epump.station.adapter;

public class SwipeControllerActions {

    public void onRightClicked(int position) {
    }

    public void onLeftClicked(int position) {
    }
}
