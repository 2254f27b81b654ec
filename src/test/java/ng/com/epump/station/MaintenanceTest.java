/*
 * Robolectric tests cover maintenance requests: the list per branch, submitting a request with a
 * photo, a type name cleared when the pump type is chosen again, dropping a photo whose upload
 * failed, and viewing and resolving a request. seededRequests resets the server's requests before
 * each test, so every test begins with the same two. The helpers act as a user does: openRequests
 * waits for either the list or its empty notice, openForm opens the form with storage granted,
 * pick points Gallery.photo at a file and returns a content URI, and choose fires the spinner's
 * listener as well as selecting. Tests that empty the server's pumps copy them first and add them
 * back.
 */
package ng.com.epump.station;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Maintenance requests: list, submit with a photo, view and resolve. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest extends StandInTest {
    /** A 3x2 PNG, the photo picked from the gallery. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";
    /**
     * Tests here add requests and resolve the first one, so trimming to two rows and marking the
     * first unresolved gives each test the same start whatever ran before.
     */
    @Before
    public void seededRequests() {
        JsonArray requests = server.list("maintenanceRequests");
        // Removing index 2 repeatedly drops everything past the first two; four rows take two
        // removals.
        while (requests.size() > 2)
            requests.remove(2);
        requests.get(0).getAsJsonObject().addProperty("resolved", false);
    }

    @Test
    public void listRequests() {
        MaintenanceActivity branch = openRequests("branch@demo.test", "branch123");
        ListView list = branch.findViewById(R.id.lvRequest);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("AGO 1 (Pump)", text(row, R.id.txtTypeName));
        assertEquals("Nozzle leaks after each sale", text(row, R.id.txtDescription));
        assertEquals("Demo Fuels Ikeja", text(row, R.id.txtBranchName));
        // The request button shows for a branch sign-in.
        assertEquals(View.VISIBLE, branch.findViewById(R.id.requestFab).getVisibility());

        // The other branch has none: the empty notice shows instead of the list.
        MaintenanceActivity other = openRequests("subbranch@demo.test", "subbranch123");
        assertEquals(View.VISIBLE, other.findViewById(R.id.layNoRequest).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.lvRequest).getVisibility());
    }

    @Test
    public void submitRequestWithPhoto() throws Exception {
        // At a branch with no pumps set up, the pump type chosen first has no item: nothing is sent.
        JsonArray pumps = server.list("pumps");
        // The deep copy keeps the pumps so they can be added back after the list is emptied in
        // place through asList.
        JsonArray allPumps = pumps.deepCopy();
        pumps.asList().clear();
        MaintenanceActivity requests = openRequests("branch@demo.test", "branch123");
        requests.findViewById(R.id.requestFab).performClick();
        // Read access is granted before the form is built, so later upload clicks go straight to
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SubmitRequestActivity form = Robolectric.buildActivity(SubmitRequestActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        Spinner types = form.findViewById(R.id.spinReqType);
        Spinner pumpNames = form.findViewById(R.id.spinPump);
        waitFor(() -> pumpNames.getAdapter() != null);
        // With no pumps, no pump name can be chosen and submit is refused with the required-fields
        // message.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("All fields are required", dialogMessage());
        dismissDialog();

        // After the pumps are restored, choosing type 0 again reloads the pump names, which now
        // count two.
        pumps.addAll(allPumps);
        choose(types, 0);
        waitFor(() -> pumpNames.getAdapter().getCount() == 2);
        choose(pumpNames, 0);

        // Gallery.photo is set before the provider is registered under "media", the authority of
        // the content URI returned below.
        Gallery.photo = File.createTempFile("pump", ".png");
        Files.write(Gallery.photo.toPath(), Base64.getDecoder().decode(PHOTO));
        Robolectric.setupContentProvider(Gallery.class, "media");
        form.findViewById(R.id.btnUpload).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ImageView thumbnail = (ImageView) ((LinearLayout) form.findViewById(R.id.layoutImages)).getChildAt(0);
        // The test takes the thumbnail's top padding dropping to 0 as its upload being done; a
        // failed one keeps 100.
        waitFor(() -> thumbnail.getPaddingTop() == 0);

        ((EditText) form.findViewById(R.id.txtDescription)).setText("Display is blank");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Request successfully recorded".equals(dialogMessage()));
        // The first pump gives the type name PMS 1, and the single photo becomes one entry in
        // imageIds.
        JsonObject recorded = server.find("maintenanceRequests", "description", "Display is blank");
        assertEquals("Pump", recorded.get("type").getAsString());
        assertEquals("PMS 1", recorded.get("typeName").getAsString());
        assertEquals(1, recorded.getAsJsonArray("imageIds").size());

        // Back on the list, the new request's details load its photo from the stand-in.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts the list screen, which is built from that started
        // intent.
        MaintenanceActivity list = Robolectric.buildActivity(MaintenanceActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.lvRequest);
        waitFor(() -> rows.getAdapter() != null);
        // Position 2 is the new request, placed after the two seeded rows.
        shadowOf(rows).performItemClick(2);
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Display is blank", text(details, R.id.txtDescription));
        LinearLayout images = details.findViewById(R.id.layoutImages);
        waitFor(() -> images.getChildCount() == 1);
        // The details screen loads the uploaded photo, and its bitmap is 3 pixels wide, the width
        // the PHOTO comment gives.
        assertEquals(3, ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void typeNameIsClearedWhenPumpIsChosenAgain() {
        // Canopy, then Pump at a branch with no pumps: there is no pump to name, so nothing is sent.
        JsonArray pumps = server.list("pumps");
        JsonArray allPumps = pumps.deepCopy();
        pumps.asList().clear();
        // The finally block adds the pumps back even if an assertion fails, so later tests still
        // have them.
        try {
            SubmitRequestActivity form = openForm();
            Spinner types = form.findViewById(R.id.spinReqType);
            Spinner pumpNames = form.findViewById(R.id.spinPump);
            waitFor(() -> pumpNames.getAdapter() != null);
            // Position 2 is the Canopy type in the comment above; choosing Pump at position 0
            // afterwards must drop its name.
            choose(types, 2);
            Object before = pumpNames.getAdapter();
            choose(types, 0);
            // The pump adapter is compared by reference, since choosing a type again replaces it
            // with a new one.
            waitFor(() -> pumpNames.getAdapter() != before);
            form.findViewById(R.id.btnSubmit).performClick();
            // The refusal proves no type name carried over from Canopy.
            assertEquals("All fields are required", dialogMessage());
        } finally {
            pumps.addAll(allPumps);
        }
    }

    @Test
    public void photoWhoseUploadFailedIsRemoved() throws Exception {
        SubmitRequestActivity form = openForm();
        Spinner pumpNames = form.findViewById(R.id.spinPump);
        // The pumps are left untouched here, so two pump names load.
        waitFor(() -> pumpNames.getAdapter() != null && pumpNames.getAdapter().getCount() == 2);
        choose(pumpNames, 0);
        Robolectric.setupContentProvider(Gallery.class, "media");

        // A gallery entry whose file is no longer on the device: its upload fails.
        pick(form, new File(Files.createTempDirectory("gallery").toFile(), "gone.png"));
        // String.valueOf turns a missing message into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> String.valueOf(dialogMessage()).contains("gone.png"));
        dismissDialog();
        File photo = File.createTempFile("pump", ".png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(PHOTO));
        pick(form, photo);
        LinearLayout thumbnails = form.findViewById(R.id.layoutImages);
        // The second photo's upload finishes while the failed first thumbnail keeps its top
        // padding of 100.
        waitFor(() -> thumbnails.getChildAt(1).getPaddingTop() == 0);
        assertEquals(100, thumbnails.getChildAt(0).getPaddingTop());

        // Clicking the failed thumbnail removes it, leaving one photo.
        thumbnails.getChildAt(0).performClick();
        assertEquals(1, thumbnails.getChildCount());
        ((EditText) form.findViewById(R.id.txtDescription)).setText("Hose is cracked");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Request successfully recorded".equals(dialogMessage()));
        // Only the successful upload's id is sent with the request.
        assertEquals(1, server.find("maintenanceRequests", "description", "Hose is cracked").getAsJsonArray("imageIds").size());
    }

    @Test
    public void viewAndResolveRequest() {
        MaintenanceActivity requests = openRequests("branch@demo.test", "branch123");
        // Row 0 is the seeded request that seededRequests marked unresolved.
        shadowOf((ListView) requests.findViewById(R.id.lvRequest)).performItemClick(0);
        RequestDetailsActivity details = Robolectric.buildActivity(RequestDetailsActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        assertEquals("Demo Fuels Ikeja", text(details, R.id.txtBranchName));
        assertEquals("Pump", text(details, R.id.txtType));
        assertEquals("AGO 1", text(details, R.id.txtTypeName));
        assertEquals("Nozzle leaks after each sale", text(details, R.id.txtDescription));
        assertEquals(View.GONE, details.findViewById(R.id.txtResolved).getVisibility());

        details.findViewById(R.id.btnResolve).performClick();
        waitFor(() -> "Request successfully resolved".equals(dialogMessage()));
        assertEquals(true, server.find("maintenanceRequests", "id", "90a80001-0000-4000-8000-000000000001").get("resolved").getAsBoolean());

        // A second resolve is refused, and the server's reason is shown.
        details.findViewById(R.id.btnResolve).performClick();
        waitFor(() -> "This request has already been resolved".equals(dialogMessage()));

        // A resolved request shows so, with no button.
        shadowOf((ListView) requests.findViewById(R.id.lvRequest)).performItemClick(1);
        RequestDetailsActivity resolved = Robolectric.buildActivity(RequestDetailsActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, resolved.findViewById(R.id.txtResolved).getVisibility());
        assertEquals(View.GONE, resolved.findViewById(R.id.btnResolve).getVisibility());
    }

    /** Signs in and opens Maintenance Requests as the drawer does, once the requests have loaded. */
    static MaintenanceActivity openRequests(String email, String password) {
        // The wait ends on either condition, so a branch whose list is empty, showing the notice,
        // does not hang it.
        signIn(email, password);
        MaintenanceActivity screen = Robolectric.buildActivity(MaintenanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class)).setup().get();
        waitFor(() -> ((ListView) screen.findViewById(R.id.lvRequest)).getAdapter() != null
                || screen.findViewById(R.id.layNoRequest).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Opens the request form from a branch's Maintenance Requests, with storage access granted. */
    private static SubmitRequestActivity openForm() {
        // Permission is granted after the button is clicked but before the form activity is built
        // from the intent it started.
        MaintenanceActivity requests = openRequests("branch@demo.test", "branch123");
        requests.findViewById(R.id.requestFab).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SubmitRequestActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
    }

    /** Picks the file's photo from the gallery. */
    private static void pick(SubmitRequestActivity form, File photo) {
        // Gallery answers every query with this field, so the new file is what the form reads;
        // media id 7 in the URI is ignored.
        Gallery.photo = photo;
        form.findViewById(R.id.btnUpload).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** Picks a spinner item as a user does. */
    private static void choose(Spinner spinner, int position) {
        // The listener is also called directly, with the position as its id, so the screen reacts
        // at once instead of waiting for a layout pass to deliver the selection.
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private static String dialogMessage() {
        // Returns null when the latest dialog has no standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void dismissDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(Activity activity, int id) {
        // Looks the view up from the whole window, so the id may be anywhere in the screen's
        // layout.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // The id must name a TextView; any other view type fails the cast.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The device's gallery: the picked photo's file and type, as MediaStore answers them. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the tests and by pick before each gallery result; read on every query.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, so it must name exactly one column, since
            // addRow throws when the row's length does not match.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, matching the photos the tests write.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update are never needed here; they change nothing and report null
            // or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
