/*
 * Runs the onboarding screen under Robolectric in two cases. With nothing stored, it shows at
 * least one slide and its Login button starts the login screen. With a sign-in stored in the
 * "credentialFile" preferences, it starts the screen for the stored role and finishes itself.
 */
package ng.com.epump.station;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingActivityTest {

    @Test
    public void newInstallShowsSlidesAndLogin() {
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // A new install must have at least one slide in the pager.
        assertTrue(pager.getAdapter().getCount() > 0);
        Button login = activity.findViewById(R.id.btnLogin);
        login.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedSignInOpensTheRolesScreen() {
        // Each pair is a stored role and the screen it must open. Roles are given exactly as
        // written here, spaces and case included, and "cashier" is expected to land on the login
        // screen.
        String[][] routes = {
                {"company", DashboardActivity.class.getName()},
                {"Sub Branch Manager", ReportActivity.class.getName()},
                {"supervisor", HomeActivity.class.getName()},
                {"residential", TankActivity.class.getName()},
                {"driver", ProductOrdersActivity.class.getName()},
                {"cashier", LoginActivity.class.getName()},
        };
        for (String[] route : routes) {
            // commit() writes synchronously, so the values are in place before the activity reads
            // them; every pass overwrites the same three keys.
            RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE).edit()
                    .putBoolean("AUTHORIZED", true).putString("ACCESS_TOKEN", "token")
                    .putString("ROLE", route[0]).commit();
            OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The role is the assertion message, so a failure names the route that broke.
            assertNotNull(route[0], next);
            assertEquals(route[0], route[1], next.getComponent().getClassName());
            // After redirecting, the onboarding screen must be finishing so it is not left behind
            // the next one.
            assertTrue(route[0], activity.isFinishing());
        }
    }
}
