/*
 * Tests for the driver's side: a driver signs in to the shipment list, starts a shipment, arrives
 * at and delivers each order, reports incidents, and finally ends the shipment. Arrival depends on
 * a location fix, which standAt feeds to the shadow LocationManager before the main looper is
 * idled. Most buttons ask for confirmation through a custom dialog and then show a result dialog,
 * both handled by confirm. Outcomes are checked on the first shipment in the backend data and on
 * its orders, found by Ord_Id.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** The driver's jobs: shipments and their orders, from the driver's home screen. */
@RunWith(RobolectricTestRunner.class)
public class DriverTest extends AppTest {

    /**
     * Signs in as the driver, opens shipment EMB-1001 and waits until its order OV-6002 is listed,
     * so the detail screen has finished loading.
     */
    private ActivityShipingDetail openShipment() {
        ActivityHomeChofer home = signIn("chofer1", "jorge123", ActivityHomeChofer.class);
        waitFor(() -> row(root(home), R.id.shiping_recy, "EMB-1001") != null);
        tap(row(root(home), R.id.shiping_recy, "EMB-1001"));
        ActivityShipingDetail detail = follow(home, ActivityShipingDetail.class);
        waitFor(() -> row(root(detail), R.id.shiping_detail_recy, "OV-6002") != null);
        return detail;
    }

    /** Taps a button that asks for confirmation, confirms, and acknowledges the answer. */
    private void confirm(View root, int button, String answer) {
        click(root, button);
        // The confirmation is a custom dialog; its OK button is clicked directly since it is not a
        // standard dialog button.
        topDialog().findViewById(R.id.dialogConfirm_btnOk).performClick();
        waitForDialog(answer);
        // The negative button closes the result dialog.
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
    }

    private JsonObject shipment() {
        // The tests only use the first shipment in the backend data.
        return backend.data().getAsJsonArray("shipments").get(0).getAsJsonObject();
    }

    /**
     * Each entry of "Orders" wraps the order in an "Order" object; the inner object is returned,
     * or null when no order has that id.
     */
    private JsonObject order(int id) {
        for (JsonElement o : shipment().getAsJsonArray("Orders")) {
            if (o.getAsJsonObject().getAsJsonObject("Order").get("Ord_Id").getAsInt() == id) return o.getAsJsonObject().getAsJsonObject("Order");
        }
        return null;
    }

