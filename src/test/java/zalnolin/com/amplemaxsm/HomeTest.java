/*
 * Tests for signing in and for the agent's home screen: rejected credentials, the sync that fills
 * the local tables on first sign-in, the resync when the screen comes back, the advert dialog, the
 * drawer and the location tracker. Backend data is changed through backend.change before a sign-in
 * to produce awkward replies, and HelperDb edits the local database to stand for earlier days or
 * offline edits. Checks read local tables through local() and the backend's list of calls, where
 * the "api " or "api-desa " prefix tells which backend was used. The advert tests move the default
 * time zone, both java.util's and Joda's, so that the sign-in falls inside an advert window, and
 * put it back afterwards.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.AuthCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/** Signing in, the home screen's sync, its adverts, its drawer and the position tracking. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /**
     * Launches a new login screen, fills customer, user and password, and presses OK; the screen
     * is returned for the caller to inspect.
     */
    private ActivityLogin submit(String customer, String user, String password) {
        ActivityLogin login = launch(ActivityLogin.class, new Intent(app, ActivityLogin.class));
        type(root(login), R.id.login_txtCustomer, customer);
        type(root(login), R.id.login_txtUser, user);
        type(root(login), R.id.login_txtPass, password);
        click(root(login), R.id.login_btnOk);
        return login;
    }

    private String signInFails(String customer, String user, String password) {
        ActivityLogin login = submit(customer, user, password);
        // Waits for any dialog message and asserts that no other screen was started, then returns
        // the message so the caller can check it.
        waitFor(() -> !dialogMessage().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        return dialogMessage();
    }

    @Test
    public void anAgentSignsInAndWrongOrEmptyCredentialsAreRefused() {
        assertTrue(signInFails("demo", "agente1", "wrong").contains("Credenciales invalidas"));
        // All-empty fields get the same invalid-credentials message as a wrong password.
        assertTrue(signInFails("", "", "").contains("Credenciales invalidas"));

        ActivityHome home = signIn("agente1", "ana123");
        assertEquals("Inicio", home.getTitle().toString());
        // The signed-in user is stored locally with Usr_InSession 1 and Usr_Id 7.
        assertEquals("7", local("SELECT Usr_Id FROM User WHERE Usr_InSession=1"));
        // A successful sign-in also sends the device token to the backend.
        assertTrue(backend.calls().contains("api Security/UpdateUserTokenDevice"));
    }

    @Test
    public void aSignInOpensOneHomeScreen() {
        ActivityLogin login = submit("demo", "agente1", "ana123");
        waitFor(() -> backend.calls().contains("api Security/UpdateUserTokenDevice"));
        finishWork();
        int homes = 0;
        // Drains every activity the login started; ComponentName's text has the form
        // "ComponentInfo{package/class}", so the ending ".ActivityHome}" matches the home screen
        // only.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            if (String.valueOf(next.getComponent()).endsWith(".ActivityHome}")) homes++;
        }
        assertEquals(1, homes);
    }

    /**
     * Returns the backend user with the given Usr_Key, or null when none matches.
     */
    private static JsonObject user(JsonObject db, String key) {
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("Usr_Key").getAsString().equals(key)) return u.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aSignInReplyThatDoesNotMapIsRefusedWithoutACrash() {
        // Usr_FirstName becomes a JSON object where the sign-in reply normally has a string.
        backend.change(db -> user(db, "agente1").add("Usr_FirstName", new JsonObject()));
        ActivityLogin login = submit("demo", "agente1", "ana123");
        // Waits for all dialogs to close, then checks that the login started no screen.
        waitFor(() -> topDialog() == null);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aUserWithoutAgentsGetsTheHomeScreen() {
        backend.change(db -> {
            // A deep copy of agente1 with a new id, key and Prf_Id 3 keeps the password "ana123"
            // while leaving the copy with no clients of its own.
            JsonObject seller = user(db, "agente1").deepCopy();
            seller.addProperty("Usr_Id", 40);
            seller.addProperty("Usr_Key", "vendedor3");
            seller.addProperty("Prf_Id", 3);
            db.getAsJsonArray("users").add(seller);
        });
        signIn("vendedor3", "ana123");
        // The new user reaches the home screen but no clients are stored.
        assertEquals("0", local("SELECT COUNT(*) FROM Client"));
    }

    @Test
    public void catalogRowsWithoutSomeFieldsAreStoredAndAFailedPartStopsOnlyItself() {
        backend.change(db -> {
            // The first contact loses its email, the first product gets an empty discount list and
            // the first client type loses its name.
            db.getAsJsonArray("contacts").get(0).getAsJsonObject().remove("Cct_Email");
            db.getAsJsonArray("products").get(0).getAsJsonObject().add("ProductDiscounts", new JsonArray());
            db.getAsJsonArray("clientTypes").get(0).getAsJsonObject().remove("Ctp_Name");
        });
        signIn("agente1", "ana123");
        // The counts match the full seed despite the missing fields, as
        // theHomeSyncFillsTheLocalTables expects for contacts and client types.
        assertEquals("2", local("SELECT COUNT(*) FROM ClientContact"));
        assertEquals("2", local("SELECT COUNT(*) FROM ClientType"));
        assertEquals("4", local("SELECT COUNT(*) FROM ProductDiscount"));
        assertEquals("2", local("SELECT COUNT(*) FROM ProductPrice WHERE Pro_Id=305"));

        // a batch that fails part way stores none of its rows
        AuthCode codes = new AuthCode(7);
        // Only this instance gets a context, since it is the one that performs the insert.
        codes.setContext(app);
        AuthCode code = new AuthCode(7);
        code.Aut_Id = 9001;
        code.Aut_Code = "Q1W2E3";
        code.Aut_DateUsed = new Date();
        code.Aut_Comment = "";
        code.Aut_VerifiedNumber = "";
        // The list holds the same object twice, so both rows carry Aut_Id 9001.
        ArrayList<AuthCode> twice = new ArrayList<>(Arrays.asList(code, code));
        codes.insert(twice);
        assertEquals("0", local("SELECT COUNT(*) FROM AuthCode WHERE Aut_Id=9001"));
    }

    @Test
    public void fiveHundredCompanyAddressesComeInPagesOnce() {
        backend.change(db -> {
            JsonArray addresses = db.getAsJsonArray("addresses");
            // Ids 1000 to 1496 add 497 copies of the first address, which with the three company
            // addresses of the seed makes the 500 counted below.
            for (int id = 1000; id < 1497; id++) {
                JsonObject office = addresses.get(0).getAsJsonObject().deepCopy();
                office.addProperty("Add_Id", id);
                addresses.add(office);
            }
        });
        signIn("agente1", "ana123");
        // Each copy must be stored once, with none lost or duplicated between pages.
        assertEquals("500", local("SELECT COUNT(*) FROM Address WHERE Adt_Id IN (1,2)"));
    }

    @Test
    public void aProductDownloadThatKeepsFailingEndsTheSync() {
        // "products" turns into a number instead of an array, so the product download cannot
        // succeed.
        backend.change(db -> db.addProperty("products", 0));
        signIn("agente1", "ana123");
        assertEquals("0", local("SELECT COUNT(*) FROM Product"));
        // The clients are still stored even though the product part failed.
        assertEquals("3", local("SELECT COUNT(*) FROM Client"));
    }

    @Test
    public void newAdvertsAreFetchedOnTheNextDay() {
        ActivityHome home = signIn("agente1", "ana123");
        // The backend's advert stamp is moved far ahead while the local consulted date is moved
        // far back, so the resync treats the adverts as changed.
        backend.change(db -> db.getAsJsonArray("customers").get(0).getAsJsonObject().getAsJsonObject("UpdateTables")
                .addProperty("Uta_Advertising", "01/01/2031 00:00:00"));
        HelperDb.exec(app, "UPDATE UpdateTables SET UTa_ConsultedDate='2001-01-01 00:00:00'");
        comeBack(home);
        // A second advert request proves the adverts were fetched again.
        waitFor(() -> backend.calls().stream().filter(c -> c.endsWith("Catalog/GetCustomerAdvertising")).count() >= 2);
    }

    @Test
    public void theHomeScreenIsRebuiltAfterARotation() {
        ActivityHome home = rotate(signIn("agente1", "ana123"));
        // The rotated activity must rebuild its pager and give it an adapter.
        waitFor(() -> home.findViewById(R.id.homeMain_pager) != null
                && ((ViewPager) home.findViewById(R.id.homeMain_pager)).getAdapter() != null);
    }

    @Test
    public void theDemoBoxTalksToTheDemoBackend() {
        ActivityLogin login = launch(ActivityLogin.class, new Intent(app, ActivityLogin.class));
        type(root(login), R.id.login_txtCustomer, "demo");
        type(root(login), R.id.login_txtUser, "agente1");
        type(root(login), R.id.login_txtPass, "ana123");
        click(root(login), R.id.login_chkDemo);
        click(root(login), R.id.login_btnOk);
        follow(login, ActivityHome.class);
        waitFor(() -> backend.calls().contains("api-desa Catalog/GetCustomerAdvertising"));
        // No call may go to the regular backend; the space after "api" keeps "api-desa" calls from
        // matching.
        assertTrue(backend.calls().stream().noneMatch(c -> c.startsWith("api ")));
    }

    @Test
    public void aStoredSessionGoesStraightToTheHomeScreen() {
        signIn("agente1", "ana123");
        ActivityLogin again = launch(ActivityLogin.class, new Intent(app, ActivityLogin.class));
        follow(again, ActivityHome.class);
    }

    @Test
    public void theHomeSyncFillsTheLocalTables() {
        ActivityHome home = signIn("agente1", "ana123");
        assertEquals("5", local("SELECT COUNT(*) FROM Product"));
        // The product search table must hold one row per product.
        assertEquals("5", local("SELECT COUNT(*) FROM ProductFTS"));
        assertEquals("3", local("SELECT COUNT(*) FROM Client"));
        assertEquals("4", local("SELECT COUNT(*) FROM Debt"));
        assertEquals("2", local("SELECT COUNT(*) FROM ClientContact"));
        assertEquals("4", local("SELECT COUNT(*) FROM Address WHERE Adt_Id IN (3,4)"));
        assertEquals("3", local("SELECT COUNT(*) FROM Address WHERE Adt_Id IN (1,2)"));
        assertEquals("2", local("SELECT COUNT(*) FROM Brand"));
        assertEquals("2", local("SELECT COUNT(*) FROM ClientType"));
        assertEquals("3", local("SELECT COUNT(*) FROM SaleCondition"));
        assertEquals("3", local("SELECT COUNT(*) FROM SaleCanceled"));
        String image = local("SELECT Ads_urlImage FROM Advertising WHERE Ads_Id=2");
        // The advert image is saved as a local file that must not be empty.
        assertTrue(new File(image).length() > 0);
        assertTrue(texts(root(home)).contains("Ferreteria El Martillo"));
    }

    @Test
    public void addressesAndContactsEditedOfflineAreUploadedByTheNextSync() {
        ActivityHome home = signIn("agente1", "ana123");
        // The Updated flags mark rows changed while offline.
        HelperDb.exec(app, "UPDATE ClientContact SET Cct_Phone='5551112233', Cct_Updated=1 WHERE Cct_Id=701");
        HelperDb.exec(app, "UPDATE Address SET Add_GPSLat='19.5', Add_GPSLong='-99.2', Add_Updated=1 WHERE Add_Id=501");
        comeBack(home);
        waitFor(() -> backend.calls().contains("api Catalog/UpdateClientAddress"));
        // Once uploaded, both flags are cleared locally back to 0.
        waitFor(() -> "0".equals(local("SELECT Add_Updated FROM Address WHERE Add_Id=501"))
                && "0".equals(local("SELECT Cct_Updated FROM ClientContact WHERE Cct_Id=701")));
        for (JsonElement a : backend.data().getAsJsonArray("addresses")) {
            if (a.getAsJsonObject().get("Add_Id").getAsInt() == 501) assertEquals("19.5", a.getAsJsonObject().get("Add_GPSLat").getAsString());
        }
        for (JsonElement c : backend.data().getAsJsonArray("contacts")) {
            if (c.getAsJsonObject().get("Cct_Id").getAsInt() == 701) assertEquals("5551112233", c.getAsJsonObject().get("Cct_Phone").getAsString());
        }
    }

    @Test
    public void unlockCodesAreRefreshedOnceADay() {
        ActivityHome home = signIn("agente1", "ana123");
        // All codes are deactivated locally and the codes stamp is pushed back, so the resync must
        // download the codes anew.
        HelperDb.exec(app, "UPDATE AuthCode SET Aut_Activated=0");
        HelperDb.exec(app, "UPDATE UpdateTables SET UTa_CodesDB='2001-01-01 00:00:00'");
        comeBack(home);
        waitFor(() -> backend.calls().stream().filter(c -> c.endsWith("Security/SignUser")).count() == 2);
        // The fresh download brings back exactly one activated code.
        waitFor(() -> "1".equals(local("SELECT COUNT(*) FROM AuthCode WHERE Aut_Activated=1")));
    }

    /** Signs the agent in in a zone where it is now between 08:00 and 09:00, inside the first advert window. */
    private void signInDuringTheFirstAdvertWindow(Runnable then) {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            // Offset in hours, from -12 to +11, that makes the local hour 8: at 20 UTC, floorMod(8
            // - 20 + 12, 24) - 12 = -12, and at 3 UTC, floorMod(17, 24) - 12 = 5.
            int offset = Math.floorMod(8 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
            // "%+03d" writes the sign and two digits, so 5 gives "GMT+05:00" and -12 gives
            // "GMT-12:00".
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
            // Joda keeps its own default zone, so it is set as well for code that reads the time
            // through Joda.
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()));
            signIn("agente1", "ana123");
            then.run();
        } finally {
            // Both zones are restored in finally so a failing check cannot change later tests.
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    @Test
    public void aSingleAdvertCanBeClosedAtOnce() {
        // Removing the second advert leaves one, so the close button is expected at once.
        backend.change(db -> db.getAsJsonArray("advertising").remove(1));
        signInDuringTheFirstAdvertWindow(() -> {
            Dialog ads = topDialog();
            View close = ads.findViewById(R.id.dialog_ads_btn);
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            assertFalse(ads.isShowing());
        });
    }

    @Test
    public void noAdvertsMeansNoAdvertDialog() {
        backend.change(db -> db.add("advertising", new JsonArray()));
        // Passes if no dialog that is still showing holds the advert close button.
        signInDuringTheFirstAdvertWindow(() -> assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_ads_btn) != null)));
    }

    @Test
    public void theAdvertsTurnAndCanBeClosed() {
        signInDuringTheFirstAdvertWindow(() -> {
            Dialog ads = topDialog();
            View close = ads.findViewById(R.id.dialog_ads_btn);
            View image = (View) close.getParent();
            Drawable first = image.getBackground();
            // With more than one advert the close button starts hidden.
            assertEquals(View.GONE, close.getVisibility());
            // After 7 seconds the background must be a different drawable, meaning the next advert
            // is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertNotSame(first, image.getBackground());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            // After a further 7 seconds the close button appears.
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            assertFalse(ads.isShowing());
        });
    }

    /**
     * Returns the class of the fragment in the main container, or null when none is shown.
     */
    private static Class<?> shownFragment(ActivityHome home) {
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return f == null ? null : f.getClass();
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        ActivityHome home = signIn("agente1", "ana123");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        Object[][] items = {{R.id.item_mis_pedidos, FragmentSales.class}, {R.id.item_ventap, FragmentVentaPerdida.class},
                {R.id.item_info_pedidos, FragmentSalesInfo.class}, {R.id.item_metas, FragmentMetas.class},
                {R.id.item_inicio, FragmentHomeMain.class}};
        for (Object[] item : items) {
            drawer.getMenu().performIdentifierAction((Integer) item[0], 0);
            // Each drawer item must replace the fragment in the main container with its own
            // screen.
            waitFor(() -> shownFragment(home) == item[1]);
        }
        // An agent's drawer hides the agents item that a supervisor sees.
        assertTrue(!drawer.getMenu().findItem(R.id.item_vendedores).isVisible());

        shadowOf(home).clickMenuItem(R.id.menu_home_addClient);
        ActivityAddClient form = follow(home, ActivityAddClient.class);
        // The add-client form opens with action 1; reading with a default of 0 shows whether the
        // extra is there at all.
        assertEquals(1, form.getIntent().getIntExtra("action", 0));

        drawer.getMenu().performIdentifierAction(R.id.item_salir, 0);
        Intent launcher = shadowOf(home).getNextStartedActivity();
        // The exit item starts the launcher home screen, not the login.
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void deletingTheDataReturnsToTheLoginScreen() {
        ActivityHome home = signIn("agente1", "ana123");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.item_eliminar_datos, 0);
        waitForDialog("eliminar los datos");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        // After deletion the User table has no rows left.
        assertNull(local("SELECT Usr_Id FROM User"));
        // Drains the activities queued before the deletion, so the check below only sees what the
        // new login starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens started before the deletion
        }
        ActivityLogin login = launch(ActivityLogin.class, new Intent(app, ActivityLogin.class));
        // With the session gone, a new login screen starts nothing by itself.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void thePositionTrackerStoresAFix() {
        signIn("agente1", "ana123");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.43);
        fix.setLongitude(-99.13);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The tracker stores the fix under the signed-in user, id 7, with the latitude as sent.
        waitFor(() -> "19.43".equals(local("SELECT Utr_Latitude FROM UserTrack WHERE Usr_Id=7")));
    }
}
