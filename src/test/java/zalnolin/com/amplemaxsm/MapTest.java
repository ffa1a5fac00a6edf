/*
 * Covers location and the map. The first test calls GpsManager.start with a callback and feeds a
 * fix through Robolectric's LocationManager shadow. The main looper must run before the callback
 * sees that fix. The second test signs in, taps a client's coordinate label on the home map, and
 * expects the client screen for that pin.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalnolin.com.amplemaxsm.model.GpsManager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The maps and location stand-ins under the app's own map screen and GpsManager. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTest {

    @Test
    public void gpsManagerGetsThePositionAndroidReports() {
        GpsManager gps = new GpsManager();
        // A one-element array lets the lambda store the location, because captured locals must be
        // effectively final.
        Location[] got = new Location[1];
        // The callback keeps the last location from the result it is given, and start must report
        // success.
        assertTrue(gps.start(app, result -> got[0] = result.getLastLocation()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.4326);
        fix.setLongitude(-99.1332);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Running the queued main-looper tasks delivers the simulated fix before the assertion;
        // without it got[0] could still be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19.4326, got[0].getLatitude(), 1e-9);
        gps.stop();
    }

    @Test
    public void aClientsPinOnTheMapOpensTheClient() {
        ActivityHome home = signIn("agente1", "ana123");
        // The label is the pin's coordinates with six decimals, for example 19.4326 shown as
        // 19.432600, and the test finds the pin by that text.
        waitFor(() -> texts(root(home)).contains("19.432600, -99.133200"));
        tapText(root(home), "19.432600, -99.133200");
        ActivityClient client = follow(home, ActivityClient.class);
        assertEquals("Ferreteria El Martillo", text(root(client), R.id.client_lblName));
    }
}
