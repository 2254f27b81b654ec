/*
 * Email and password for login, set once by the constructor; no getters.
 */
package ng.com.epump.station.model;

public class LoginRequest {
    private String email;
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
