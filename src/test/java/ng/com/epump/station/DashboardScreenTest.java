package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the dashboard tests share: the stand-in backend (billing paid, so no expiry notice covers
 * the screens), signing in on LoginActivity, the drawer, and reading what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DashboardScreenTest extends StandInTest {
    @BeforeClass
    public static void paid() {
        server.setPaid(true);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
    }

    /** As the company: Branches, then Wuse (second by name), whose day dashboard opens in the branch view. */
    static ReportActivity openWuse() {
        BranchesActivity branches = open(drawer(open(signIn("company")), "Branches"));
        ListView list = branches.findViewById(R.id.lvBranch);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        return open(shadowOf(branches).getNextStartedActivity());
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the text shown is the one expected. */
    static void await(String expected, Supplier<String> shown) {
        try {
            waitFor(() -> expected.equals(shown.get()));
        } catch (AssertionError e) {
            assertEquals(expected, shown.get());
            throw e;
        }
    }

    /** The drawer's entries, without the version line. */
    static List<String> entries(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            names.add(text(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
        names.removeIf(name -> name.startsWith("v "));
        return names;
    }

    /** Taps a drawer entry and returns the screen it starts. */
    static Intent drawer(Activity activity, String entry) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int position = entries(activity).indexOf(entry);
        assertTrue(entry, position >= 0);
        list.performItemClick(adapter.getGroupView(position, false, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible texts of a list row, as its adapter binds it. */
    @SuppressWarnings("unchecked")
    static String row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView);
    }

    /** The visible texts of the views with these ids, space separated. */
    static String texts(Activity activity, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids)
            text.append(text.length() > 0 ? " " : "").append(text(activity.findViewById(id)));
        return text.toString();
    }

    /** The visible texts in a view, space separated. */
    static String text(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            text.append(text.length() > 0 && !child.isEmpty() ? " " : "").append(child);
        }
        return text.toString();
    }

    /** The texts of the dialog shown last, when it is showing. */
    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    /** Taps the Ok button of the dialog shown last. */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
