/*
 * Sign-up screen that checks email, password, phone, first name and last name, then submits them
 * through BranchPresenter. The checks run either from the Done key on the password field or from
 * the register button, in the same order, and only the first failing field is marked. register
 * shows the shared loader, sends a RegisterRequest and reports the outcome through displayAlert.
 * That dialog sends the user to LoginActivity only when its title signals success.
 */
package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.RegisterRequest;
import ng.com.epump.station.model.Util;

import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private BranchPresenter presenter;
    private Button registerButton;
    private EditText txtEmail, txtPassword, txtPhone, txtLastName, txtFirstName;
    private Dialog loader;
    private Context context;
    private Activity activity;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        context = this;
        presenter = BranchPresenter.getInstance();
        // The loader is built once and reused for every registration attempt; register shows it
        // and both callbacks dismiss it.
        loader = Util.loader("Processing...", (Activity) context);
        txtEmail = findViewById(R.id.email);
        txtPassword = findViewById(R.id.password);
        txtPhone = findViewById(R.id.phone);
        txtFirstName = findViewById(R.id.firstName);
        txtLastName = findViewById(R.id.lastName);
        registerButton = findViewById(R.id.register);
        TextView txtLogin = findViewById(R.id.txtLogin);

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Only the Done action triggers validation; other editor actions fall through untouched.
        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (!Util.isUserNameValid(txtEmail.getText().toString())) {
                        txtEmail.setError(getString(R.string.error_invalid_email));
                    } else if (!Util.isPasswordValid(txtPassword.getText().toString())) {
                        txtPassword.setError(getString(R.string.invalid_password));
                    } else if (!Util.isTextValid(txtPhone.getText().toString())) {
                        txtPhone.setError(getString(R.string.invalid_phone));
                    } else if (!Util.isTextValid(txtFirstName.getText().toString())) {
                        txtFirstName.setError(getString(R.string.invalid_input));
                    } else if (!Util.isTextValid(txtLastName.getText().toString())) {
                        txtLastName.setError(getString(R.string.invalid_input));
                    } else {
                        register();
                    }
                }
                // Returning false leaves the action unconsumed, so the system still applies its
                // default handling, such as closing the keyboard.
                return false;
            }
        });

        // Repeats the same checks as the Done-key path, so a change to one list of rules must be
        // copied to the other.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.isUserNameValid(txtEmail.getText().toString())) {
                    txtEmail.setError(getString(R.string.error_invalid_email));
                } else if (!Util.isPasswordValid(txtPassword.getText().toString())) {
                    txtPassword.setError(getString(R.string.invalid_password));
                } else if (!Util.isTextValid(txtPhone.getText().toString())) {
                    txtPhone.setError(getString(R.string.invalid_phone));
                } else if (!Util.isTextValid(txtFirstName.getText().toString())) {
                    txtFirstName.setError(getString(R.string.invalid_input));
                } else if (!Util.isTextValid(txtLastName.getText().toString())) {
                    txtLastName.setError(getString(R.string.invalid_input));
                } else {
                    register();
                }
            }
        });
    }

    private void register() {
        try {
            // The constructor takes first name, last name, phone, email, password in that order;
            // swapping arguments would send fields under the wrong keys.
            RegisterRequest req = new RegisterRequest(txtFirstName.getText().toString(), txtLastName.getText().toString(), txtPhone.getText().toString(), txtEmail.getText().toString(), txtPassword.getText().toString());
            loader.show();
            presenter.register(req, new Callbacks.OnRegisterComplete() {
                @Override
                public void onSuccess(String error, String response) {
                    loader.dismiss();
                    displayAlert("Registration Successful", "Your account has been created successfully. A confirmation link has been sent to your email.");
                }

                @Override
                public void onError(String error, String response) {
                    loader.dismiss();
                    String msg = "";
                    // The error text comes from the "message" field of a JSON response; a non-JSON
                    // body or a missing key shows the exception's message instead.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        msg = jsonObject.getString("message");
                    } catch (Exception ex) {
                        msg = ex.getMessage();
                    }
                    displayAlert("Error", msg);
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * No dialog is shown once the activity is finishing, so none attaches to a closing window.
     * Success is detected from the title, case-insensitively: "Registration Successful" contains
     * "success" and leads to LoginActivity, while "Error" only closes the dialog.
     */
    void displayAlert(final String title, String message) {
        if (activity != null && !activity.isFinishing()) {
            alertDialog = Util.alert(title, message, activity, null, "Ok",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // alertDialog is assigned from Util.alert's return value, so by click
                            // time it refers to this dialog.
                            alertDialog.cancel();
                            if(title.toLowerCase().contains("success")){
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }
}
