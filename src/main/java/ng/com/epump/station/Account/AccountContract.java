/*
 * Declares the account operations a presenter must offer: login, branch and company lookup, and
 * password recovery. Each reports its outcome through the Callbacks listener passed as its last
 * argument.
 */
package ng.com.epump.station.Account;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.ResetPasswordRequest;

public interface AccountContract {
    interface accountActionListener{
        void login(String username, String password, Callbacks.OnLoginComplete listener);
        void getBranch(Callbacks.OnBranchesComplete listener);
        void getCompany( Callbacks.OnCompaniesComplete listener);
        void forgotPassword(String email, Callbacks.OnOTPComplete listener);
        void resetPassword(ResetPasswordRequest resetPasswordRequest, Callbacks.OnRequestComplete listener);
    }
}
