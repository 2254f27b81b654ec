/*
 * Serves account requests by forwarding each call to a NetworkReqImpl obtained at construction and
 * passing its success or error to the caller's listener unchanged, through an anonymous adapter.
 * Callers normally reach it through getInstance, which hands out one shared presenter. It swaps in
 * a fresh presenter, with a freshly fetched NetworkReqImpl, whenever the Constants flag is set and
 * the access token is non-empty. Nothing is cached here, so each call issues its own request.
 */
package ng.com.epump.station.Account;

import android.app.Activity;

import java.util.List;

import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.data.NetworkReqImpl;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.Company;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.OTPResponse;
import ng.com.epump.station.model.ResetPasswordRequest;
import ng.com.epump.station.model.TokenResponse;

public class AccountPresenter implements AccountContract.accountActionListener {

    /**
     * Built eagerly when the class loads, so a presenter exists even before any token is set;
     * getInstance may later replace it.
     */
    private static AccountPresenter presenterInstance = new AccountPresenter();
    private NetworkReqImpl networkReq;
    private Activity activity;

    /**
     * Public, so code that bypasses getInstance gets its own presenter, which getInstance never
     * swaps out.
     */
    public AccountPresenter (){
        networkReq = NetworkReqImpl.getInstance();
    }

    public static AccountPresenter getInstance(){
        // Recreate the presenter once an access token is available for the first authorized request
        if (Constants.firstAuthorizedRequest && !Constants.ACCESS_TOKEN.isEmpty()){
            presenterInstance = new AccountPresenter();
        }
        return presenterInstance;
    }

    @Override
    public void login(String username, String password, Callbacks.OnLoginComplete listener) {
        // The wrapper adds nothing; the caller's listener receives the same response and message
        // objects.
        networkReq.login(username, password, new Callbacks.OnLoginComplete() {
            @Override
            public void onSuccess(TokenResponse response, String message) {
                listener.onSuccess(response, message);
            }

            @Override
            public void onError(String title, String detail) {
                listener.onError(title, detail);
            }
        });
    }

    @Override
    public void getBranch( Callbacks.OnBranchesComplete listener) {
        networkReq.getBranch(new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> response, String detail) {
                listener.onSuccess(response, detail);
            }

            @Override
            public void onError(String title, String message) {
                listener.onError(title, message);
            }
        });
    }

    @Override
    public void getCompany( Callbacks.OnCompaniesComplete listener) {
        networkReq.getCompany(new Callbacks.OnCompaniesComplete() {
            @Override
            public void onSuccess(List<Company> response, String detail) {
                listener.onSuccess(response, detail);
            }

            @Override
            public void onError(String title, String detail) {
                listener.onError(title, detail);
            }
        });
    }

    @Override
    public void forgotPassword(String email, Callbacks.OnOTPComplete listener) {
        // Adds the fixed literal "epump-station" as the second argument; the caller supplies only
        // the email.
        networkReq.forgotPassword(email, "epump-station", new Callbacks.OnOTPComplete() {
            @Override
            public void onSuccess(OTPResponse response, String detail) {
                listener.onSuccess(response, detail);
            }

            @Override
            public void onError(String title, String detail) {
                listener.onError(title, detail);
            }
        });
    }

    @Override
    public void resetPassword(ResetPasswordRequest resetPasswordRequest, Callbacks.OnRequestComplete listener) {
        // Success carries no data here, so the adapter only signals completion.
        networkReq.resetPassword(resetPasswordRequest, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(String title, String detail) {
                listener.onError(title, detail);
            }
        });
    }
}
