/*
 * Password reset body: email, new password, its confirmation, the otp and transaction_Reference,
 * all fixed by the constructor. Nothing here checks that password and confirmPassword match.
 */
package ng.com.epump.station.model;

public class ResetPasswordRequest {
    private String email;
    private String password;
    private String confirmPassword;
    private String otp;
    private String transaction_Reference;

    public ResetPasswordRequest(String email, String password, String confirmPassword, String otp, String transaction_Reference) {
        this.email = email;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.otp = otp;
        this.transaction_Reference = transaction_Reference;
    }
}
