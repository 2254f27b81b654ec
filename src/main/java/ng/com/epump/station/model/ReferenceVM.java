/*
 * Read-only wrapper around a single reference string, with no setter.
 */
package ng.com.epump.station.model;

public class ReferenceVM {
    private String reference;

    public String getReference() {
        return reference;
    }
}
