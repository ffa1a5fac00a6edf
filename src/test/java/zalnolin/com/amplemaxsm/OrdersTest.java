/*
 * Tests the orders screens reached from the home drawer: the month's list, the supervisor's agent
 * picker, partial and whole cancellation, the quantity limit, and the status info list. Each test
 * opens an order row from home to reach ActivitySaleDetail, then ActivityCancelSale for the
 * order's lines. Tapping a line opens ActivityAddCanceled for its quantity. Assertions check what
 * the screens show and the sale JSON held in the backend's "sales" array after the cancellation is
 * sent.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Mis pedidos" and "Info pedidos": the orders of the month, their detail and their cancellation. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppTest {

    /**
     * Fires the drawer menu item as if the user picked it, then waits until that section's list
     * view exists; it returns the same home so calls can be chained.
     */
    private ActivityHome openDrawerItem(ActivityHome home, int item, int list) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> home.findViewById(list) != null);
        return home;
    }

    /**
     * Pending work is finished before the row is searched. The row whose text contains the client
     * name is tapped, and the detail screen it starts is returned.
     */
    private ActivitySaleDetail openOrder(ActivityHome home, String client) {
        finishWork();
        waitFor(() -> row(root(home), R.id.sales_recy, client) != null);
        tap(row(root(home), R.id.sales_recy, client));
        return follow(home, ActivitySaleDetail.class);
    }

    /**
     * Linear search by Sal_Id; it returns null when no sale matches, so a chained get on the
     * result would then throw.
     */
    private JsonObject serverSale(int id) {
        for (JsonElement s : backend.data().getAsJsonArray("sales")) {
            if (s.getAsJsonObject().get("Sal_Id").getAsInt() == id) return s.getAsJsonObject();
        }
        return null;
    }

    /** Cancels the given quantity of one line of the order: line row text, unit position, quantity. */
    private ActivityCancelSale cancelLine(ActivitySaleDetail detail, String line, int unit, String quantity) {
        click(root(detail), R.id.saleDetail_btnCancel);
        ActivityCancelSale cancel = follow(detail, ActivityCancelSale.class);
        tap(row(root(cancel), R.id.cancel_sale_recy, line));
        ActivityAddCanceled amount = follow(cancel, ActivityAddCanceled.class);
        select(root(amount), R.id.add_canceled_spnUnity, unit);
        type(root(amount), R.id.add_canceled_lblQuantityValue, quantity);
        // When the quantity is accepted, the amount screen finishes and control goes back to the
        // cancel screen. When it is refused, the screen stays open, so the caller can wait for its
        // message dialog.
        shadowOf(amount).clickMenuItem(R.id.menu_activity_add_canceled_action_ok);
        if (amount.isFinishing()) returnTo(cancel, amount);
        return cancel;
    }

    @Test
    public void anAgentListsTheOrdersOfTheMonthAndOpensOne() {
        ActivityHome home = openDrawerItem(signIn("agente1", "ana123"), R.id.item_mis_pedidos, R.id.sales_recy);
        ActivitySaleDetail detail = openOrder(home, "Construcciones Rivera");
        // The title is the order amount with a thousands separator and two decimals: 1100 shows as
        // 1,100.00.
        assertEquals("1,100.00", text(root(detail), R.id.sale_lblTitle));
        assertEquals("Contado", text(root(detail), R.id.saleDetail_lblSaleCond));
        assertEquals("Entrega a domicilio", text(root(detail), R.id.saleDetail_lblDelivery));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.saleDetail_btnCancel).getVisibility());
    }

    @Test
    public void aSupervisorPicksAnAgentAndHimself() {
        ActivityHome home = openDrawerItem(signIn("super1", "sofia123"), R.id.item_mis_pedidos, R.id.sales_recy);
        Spinner agents = home.findViewById(R.id.sales_spnAgent);
        // The spinner holds three entries, and positions 1 and 2 are the ones used below.
        assertEquals(3, agents.getCount());
        select(root(home), R.id.sales_spnAgent, 1);
        waitFor(() -> texts(root(home)).contains("$ 1,800.00"));
        select(root(home), R.id.sales_spnAgent, 2);
        // Requiring that 1,800.00 is gone ensures that the list was replaced for the new agent
        // rather than only extended.
        waitFor(() -> texts(root(home)).contains("$ 1,300.00") && !texts(root(home)).contains("$ 1,800.00"));
        ActivitySaleDetail detail = openOrder(home, "Materiales Hernandez");
        assertEquals("1,300.00", text(root(detail), R.id.sale_lblTitle));
        assertEquals("CLI201", text(root(detail), R.id.sale_lblSubTitle1));
    }

    @Test
    public void partOfAnOrderThenAWholeOrderAreCancelled() {
        ActivityHome home = openDrawerItem(signIn("agente1", "ana123"), R.id.item_mis_pedidos, R.id.sales_recy);
        ActivitySaleDetail detail = openOrder(home, "Ferreteria El Martillo");
        // Cancels one unit of the Varilla line, using the second unit choice, so only part of
        // order 4001 is cancelled.
        ActivityCancelSale cancel = cancelLine(detail, "Varilla", 1, "1");
        type(root(cancel), R.id.cancel_sale_txtComments, "Sin varilla en obra");
        shadowOf(cancel).clickMenuItem(R.id.menu_cancel_sale_action_ok);
        waitForDialog("Datos enviados correctamente");
        JsonObject partial = serverSale(4001);
        // After the partial cancel the server sale has status 2 and its amount is reduced to 3700.
        assertEquals(2, partial.get("Sal_Status").getAsInt());
        assertEquals(3700.0, partial.get("Sal_Amount").getAsDouble(), 0.001);

        // Closing the dialog and then going back twice returns to the orders list, so the second
        // order can be opened from it.
        pressDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
        returnTo(detail, cancel);
        returnTo(home, detail);
        detail = openOrder(home, "Construcciones Rivera");
        cancel = cancelLine(detail, "Mortero", 0, "10");
        shadowOf(cancel).clickMenuItem(R.id.menu_cancel_sale_action_ok);
        waitForDialog("Datos enviados correctamente");
        // Cancelling all 10 of the only Mortero line cancels the order as a whole, with status 3.
        assertEquals(3, serverSale(4002).get("Sal_Status").getAsInt());
        pressDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
        returnTo(detail, cancel);
        returnTo(home, detail);
        // The list row for the wholly cancelled order then shows "Cancelado".
        waitFor(() -> texts(row(root(home), R.id.sales_recy, "Construcciones Rivera")).contains("Cancelado"));
    }

    @Test
    public void cancellingMoreThanTheLineIsRefused() {
        ActivityHome home = openDrawerItem(signIn("agente1", "ana123"), R.id.item_mis_pedidos, R.id.sales_recy);
        ActivitySaleDetail detail = openOrder(home, "Ferreteria El Martillo");
        cancelLine(detail, "Cemento", 0, "20");
        // A quantity of 20 exceeds the limit named in the message, so the amount screen stays open
        // and shows this refusal.
        waitForDialog("La cantidad no puede ser mayor a 3700.00");
    }

    @Test
    public void anOrderWithCentsCancelledLineByLineIsCancelledWhole() {
        // Reshapes sale 4002 before sign-in: the mortar line becomes 1 × 10.10, a cement line of 1
        // × 20.20 is added, and the total becomes 30.30. In doubles, 10.10 + 20.20 is
        // 30.299999999999997 rather than exactly 30.30, so cancelling both lines must still count
        // as a whole cancellation despite the cents.
        backend.change(db -> {
            for (JsonElement s : db.getAsJsonArray("sales")) {
                JsonObject sale = s.getAsJsonObject();
                if (sale.get("Sal_Id").getAsInt() != 4002) continue;
                JsonObject mortar = sale.getAsJsonArray("SaleDetail").get(0).getAsJsonObject();
                mortar.addProperty("Sdt_Quatity", 1);
                mortar.addProperty("Sdt_Price", 10.10);
                mortar.addProperty("Sdt_Amount", 10.10);
                // A deep copy keeps the cement edits from changing the mortar line it was copied
                // from.
                JsonObject cement = mortar.deepCopy();
                cement.addProperty("Sdt_Consec", 2);
                cement.addProperty("Pro_Id", 301);
                cement.addProperty("Pro_Key", "CEM50");
                cement.addProperty("Pro_Name", "Cemento gris 50 kg");
                cement.addProperty("Sdt_Price", 20.20);
                cement.addProperty("Sdt_Amount", 20.20);
                sale.getAsJsonArray("SaleDetail").add(cement);
                sale.addProperty("Sal_Amount", 30.30);
            }
        });
        ActivityHome home = openDrawerItem(signIn("agente1", "ana123"), R.id.item_mis_pedidos, R.id.sales_recy);
        ActivitySaleDetail detail = openOrder(home, "Construcciones Rivera");
        click(root(detail), R.id.saleDetail_btnCancel);
        ActivityCancelSale cancel = follow(detail, ActivityCancelSale.class);
        for (String line : new String[]{"Mortero", "Cemento"}) {
            tap(row(root(cancel), R.id.cancel_sale_recy, line));
            ActivityAddCanceled amount = follow(cancel, ActivityAddCanceled.class);
            // a quantity longer than the field takes is cut to its nine digits
            type(root(amount), R.id.add_canceled_lblQuantityValue, "12345678901");
            assertEquals("123456789", text(root(amount), R.id.add_canceled_lblQuantityValue));
            // One unit is then entered, which is the whole quantity of each line.
            type(root(amount), R.id.add_canceled_lblQuantityValue, "1");
            shadowOf(amount).clickMenuItem(R.id.menu_activity_add_canceled_action_ok);
            // Each accepted line finishes the amount screen, so control goes back to the cancel
            // screen before the next line is tapped.
            returnTo(cancel, amount);
        }
        shadowOf(cancel).clickMenuItem(R.id.menu_cancel_sale_action_ok);
        waitForDialog("Datos enviados correctamente");
        // With every line cancelled in full, the order gets the whole-cancellation status 3, the
        // same as in the integer case.
        assertEquals(3, serverSale(4002).get("Sal_Status").getAsInt());
    }

    @Test
    public void theStatusInfoListsTheOrdersWithTheirStates() {
        ActivityHome home = openDrawerItem(signIn("agente1", "ana123"), R.id.item_info_pedidos, R.id.sales_info_recy);
        // Rows are found by the "Pedido P-" label followed by the sale id.
        waitFor(() -> row(root(home), R.id.sales_info_recy, "Pedido P-4001") != null);
        String order = texts(row(root(home), R.id.sales_info_recy, "Pedido P-4001"));
        // Order 4001 shows the state "Validado" and CAM-12, while order 4002 is still "Pendiente
        // validaciones".
        assertTrue(order.contains("Validado"));
        assertTrue(order.contains("CAM-12"));
        assertTrue(texts(row(root(home), R.id.sales_info_recy, "Pedido P-4002")).contains("Pendiente validaciones"));
    }
}
