package ng.com.epump.station;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ng.com.epump.station.model.Constants;
import ng.com.epump.station.Service.TCPConnectionService;
import standin.PumpController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the pump link and sale tests share: the pump controller stand-in, signing in, and waiting with the pump link service running. */
public abstract class PumpLinkTesting extends StandInTest {
    static PumpController controller;

    @BeforeClass
    public static void startController() throws Exception {
        controller = PumpController.start(server);
    }

    @AfterClass
    public static void stopController() throws Exception {
        controller.stop();
    }

    /** The supervisor's Home, once it has the server key and the pumps it caches. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("supervisor@demo.test", "supervisor123")).setup().get();
        Context app = RuntimeEnvironment.getApplication();
        await(() -> !Constants.SERVER_KEY.isEmpty() && app.getSharedPreferences("credentialFile", Context.MODE_PRIVATE).contains("PUMPS"));
        return home;
    }

    /** Signs in on the login screen as a user does; returns the screen it opens. */
    public static Intent signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Application host;
    private static int binds;

    /**
     * Runs the main looper (and the clock) until the condition holds, 20 s at most, and starts the
     * pump link service as the device does when the app starts it. (Robolectric also lists each
     * bindService among the started services; those are left out.)
     */
    static void await(BooleanSupplier condition) {
        Application app = RuntimeEnvironment.getApplication();
        if (host != app) {
            host = app;
            binds = 0;
            TCPConnectionService bound = Robolectric.buildService(TCPConnectionService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPConnectionService.class), bound.onBind(null));
        }
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("not within 20 s", System.currentTimeMillis() < end);
            int newBinds = Math.max(0, shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size() - binds);
            binds += newBinds;
            for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService())
                if (newBinds-- <= 0 && TCPConnectionService.class.getName().equals(started.getComponent().getClassName()))
                    Robolectric.buildService(TCPConnectionService.class, started).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
