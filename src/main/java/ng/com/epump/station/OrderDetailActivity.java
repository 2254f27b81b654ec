/*
 * Shows one delivery order to its driver on a map and moves the order through its delivery steps.
 * onResume reads the order from Constants.PRODUCT_ORDER, fills the text views and, through
 * setOrderStatus, binds the main button to the next status; that status is sent through
 * BranchPresenter and, on success, set locally before the button is rebound. When the map is
 * ready, the client's position is placed from the order's coordinates or by geocoding its address.
 * Each location update then moves the driver marker, recentres the camera and reports the driver's
 * position while the order is assigned or in transit. The first update after both ends are known
 * starts a background route request that is drawn as a polyline, and the MapView gets its
 * lifecycle calls forwarded.
 */
package ng.com.epump.station;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.google.maps.model.EncodedPolyline;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ng.com.epump.station.Branch.BranchPresenter;
import ng.com.epump.station.data.Callbacks;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.DriverLocationModel;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.Util;

/**
 * Its fields are shared by the lifecycle methods, the click listeners and the location callback,
 * all of which run on the main thread; the route request is the exception, and it reaches the map
 * only through runOnUiThread.
 */
public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Request codes let onRequestPermissionsResult tell which prompt was answered: 1 turns on the
     * my-location layer, 2 starts location updates and 3 places the pending call.
     */
    private static final int MY_LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final int LOCATION_UPDATES_PERMISSION_REQUEST_CODE = 2;
    private static final int PHONE_PERMISSION_REQUEST_CODE = 3;
    /**
     * context and activity both hold this activity, so anonymous listeners and callbacks can reach
     * it without a qualified this.
     */
    private Context context;
    private Activity activity;
    private FusedLocationProviderClient locationProviderClient;
    /**
     * The latest location from the callback, used there to build the route's start point.
     */
    private Location currentLocation;
    private LocationCallback locationCallback;
    private GoogleMap googleMap;
    /**
     * Driver marker; it stays null until the first location update arrives after the map is ready
     * with a loadable icon.
     */
    private Marker marker;
    /**
     * Null when the order has no usable coordinates and geocoding fails; then the navigate button
     * does nothing and no route is requested.
     */
    private LatLng clientLocation;
    /**
     * Set to true before the route thread starts, so each activity instance makes at most one
     * directions request, even when that request draws nothing.
     */
    private boolean polyLineDrawn = false;
    /**
     * The same object as Constants.PRODUCT_ORDER, so setStatus calls here also change the object
     * held in that constant.
     */
    private ProductOrder productOrder;
    private TextView txtStatus, txtDate, txtETA, txtVolume;
    private Button btnFill, btnNavigate, btnCall;
    /**
     * Replaced by a new dialog on every status button tap; the dialog shown is dismissed in both
     * the success and the error callback.
     */
    private Dialog loader;
    private MapView mapView;
    private BranchPresenter presenter;
    /**
     * Payload of the latest status change; it carries only status, product id, company id, order
     * id, price and quantity.
     */
    private ProductOrder productOrderUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        activity = this;
        context = this;
        loader = Util.loader("Fetching Orders", activity);

        presenter = BranchPresenter.getInstance();

        //Components
        txtDate = findViewById(R.id.txtDate);
        txtETA = findViewById(R.id.txtETA);
        txtVolume = findViewById(R.id.txtVolume);
        txtStatus = findViewById(R.id.txtStatus);
        btnCall = findViewById(R.id.btnCall);
        // With the permission, the call is placed at once; otherwise the user is asked, and
        // callClient runs from onRequestPermissionsResult only if the request is granted.
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if permission is granted
                if (hasPermission(Manifest.permission.CALL_PHONE)) {
                    callClient();
                } else {
                    // hasPermission is always true below API 23, so this branch is only reached
                    // where requestPermissions exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Objects.requireNonNull(activity).requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                PHONE_PERMISSION_REQUEST_CODE);
                    }
                }
            }
        });
        btnFill = findViewById(R.id.btnFill);
        btnNavigate = findViewById(R.id.btnNavigate);
        btnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a client position the tap is ignored.
                if(clientLocation != null){
                    // For a client at latitude 1.5 and longitude 2.25 the URI is
                    // "google.navigation:q=1.5, 2.25".
                    Uri gmmIntentUri = Uri.parse(
                            "google.navigation:q=" + clientLocation.latitude + ", " + clientLocation.longitude);
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The intent is tied to the Google Maps app; if that app is missing,
                    // resolveActivity returns null and the tap does nothing instead of throwing
                    // ActivityNotFoundException.
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        //MapView
        mapView = findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls forwarded to it; onCreate also receives the
        // saved state.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // Updates start before the map exists; the callback drops any that arrive before googleMap
        // is set.
        setUpLocationUpdates();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // Runs after googleMap is assigned, because it adds the client marker to the map.
                getClientLocation();

                // The Handler is bound to the main thread's looper, so the permission check runs
                // after onMapReady returns.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Check if permission is granted
                        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Enabling the my-location layer needs a location permission, which
                            // the check above has confirmed.
                            googleMap.setMyLocationEnabled(true);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Objects.requireNonNull(activity).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION},
                                        MY_LOCATION_PERMISSION_REQUEST_CODE);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no order to show, the screen closes through the superclass back handling, which
        // skips this class's override and does not open the orders list.
        if(Constants.PRODUCT_ORDER == null) {
            OrderDetailActivity.super.onBackPressed();
            return;
        }

        // Read again on every resume, so the screen always reflects the order currently held in
        // the constant.
        productOrder = Constants.PRODUCT_ORDER;


        // The pattern gives the short day name, the two-digit day, the short month name and the
        // four-digit year.
        txtDate.setText(Util.parseDate(productOrder.getDate(), "EEE dd MMM, yyyy"));
        txtStatus.setText(productOrder.getStatus());
        // A quantity of 500 is shown as "500 litres".
        txtVolume.setText(String.format("%s litres", productOrder.getQuantity()));
        // With no expected delivery date, the ETA view keeps whatever text it already had.
        if(productOrder.getExpectedDeliveryDate() != null)
            txtETA.setText(Util.ETA(productOrder.getExpectedDeliveryDate()));
        setOrderStatus();

        mapView.onResume();
        // Restores the updates that onPause removed.
        setUpLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates, and with them the driver position uploads, while the screen is
        // not in the foreground.
        locationProviderClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true; from API 23 on it
     * checks the runtime grant.
     */
    private boolean hasPermission(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Objects.requireNonNull(activity).checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first permission and its result are examined. A denial, or the empty arrays of
        // a cancelled prompt, leaves everything as it is. For request 1 the first entry is the
        // fine-location permission.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (requestCode == MY_LOCATION_PERMISSION_REQUEST_CODE) {
                    // Location permission granted, enable location features
                    googleMap.setMyLocationEnabled(true);
                } else if (requestCode == LOCATION_UPDATES_PERMISSION_REQUEST_CODE) {
                    // This is the same request as in startLocationUpdates (5 s preferred interval,
                    // 1 s fastest, high accuracy); keep the two in step.
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(5000); // Update interval in milliseconds
                    locationRequest.setFastestInterval(1000); // Fastest update interval in milliseconds
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            } else {
                if (permissions[0].equals(Manifest.permission.CALL_PHONE)){
                    if(requestCode == PHONE_PERMISSION_REQUEST_CODE){
                        callClient();
                    }
                }
            }
        }
    }

    /**
     * Fetches the provider client on every call, builds the callback only once, then requests
     * updates; both onCreate and onResume call it.
     */
    private void setUpLocationUpdates(){
        locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        // One callback for the screen, so each new request replaces the last and onPause removes it.
        if (locationCallback == null) locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A fix before the map is ready is skipped; the next one is used.
                if (googleMap == null) return;
                // Only the first location in the batch is used; any others are dropped.
                currentLocation = locationResult.getLocations().get(0);

                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                // The marker is created on the first usable update and moved on later ones; if the
                // drawable cannot be loaded, the marker stays null and creation is retried on the
                // next update.
                if(marker == null){
                    //Set Driver Marker
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_ep_sales);
                    if(drawable != null) {
                        // The drawable is rendered into a bitmap at its intrinsic size, because
                        // the marker icon is built from a bitmap.
                        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0,0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());

                        drawable.draw(canvas);

                        marker = googleMap.addMarker(new MarkerOptions().position(latLng).title("").snippet("")
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
                    }
                }else{
                    marker.setPosition(latLng);
                }

                // The position is uploaded on every update while the order is assigned or in
                // transit, so up to about once a second given the 1 s fastest interval; uploads
                // stop once a later status is set by the buttons.
                if(productOrder.getStatus().equals("In Transit")
                || productOrder.getStatus().equals("Driver Assigned")){
                    updateDriverLocation(latLng.latitude, latLng.longitude);
                }

                // Every update recentres the camera at zoom 10, which undoes any pan or zoom the
                // user made since the last update.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng) // Set the new location
                        .zoom(10) // Set the zoom level
                        .build(); // Build the camera position

                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                // clientLocation is only set in getClientLocation after the map is ready, so the
                // route waits until both ends are known.
                if(currentLocation != null && clientLocation != null && !polyLineDrawn){
                    //Render Polyline
                    polyLineDrawn = true;

                    // The route is waited for off the main thread, so the screen goes on while it loads.
                    String source = String.format("%s, %s", currentLocation.getLatitude(), currentLocation.getLongitude());
                    // A client at latitude 1.5 and longitude 2.25 gives "1.5, 2.25", the same form
                    // as source.
                    String destination = String.format("%s, %s", clientLocation.latitude, clientLocation.longitude);
                    new Thread(() -> getDirections(source, destination)).start();
                }
            }
        };
        startLocationUpdates();
    }

    /**
     * Without permission this only prompts the user; updates then begin from
     * onRequestPermissionsResult under request code 2.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it from the user
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_UPDATES_PERMISSION_REQUEST_CODE);
        } else {
            // Permission is granted, proceed with getting location updates
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(5000); // Update interval in milliseconds
            locationRequest.setFastestInterval(1000); // Fastest update interval in milliseconds
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // A null looper delivers results on the calling thread's looper, which is the main
            // thread here, so the callback can touch the map and views directly.
            locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    /**
     * Asks the geocoder for up to 5 matches and uses the first one. It returns null for a null
     * list and also when an empty list makes get(0) throw, or when the geocoder service fails,
     * because the catch leaves p1 null.
     */
    public LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();

            // p1 stays null whenever any earlier step throws.
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    /**
     * Places the client marker with the same icon as the driver. Stored coordinates are preferred,
     * and the address is geocoded only when they are missing. If the drawable cannot be loaded,
     * nothing runs and clientLocation stays null.
     */
    void getClientLocation(){
        //Set Client Marker
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_ep_sales);
        if(drawable != null) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());

            drawable.draw(canvas);

            // A latitude of exactly 0 is treated as missing, just like null.
            if(productOrder.getLatitude() != null
                    && productOrder.getLatitude() != 0){
                clientLocation = new LatLng(productOrder.getLatitude(), productOrder.getLongitude());
            }else{
                // For street "S", city "C" and state "T" the query is "S, C, T".
                clientLocation = getLocationFromAddress(productOrder.getStreet() + ", " +
                        productOrder.getCity() + ", " + productOrder.getState());
            }
            // A marker is added only when some position was found.
            if(clientLocation != null) googleMap.addMarker(new MarkerOptions().position(clientLocation).title("").snippet("")
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        }
    }

    /**
     * source and destination are "lat, lng" strings. Only the first route is drawn, and its points
     * are added leg by leg and step by step, in order. Any exception leaves the path empty, and
     * then nothing is drawn. It waits on the network, so it is called off the main thread, and the
     * route is drawn on the main thread.
     */
    void getDirections(String source, String destination){
        List<LatLng> decodedPath = new ArrayList<>();
        // A new context is built on every call. The key and base URL come from the system
        // properties epump.maps.key and epump.api.url, with defaults, and any '|' characters are
        // removed from the key.
        GeoApiContext geoApiContext = new GeoApiContext.Builder()
                .apiKey(System.getProperty("epump.maps.key", "YOUR_DIRECTIONS_API_KEY").replaceAll("\\|", ""))
                .baseUrlOverride(System.getProperty("epump.api.url", "https://maps.googleapis.com"))
                .build();

        DirectionsApiRequest request = DirectionsApi.getDirections(geoApiContext, source, destination);

        try {
            DirectionsResult result = request.await();
            if (result.routes != null && result.routes.length > 0) {
                DirectionsRoute route = result.routes[0];

                if (route.legs != null) {
                    for (int i = 0; i < route.legs.length; i++) {
                        DirectionsLeg leg = route.legs[i];
                        if (leg.steps != null) {
                            for (int j = 0; j < leg.steps.length; j++) {
                                DirectionsStep step = leg.steps[j];
                                // When a step has sub-steps, only their polylines are added and
                                // the step's own polyline is skipped. For steps A (with sub-steps
                                // A1, A2) and B, the points are added as A1, A2, B.
                                if (step.steps != null && step.steps.length > 0) {
                                    for (int k = 0; k < step.steps.length; k++) {
                                        DirectionsStep step1 = step.steps[k];
                                        EncodedPolyline points1 = step1.polyline;
                                        if (points1 != null) {
                                            // decodePath expands the encoded polyline into its
                                            // ordered points, which are converted to the map
                                            // library's LatLng type.
                                            List<com.google.maps.model.LatLng> coords1 = points1.decodePath();
                                            for (com.google.maps.model.LatLng coord1 : coords1) {
                                                decodedPath.add(new LatLng(coord1.lat, coord1.lng));
                                            }
                                        }
                                    }
                                } else {
                                    EncodedPolyline points = step.polyline;
                                    if (points != null) {
                                        List<com.google.maps.model.LatLng> coords = points.decodePath();
                                        for (com.google.maps.model.LatLng coord : coords) {
                                            decodedPath.add(new LatLng(coord.lat, coord.lng));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The polyline is colorPrimary and 5 px wide; addPolyline must run on the main thread, so
        // it is posted there.
        if(decodedPath.size() > 0){
            PolylineOptions opts = new PolylineOptions().addAll(decodedPath).color(
                    ContextCompat.getColor(context, R.color.colorPrimary)
            ).width(5);

            runOnUiThread(() -> googleMap.addPolyline(opts));
        }
    }

    /**
     * ACTION_CALL dials at once without the dialer's confirmation and needs CALL_PHONE granted;
     * both callers reach it only after that check. The contact number is appended to "tel:" as it
     * is.
     */
    void callClient(){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + productOrder.getContactPhone()));
        startActivity(callIntent);
    }

    /**
     * Binds the buttons to the order's status, in the sequence Driver Assigned, In Transit,
     * Arrived, Fill Started, Fill Ended. A status that matches no case leaves the buttons
     * unchanged.
     */
    void setOrderStatus(){
        switch (productOrder.getStatus()){
            // From here the main button sends "In Transit".
            case "Driver Assigned":
                btnCall.setVisibility(View.VISIBLE);
                btnNavigate.setVisibility(View.VISIBLE);
                btnFill.setText("Start Journey");
                btnFill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call Server
                        loader = Util.loader("Starting Journey", activity);

                        // A fresh order carries the change instead of the full order, so only the
                        // fields set below are sent.
                        productOrderUpdate = new ProductOrder();
                        productOrderUpdate.setStatus("In Transit");
                        productOrderUpdate.setProductId(productOrder.getProductId());
                        productOrderUpdate.setCompanyId(productOrder.getCompanyId());
                        productOrderUpdate.setId(productOrder.getId());
                        productOrderUpdate.setPrice(productOrder.getPrice());
                        productOrderUpdate.setQuantity(productOrder.getQuantity());

                        loader.show();

                        presenter.updateOrderStatus(productOrderUpdate,
                                new Callbacks.OnProductOrderUpdateComplete() {
                                    @Override
                                    public void onSuccess(ProductOrder data, String msg) {
                                        loader.dismiss();
                                        // The local status changes only after the server confirms,
                                        // and the rebind makes the next tap send the next status;
                                        // on error the status and button stay the same, so the tap
                                        // can be retried.
                                        productOrder.setStatus("In Transit");
                                        setOrderStatus();
                                    }

                                    @Override
                                    public void onError(String msg, String operation) {
                                        loader.dismiss();
                                    }
                                });
                    }
                });
                break;
            // From here the main button sends "Arrived".
            case "In Transit":
                btnCall.setVisibility(View.VISIBLE);
                btnNavigate.setVisibility(View.VISIBLE);
                btnFill.setText("Mark Arrived");
                btnFill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call Server
                        loader = Util.loader("Arriving client's address", activity);

                        productOrderUpdate = new ProductOrder();
                        productOrderUpdate.setStatus("Arrived");
                        productOrderUpdate.setProductId(productOrder.getProductId());
                        productOrderUpdate.setCompanyId(productOrder.getCompanyId());
                        productOrderUpdate.setId(productOrder.getId());
                        productOrderUpdate.setPrice(productOrder.getPrice());
                        productOrderUpdate.setQuantity(productOrder.getQuantity());

                        loader.show();

                        presenter.updateOrderStatus(productOrderUpdate,
                                new Callbacks.OnProductOrderUpdateComplete() {
                                    @Override
                                    public void onSuccess(ProductOrder data, String msg) {
                                        loader.dismiss();
                                        productOrder.setStatus("Arrived");
                                        setOrderStatus();
                                    }

                                    @Override
                                    public void onError(String msg, String operation) {
                                        loader.dismiss();
                                    }
                                });
                    }
                });
                break;
            // Navigation is hidden once the driver has arrived; the call button's visibility is
            // not touched, so it keeps its earlier state.
            case "Arrived":
                btnNavigate.setVisibility(View.GONE);
                btnFill.setText("Start Fill");
                btnFill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call Server
                        loader = Util.loader("Starting Fill", activity);

                        productOrderUpdate = new ProductOrder();
                        productOrderUpdate.setStatus("Fill Started");
                        productOrderUpdate.setProductId(productOrder.getProductId());
                        productOrderUpdate.setCompanyId(productOrder.getCompanyId());
                        productOrderUpdate.setId(productOrder.getId());
                        productOrderUpdate.setPrice(productOrder.getPrice());
                        productOrderUpdate.setQuantity(productOrder.getQuantity());

                        loader.show();

                        presenter.updateOrderStatus(productOrderUpdate,
                                new Callbacks.OnProductOrderUpdateComplete() {
                                    @Override
                                    public void onSuccess(ProductOrder data, String msg) {
                                        loader.dismiss();
                                        productOrder.setStatus("Fill Started");
                                        setOrderStatus();
                                    }

                                    @Override
                                    public void onError(String msg, String operation) {
                                        loader.dismiss();
                                    }
                                });
                    }
                });
                break;
            // Only the button's text and listener change here; every button keeps its current
            // visibility.
            case "Fill Started":
                btnFill.setText("End Fill");
                btnFill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call Server
                        loader = Util.loader("Ending Fill", activity);

                        productOrderUpdate = new ProductOrder();
                        productOrderUpdate.setStatus("Fill Ended");
                        productOrderUpdate.setProductId(productOrder.getProductId());
                        productOrderUpdate.setCompanyId(productOrder.getCompanyId());
                        productOrderUpdate.setId(productOrder.getId());
                        productOrderUpdate.setPrice(productOrder.getPrice());
                        productOrderUpdate.setQuantity(productOrder.getQuantity());

                        loader.show();

                        presenter.updateOrderStatus(productOrderUpdate,
                                new Callbacks.OnProductOrderUpdateComplete() {
                                    @Override
                                    public void onSuccess(ProductOrder data, String msg) {
                                        loader.dismiss();
                                        productOrder.setStatus("Fill Ended");
                                        setOrderStatus();
                                    }

                                    @Override
                                    public void onError(String msg, String operation) {
                                        loader.dismiss();
                                    }
                                });
                    }
                });
                break;
            // All later statuses hide the three buttons, so this screen offers no further step for
            // them.
            case "Fill Ended":
            case "Payment Pending":
            case "Payment Completed":
            case "Payment Confirmed":
            case "Order Accepted":
            case "Order Rejected":
            case "Processing":
            case "Owner Accepted":
            case "Order Completed":
            case "Review Submitted":
                btnFill.setVisibility(View.GONE);
                btnNavigate.setVisibility(View.GONE);
                btnCall.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Back always opens the orders list and finishes this screen, instead of returning to whatever
     * screen came before.
     */
    @Override
    public void onBackPressed() {
        //Return to the orders list
        startActivity(new Intent(context, ProductOrdersActivity.class));
        finish();
    }

    /**
     * Sends the order id with the position. Both callbacks are empty, so a failed upload is
     * neither shown nor retried; the next location update simply sends a new one.
     */
    void updateDriverLocation(double lat, double lon){
        DriverLocationModel model = new DriverLocationModel();
        model.setOrderId(productOrder.getId());
        model.setLatitude(lat);
        model.setLongitude(lon);

        presenter.updateDriverLocation(model, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String msg, String operation) {

            }
        });
    }
}
