/*
 * Runs the sign-in screen: it sends a returning user with a saved token straight to a
 * role-specific screen, and otherwise validates the email and password form and logs in through
 * AccountPresenter. A successful login saves the user's details, role, company or branch settings
 * and password digests in the "credentialFile" preferences and mirrors some of them into static
 * Constants fields. It then opens the screen for the role. Forgot-password chains three steps: a
 * presenter request, an OTP entry screen, then a new-password screen, whose results arrive in
 * onActivityResult before the reset call is made. The progress loader and the alert both live in
 * the single alertDialog field, so showProgress and displayAlert replace each other's dialog.
 */
package ng.com.epump.station;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import ng.com.epump.station.Account.AccountPresenter;
import ng.com.epump.station.EpumpUtil.Hash;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.Company;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.OTPResponse;
import ng.com.epump.station.model.ResetPasswordRequest;
import ng.com.epump.station.model.TokenResponse;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity implements TimeAnimator.TimeListener{

    //TIME ANIMATOR
    TextView txtRegister;
    /**
     * Drives the button fill: each frame calls onTimeUpdate, which raises mCurrentLevel on
     * mClipDrawable until the drawable is fully revealed.
     */
    private TimeAnimator mAnimator;
    private ClipDrawable mClipDrawable;
    Button mEmailSignInButton;
    private LayerDrawable layerDrawable;
    /**
     * Current clip level, reset to 0 at the start of each button animation and raised by
     * LEVEL_INCREMENT each frame.
     */
    private int mCurrentLevel = 0;
    private int mDirection;
    /**
     * 10000 is the top of the Drawable level range, where a ClipDrawable shows all of its content;
     * at 400 a step the fill takes 25 steps to reach it.
     */
    private static final int MAX_LEVEL = 10000;
    private static final int LEVEL_INCREMENT = 400;
    //END OF TIME ANIMATOR
    private static final int PASSWORD_RESET_CODE = 1243;
    /**
     * Request codes that tell the OTP screen's result apart from the password reset screen's
     * result in onActivityResult.
     */
    private static final int OTP_REQUEST_CODE = 123;
    AccountPresenter presenter;
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private TextView txtForgotPassword;
    private AlertDialog alert;
    private Dialog alertDialog;
    Activity activity;
    SharedPreferences settings;
    Intent intent;
    Context context;
    boolean authorized;
    /**
     * Lower-cased roles from a comma split with no trimming, so "company, driver" yields "company"
     * and " driver"; contains() checks match whole entries only.
     */
    List<String> role;
    SharedPreferences.Editor editor;
    ObjectAnimator scaleAnimator;
    Button signInBtnAlt;
    /**
     * Kept from the last login attempt so the success callbacks, including getBranch, can hash it
     * after the network call returns.
     */
    private String password;

    /**
     * Filled by the forgot-password flow: the reference comes from the OTP request and the code
     * from the OTP screen, and both go into ResetPasswordRequest.
     */
    private String otpReference = "";
    private String otpRequest = "";
    private String otp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        Bundle b = getIntent().getExtras();
        activity = this;
        context = this;
        // Every value the app saves about the signed-in user is read from and written to this one
        // private preferences file; one editor instance is reused, so values put on it stay
        // pending until a commit or apply.
        settings = getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        authorized = settings.getBoolean("AUTHORIZED", false);
        // An empty or missing ROLE leaves role null; the routing below reads it only when
        // AUTHORIZED is set and a token is stored.
        String roles = settings.getString("ROLE", "");
        if (roles != null && !roles.isEmpty()) {
            role = Arrays.asList(roles.toLowerCase().split(","));
        }
        // The saved token is copied into the static field before the check so that a returning
        // session carries it into the next screen.
        Constants.ACCESS_TOKEN = settings.getString("ACCESS_TOKEN", "");
        // An auto-login needs both the AUTHORIZED flag and a non-empty token; the time zone
        // defaults to 1 and the currency fields to empty when they were never saved.
        if (authorized && !Constants.ACCESS_TOKEN.isEmpty()) {
            Constants.firstAuthorizedRequest = true;
            Constants.AUTHORIZED = true;
            Constants.TIME_ZONE = settings.getFloat("TIME_ZONE", 1);
            Constants.CURRENCY = settings.getString("CURRENCY", "");
            Constants.CURRENCY_CODE = settings.getString("CURRENCY_CODE", "");
            Intent intent;
            // A saved ROLE holds a single role name, so only one of these branches can match on
            // restart; the login flow writes ROLE this way.
            if (role.contains("residential")) {
                intent = new Intent(this, TankActivity.class);
            } else if (role.contains("company")) {
                // The company dashboard is opened with an empty PREV_ACTIVITY and VIEW set to
                // COMPANY, the same VIEW value the login flow writes.
                editor.putString("PREV_ACTIVITY", "");
                editor.putString("VIEW", "COMPANY");
                editor.apply();
                intent = new Intent(this, DashboardActivity.class);
            } else if (role.contains("branch") || role.contains("sub branch manager")) {
                intent = new Intent(this, ReportActivity.class);
            }
            else if (role.contains("supervisor")) {
                intent = new Intent(this, HomeActivity.class);
            } else if (role.contains("driver")) {
                intent = new Intent(this, ProductOrdersActivity.class);
            } else {
                // An unrecognised saved role wipes all saved credentials and reopens this screen
                // so the user must sign in again.
                intent = new Intent(this, LoginActivity.class);
                editor.clear();
                editor.commit();
            }
            // CLEAR_TOP removes any copy of the target activity's stack above it, so the role
            // screen is not opened on top of an old one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // finish() does not return from this method, so the form setup below still runs before
            // the activity is closed.
            finish();
        }
        // The loader is created now so showProgress(false) has a dialog to dismiss even before any
        // request has been shown.
        presenter = AccountPresenter.getInstance();
        alertDialog = Util.loader("Logging In...", activity);
        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);

        // Pressing the keyboard's Next action on the email field moves focus to the password field
        // instead of the default handling.
        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    mPasswordView.requestFocus();
                    return true;
                }
                return false;
            }
        });

        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty email is rejected here; unlike attemptLogin, the address format is
                // not checked before the request.
                if(mEmailView.getText().toString().isEmpty()){
                    mEmailView.setError(getString(R.string.error_invalid_email));
                }else{
                    showProgress(true, "Forgot password request..");
                    String email = mEmailView.getText().toString();
                    presenter.forgotPassword(email, new Callbacks.OnOTPComplete() {
                        @Override
                        public void onSuccess(OTPResponse result, String message) {
                            showProgress(false);
                            // The transaction reference is kept for the reset request that is
                            // built after the OTP and new password screens return.
                            otpReference = result.getTransaction_Reference();
                            otpRequest = "password_reset";

                            Intent intent = new Intent(context, OTPActivity.class);
                            String[] splitedStatment = result.getMobile().split("@");
                            String contact;
                            if(splitedStatment.length>0){
                                // The else branch is reached only when split returns no pieces, as
                                // for a value made only of "@" characters.
                                String maskedContact = String.format("%s * * * * * * * %s",
                                        result.getMobile().substring(0,3), splitedStatment[splitedStatment.length-1]);
                                contact = maskedContact;
                            }else{
                                contact = "your email";
                            }
                            intent.putExtra("title", "Password Reset Token");
                            intent.putExtra("message",
                                    String.format("Please input the verification code sent to\n%s\n", contact));
                            // The result arrives in onActivityResult under OTP_REQUEST_CODE, which
                            // then opens the new-password screen.
                            startActivityForResult(intent, OTP_REQUEST_CODE);
                        }
                        @Override
                        public void onError(String error, String errorBody) {
                            showProgress(false);
                            try {
                                // The callback's error text wins; when it is null or empty, the
                                // "message" field of the JSON error body is shown, and any parse
                                // failure falls back to a generic message.
                                String errorMessage = (error == null || error.isEmpty()) ? new JSONObject(errorBody).getString("message") : error;
                                displayAlert("Error", errorMessage);
                            } catch (Exception ex) {
                                displayAlert("Error", "An error occurred");
                            }
                        }
                    });
                }
            }
        });

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's Go action on the password field submits the form, the same as
                // tapping the sign-in button.
                if (id == EditorInfo.IME_ACTION_GO) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        signInBtnAlt = (Button) findViewById(R.id.btnALt);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        txtRegister = (TextView) findViewById(R.id.txtRegister);
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    finish();
            }
        });
        // A caller can pass an "ACCESS" extra, whose text is shown once as a snackbar when it is
        // not empty.
        if (b != null) {
            String message = b.getString("ACCESS", "");
            if (message.length() > 0) {
                Snackbar.make(mPasswordView, message, Snackbar.LENGTH_LONG).show();
            }
        }
        // The button background must be a LayerDrawable with a ClipDrawable layer of this id, or
        // these casts fail at startup.
        layerDrawable = (LayerDrawable) mEmailSignInButton.getBackground();
        mClipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.clip_drawable);
        mAnimator = new TimeAnimator();
        mAnimator.setTimeListener(this);

    }

    /**
     * Plays the sign-in button fill: dir 1 swaps in the slide_button background and shows the
     * loader when the fill ends, dir 0 swaps in slide_button_alt and hides it. A call made while
     * the animator is already running is ignored.
     */
    public void animateButton(int dir) {
        mDirection = dir;
        if (!mAnimator.isRunning()) {
            // The background is replaced before the animation, so the clip layer is looked up
            // again on the new drawable; otherwise onTimeUpdate would keep changing the old
            // background.
            if (dir == 1) {
                changeTextColor(mEmailSignInButton, R.color.colorNavBar, R.color.colorWhite, 0, Long.parseLong(""+600));
                mEmailSignInButton.setBackground(getResources().getDrawable(R.drawable.slide_button));
                layerDrawable = (LayerDrawable) mEmailSignInButton.getBackground();
                mClipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.clip_drawable);

                // Restarting from level 0 makes each run reveal the whole clip layer again from
                // empty.
                mCurrentLevel = 0;
                mAnimator.start();
                // cancel() in onTimeUpdate also fires onAnimationEnd, which is how the end of the
                // fill reaches this listener.
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showProgress(true);
                    }
                });


            } else if (dir == 0) {
                // Direction 1 runs the colour change from the end of the text back to the start,
                // the reverse of the dir 1 branch above.
                changeTextColor(mEmailSignInButton, R.color.colorWhite, R.color.colorNavBar, 1, Long.parseLong(""+600));
                mEmailSignInButton.setBackground(getResources().getDrawable(R.drawable.slide_button_alt));
                layerDrawable = (LayerDrawable) mEmailSignInButton.getBackground();
                // The alternate background uses a different layer id, clip_drawable_alt, for its
                // clip layer.
                mClipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(R.id.clip_drawable_alt);

                mCurrentLevel = 0;
                mAnimator.start();
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        showProgress(false);
                    }
                });            }
        }
    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        // Errors from the previous attempt are cleared first so only the current problems stay
        // marked.
        mPasswordView.setError(null);


        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        // Both fields are checked before deciding, so every invalid field is marked; the email
        // check runs last, so with both invalid the email field receives focus.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_password_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_email_required));
            focusView = mEmailView;
            cancel = true;
        }else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // focusView is set in every branch that sets cancel, so it is never null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // Only exceptions thrown while starting the request are caught here; results and
            // server errors arrive through the callbacks.
            try{
                presenter.login(email, password, new Callbacks.OnLoginComplete() {
                    @Override
                    public void onSuccess(TokenResponse result, String message) {
                        if (result != null) {
                            // The server's role string may list several roles; it is lower-cased
                            // and split like the saved ROLE so the same contains() checks apply.
                            role = Arrays.asList(result.getRole().toLowerCase().split(","));
                            // A SHA-512 digest of the password is saved as P_CHECK; the plain
                            // password itself is not written to preferences here.
                            editor.putString("P_CHECK", Hash.getHashSHA512(password));
                            editor.putString("USERNAME", result.getUsername());
                            editor.putString("FIRSTNAME", result.getFirstName());
                            editor.putString("LASTNAME", result.getLastName());
                            editor.putString("ACCESS_TOKEN", result.getAccessToken());
                            editor.putString("PHONE_NUMBER", result.getPhoneNumber());

                            // These values are only put on the editor here; they are written by
                            // the commit in the role branch below, except on the access-denied
                            // path, which replaces the editor and drops them.
                            editor.putBoolean("AUTHORIZED", true);
                            Constants.firstAuthorizedRequest = true;
                            Constants.AUTHORIZED = true;
                            Constants.ACCESS_TOKEN = result.getAccessToken();

                            // Roles are tried in a fixed order, so a user holding both "company"
                            // and "branch" is treated as company; only the matched role is saved
                            // as ROLE.
                            if (role.contains("company")) {
                                editor.putString("ROLE", "company");
                                editor.commit();
                                editor.apply();
                                // Company users need their company's time zone and currency before
                                // the dashboard opens, so navigation waits for this second
                                // request.
                                presenter.getCompany(new Callbacks.OnCompaniesComplete() {
                                    @Override
                                    public void onSuccess(List<Company> result, String message) {
                                        showProgress(false);
                                        // Only the first company is used; an empty list hides the
                                        // loader and leaves the user on this screen with no
                                        // message.
                                        if (result.size() > 0) {
                                            Company company = result.get(0);
                                            editor.putString("COMPANY_ID", company.getId().toString());
                                            editor.putString("COMPANY_NAME", company.getName());
                                            editor.putFloat("TIME_ZONE", company.getTimeZone());
                                            editor.putString("CURRENCY", company.getCurrency());
                                            editor.putString("CURRENCY_CODE", company.getCurrencyCode());
                                            editor.putString("VIEW", "COMPANY");

                                            Constants.TIME_ZONE = company.getTimeZone();
                                            Constants.CURRENCY = company.getCurrency();
                                            Constants.CURRENCY_CODE = company.getCurrencyCode();
                                            try {
                                                // The MD5 digest is stored as Arrays.toString
                                                // output, a bracketed list of signed byte values
                                                // such as "[12, -7, ...]", not as hex.
                                                byte[] p = Hash.getHashMD5(password);
                                                editor.putString("PASSWORD_HASH", Arrays.toString(p));
                                            } catch (NoSuchAlgorithmException e) {
                                                e.printStackTrace();
                                            }
                                            // commit() writes synchronously, so the saved company
                                            // values are on disk before the dashboard starts and
                                            // reads them.
                                            editor.commit();
                                            intent = new Intent(context, DashboardActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(String error, String errorBody) {
                                        showProgress(false);
                                        try {
                                            JSONObject errorResponse = new JSONObject( errorBody );
                                            Snackbar.make(signInBtnAlt, errorResponse.getString("message"), Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();

                                        }catch (Exception e){
                                            Snackbar.make(signInBtnAlt, e.getMessage(), Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();
                                        }
                                    }
                                });
                            } else if (role.contains("sub branch manager")) {
                                // "sub branch manager" is tested before "branch", so a user with
                                // both roles is saved under the longer name; getBranch then loads
                                // the branch and navigates.
                                editor.putString("ROLE", "sub branch manager");
                                editor.commit();
                                editor.apply();
                                getBranch();
                            } else if (role.contains("branch")) {
                                editor.putString("ROLE", "branch");
                                editor.commit();
                                editor.apply();
                                getBranch();
                            } else if (role.contains("supervisor")) {
                                editor.putString("ROLE", "supervisor");
                                editor.commit();
                                editor.apply();
                                getBranch();
                            } else if (role.contains("residential")) {
                                editor.putString("ROLE", "residential");
                                editor.commit();
                                editor.apply();
                                showProgress(false);

                                // The intent is set before getBranch because getBranch picks a new
                                // target only for the branch and supervisor roles, so residential
                                // users keep this TankActivity intent.
                                intent = new Intent(context, TankActivity.class);
                                getBranch();
                            } else if (role.contains("driver")) {
                                editor.putString("ROLE", "driver");
                                showProgress(false);
                                // Drivers need no company or branch lookup; only the driver id
                                // from the token response is saved before navigating.
                                editor.putInt("DRIVER_ID", result.getDriverId());
                                editor.commit();
                                editor.apply();
                                intent = new Intent(context, ProductOrdersActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                showProgress(false);
                                // A fresh editor with clear() replaces the shared one, so the
                                // values put earlier in this callback are discarded and all saved
                                // credentials are removed.
                                editor = settings.edit().clear();
                                editor.commit();
                                // The alert's button closes both the dialog and this activity,
                                // ending the app's sign-in for this user.
                                alert = Util.alert("Access Denied", "You're not allowed to access this app. Contact " +
                                        "admin.", activity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alert.dismiss();
                                        finish();
                                    }
                                }, false);
                            }
                        }
                    }

                    @Override
                    public void onError(String error, String errorBody) {
                        showProgress(false);
                        try {
                            // The error body is expected to be JSON with a "message" field; when
                            // it is not, the exception's own message is shown instead.
                            JSONObject errorResponse = new JSONObject( errorBody );
                            Snackbar.make(signInBtnAlt, errorResponse.getString("message"), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();

                        }catch (Exception e){
                            Snackbar.make(signInBtnAlt, e.getMessage(), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    }
                });
            }catch (Exception e){
            }

        }
    }
    /**
     * Loads the branch for branch, sub branch manager, supervisor and residential users, saves its
     * ids, address, time zone and currency, then opens the role's screen. It relies on role,
     * password and, for residential users, intent having been set by attemptLogin.
     */
    private void getBranch() {
        presenter.getBranch(new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> result, String message) {
                showProgress(false);
                // Only the first branch is used; an empty list hides the loader and keeps the user
                // here.
                if (result.size() > 0) {
                    Branch branch = result.get(0);
                    editor.putString("BRANCH_ID", branch.getId().toString());
                    editor.putString("BRANCH_ADDRESS", branch.getAddress());
                    editor.putString("BRANCH_NAME", branch.getName());
                    editor.putString("COMPANY_ID", branch.getCompanyId().toString());
                    editor.putFloat("TIME_ZONE", branch.getTimeZone());
                    editor.putString("CURRENCY", branch.getCurrency());
                    editor.putString("CURRENCY_CODE", branch.getCurrencyCode());

                    Constants.TIME_ZONE = branch.getTimeZone();
                    Constants.CURRENCY = branch.getCurrency();
                    Constants.CURRENCY_CODE = branch.getCurrencyCode();
                    try {
                        byte[] p = Hash.getHashMD5(password);
                        editor.putString("PASSWORD_HASH", Arrays.toString(p));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    editor.commit();
                    // Branch and sub branch manager roles share ReportActivity; supervisors get
                    // HomeActivity, and any other role keeps the intent set before the call.
                    if (role.contains("branch") || role.contains("sub branch manager")) {
                        intent = new Intent(context, ReportActivity.class);
                    } else if (role.contains("supervisor")) {
                        intent = new Intent(context, HomeActivity.class);
                    }
                    // The flag and start act on the intent field, so it must already have been
                    // assigned, either above or by the caller.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(String error, String errorBody) {
                showProgress(false);
                try {
                    JSONObject errorResponse = new JSONObject( errorBody );
                    Snackbar.make(signInBtnAlt, errorResponse.getString("message"), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }catch (Exception e){
                    Snackbar.make(signInBtnAlt, e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        });
    }

    /**
     * Format checking is left to Util.validate; an empty email never reaches it because
     * attemptLogin tests for that first.
     */
    private boolean isEmailValid(String email){
        return Util.validate(email);
    }
    /**
     * A password needs at least six characters: "12345" fails and "123456" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }

    /**
     * Shows or dismisses the progress dialog.
     */
    private void showProgress(final boolean show, String ...titles) {
        // Each show creates a new loader and stores it in alertDialog, with the optional first
        // title or "Logging In..." as its text; only the most recent dialog can be dismissed by
        // showProgress(false).
        if(show){
            alertDialog = Util.loader(titles.length > 0 ? titles[0] : "Logging In...", activity);
            if (alertDialog != null) {
                alertDialog.show();
            }

        }else{
            // Dismissing acts on whatever alertDialog holds, which may be an alert set by
            // displayAlert rather than a loader.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }

    }

    @Override
    public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
        // The level is applied before it is raised, so frame n shows 400*(n-1): the first frame
        // shows 0 and frame 26 shows 10000 and cancels the animator.
        mClipDrawable.setLevel(mCurrentLevel);
        if (mCurrentLevel >= MAX_LEVEL) {
            mAnimator.cancel();
        } else {
            // The min() keeps the level at 10000 even if the step would overshoot it.
            mCurrentLevel += LEVEL_INCREMENT;
            mCurrentLevel = Math.min(MAX_LEVEL, mCurrentLevel);
        }

    }

    /**
     * Animates a text colour sweep: the text is reset to stateFrom, then a ValueAnimator moves one
     * edge of a stateTo span across the text. Direction 0 grows the span from the start, direction
     * 1 from the end; any other value animates from 0 to 0 and colours nothing.
     */
    private void changeTextColor(final Button button, int stateFrom, int stateTo, int direction, Long animDuration) {
        int start;
        int end;
        // For "LOGIN" (length 5), direction 0 animates 0 to 5 as the span's end, and direction 1
        // animates 5 to 0 as the span's start while the end stays at the text length.
        if (direction == 0) {
            start = 0;
            end = button.getText().length();
        }else if (direction == 1) {
            start = button.getText().length();
            end = 0;
        }else{
            start = 0;
            end = 0;
        }
        button.setTextColor(getResources().getColor(stateFrom));
        // Color ids are resolved on every frame inside the listener, while stateFrom is applied
        // once before the animation starts.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        final int finalStart = start;
        // Each frame builds a new spannable and sets it as the button's text, so the colour seen
        // is the span for the current animated value.
        animator.addUpdateListener(valueAnimator -> {
            Spannable spannable = new SpannableString(button.getText());
            if (direction == 0) {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(stateTo)),
                        finalStart, Integer.parseInt(valueAnimator.getAnimatedValue().toString()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (direction == 1) {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(stateTo)),
                        Integer.parseInt(valueAnimator.getAnimatedValue().toString()), spannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            button.setText(spannable);
        });
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Does nothing once the activity is finishing. The alert replaces alertDialog, which is why
     * callers hide the loader with showProgress(false) before calling this.
     */
    void displayAlert(String title, String message){
        if(activity != null && !activity.isFinishing()){
            alertDialog = Util.alert(title, message, activity, null, "Ok",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginActivity.this.alertDialog.cancel();
                        }
                    });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // The OTP screen and the reset screen count as completed when they return RESULT_CANCELED
        // with a data intent; without data the flow stops silently.
        if (requestCode == OTP_REQUEST_CODE) {
            // The OTP code is kept for the reset request, and the new-password screen is opened
            // next under PASSWORD_RESET_CODE.
            if (resultCode == RESULT_CANCELED && data != null) {
                otp = data.getStringExtra("otpResult");
                startActivityForResult(new Intent(context, PasswordResetActivity.class), PASSWORD_RESET_CODE);
            }
        }else if(requestCode == PASSWORD_RESET_CODE){
            if (resultCode == RESULT_CANCELED && data != null) {
                // This local password shadows the field, so the new password does not replace the
                // one used for login hashing.
                String password = data.getStringExtra("passwordResult");
                // The email is read from the field now, so it must still hold the address used for
                // the forgot-password request; the new password is passed twice alongside the OTP
                // and its reference.
                ResetPasswordRequest resetPasswordRequest
                        = new ResetPasswordRequest(mEmailView.getText().toString(),
                        password, password, otp, otpReference);
                showProgress(true, "Resetting password...");
                presenter.resetPassword(resetPasswordRequest, new Callbacks.OnRequestComplete() {
                    @Override
                    public void onSuccess() {
                        // The loader is dismissed before displayAlert replaces alertDialog; the
                        // new password is then put in the password field so the user can sign in
                        // with it directly.
                        showProgress(false);
                        displayAlert("Success", "Password Reset Successful");
                        mPasswordView.setText(password);
                    }

                    @Override
                    public void onError(String message, String errorBody) {
                        showProgress(false);
                        try {
                            String errorMessage = (message == null || message.isEmpty()) ? new JSONObject(errorBody).getString("message") : message;
                            displayAlert("Error", errorMessage);
                        } catch (Exception ex) {
                            displayAlert("Error", "An error occurred");
                        }
                    }
                });
            }
        }
        // The superclass call comes after this handling and runs for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
