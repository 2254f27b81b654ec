package ng.com.epump.station;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import ng.com.epump.station.model.PrinterHandler;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests against the stand-in backend share: the stand-in, signing in on LoginActivity, and waiting on replies. */
public abstract class StandInTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("epump.api.url", server.url());
    }

    /** A serial printer's thread that outlives its test would offer its station copy in the next one; on a device there is no next test. */
    @After
    public void printersDone() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().startsWith(PrinterHandler.class.getName() + "$"))
                thread.join(20000);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Signs out (Sign Out clears the stored sign-in), signs in on LoginActivity as a user does and returns the screen it opens. */
    public static Intent signIn(String email, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return waitFor(() -> shadowOf(login).getNextStartedActivity());
    }

    /** Signs in as the seed user of the role ("branch" is branch@demo.test / branch123); returns the screen login opens. */
    public static Intent signIn(String role) {
        return signIn(role + "@demo.test", role + "123");
    }

    /** Runs the main looper, where Retrofit posts its callbacks, until the check gives a value other than null or false (20 s at most). */
    public static <T> T waitFor(Supplier<T> check) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = check.get();
            if (result != null && !Boolean.FALSE.equals(result))
                return result;
            if (System.currentTimeMillis() > end)
                fail("not shown within 20 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
