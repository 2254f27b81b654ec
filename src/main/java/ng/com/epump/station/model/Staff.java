/*
 * Read-only staff member: UUID id, first and last name, email and phone, getters only.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class Staff {
    private UUID id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public UUID getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
