package com.mukesh;

/**
 * Stand-in for android-otpview-pinview's OnOtpCompletionListener (com.mukesh, not served by any
 * registry here): told the code once all of an OtpView's digits are typed.
 */
public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
