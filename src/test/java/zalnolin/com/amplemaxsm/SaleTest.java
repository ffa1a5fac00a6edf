/*
 * Drives the order screen end to end under Robolectric. Each test signs in as an agent and opens a
 * client's order screen through openSale, then fills the header with fillForm and adds lines with
 * addProduct. It then presses save or send and checks either the local database, through the Sale
 * model and raw SQL, or the JSON the fake backend recorded. addProduct returns only once its new
 * row shows, so lines are added strictly one after another. The asserted amounts rest on the
 * prices, discounts, stock and ids the backend data holds for the clients and products named, for
 * example CEM50 at 190 a bag.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalnolin.com.amplemaxsm.model.ProductPrice;
import zalnolin.com.amplemaxsm.model.Sale;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import host.Device;

/** Taking an order for a client: the order screen, from the client screen. */
@RunWith(RobolectricTestRunner.class)
public class SaleTest extends AppTest {

    private ActivitySale openSale() {
        return openSale("Martillo");
    }

    private ActivitySale openSale(String clientName) {
        ActivityClient client = openClient(signIn("agente1", "ana123"), clientName);
        click(root(client), R.id.client_btnSale);
        ActivitySale sale = follow(client, ActivitySale.class);
        // The screen fills its spinners and list after it opens, so the wait holds until both
        // views exist; using them earlier would find null.
        waitFor(() -> sale.findViewById(R.id.sale_spnSaleCond) != null && sale.findViewById(R.id.sale_recy) != null);
        return sale;
    }

    /** Picks date, condition (position 1 is "CONT", 0 days), address, no invoice, delivery, priority 1 and contact. */
    private void fillForm(ActivitySale sale, int condition) {
        View root = root(sale);
        click(root, R.id.sale_lblDate);
        DatePickerDialog picker = (DatePickerDialog) topDialog();
        // Tomorrow keeps the delivery date in the future whatever day the test runs, and
        // Calendar.MONTH is already zero-based as updateDate expects.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        select(root, R.id.sale_spnSaleCond, condition);
        select(root, R.id.sale_spnAddress, 1);
        // Position 2 leaves the order uninvoiced; the invoiced-order test selects position 1
        // afterwards to override it.
        select(root, R.id.sale_spnInvoice, 2);
        select(root, R.id.sale_spnDelivery, 1);
        select(root, R.id.sale_spnPriority, 2);
        select(root, R.id.sale_spnContact, 1);
    }

