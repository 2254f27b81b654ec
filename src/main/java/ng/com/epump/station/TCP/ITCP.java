/*
 * Contract with one operation, connect, which takes no arguments and returns nothing.
 */
package ng.com.epump.station.TCP;

public interface ITCP {
    void connect();
}
