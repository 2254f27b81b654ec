package ng.com.epump.station;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PumpController;
import standin.StandInServer;

/**
 * The host's part of starting the app: Robolectric stands in for the device. Starts the stand-in
 * backend and the pump controller stand-in (unless epump.api.url already points at a backend), launches the launcher activity and prints
 * what its screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static StandInServer server;
    private static PumpController controller;

    @BeforeClass
    public static void backend() throws Exception {
        if (System.getProperty("epump.api.url") == null) {
            server = StandInServer.start(0);
            controller = PumpController.start(server);
            System.setProperty("epump.api.url", server.url());
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.stop();
            controller.stop();
        }
    }

    @Test
    public void launch() {
        System.out.println("Backend: " + System.getProperty("epump.api.url"));
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
