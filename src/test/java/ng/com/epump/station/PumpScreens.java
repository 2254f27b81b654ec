package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ng.com.epump.station.model.Util;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the pump tests share: a pump's transactions opened as a branch manager does, finding the
 * text a screen or its latest dialog shows, and the stand-in's sales.
 */
abstract class PumpScreens extends StandInTest {

    /** As a branch manager, Pumps, the first pump's sheet, View transactions. */
    static Intent pumpsTransactions() {
        signIn("branch");
        PumpActivity pumps = Robolectric.buildActivity(PumpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PumpActivity.class).putExtra("action", "trans")).setup().get();
        RecyclerView list = pumps.findViewById(R.id.lvPump);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlViewTransactions).performClick();
        return shadowOf(pumps).getNextStartedActivity();
    }

    /** Whether the activity's window (snackbars included) shows the text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether the latest dialog shows the text. */
    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The first view of the type in the tree, or null. */
    static View first(View view, Class<? extends View> type) {
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The stand-in's sales (pumpTransactions) that pass the filter; other areas add theirs to the list too. */
    static List<JsonObject> sales(StandInServer server, Predicate<JsonObject> filter) {
        List<JsonObject> sales = new ArrayList<>();
        for (JsonElement e : server.list("pumpTransactions"))
            if (filter.test(e.getAsJsonObject()))
                sales.add(e.getAsJsonObject());
        return sales;
    }

    /** The sum of the key over the sales, as the app formats an amount. */
    static String sum(List<JsonObject> sales, String key) {
        double sum = 0;
        for (JsonObject sale : sales)
            sum += sale.get(key).getAsFloat();
        return Util.decThousand(sum);
    }
}
