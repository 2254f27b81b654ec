/*
 * Three account states, declared in the order Ok, Warning, Suspended.
 */
package ng.com.epump.station.model;

public enum AccountStatus {
    Ok, Warning, Suspended
}
