/*
 * Drives AccountPresenter's login and branch lookup against the test backend that StandInTest
 * provides, and checks what reaches the callbacks. Each request gets its own Reply, which records
 * the success or error the presenter reports and is polled by await. So every step goes: call the
 * presenter, then await, then read the Reply fields. The branch test sets the shared static
 * Constants fields between login and getBranch, copying the access token from the login reply. The
 * log test hangs a handler on the root java.util.logging logger to capture each message written
 * during a login.
 */
package ng.com.epump.station.Account;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import ng.com.epump.station.StandInTest;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.TokenResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login as LoginActivity does it: AccountPresenter -> NetworkReqImpl -> the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPresenterTest extends StandInTest {
    @Test
    public void login() throws Exception {
        AccountPresenter presenter = AccountPresenter.getInstance();

        // A fresh Reply is used for each request, because done stays true once set, and a reused
        // Reply would let await return at once with the old result.
        Reply good = new Reply();
        presenter.login("branch@demo.test", "branch123", good);
        good.await();
        assertNull(good.error);
        TokenResponse token = (TokenResponse) good.result;
        assertFalse(token.getAccessToken().isEmpty());
        assertEquals("Branch", token.getRole());

        Reply bad = new Reply();
        presenter.login("branch@demo.test", "wrong-password", bad);
        bad.await();
        assertNull(bad.result);
        // Both the error text and the raw error body are checked; onError hands the body over as
        // its second argument, and it must parse as JSON with a message field.
        assertEquals("Invalid email or password", bad.error);
        assertEquals("Invalid email or password", new JSONObject(bad.errorBody).getString("message"));
    }

    @Test
    public void passwordStaysOutOfTheLog() throws Exception {
        List<String> logged = new ArrayList<>();
        // Collects the raw message of each record; getMessage returns the unformatted text, so
        // parameters passed separately from the message are not searched.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached to the root logger so records from any logger that passes them up to the root
        // are caught.
        Logger.getLogger("").addHandler(handler);
        try {
            Reply login = new Reply();
            AccountPresenter.getInstance().login("branch@demo.test", "branch123", login);
            login.await();
            assertNull(login.error);
        } finally {
            // Removed in finally so a failing login doesn't leave the handler attached for later
            // tests in the same JVM.
            Logger.getLogger("").removeHandler(handler);
        }
        // Requiring at least one message keeps the loop below from passing with nothing to check.
        assertFalse(logged.isEmpty());
        for (String line : logged)
            assertFalse(line, line.contains("branch123"));
    }

    @Test
    public void myBranchesAfterLogin() throws Exception {
        AccountPresenter presenter = AccountPresenter.getInstance();
        Reply login = new Reply();
        presenter.login("supervisor@demo.test", "supervisor123", login);
        login.await();

        // What LoginActivity does with the reply before it asks for the branch.
        Constants.firstAuthorizedRequest = true;
        Constants.AUTHORIZED = true;
        // If the login had failed, result is null and this line throws before getBranch is
        // reached.
        Constants.ACCESS_TOKEN = ((TokenResponse) login.result).getAccessToken();

        Reply branches = new Reply();
        presenter.getBranch(branches);
        branches.await();
        assertNull(branches.error);
        // Unchecked cast: result holds whatever the last onSuccess stored, here the branch list.
        List<Branch> list = (List<Branch>) branches.result;
        assertEquals(1, list.size());
        assertEquals("b0a80001-0000-4000-8000-000000000001", list.get(0).getId().toString());
        assertEquals("c0a80001-0000-4000-8000-000000000001", list.get(0).getCompanyId().toString());
        assertEquals("Demo Fuels Ikeja", list.get(0).getName());
    }

    /**
     * Takes what the presenter reports, as LoginActivity's callbacks do.
     */
    private static class Reply implements Callbacks.OnLoginComplete, Callbacks.OnBranchesComplete {
        /**
         * The fields are volatile because the callback may run on a thread other than the polling
         * test thread; each callback sets done last, so once await sees done, the values written
         * before it are visible too.
         */
        volatile boolean done;
        volatile Object result;
        volatile String error;
        volatile String errorBody;

        @Override
        public void onSuccess(TokenResponse tokenResponse, String message) {
            result = tokenResponse;
            done = true;
        }

        @Override
        public void onSuccess(List<Branch> list, String message) {
            result = list;
            done = true;
        }

        @Override
        public void onError(String message, String messageHeader) {
            error = message;
            errorBody = messageHeader;
            done = true;
        }

        /**
         * Runs the main looper, where Retrofit may post the callback, until it arrives (10 s at most).
         */
        void await() throws InterruptedException {
            // Deadline ten seconds from now; each round drains the main looper and then sleeps 10
            // ms, so there are roughly 1,000 rounds before the assertion below fails.
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no reply within 10 s", done);
        }
    }
}
