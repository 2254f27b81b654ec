/*
 * Tests adding an attendant through CreateStaffActivity against the test server. After sign-in,
 * the branch ID is read from the stored credentials and passed in the intent. Form checks are
 * driven through the shared ShiftTest helpers, and results are read both from the screen and from
 * the server's staff records.
 */
package ng.com.epump.station;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static ng.com.epump.station.ShiftTest.await;
import static ng.com.epump.station.ShiftTest.ok;
import static ng.com.epump.station.ShiftTest.open;
import static ng.com.epump.station.ShiftTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Adding an attendant: CreateStaffActivity, which nothing in the app starts, is started
 * as the host would, with the signed-in branch as BRANCH_ID; then the staff list shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffTest extends StandInTest {
    @Test
    public void addAttendant() {
        signIn("branch@demo.test", "branch123");
        // The branch ID that sign-in stored is the one the new attendant must be saved under.
        String branch = RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE).getString("BRANCH_ID", "");
        CreateStaffActivity create = Robolectric.buildActivity(CreateStaffActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateStaffActivity.class).putExtra("BRANCH_ID", branch)).setup().get();
        Spinner states = create.findViewById(R.id.spinState);
        // Six state entries show that the state list has loaded; position 2 becomes the state
        // stored on the new record.
        await(() -> states.getCount() == 6);
        states.setSelection(2);

        create.findViewById(R.id.btnSubmit).performClick();
        // The empty form is refused at once, without a server call, so no wait is needed.
        assertTrue(shown(create).contains("All fields are required"));
        ok();
        ((EditText) create.findViewById(R.id.txtFirstName)).setText("Jide");
        ((EditText) create.findViewById(R.id.txtLastName)).setText("Okafor");
        ((EditText) create.findViewById(R.id.txtPhoneNumber)).setText("08031234567");
        ((EditText) create.findViewById(R.id.txtEmail)).setText("jide@demo.test");
        create.findViewById(R.id.radioFemale).performClick();
        create.findViewById(R.id.btnSubmit).performClick();
        await(() -> shown(create).contains("Attendant successfully created"));
        // The new record is found by its phone number, and branch, gender and state are joined so
        // that one assertion checks all three.
        JsonObject added = server.where("staff", "phone", "08031234567").get(0).getAsJsonObject();
        assertEquals(branch + " Female Lagos", added.get("branchId").getAsString() + " " + added.get("gender").getAsString() + " " + added.get("state").getAsString());
        ok();

        // OK on the success dialog starts the staff list.
        StaffActivity staff = open(create, StaffActivity.class);
        // The list shows the new attendant with phone number next to an existing attendant, and
        // the next line checks that another seeded name is left out.
        await(() -> shown(staff).contains("Jide Okafor") && shown(staff).contains("08031234567") && shown(staff).contains("Halima Attendant"));
        assertFalse(shown(staff).contains("Ibrahim Attendant"));
    }

    @Test
    public void cardNameIsSentWhileTheLoaderShows() {
        signIn("branch@demo.test", "branch123");
        String branch = RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE).getString("BRANCH_ID", "");
        CreateStaffActivity create = Robolectric.buildActivity(CreateStaffActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateStaffActivity.class).putExtra("BRANCH_ID", branch)).setup().get();
        await(() -> ((Spinner) create.findViewById(R.id.spinState)).getCount() == 6);
        // An empty submit comes first, so the refusal has already been shown and dismissed before
        // the real submit.
        create.findViewById(R.id.btnSubmit).performClick();
        ok();

        ((EditText) create.findViewById(R.id.txtFirstName)).setText("Ada");
        ((EditText) create.findViewById(R.id.txtLastName)).setText("Eze");
        ((EditText) create.findViewById(R.id.txtCardName)).setText("ADA EZE");
        ((EditText) create.findViewById(R.id.txtPhoneNumber)).setText("08037654321");
        create.findViewById(R.id.radioFemale).performClick();
        create.findViewById(R.id.btnSubmit).performClick();
        // No email is typed, yet the loader shows rather than the required-fields message, so this
        // form does not require an email.
        assertTrue(shown(create).contains("Creating attendant..."));
        assertFalse(shown(create).contains("All fields are required"));
        await(() -> shown(create).contains("Attendant successfully created"));
        // The card name typed is stored on the record.
        assertEquals("ADA EZE", server.where("staff", "phone", "08037654321").get(0).getAsJsonObject().get("cardName").getAsString());
    }
}
