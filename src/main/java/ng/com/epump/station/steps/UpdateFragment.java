/*
 * Wizard navigation callbacks; a true next moves pump or tank pages forward.
 */
package ng.com.epump.station.steps;

public interface UpdateFragment {
    void updatePumpFrag(boolean next);
    void updateTankFrag(boolean next);
}
