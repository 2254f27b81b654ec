package ng.com.epump.station;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ng.com.epump.station.Service.TCPConnectionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the card, phone and summary tests share: the stand-in, signing in, and waiting on replies. */
abstract class CardSaleTesting extends StandInTest {
    /** The supervisor's Home, with the pumps it caches loaded. */
    static HomeActivity home() {
        Intent intent = signIn("supervisor@demo.test", "supervisor123");
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        waitFor(() -> !home.getSharedPreferences("credentialFile", Context.MODE_PRIVATE).getString("PUMPS", "").isEmpty());
        return home;
    }

    /** Taps a Home tile, then the pump at the given row; returns the sale screen that opens. */
    static <T extends Activity> ActivityController<T> sale(HomeActivity home, int tile, int pumpRow, Class<T> screen) {
        Intent next = pick(home, tile, pumpRow);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Taps a Home tile, then the pump at the given row, which the app keeps as the chosen pump; returns what that opens. */
    static Intent pick(HomeActivity home, int tile, int pumpRow) {
        home.findViewById(tile).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        Activity pumps = Robolectric.buildActivity(SalesPumpActivity.class, pick).setup().get();
        RecyclerView list = pumps.findViewById(R.id.lvPump);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(pumpRow).itemView.performClick();
        return shadowOf(pumps).getNextStartedActivity();
    }

    /** The dialog on top once it shows the given title (app or AppCompat AlertDialog). */
    static Dialog dialog(String title) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && title.equals(text(d, d instanceof AlertDialog ? androidx.appcompat.R.id.alertTitle
                    : android.content.res.Resources.getSystem().getIdentifier("alertTitle", "id", "android")));
        });
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        android.view.View view = dialog.findViewById(id);
        return view instanceof android.widget.TextView ? String.valueOf(((android.widget.TextView) view).getText()) : null;
    }

    /** Types into the dialog's own field (a PIN) and presses OK. */
    static void enter(Dialog dialog, String text) {
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <V> V find(android.view.View view, Class<V> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Binds the pump link service as the device does, does the action, then runs the main looper
     * until the condition holds (20 s at most), starting the link once when the screen starts it.
     */
    static void atThePump(Runnable action, BooleanSupplier condition) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        TCPConnectionService bound = Robolectric.buildService(TCPConnectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPConnectionService.class), bound.onBind(null));
        action.run();
        boolean started = false;
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
                if (!started && TCPConnectionService.class.getName().equals(intent.getComponent().getClassName())) {
                    started = true;
                    Robolectric.buildService(TCPConnectionService.class, intent).create().startCommand(0, 1);
                }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