    /** A product searched by its key and picked in the suggestions, with the quantity typed in the product dialog. */
    private void addProduct(ActivitySale sale, String key, String quantity) {
        // The search uses the key's first three characters, so a shorter key makes substring
        // throw, and get() throws when no suggestion carries the exact key, failing the test here.
        List<String[]> suggestions = Device.searchSuggestions(sale, key.substring(0, 3));
        String[] pick = suggestions.stream().filter(x -> x[0].equals(key)).findFirst().get();
        // The suggestion reaches the screen as a new intent, and the product dialog it opens is
        // read back next as the top dialog.
        sale.onNewIntent(Device.suggestionIntent(sale, pick));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) topDialog();
        ((EditText) dialog.findViewById(R.id.addProduct_txtQuantity)).setText(quantity);
        // The row count is taken before OK is pressed, so the wait below ends only once exactly
        // one more row shows; a product that adds no new row never ends it.
        RecyclerViewCount rows = new RecyclerViewCount(sale);
        int count = rows.get();
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows.get() == count + 1);
    }

    /**
     * Reads the adapter afresh on every call instead of keeping a number, so a waiting lambda sees
     * rows added after it was made.
     */
    private static class RecyclerViewCount {
        private final ActivitySale sale;

        RecyclerViewCount(ActivitySale sale) {
            this.sale = sale;
        }

        int get() {
            return ((androidx.recyclerview.widget.RecyclerView) sale.findViewById(R.id.sale_recy)).getAdapter().getItemCount();
        }
    }

    private static void swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 5 px inside the right edge and moves a tenth of the width every 10 ms;
        // on a 500 px row x goes 495, 445, … down to -5, then lifts at 5 after 150 ms.
        float y = row.getHeight() / 2f, x = row.getWidth() - 5;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x - k * row.getWidth() / 10f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5, y, 0));
        // Runs the main looper's pending work so the row's open state is settled before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last element of the backend's sales array is the order posted most recently; an empty
     * array makes get throw.
     */
    private JsonObject lastSale() {
        JsonArray sales = backend.data().getAsJsonArray("sales");
        return sales.get(sales.size() - 1).getAsJsonObject();
    }

    @Test
    public void savesAnOrderWithTheLinesLeftAfterASwipe() {
        ActivitySale sale = openSale();
        // an order saved earlier already holds id 1000
        HelperDb.exec(app, "INSERT INTO Sale(rowid, Sal_Id, Usr_Id) VALUES(1000, 1000, 7)");
        fillForm(sale, 1);
        addProduct(sale, "CEM50", "5");
        addProduct(sale, "MORT25", "2");
        View mortar = row(root(sale), R.id.sale_recy, "Mortero");
        swipeLeft(mortar);
        assertTrue(((com.daimajia.swipe.SwipeLayout) mortar).isOpen());
        click(mortar, R.id.listSaleProdcut_txtDelete);
        assertNull(row(root(sale), R.id.sale_recy, "Mortero"));

        click(root(sale), R.id.sale_btnSave);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("Pedido guardado");

        Sale stored = new Sale(7);
        stored.setContext(app);
        ArrayList<Sale> saved = stored.getByUserId();
        assertEquals(1, saved.size());
        assertEquals(1, saved.get(0).SaleDetail.size());
        assertEquals("CEM50", saved.get(0).SaleDetail.get(0).Pro_Key);
        // Only the cement line survives the delete: 5 bags at 190 less 2 off each gives 950 − 10 =
        // 940.
        assertEquals(5 * 190.0 - 5 * 2.0, saved.get(0).Sal_Amount, 0.001);
        assertEquals(1001, saved.get(0).Sal_Id);
        assertEquals("1", local("SELECT COUNT(*) FROM Sale WHERE Sal_Id=1000"));

        // the contact's orders
        stored.Cct_Aux = saved.get(0).Cct_Aux;
        // Setting the saved order's contact on the query object makes the contact lookup return
        // that same order.
        assertEquals(1001, stored.getByAuxContact().get(0).Sal_Id);
    }

    @Test
    public void sendsAnOrderToTheBackend() {
        ActivitySale sale = openSale();
        // Under condition position 2 the 5 bags carry no discount, 5 × 190 = 950, whereas the
        // first test's position 1 took 2 off each.
        fillForm(sale, 2);
        addProduct(sale, "CEM50", "5");
        click(root(sale), R.id.sale_btnSend);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitForDialog("recibido");

        JsonObject sent = lastSale();
        assertEquals(101, sent.get("Cli_Id").getAsInt());
        assertEquals(111, sent.get("Add_From").getAsInt());
        assertEquals(950.0, sent.get("Sal_Amount").getAsDouble(), 0.001);
        assertEquals("CEM50", sent.getAsJsonArray("SaleDetail").get(0).getAsJsonObject().get("Pro_Key").getAsString());
    }

    @Test
    public void discountsFollowConditionVolumeAndOffer() {
        ActivitySale sale = openSale();
        fillForm(sale, 1);
        // 40 bags reach the volume threshold of 40: condition 2 + volume 5 off per bag
        addProduct(sale, "CEM50", "40");
        // 10 bags stay under the threshold of 50: condition 1 + offer 1.5 off per bag
        addProduct(sale, "MORT25", "10");
        // Worked out as 40 × (190 − 2 − 5) = 40 × 183 = 7,320; the mortar's 970 is 10 × (99.50 − 1
        // − 1.5), and 7,320 + 970 makes the total.
        assertTrue(texts(row(root(sale), R.id.sale_recy, "Cemento")).contains("$7,320.00"));
        assertTrue(texts(row(root(sale), R.id.sale_recy, "Mortero")).contains("$970.00"));
        assertEquals("Total: $8,290.00", text(root(sale), R.id.sale_lblTotal));
    }

    @Test
    public void aProductShortOfStockIsReportedBeforeSending() {
        ActivitySale sale = openSale();
        fillForm(sale, 2);
        addProduct(sale, "VAR38", "2");
        click(root(sale), R.id.sale_btnSend);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        ActivityNoInventory report = follow(sale, ActivityNoInventory.class);
        assertTrue(texts(root(report)).contains("Bodega Norte"));
        // a report the server does not take keeps the screen open to send it again
        backend.change(db -> db.addProperty("lostSales", 0));
        shadowOf(report).clickMenuItem(R.id.menu_activity_no_inventory_close);
        waitForDialog("No se pudo enviar el reporte");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        // Dismissing the failure dialog must leave the report screen running so the agent can
        // retry.
        assertFalse(report.isFinishing());
        backend.change(db -> db.add("lostSales", new JsonArray()));
        shadowOf(report).clickMenuItem(R.id.menu_activity_no_inventory_close);
        waitForDialog("Reporte enviado correctamente");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        // Once the report screen closes, sending resumes and the order still goes out carrying the
        // short VAR38 line, as the last assertion checks.
        returnTo(sale, report);
        waitForDialog("recibido");

        JsonElement lost = backend.data().getAsJsonArray("lostSales").get(0);
        assertEquals("VAR38", lost.getAsJsonObject().get("ClaveProducto").getAsString());
        // The warehouses travel as a JSON array of names, here holding one.
        assertEquals("[\"Bodega Norte\"]", lost.getAsJsonObject().get("Bodegas").toString());
        assertEquals("VAR38", lastSale().getAsJsonArray("SaleDetail").get(0).getAsJsonObject().get("Pro_Key").getAsString());
    }

    @Test
    public void anInvoicedOrderOverTheCreditLimitTakesInvoiceDataAndAdvances() {
        ActivitySale sale = openSale();
        fillForm(sale, 2);
        // Position 1 makes the order invoiced, which is what leads to the invoice-use screen.
        select(root(sale), R.id.sale_spnInvoice, 1);
        // 100 bags pass the volume threshold, so each costs 190 − 5 = 185, giving the 18,500
        // compared with the credit left.
        addProduct(sale, "CEM50", "100");
        click(root(sale), R.id.sale_btnSend);
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        ActivitySelectInvoice invoice = follow(sale, ActivitySelectInvoice.class);
        // The invoice uses load after the screen opens; confirming before G01 shows would send
        // without it.
        waitFor(() -> texts(root(invoice)).contains("G01"));
        shadowOf(invoice).clickMenuItem(R.id.menu_activity_select_invoice_action_ok);
        returnTo(sale, invoice);

        // 18,500 on 30 days' credit is over the 17,500 the client has left: the advances are offered
        ActivityAnticiposClient advances = follow(sale, ActivityAnticiposClient.class);
        waitFor(() -> row(root(advances), R.id.client_anticipos_recy, "ANT-77") != null);
        row(root(advances), R.id.client_anticipos_recy, "ANT-77").findViewById(R.id.listdebt_multiselect_check).performClick();
        shadowOf(advances).clickMenuItem(R.id.menu_activity_select_invoice_action_ok);
        returnTo(sale, advances);
        waitForDialog("recibido");

        JsonObject sent = lastSale();
        assertEquals(1, sent.get("Sal_Invoice").getAsInt());
        assertEquals("G01", sent.get("InvoiceUse").getAsString());
        assertEquals("ANT-77", sent.get("Anticipos").getAsString());
        assertEquals(0, sent.get("Sal_Status").getAsInt());
    }

    @Test
    public void theAgentPicksTheWarehouseForADeliveryAddressWithoutCoordinates() {
        ActivitySale sale = openSale("Rivera");
        fillForm(sale, 1);
        Spinner addresses = sale.findViewById(R.id.sale_spnAddress);
        for (int k = 0; k < addresses.getCount(); k++) {
            // The address is found by its label because its position is not fixed; if no item
            // matches, the position chosen in fillForm stays selected.
            if (String.valueOf(addresses.getItemAtPosition(k)).equals("Bodega Rivera")) select(root(sale), R.id.sale_spnAddress, k);
        }
        addProduct(sale, "MORT25", "4");
        click(root(sale), R.id.sale_btnSend);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        ActivitySelectAddress warehouses = follow(sale, ActivitySelectAddress.class);
        tap(row(root(warehouses), R.id.select_address_recy, "Bodega Sur"));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        returnTo(sale, warehouses);
        waitForDialog("recibido");
        // Add_From holds the warehouse the agent picked, not the client's own address.
        assertEquals(121, lastSale().get("Add_From").getAsInt());
        assertEquals(504, lastSale().get("Add_To").getAsInt());
    }

    @Test
    public void aPriceStoredAloneReadsBackWithItsDate() {
        launch(ActivityLogin.class, new android.content.Intent(app, ActivityLogin.class));
        ProductPrice price = new ProductPrice(7);
        price.setContext(app);
        price.Pro_Id = 399;
        price.Ctp_Id = 1;
        price.Ppr_Unity = "BULTO";
        price.DataVersion = "1";
        // Date.equals needs the same millisecond, so the stored value must read back without
        // losing precision.
        price.DataValidDate = new Date(1924992000000L);
        price.insert();
        assertEquals(new Date(1924992000000L), price.getByProductIdClientTypeId().get(0).DataValidDate);
    }

    @Test
    public void anEmptyOrderIsRefused() {
        ActivitySale sale = openSale();
        click(root(sale), R.id.sale_btnSend);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // With no date, condition or product filled in, the check rejects the order.
        waitForDialog("Llene todos los campos");
        // No PostSale call means the refusal happens before anything is sent.
        assertEquals(0, backend.calls().stream().filter(c -> c.contains("PostSale")).count());
    }
}
