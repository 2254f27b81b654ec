/*
 * Lets the user type a new password twice and hands it back to the calling activity as a result.
 * One TextWatcher is attached to both fields, so typing in either one re-checks the length and
 * match rule and toggles the reset button. Pressing reset finishes with RESULT_CANCELED and the
 * text under the extra "passwordResult", while the back key finishes with result code 13 and no
 * extras.
 */
package ng.com.epump.station;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class PasswordResetActivity extends AppCompatActivity {

    private EditText newPassword, confirmPassword;
    private Button btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        newPassword = (EditText) findViewById(R.id.newPassword);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        btnReset = (Button) findViewById(R.id.btnReset);

        // Shared by both fields, and only onTextChanged does work, so the rule is checked again
        // after every edit of either box.
        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reset is enabled only when the new password has at least 6 characters and
                // matches the confirmation exactly, so "abc123" and "ABC123" do not count as a
                // match.
                if(newPassword.getText().toString().length()>=6 && newPassword.getText().toString().equals(confirmPassword.getText().toString())){
                    btnReset.setEnabled(true);
                }
                else {
                    btnReset.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        newPassword.addTextChangedListener(passwordWatcher);
        confirmPassword.addTextChangedListener(passwordWatcher);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads the password from the "passwordResult" extra, and the result
                // code set here differs from the 13 sent on back press.
                Intent data = new Intent();
                data.putExtra("passwordResult", newPassword.getText().toString());
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(13, intent);
        finish();
    }
}
