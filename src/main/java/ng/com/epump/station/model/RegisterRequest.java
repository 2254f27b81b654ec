/*
 * Sign-up fields (names, phone, email, password) set once through the constructor; the class has
 * no getters or setters, so the values cannot change.
 */
package ng.com.epump.station.model;

public class RegisterRequest {
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private String password;

    public RegisterRequest(String firstName, String lastName, String phone, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.password = password;
    }
}
