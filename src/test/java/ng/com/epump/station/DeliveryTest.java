/*
 * Drives the driver's whole job against the shared test server. Signing in routes to the
 * deliveries list, and a tapped row opens OrderDetailActivity, whose buttons advance the order's
 * status, dial the customer and start navigation. The real map cannot run here, so ShadowMapView
 * keeps the screen's map-ready callback. readyMap then hands that callback a GoogleMap built on
 * proxies from fake, and every PolylineOptions passed to those proxies is collected in the static
 * polylines list. moveDriver pushes location fixes straight into the screen's private
 * locationCallback. Server data and polylines outlive a test, so freshOrder resets the order
 * status, the stored driver locations and the recorded routes before each one.
 */
package ng.com.epump.station;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.com.epump.station.model.Constants;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver's jobs: sign in, the deliveries list, a delivery's details, map route and
 * call, its status steps and the location reports. Play services' map can't draw here: the map's
 * ready callback gets a GoogleMap over a recording delegate, and location fixes are handed to the
 * screen's own LocationCallback as the fused provider would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeliveryTest.ShadowMapView.class)
public class DeliveryTest extends StandInTest {
    /**
     * The order every test drives. freshOrder resets its status, and the tests compare it with
     * Constants.PRODUCT_ORDER and with the orderId of the stored driver location.
     */
    private static final String ORDER = "f0a80001-0000-4000-8000-000000000001";
    /**
     * Static because the handler in fake is static and appends to it. It is cleared before each
     * test, so its size counts only the routes drawn in the current test.
     */
    private static final List<PolylineOptions> polylines = new ArrayList<>();

    @BeforeClass
    public static void mapsKey() {
        // A system property set once, before any test of the class builds a screen.
        System.setProperty("epump.maps.key", "AIza-stand-in");
    }

    @Before
    public void freshOrder() {
        // advanceDeliveryStepByStep leaves this order at "Fill Ended" and the location test stores
        // fixes, so every test needs this reset to start from "Driver Assigned" with nothing
        // stored.
        server.find("productOrders", "id", ORDER).addProperty("status", "Driver Assigned");
        server.list("driverLocations").asList().clear();
        polylines.clear();
    }

