/*
 * Holds a sign-in response. Gson's SerializedName maps the JSON keys email, token, phone,
 * firstName, lastName and role onto capitalised fields. error and driverId are read under their
 * own field names.
 */
package ng.com.epump.station.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    private String error;
    /**
     * The JSON key "email" fills Username, so getUsername returns the email value.
     */
    @SerializedName("email")
    private String Username;
    @SerializedName("token")
    private String AccessToken;
    @SerializedName("phone")
    private String PhoneNumber;
    @SerializedName("firstName")
    private String FirstName;
    @SerializedName("lastName")
    private String LastName;
    @SerializedName("role")
    private String Role;
    /**
     * Primitive, so a response without a driverId key leaves it at 0.
     */
    private int driverId;

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getRole() {
        return Role;
    }

    public void setRole(String role) {
        Role = role;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }
}
