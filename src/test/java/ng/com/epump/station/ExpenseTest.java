/*
 * Robolectric tests drive the expense screens after signing in: listing expenses and narrowing
 * them to a date range, recording an expense with a receipt picked from a gallery, refusing an
 * amount that does not parse, and starting the picker once storage access is granted. The receipt
 * test writes a small byte array to a temporary file and registers the nested Gallery provider
 * under the media store authority, so the picked content URI resolves to that file's path. It then
 * checks that the server holds the expense and a linked file whose Base64 content decodes back to
 * the same bytes. The static photo field is shared by the test and Gallery and must be set before
 * the provider is queried.
 */
package ng.com.epump.station;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import ng.com.epump.station.model.Util;

import static ng.com.epump.station.ShiftTest.await;
import static ng.com.epump.station.ShiftTest.idle;
import static ng.com.epump.station.ShiftTest.ok;
import static ng.com.epump.station.ShiftTest.open;
import static ng.com.epump.station.ShiftTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expenses, from the drawer's Management -> Expenses. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseTest extends StandInTest {
    /**
     * Set by recordExpenseWithReceipt before Gallery is registered; Gallery.query reads it, so a
     * query made before it is set would dereference null.
     */
    private static File photo;

    @Test
    public void listExpensesByDate() {
        signIn("branch@demo.test", "branch123");
        ExpenseActivity expenses = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        // Both seeded descriptions must show before the amount and date assertions below are
        // checked against the loaded list.
        await(() -> shown(expenses).contains("Diesel for the generator") && shown(expenses).contains("Nozzle repair"));
        assertTrue(shown(expenses).contains("NGN 15,000.00") && shown(expenses).contains("Sat Jan 11, 2025"));
        assertFalse(shown(expenses).contains("NGN 12,000.00"));

        // The search item is clicked first; the test then writes the range straight into
        // Util.startDate and Util.endDate and confirms with ok().
        shadowOf(expenses).clickMenuItem(R.id.action_search);
        Util.startDate.setText("01/11/2025");
        Util.endDate.setText("01/11/2025");
        ok();
        // A one-day range on 01/11/2025 drops the diesel entry while the nozzle repair stays
        // listed.
        await(() -> !shown(expenses).contains("Diesel for the generator"));
        assertTrue(shown(expenses).contains("Nozzle repair"));
    }

    @Test
    public void recordExpenseWithReceipt() throws Exception {
        signIn("branch@demo.test", "branch123");
        ExpenseActivity expenses = Robolectric.buildActivity(ExpenseActivity.class).setup().get();
        expenses.findViewById(R.id.expenseFab).performClick();
        RecordExpenseActivity record = open(expenses, RecordExpenseActivity.class);
        Spinner categories = record.findViewById(R.id.spinCategory);
        // The spinners fill after loading, so the test waits for two categories and one account;
        // setSelection(1) below needs that second category to exist.
        await(() -> categories.getCount() == 2 && ((Spinner) record.findViewById(R.id.spinAcct)).getCount() == 1);

        // Submitting the untouched form must show the required-fields message, which ok()
        // dismisses before the fields are filled.
        record.findViewById(R.id.btnCreateShift).performClick();
        assertTrue(shown(record).contains("All fields are required"));
        ok();
        categories.setSelection(1);
        ((Spinner) record.findViewById(R.id.spinPayMode)).setSelection(2);
        ((EditText) record.findViewById(R.id.txtAmount)).setText("4500");
        ((EditText) record.findViewById(R.id.txtDescription)).setText("New pump nozzle");
        // Clicking the date field opens a DatePickerDialog; updateDate takes a zero-based month,
        // so (2025, 0, 12) is 12 January 2025, later listed as Sun Jan 12, 2025.
        record.findViewById(R.id.txtDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2025, 0, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The host's gallery hands back the picture the user chose.
        photo = File.createTempFile("receipt", ".jpg");
        photo.deleteOnExit();
        // The exact bytes are kept so that the uploaded Base64 content can be compared with them
        // byte for byte.
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xC3, (byte) 0xA9, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), picture);
        // Registering Gallery under MediaStore.AUTHORITY sends the query on the picked media URI
        // to it, and it answers with photo's path.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // With storage already granted, the upload click starts the ACTION_PICK intent at once
        // instead of asking for permission, unlike galleryOpensOnceStorageIsGranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        record.findViewById(R.id.btnUpload).performClick();
        Intent pick = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result carries media id 7; Gallery ignores the URI, so any id resolves to photo.
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        idle();

        record.findViewById(R.id.btnCreateShift).performClick();
        await(() -> shown(record).contains("Expense successfully recorded"));
        // The expense is found by its description; the categoryId check proves spinner position 1
        // mapped to the second category.
        JsonObject expense = server.where("expenses", "description", "New pump nozzle").get(0).getAsJsonObject();
        assertEquals("70a80001-0000-4000-8000-000000000002", expense.get("categoryId").getAsString());
        assertEquals(4500.0, expense.get("amount").getAsDouble(), 0);
        // The file row is tied to the expense by expenseId, and both its name and decoded content
        // must match the temporary file.
        JsonObject file = server.where("expenseFiles", "expenseId", expense.get("id").getAsString()).get(0).getAsJsonObject();
        assertEquals(photo.getName(), file.get("fileName").getAsString());
        assertArrayEquals(picture, Base64.getDecoder().decode(file.get("content").getAsString()));
        ok();

        ExpenseActivity list = open(record, ExpenseActivity.class);
        await(() -> shown(list).contains("New pump nozzle"));
        String shown = shown(list);
        // Pay mode position 2 must read as Transfer, and the single account as the bank name with
        // its number.
        assertTrue(shown.contains("NGN 4,500.00") && shown.contains("Transfer") && shown.contains("First Bank (3012345678)") && shown.contains("Sun Jan 12, 2025"));
    }

    @Test
    public void amountThatDoesNotParseIsRefused() {
        signIn("branch@demo.test", "branch123");
        // The form is started directly with a BRANCH_ID extra rather than through the list's
        // button.
        RecordExpenseActivity record = Robolectric.buildActivity(RecordExpenseActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecordExpenseActivity.class)
                .putExtra("BRANCH_ID", "b0a80001-0000-4000-8000-000000000001")).setup().get();
        Spinner categories = record.findViewById(R.id.spinCategory);
        await(() -> categories.getCount() == 2 && ((Spinner) record.findViewById(R.id.spinAcct)).getCount() == 1);
        categories.setSelection(1);
        ((EditText) record.findViewById(R.id.txtAmount)).setText(".");
        record.findViewById(R.id.txtDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        record.findViewById(R.id.btnCreateShift).performClick();
        assertTrue(shown(record).contains("Enter a valid amount"));
    }

    @Test
    public void galleryOpensOnceStorageIsGranted() {
        signIn("branch@demo.test", "branch123");
        RecordExpenseActivity record = Robolectric.buildActivity(RecordExpenseActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecordExpenseActivity.class)
                .putExtra("BRANCH_ID", "b0a80001-0000-4000-8000-000000000001")).setup().get();
        await(() -> ((Spinner) record.findViewById(R.id.spinAcct)).getCount() == 1);
        // Storage is not granted here, so the click records a permission request instead of
        // starting the picker.
        record.findViewById(R.id.btnUpload).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(record).getLastRequestedPermission();

        // The user allows storage access in the system's prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The grant array has two entries, so the request is expected to hold two permissions;
        // after it the activity must start ACTION_PICK.
        record.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }

    /** The host's media store: the picked picture's file. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so Robolectric will route queries to
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor always has the single DATA column whatever projection is asked for, and
            // one row holding photo's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG, matching the receipt written to photo.
            return "image/jpeg";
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
