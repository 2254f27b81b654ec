/*
 * Shows a one-time-code entry screen whose title and message come from the launching intent, and
 * hands the typed code back to the caller. Completing the code returns it in the "otpResult"
 * extra, while pressing back returns the custom result code 13 with no code.
 */
package ng.com.epump.station;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

public class OTPActivity extends AppCompatActivity {

    private OtpView otpView;
    private TextView txtTitle, txtMessage;
    private String title, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");

        txtTitle = findViewById(R.id.txtTitle);
        txtMessage = findViewById(R.id.txtMessage);

        // A missing or empty title keeps the layout's own title text. The message is set even when
        // it is null.
        if (title != null && !title.isEmpty()) {
            txtTitle.setText(title);
        }

        txtMessage.setText(message);

        otpView = findViewById(R.id.otp_view);

        otpView.setFocusableInTouchMode(true);
        otpView.setFocusable(true);

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otpResult) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("otpResult", otpResult);
                // The code is returned under RESULT_CANCELED, so callers must read the "otpResult"
                // extra rather than test for RESULT_OK.
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed(){
        Intent returnIntent = new Intent();
        // Result code 13 lets the caller tell a back press apart from a completed code, which
        // comes back under RESULT_CANCELED.
        setResult(13, returnIntent);
        finish();
    }

}