    @Test
    public void driverSeesDeliveries() {
        // signIn returns the intent the login screen started; driver credentials route to the
        // deliveries list instead of a dashboard.
        Intent next = signIn("driver@demo.test", "driver123");
        assertEquals(ProductOrdersActivity.class.getName(), next.getComponent().getClassName());
        ProductOrdersActivity orders = Robolectric.buildActivity(ProductOrdersActivity.class, next).setup().get();
        TextView count = orders.findViewById(R.id.txtOrderCount);
        // The count is filled in after a background load, so the main looper is run until it reads
        // 2.
        waitFor(() -> count.getText().toString().equals("2"));

        // A RecyclerView creates no child rows until it is measured and laid out, so getChildAt
        // would return null without layOut.
        RecyclerView list = layOut(orders.findViewById(R.id.recyclerOrder));
        assertEquals("33000.0 litres", ((TextView) list.getChildAt(0).findViewById(R.id.txtVolume)).getText().toString());
        assertEquals("Driver Assigned", ((TextView) list.getChildAt(0).findViewById(R.id.txtStatus)).getText().toString());
        assertEquals("Fill Ended", ((TextView) list.getChildAt(1).findViewById(R.id.txtStatus)).getText().toString());

        // Tapping the first row starts the detail screen and also leaves the tapped order in
        // Constants.PRODUCT_ORDER, which the next line checks.
        list.getChildAt(0).performClick();
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ORDER, Constants.PRODUCT_ORDER.getId().toString());
    }

    @Test
    public void deliveryDetailsRouteAndCall() throws Exception {
        OrderDetailActivity detail = openFirstDelivery();
        assertEquals("Thu 17 Dec, 2026", text(detail, R.id.txtDate));
        assertEquals("33000.0 litres", text(detail, R.id.txtVolume));
        assertEquals("Driver Assigned", text(detail, R.id.txtStatus));
        assertEquals("Start Journey", text(detail, R.id.btnFill));

        // The first fix draws the stand-in's route from the driver to the customer; the fix is
        // handled without waiting for the route.
        moveDriver(detail, 6.5244, 3.3792);
        // moveDriver returns before the route request completes, so no polyline exists yet; the
        // route arrives on a later looper pass.
        assertEquals(0, polylines.size());
        waitFor(() -> polylines.size() == 1);
        // The route begins at the fix just given and ends at the customer, 6.6018, 3.3515, the
        // same point the navigation intent targets below.
        List<LatLng> route = polylines.get(0).getPoints();
        assertEquals(6.5244, route.get(0).latitude, 1e-5);
        assertEquals(3.3792, route.get(0).longitude, 1e-5);
        assertEquals(6.6018, route.get(route.size() - 1).latitude, 1e-5);
        assertEquals(3.3515, route.get(route.size() - 1).longitude, 1e-5);

        // CALL_PHONE was granted before the screen was built, so the tap starts an ACTION_CALL
        // intent directly.
        detail.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:08031234567", call.getDataString());

        // The package manager is given an activity that accepts VIEW on google.navigation: URIs,
        // so the intent built by the navigate button has a handler to resolve to.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Navigation");
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, navigation);
        detail.findViewById(R.id.btnNavigate).performClick();
        // The q parameter carries the customer's latitude and longitude, separated by a comma and
        // a space.
        assertEquals("google.navigation:q=6.6018, 3.3515", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void advanceDeliveryStepByStep() {
        OrderDetailActivity detail = openFirstDelivery();

        // A step the server refuses (the order moved on elsewhere) leaves the screen as it was.
        server.find("productOrders", "id", ORDER).addProperty("status", "Arrived");
        // The server's copy is already at Arrived, so the Start Journey request is refused. The
        // test waits for the dialog to close and then checks that the label has not moved on.
        detail.findViewById(R.id.btnFill).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Start Journey", text(detail, R.id.btnFill));

        server.find("productOrders", "id", ORDER).addProperty("status", "Driver Assigned");
        // Each pair holds the label before a tap and the label expected once the server accepts
        // that step. The loop covers three transitions; the fourth tap, on End Fill, hides the
        // button.
        String[][] steps = {{"Start Journey", "Mark Arrived"}, {"Mark Arrived", "Start Fill"}, {"Start Fill", "End Fill"}};
        for (String[] step : steps) {
            assertEquals(step[0], text(detail, R.id.btnFill));
            detail.findViewById(R.id.btnFill).performClick();
            waitFor(() -> text(detail, R.id.btnFill).equals(step[1]));
        }
        assertEquals(View.GONE, detail.findViewById(R.id.btnNavigate).getVisibility());
        detail.findViewById(R.id.btnFill).performClick();
        waitFor(() -> detail.findViewById(R.id.btnFill).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.btnCall).getVisibility());
        // Reading the status from the server shows that the last step reached it, and not only the
        // screen.
        assertEquals("Fill Ended", server.find("productOrders", "id", ORDER).get("status").getAsString());
    }

    @Test
    public void reportsDriverLocationWhileOnTheWay() throws Exception {
        OrderDetailActivity detail = openFirstDelivery();
        moveDriver(detail, 6.52, 3.37);
        // Waiting for both the stored fix and the route keeps the second fix from racing the first
        // fix's route request.
        waitFor(() -> lastLatitude() == 6.52 && polylines.size() == 1);
        moveDriver(detail, 6.55, 3.36);
        waitFor(() -> lastLatitude() == 6.55);
        // The second fix replaces the stored location instead of adding one: there is still a
        // single entry, now with longitude 3.36.
        assertEquals(1, server.list("driverLocations").size());
        assertEquals(3.36, server.find("driverLocations", "orderId", ORDER).get("longitude").getAsDouble(), 0);

        // Once the driver has arrived, fixes are no longer reported.
        detail.findViewById(R.id.btnFill).performClick();
        waitFor(() -> text(detail, R.id.btnFill).equals("Mark Arrived"));
        detail.findViewById(R.id.btnFill).performClick();
        waitFor(() -> text(detail, R.id.btnFill).equals("Start Fill"));
        moveDriver(detail, 6.6018, 3.3515);
        // There is no condition to wait on when a report must not happen, so a fixed sleep and a
        // looper pass give any background request time to land before the latitude is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6.55, lastLatitude(), 0);
    }

    @Test
    public void aFixBeforeTheMapIsReadyWaitsForTheMap() throws Exception {
        // The fix at 6.50 arrives while ShadowMapView holds only the callback. The route drawn
        // after readyMap must start from the later fix at 6.5244.
        OrderDetailActivity detail = openFirstDeliveryWhileTheMapLoads();
        moveDriver(detail, 6.50, 3.30);
        readyMap();
        moveDriver(detail, 6.5244, 3.3792);
        waitFor(() -> polylines.size() == 1);
        assertEquals(6.5244, polylines.get(0).getPoints().get(0).latitude, 1e-5);
    }

    /** Signs in as the driver, taps the first delivery and opens its details with the map ready. */
    private static OrderDetailActivity openFirstDelivery() {
        OrderDetailActivity detail = openFirstDeliveryWhileTheMapLoads();
        readyMap();
        return detail;
    }

    private static OrderDetailActivity openFirstDeliveryWhileTheMapLoads() {
        // The permissions are granted before the detail screen is set up, so the screen is created
        // with both already held. The map stays unready until readyMap is called.
        ProductOrdersActivity orders = Robolectric.buildActivity(ProductOrdersActivity.class, signIn("driver@demo.test", "driver123")).setup().get();
        waitFor(() -> ((TextView) orders.findViewById(R.id.txtOrderCount)).getText().toString().equals("2"));
        layOut(orders.<RecyclerView>findViewById(R.id.recyclerOrder)).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
    }

    private static void readyMap() {
        // The camera and bitmap factories get their proxy delegates before onMapReady, since the
        // screen may use them in its callback. ready is null until a screen has called
        // getMapAsync, so this must come after the detail activity is built.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(fake(zzi.class));
        ShadowMapView.ready.onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class)));
        // Runs whatever the screen posted from its map-ready callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A location fix, handed to the screen's callback as the fused location provider does. */
    private static void moveDriver(OrderDetailActivity detail, double latitude, double longitude) throws Exception {
        // The private field is reached by name, so renaming it in OrderDetailActivity makes this
        // throw NoSuchFieldException. The fix is delivered synchronously on the calling thread.
        Field callback = OrderDetailActivity.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ((LocationCallback) callback.get(detail)).onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    private static double lastLatitude() {
        List<?> stored = server.list("driverLocations").asList();
        // Reads only the first stored location. It returns 0 when none is stored, which matches no
        // position used here.
        return stored.isEmpty() ? 0 : ((JsonObject) stored.get(0)).get("latitude").getAsDouble();
    }

    /** A Play services map interface that answers every call with a default (interfaces: another such object); polylines are kept. */
    private static <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Any call whose single argument is a PolylineOptions is recorded, whichever map
            // method receives it.
            if (args != null && args.length == 1 && args[0] instanceof PolylineOptions)
                polylines.add((PolylineOptions) args[0]);
            Class<?> result = method.getReturnType();
            // An interface return type yields another proxy, so chained calls keep working. A
            // primitive yields its default, read from a one-element array: an int method gives 0
            // and a boolean method gives false. void and class returns give null.
            return result.isInterface() ? fake(result) : result.isPrimitive() && result != void.class ? Array.get(Array.newInstance(result, 1), 0) : null;
        }));
    }

    /** Keeps the screen's map-ready callback; the map itself needs Play services. */
    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        /**
         * Static so readyMap can reach it. Each getMapAsync call overwrites it, so it holds the
         * callback of the last MapView to ask.
         */
        static OnMapReadyCallback ready;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // The map never loads by itself; only readyMap calls this callback.
            ready = callback;
        }
    }

    /** Lays the view out on a phone-sized screen, so a list shows its rows. */
    static <V extends View> V layOut(V view) {
        // Exact 480 by 800 specs force a full measure and layout pass, after which a RecyclerView
        // has child views for the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    static String text(android.app.Activity activity, int id) {
        // Buttons are TextViews, so button labels such as btnFill's are read the same way.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