    private void standAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // A 5 m accuracy and the current time keep the fix fresh and precise enough to be used.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the fix to the app's listeners before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityOrderDetail openOrder(ActivityShipingDetail detail, String folio) {
        tap(row(root(detail), R.id.shiping_detail_recy, folio));
        return follow(detail, ActivityOrderDetail.class);
    }

    private ActivityShipingDetail startedShipment() {
        ActivityShipingDetail detail = openShipment();
        confirm(root(detail), R.id.shiping_detail_btnInit, "Salida de bodega registrada");
        // The shipment counts as started once its status label reads "EN RUTA".
        waitFor(() -> text(root(detail), R.id.shiping_detail_lbl2).equals("EN RUTA"));
        return detail;
    }

    @Test
    public void aDriverSignsInToTheShipmentList() {
        ActivityHomeChofer home = signIn("chofer1", "jorge123", ActivityHomeChofer.class);
        waitFor(() -> row(root(home), R.id.shiping_recy, "EMB-1001") != null);
        assertTrue(texts(row(root(home), R.id.shiping_recy, "EMB-1001")).contains("PENDIENTE"));
        assertEquals("Embarques", home.getTitle().toString());
        // with the session stored, the launcher screen goes straight to the driver's home
        follow(launch(ActivityLogin.class, new android.content.Intent(app, ActivityLogin.class)), ActivityHomeChofer.class);
    }

    @Test
    public void aShipmentIsStartedAndEndedOnceItsOrdersAreDone() {
        ActivityShipingDetail detail = startedShipment();
        // Once started, both the start and end buttons stay disabled until every order is done.
        assertFalse(detail.findViewById(R.id.shiping_detail_btnInit).isEnabled());
        assertFalse(detail.findViewById(R.id.shiping_detail_btnEnd).isEnabled());
        for (String folio : new String[]{"OV-6001", "OV-6002"}) {
            ActivityOrderDetail order = openOrder(detail, folio);
            JsonObject o = order(folio.equals("OV-6001") ? 6001 : 6002);
            // The order's GPS field holds "lat,lng", so splitting on the comma gives the latitude
            // first and the longitude second.
            String[] gps = o.get("Ord_EnvioDireccionGPS").getAsString().split(",");
            standAt(Double.parseDouble(gps[0]), Double.parseDouble(gps[1]));
            confirm(root(order), R.id.order_detail_btnInit, "Llegada registrada");
            returnTo(detail, order);
            // A fresh order screen is opened for the delivery step after returning from the
            // arrival step.
            order = openOrder(detail, folio);
            confirm(root(order), R.id.order_detail_btnEnd, "Entrega registrada");
            returnTo(detail, order);
        }
        waitFor(() -> detail.findViewById(R.id.shiping_detail_btnEnd).isEnabled());
        confirm(root(detail), R.id.shiping_detail_btnEnd, "Embarque finalizado");
        // After the end the backend shipment has Shp_Estatus 3.
        assertEquals(3, shipment().getAsJsonObject("Shiping").get("Shp_Estatus").getAsInt());
    }

    @Test
    public void aShipmentIncidentIsReported() {
        ActivityShipingDetail detail = startedShipment();
        click(root(detail), R.id.shiping_detail_btnIncident);
        ActivityShipingIncident incident = follow(detail, ActivityShipingIncident.class);
        waitFor(() -> texts(root(incident)).contains("Accidente en ruta"));
        tapText(root(incident), "Accidente en ruta");
        // The checkbox is ticked before sending, alongside the chosen status.
        click(root(incident), R.id.shiping_incident_chk);
        confirm(root(incident), R.id.shiping_incident_btnEnviar, "Incidencia registrada");
        returnTo(detail, incident);
        assertEquals("ACCIDENTE EN RUTA", shipment().getAsJsonObject("Shiping").get("Shp_EstatusDesc").getAsString());
        // A shipment incident also marks its order 6001 as "REPROGRAMADA" on the backend.
        assertEquals("REPROGRAMADA", order(6001).get("Ord_EstatusEmbarqueDesc").getAsString());
    }

    @Test
    public void anOrderIsArrivedAtAndLeftAndOnlyOneOrderIsOpenAtATime() {
        ActivityShipingDetail detail = startedShipment();
        ActivityOrderDetail first = openOrder(detail, "OV-6001");
        standAt(19.4330, -99.1330);
        confirm(root(first), R.id.order_detail_btnInit, "Llegada registrada");
        returnTo(detail, first);
        // Arrival moves order 6001 to Ord_EstatusEmbarque 2.
        assertEquals(2, order(6001).get("Ord_EstatusEmbarque").getAsInt());

        ActivityOrderDetail second = openOrder(detail, "OV-6002");
        standAt(19.3600, -99.1400);
        click(root(second), R.id.order_detail_btnInit);
        // Arriving at the second order is refused while the first is still open, and its status
        // stays at 1.
        waitForDialog("existe una orden que aún no ha sido concluida");
        assertEquals(1, order(6002).get("Ord_EstatusEmbarque").getAsInt());
        pressDialog(DialogInterface.BUTTON_NEGATIVE);

        first = openOrder(detail, "OV-6001");
        confirm(root(first), R.id.order_detail_btnEnd, "Entrega registrada");
        assertEquals("ENTREGADO", order(6001).get("Ord_EstatusEmbarqueDesc").getAsString());
    }

    @Test
    public void arrivingFartherThan1500MetresIsRefused() {
        ActivityShipingDetail detail = startedShipment();
        ActivityOrderDetail order = openOrder(detail, "OV-6001");
        // about 2 km north of the delivery point
        standAt(19.4506, -99.1332);
        click(root(order), R.id.order_detail_btnInit);
        waitForDialog("necesitas estar a una distancia");
        // The refused arrival leaves the order's status at 1.
        assertEquals(1, order(6001).get("Ord_EstatusEmbarque").getAsInt());
        pressDialog(DialogInterface.BUTTON_NEGATIVE);

        // the driver leaves the screen, comes back beside the delivery point, and the new fix counts
        comeBack(order);
        standAt(19.4330, -99.1330);
        confirm(root(order), R.id.order_detail_btnInit, "Llegada registrada");
    }

    @Test
    public void locationAllowedAfterItsReasonIsShownStartsTheTracking() {
        ActivityShipingDetail detail = startedShipment();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both location permissions are denied and the rationale flag is set, so opening the order
        // screen shows the reason dialog first.
        shadowOf(app).denyPermissions(location);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        ActivityOrderDetail order = openOrder(detail, "OV-6001");
        waitForDialog("These permissions are mandatory");
        // The permissions are granted before the dialog is answered, so the request that follows
        // succeeds.
        shadowOf(app).grantPermissions(location);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Device.answerPermissions hands the permission result back to the order screen, after
        // which the fix from standAt can be used for the arrival.
        Device.answerPermissions(order);
        standAt(19.4330, -99.1330);
        confirm(root(order), R.id.order_detail_btnInit, "Llegada registrada");
    }

    @Test
    public void aShipmentWithoutOrdersOffersNoAction() {
        // Replaces the shipment's orders with an empty array before the driver signs in.
        backend.change(db -> db.getAsJsonArray("shipments").get(0).getAsJsonObject().add("Orders", new com.google.gson.JsonArray()));
        ActivityHomeChofer home = signIn("chofer1", "jorge123", ActivityHomeChofer.class);
        waitFor(() -> row(root(home), R.id.shiping_recy, "EMB-1001") != null);
        tap(row(root(home), R.id.shiping_recy, "EMB-1001"));
        ActivityShipingDetail detail = follow(home, ActivityShipingDetail.class);
        // Waits until no dialog is left showing, so the detail screen has finished loading.
        waitFor(() -> topDialog() == null);
        assertFalse(detail.findViewById(R.id.shiping_detail_btnInit).isEnabled());
    }

    @Test
    public void withoutAnIncidentStatusToChooseNothingIsSent() {
        backend.change(db -> {
            // Both status catalogs come back empty, so neither incident screen has a status to
            // choose.
            db.add("shipmentStatus", new com.google.gson.JsonArray());
            db.add("orderStatus", new com.google.gson.JsonArray());
        });
        ActivityShipingDetail detail = startedShipment();
        click(root(detail), R.id.shiping_detail_btnIncident);
        ActivityShipingIncident shipment = follow(detail, ActivityShipingIncident.class);
        // Lets the status loading finish before the send button is pressed.
        finishWork();
        click(root(shipment), R.id.shiping_incident_btnEnviar);
        // Either no dialog is open or the open one lacks the confirmation button, so nothing is
        // offered for sending.
        assertNull(topDialog() == null ? null : topDialog().findViewById(R.id.dialogConfirm_btnOk));

        ActivityOrderDetail order = openOrder(detail, "OV-6002");
        click(root(order), R.id.order_detail_btnIncident);
        ActivityOrderIncident incident = follow(order, ActivityOrderIncident.class);
        finishWork();
        click(root(incident), R.id.order_incident_btnEnviar);
        assertNull(topDialog() == null ? null : topDialog().findViewById(R.id.dialogConfirm_btnOk));
    }

    @Test
    public void anOrderIncidentIsReported() {
        ActivityShipingDetail detail = startedShipment();
        ActivityOrderDetail order = openOrder(detail, "OV-6002");
        click(root(order), R.id.order_detail_btnIncident);
        ActivityOrderIncident incident = follow(order, ActivityOrderIncident.class);
        waitFor(() -> texts(root(incident)).contains("Cliente ausente"));
        tapText(root(incident), "Cliente ausente");
        confirm(root(incident), R.id.order_incident_btnEnviar, "Incidencia registrada");
        returnTo(order, incident);
        // After an order incident the order screen is closed as well.
        assertTrue(order.isFinishing());
        assertEquals("CLIENTE AUSENTE", order(6002).get("Ord_EstatusEmbarqueDesc").getAsString());
    }
}
