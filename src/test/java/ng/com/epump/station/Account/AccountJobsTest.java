/*
 * Drives the real login, register, OTP, password-reset and role screens under Robolectric while
 * the server inherited from StandInTest answers their calls. Each test checks which screen a step
 * starts, what lands in the credentialFile preferences and which dialogs show. The helpers at the
 * bottom do all the waiting: waitFor runs the main looper until a condition holds or 10 s pass,
 * and started and dialog use it to fetch the next started intent or a showing dialog with a given
 * message. Every test starts with the server unpaid. Loops clear the preferences between rounds,
 * so one role's stored sign-in never routes the next role.
 */
package ng.com.epump.station.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ng.com.epump.station.StandInTest;
import ng.com.epump.station.DashboardActivity;
import ng.com.epump.station.HomeActivity;
import ng.com.epump.station.LoginActivity;
import ng.com.epump.station.OTPActivity;
import ng.com.epump.station.PasswordResetActivity;
import ng.com.epump.station.ProductOrdersActivity;
import ng.com.epump.station.R;
import ng.com.epump.station.RegisterActivity;
import ng.com.epump.station.ReportActivity;
import ng.com.epump.station.TankActivity;
import ng.com.epump.station.model.MenuModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, sign-in and account jobs through the real screens against the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInTest {
    /**
     * Ids that the server's demo accounts are expected to hand back; the stored COMPANY_ID and
     * BRANCH_ID are compared with them.
     */
    private static final String COMPANY = "c0a80001-0000-4000-8000-000000000001";
    private static final String BRANCH_1 = "b0a80001-0000-4000-8000-000000000001";
    @Before
    public void unpaid() {
        // Unpaid by default; only subscriptionNotice switches to paid, inside its own loop.
        server.setPaid(false);
    }

    @Test
    public void signInOpensTheRolesScreenWithItsKeys() throws Exception {
        Object[][] roles = {
                {"company", DashboardActivity.class, "COMPANY_ID", COMPANY},
                {"branch", ReportActivity.class, "BRANCH_ID", BRANCH_1},
                {"subbranch", ReportActivity.class, "BRANCH_ID", "b0a80001-0000-4000-8000-000000000002"},
                {"supervisor", HomeActivity.class, "BRANCH_ID", BRANCH_1},
                {"residential", TankActivity.class, "ROLE", "residential"},
                {"driver", ProductOrdersActivity.class, "DRIVER_ID", 1},
        };
        for (Object[] role : roles) {
            // commit writes at once, so the login screen built next has no stored sign-in that
            // could send it straight on.
            prefs().edit().clear().commit();
            Intent next = started(typeSignIn(role[0] + "@demo.test", role[0] + "123"));
            assertEquals(role[0].toString(), ((Class<?>) role[1]).getName(), next.getComponent().getClassName());
            assertEquals(role[0].toString(), role[3], prefs().getAll().get(role[2]));
            // Roles with a non-empty BRANCH_ID, and company, must also have COMPANY_ID, NGN
            // currency and a TIME_ZONE of exactly 1; the other roles skip this check.
            if (!prefs().getString("BRANCH_ID", "").isEmpty() || role[0].equals("company")) {
                assertEquals(COMPANY, prefs().getString("COMPANY_ID", ""));
                assertEquals("NGN", prefs().getString("CURRENCY", ""));
                assertEquals(1f, prefs().getFloat("TIME_ZONE", 0), 0);
            }
            // The stored sign-in takes a returning user from the login screen to the same place.
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The new login screen starts the role's screen with no typing, from the preferences
            // alone.
            assertEquals(role[0].toString(), ((Class<?>) role[1]).getName(), started(again).getComponent().getClassName());
        }
    }

    @Test
    public void signInRefusals() throws Exception {
        LoginActivity login = typeSignIn("branch@demo.test", "");
        // An empty password is stopped on the device: the field shows the required error and no
        // screen starts.
        assertEquals(login.getString(R.string.error_password_required), ((TextView) login.findViewById(R.id.password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = typeSignIn("branch@demo.test", "wrong-password");
        // Copied into a local that never changes, because the lambda below cannot capture login,
        // which is reassigned.
        LoginActivity wrong = login;
        waitFor("the server's message", () -> shows(wrong.getWindow().getDecorView(), "Invalid email or password"));
        // A refused sign-in leaves AUTHORIZED unset, read here as false.
        assertFalse(prefs().getBoolean("AUTHORIZED", false));

        login = typeSignIn("cashier@demo.test", "cashier123");
        // The cashier role gets a denial dialog and nothing is stored; its OK button finishes the
        // login screen without starting another.
        AlertDialog denied = dialog(login, "You're not allowed to access this app. Contact admin.");
        assertTrue(prefs().getAll().isEmpty());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInWithNoBranchYetClosesTheLoader() throws Exception {
        // A branch manager whose branch has not been set up yet: MyBranches answers an empty list.
        server.list("users").add(server.gson().fromJson("{\"email\": \"newbranch@demo.test\", \"password\": \"newbranch123\", "
                + "\"firstName\": \"Gbenga\", \"lastName\": \"Manager\", \"phone\": \"08000000009\", \"role\": \"Branch\"}", JsonObject.class));
        LoginActivity login = typeSignIn("newbranch@demo.test", "newbranch123");
        // The loader must close even though no next screen starts, since MyBranches gives no
        // branch to go on with.
        waitFor("the loader to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void supervisorWithNoBranchYetComesBackToHome() throws Exception {
        server.list("users").add(server.gson().fromJson("{\"email\": \"newsupervisor@demo.test\", \"password\": \"newsupervisor123\", "
                + "\"firstName\": \"Ada\", \"lastName\": \"Supervisor\", \"phone\": \"08000000008\", \"role\": \"Supervisor\"}", JsonObject.class));
        // Sign-in ends with no screen, but the sign-in is still stored, as the login screen built
        // below shows by going to Home.
        typeSignIn("newsupervisor@demo.test", "newsupervisor123");
        waitFor("the loader to close", () -> !ShadowDialog.getLatestDialog().isShowing());

        // The stored sign-in opens Home, which then has no branch to ask pumps for.
        Intent home = started(Robolectric.buildActivity(LoginActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home must stay open, not finish, when it has no branch to ask for pumps.
        assertFalse(Robolectric.buildActivity(HomeActivity.class, home).setup().get().isFinishing());
    }

    @Test
    public void resetRefusesAConfirmationInAnotherCase() {
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        ((TextView) reset.findViewById(R.id.newPassword)).setText("newpass1");
        ((TextView) reset.findViewById(R.id.confirmPassword)).setText("NEWPASS1");
        // The confirmation must match in case too: newpass1 against NEWPASS1 keeps the reset
        // button disabled.
        assertFalse(reset.findViewById(R.id.btnReset).isEnabled());
    }

    @Test
    public void registerThenSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtRegister).performClick();
        // The register link's intent is used to build RegisterActivity, just as the app would
        // start it.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(login)).setup().get();
        register.findViewById(R.id.register).performClick();
        // Submitting an empty form shows the invalid-email error on the email field first.
        assertEquals(register.getString(R.string.error_invalid_email), ((TextView) register.findViewById(R.id.email)).getError().toString());

        fill(register, "ngozi@demo.test");
        register.findViewById(R.id.register).performClick();
        dialog(register, "Your account has been created successfully. A confirmation link has been sent to your email.")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK on the success dialog goes back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(register).getComponent().getClassName());

        RegisterActivity twice = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(twice, "ngozi@demo.test");
        twice.findViewById(R.id.register).performClick();
        // Registering the same email again shows the server's message naming that email.
        dialog(twice, "An account with ngozi@demo.test already exists");

        // The new account lands on DashboardActivity, the company role's screen in the table
        // above, and its first and last names are stored together as COMPANY_NAME.
        assertEquals(DashboardActivity.class.getName(), started(typeSignIn("ngozi@demo.test", "ngozi123")).getComponent().getClassName());
        assertEquals("Ngozi Okafor", prefs().getString("COMPANY_NAME", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView email = login.findViewById(R.id.email);
        login.findViewById(R.id.txtForgotPassword).performClick();
        // Forgot password needs a valid email in the login's email field before it starts
        // anything.
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());

        email.setText("reset@demo.test");
        login.findViewById(R.id.txtForgotPassword).performClick();
        Intent otpRequest = started(login);
        assertEquals("Password Reset Token", otpRequest.getStringExtra("title"));
        // The code that was issued is read from the server's otps records for that email.
        String otp = server.where("otps", "email", "reset@demo.test").get(0).getAsJsonObject().get("otp").getAsString();

        // A code that was not issued is refused with the server's text.
        String wrongOtp = (char) ('0' + (otp.charAt(0) - '0' + 1) % 10) + otp.substring(1);
        shadowOf(login).receiveResult(otpRequest, 0, new Intent().putExtra("otpResult", wrongOtp));
        // The wrong code goes to the server only together with a password, which comes back here
        // as the result of the screen the login starts next; the server's Invalid OTP is then
        // shown.
        shadowOf(login).receiveResult(started(login), Activity.RESULT_CANCELED, new Intent().putExtra("passwordResult", "newpass1"));
        dialog(login, "Invalid OTP").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        OTPActivity otpScreen = Robolectric.buildActivity(OTPActivity.class, otpRequest).setup().get();
        ((TextView) otpScreen.findViewById(R.id.otp_view)).setText(otp);
        // Typing the whole code into otp_view finishes the OTP screen at once, with no button
        // press.
        assertTrue(otpScreen.isFinishing());
        // The OTP screen's own result code and intent go back to the login screen, as on a real
        // return.
        shadowOf(login).receiveResult(otpRequest, shadowOf(otpScreen).getResultCode(), shadowOf(otpScreen).getResultIntent());

        Intent resetRequest = started(login);
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, resetRequest).setup().get();
        TextView first = reset.findViewById(R.id.newPassword), second = reset.findViewById(R.id.confirmPassword);
        View button = reset.findViewById(R.id.btnReset);
        first.setText("new1");
        second.setText("new1");
        // The button needs two equal entries of at least 6 characters: new1 has only 4, and
        // newpass1 against newpass2 differ.
        assertFalse("shorter than 6", button.isEnabled());
        first.setText("newpass1");
        second.setText("newpass2");
        assertFalse("not the same", button.isEnabled());
        second.setText("newpass1");
        assertTrue(button.isEnabled());
        button.performClick();
        // The reset screen's result goes back to the login screen, which shows the success dialog.
        shadowOf(login).receiveResult(resetRequest, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        dialog(login, "Password Reset Successful").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the reset the login's password field holds the new password, so pressing sign in
        // at once logs in as the residential user (TankActivity).
        assertEquals("newpass1", ((TextView) login.findViewById(R.id.password)).getText().toString());
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(TankActivity.class.getName(), started(login).getComponent().getClassName());

        LoginActivity old = typeSignIn("reset@demo.test", "reset123");
        // The old password reset123 is now refused with the server's text.
        waitFor("the server's message", () -> shows(old.getWindow().getDecorView(), "Invalid email or password"));
    }

    @Test
    public void signOutFromDrawerHomeAndProductOrders() throws Exception {
        // Each role's first screen has its own sign-out: the branch's drawer group, the driver's
        // button in the action bar's custom view, and the supervisor's button in the layout.
        for (String role : new String[]{"branch", "supervisor", "driver"}) {
            Intent first = started(typeSignIn(role + "@demo.test", role + "123"));
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(Class.forName(first.getComponent().getClassName()).asSubclass(Activity.class), first).setup().get();
            AlertDialog confirm;
            if (role.equals("branch")) {
                ExpandableListView drawer = screen.findViewById(R.id.expandableListView);
                int signOut = 0;
                // Finds the Sign Out group by its menuName rather than a fixed position in the
                // drawer.
                while (!"Sign Out".equals(((MenuModel) drawer.getExpandableListAdapter().getGroup(signOut)).menuName))
                    signOut++;
                // A click with a built group view goes through the list's own click handling, as a
                // tap would.
                drawer.performItemClick(drawer.getExpandableListAdapter().getGroupView(signOut, false, null, drawer), signOut, 0);
                confirm = dialog(screen, "You're about to logout from the app");
            } else {
                // The driver's signOut button lives in the action bar's custom view, not in the
                // content, so a plain findViewById would miss it.
                View button = role.equals("driver") ? screen.getSupportActionBar().getCustomView().findViewById(R.id.signOut) : screen.findViewById(R.id.signOut);
                button.performClick();
                confirm = dialog(screen, "Are you sure you want to logout?");
            }
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming empties every preference and starts LoginActivity again.
            assertTrue(role, prefs().getAll().isEmpty());
            assertEquals(role, LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        }
    }

    @Test
    public void subscriptionNotice() throws Exception {
        // Unpaid runs first, then paid, for both the company and the branch roles.
        for (boolean paid : new boolean[]{false, true}) {
            server.setPaid(paid);
            for (String role : new String[]{"company", "branch"}) {
                Intent first = started(typeSignIn(role + "@demo.test", role + "123"));
                Class<? extends Activity> screen = Class.forName(first.getComponent().getClassName()).asSubclass(Activity.class);
                // The first screen after sign-in fetches the status; the screens opened after it show it.
                Robolectric.buildActivity(screen, first).setup();
                // INVOICE_STATUS holds the raw JSON; the server sends status 0 when paid and 2
                // when not.
                waitFor("the status", () -> prefs().getString("INVOICE_STATUS", "").contains(paid ? "\"status\":0" : "\"status\":2"));
                // A second copy of the same screen reads the status that is already stored.
                Activity next = Robolectric.buildActivity(screen, first).setup().get();
                // Runs the posted work so the banner and any dialog are settled before the checks.
                shadowOf(Looper.getMainLooper()).idle();
                // Suspended or paid: the drawer's due-date banner is for the warning only.
                assertEquals(View.GONE, next.findViewById(R.id.txtInvoiceNotification).getVisibility());
                if (paid) {
                    for (Dialog shown : ShadowDialog.getShownDialogs())
                        assertFalse(role, shown.isShowing() && shows(shown.getWindow().getDecorView(), "subscription"));
                } else {
                    AlertDialog expired = dialog(next, "Your subscription has expired. Kindly renew it to continue.");
                    expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    // Accepting the expiry dialog finishes the screen.
                    assertTrue(role, next.isFinishing());
                }
                // Cleared so that the next role signs in fresh.
                prefs().edit().clear().commit();
            }
        }
    }

    private static SharedPreferences prefs() {
        // The preferences file that the app's stored sign-in is read from; all the assertions on
        // keys use it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
    }

    /** Opens the login screen as the launcher's route does for a new user, and signs in. */
    private static LoginActivity typeSignIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // Returns right after the click; callers wait for the reply through started, dialog or
        // waitFor.
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /**
     * Fills every register field with the same Ngozi Okafor details and the password ngozi123, so
     * only the email changes between calls.
     */
    private static void fill(RegisterActivity register, String email) {
        ((TextView) register.findViewById(R.id.firstName)).setText("Ngozi");
        ((TextView) register.findViewById(R.id.lastName)).setText("Okafor");
        ((TextView) register.findViewById(R.id.phone)).setText("08012345678");
        ((TextView) register.findViewById(R.id.email)).setText(email);
        ((TextView) register.findViewById(R.id.password)).setText("ngozi123");
    }

    /** The next screen the activity starts, once the reply it waits for has arrived. */
    private static Intent started(Activity activity) throws Exception {
        // One-element array so the lambda can hand back the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call gets a
        // newer start and a start already read is never seen twice.
        waitFor("a screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The shown dialog of the activity with this message, once it shows. */
    private static AlertDialog dialog(Activity activity, String message) throws Exception {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog saying " + message, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs count, and their message must match exactly; if several
                // match, the last one in the shown list wins.
                TextView text = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                if (text != null && text.getText().toString().equals(message))
                    found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        // Searches depth first for a shown TextView whose text contains the given words,
        // case-sensitively.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until done (10 s at most). */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Deadline is 10 s of wall-clock time; once it passes, the assertion fails with the label
        // naming what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no " + what + " within 10 s", System.currentTimeMillis() < end);
            // Idling runs the tasks queued on the main thread, and the short sleep gives other
            // threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
