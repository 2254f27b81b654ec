/*
 * Read-only holder for one name string, with a getter only.
 */
package ng.com.epump.station.model;

public class State {
    private String name;

    public String getName() {
        return name;
    }
}
