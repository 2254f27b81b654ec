package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the backend's delivery endpoints (a driver's product orders, their status steps and
 * the driver's last location per order) and for Google's Directions service, which the app reaches
 * here through GeoApiContext's base URL. Seeded from deliveries.json.
 */
public class Deliveries {
    /** The steps an order takes while the driver delivers it, in order. */
    private static final List<String> STEPS = Arrays.asList("Driver Assigned", "In Transit", "Arrived", "Fill Started", "Fill Ended");

    private final StandInServer server;

    public Deliveries(StandInServer server) {
        this.server = server;
        server.load("deliveries.json");
        server.on("GET /delivery/DriverOrders/{driverId}", c -> server.where("productOrders", "driverId", c.path.get("driverId")));
        server.on("PUT /order/Product", this::updateStatus);
        server.on("POST /OrderFulfilment/UpdateDriverLocation", this::driverLocation);
        server.open("GET /maps/api/directions/json", this::route);
    }

    /** Moves the order to the status sent, which must be the step after its own. */
    private Object updateStatus(StandInServer.Call c) {
        JsonObject update = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject order = server.find("productOrders", "id", update.get("id").getAsString());
        String status = order.get("status").getAsString();
        String next = update.get("status").getAsString();
        if (STEPS.indexOf(status) < 0 || STEPS.indexOf(next) != STEPS.indexOf(status) + 1)
            throw new StandInServer.Fail(400, "The order is " + status + ", it can't be " + next);
        order.addProperty("status", next);
        return order;
    }

    /** Keeps the last location sent for each order. */
    private Object driverLocation(StandInServer.Call c) {
        JsonObject location = server.gson().fromJson(c.body, JsonObject.class);
        String orderId = server.find("productOrders", "id", location.get("orderId").getAsString()).get("id").getAsString();
        JsonArray locations = server.list("driverLocations");
        for (JsonElement old : server.where("driverLocations", "orderId", orderId))
            locations.remove(old);
        locations.add(location);
        return "";
    }

    /** A Directions reply: one route of one leg and one step, straight from the origin to the destination ("lat, lng"). */
    private Object route(StandInServer.Call c) {
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", PolylineEncoding.encode(new LatLng[]{point(c.query.get("origin")), point(c.query.get("destination"))}));
        JsonObject step = new JsonObject();
        step.addProperty("travel_mode", "DRIVING");
        step.add("polyline", polyline);
        JsonObject reply = server.gson().fromJson("{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[]}]}]}", JsonObject.class);
        reply.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonArray("steps").add(step);
        reply.getAsJsonArray("routes").get(0).getAsJsonObject().add("overview_polyline", polyline);
        return reply;
    }

    private static LatLng point(String latLng) {
        String[] parts = latLng.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }
}
