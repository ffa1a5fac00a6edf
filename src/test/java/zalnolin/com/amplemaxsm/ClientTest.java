/*
 * Robolectric tests that sign an agent in, open a client from the home list and drive the client
 * screen and the forms it starts: new and edited clients, delivery addresses with map coordinates,
 * contacts and related clients. Each test starts from the seeded backend data that the base class
 * provides. Checks go either to the backend's recorded JSON (its "requests" and "addresses"
 * arrays) or to the local database through local(). The last test binds the two debt list adapters
 * directly, with no activity, to check that a reused row holder is fully rebound.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalnolin.com.amplemaxsm.custom.ListDebtAdapter;
import zalnolin.com.amplemaxsm.custom.ListDebtMultiSelectAdapter;
import zalnolin.com.amplemaxsm.model.Debt;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** The client screen, opened from the home list, and the jobs it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest extends AppTest {

    /**
     * Returns the newest entry of the backend's "requests" array, so it must be read right after
     * the request under test is sent; with an empty array the index -1 throws.
     */
    private JsonObject lastRequest() {
        JsonArray requests = backend.data().getAsJsonArray("requests");
        return requests.get(requests.size() - 1).getAsJsonObject();
    }

    /**
     * Linear search of the backend addresses by exact Add_Name; the first match wins and null
     * means no address has that name.
     */
    private JsonObject serverAddress(String name) {
        for (JsonElement a : backend.data().getAsJsonArray("addresses")) {
            if (a.getAsJsonObject().get("Add_Name").getAsString().equals(name)) return a.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aClientIsFoundByNameInTheHomeList() {
        // openClient looks the client up in the home list by a part of its name, so "Rivera"
        // reaches "Construcciones Rivera".
        ActivityClient client = openClient(signIn("agente1", "ana123"), "Rivera");
        assertEquals("Construcciones Rivera", text(root(client), R.id.client_lblName));
        assertTrue(texts(root(client)).contains("Av. Tlalpan"));
        assertTrue(texts(root(client)).contains("Cheque Devuelto"));
    }

    @Test
    public void aClientWithoutMainAddressShowsWithItsNameAndOpensWithItsId() {
        ActivityClient client = openClient(signIn("agente1", "ana123"), "San Juan");
        assertEquals("Tlapaleria San Juan", text(root(client), R.id.client_lblName));
        // The key label holds the "Clave: " prefix followed by the client's key.
        assertEquals("Clave: CLI103", text(root(client), R.id.client_lblKey));
    }

    @Test
    public void newClientAndClientChangeRequestsReachTheBackend() {
        ActivityHome home = signIn("agente1", "ana123");
        shadowOf(home).clickMenuItem(R.id.menu_home_addClient);
        ActivityAddClient form = follow(home, ActivityAddClient.class);
        type(root(form), R.id.add_client_txtName, "Abarrotes La Esperanza");
        type(root(form), R.id.add_client_txtShortName, "ESPERANZA");
        type(root(form), R.id.add_client_txtCalle, "Av. Juarez");
        type(root(form), R.id.add_client_txtNeigh, "Centro");
        type(root(form), R.id.add_client_txtExt, "12");
        type(root(form), R.id.add_client_txtContactPhone, "5556667777");
        shadowOf(form).clickMenuItem(R.id.menu_dialog_add_client_action_add);
        waitForDialog("Cliente enviado correctamente");
        // The request for a brand-new client carries Operacion 1.
        assertEquals(1, lastRequest().get("Operacion").getAsInt());
        assertEquals("Abarrotes La Esperanza", lastRequest().get("Nombre").getAsString());

        ActivityClient client = openClient(home, "Martillo");
        shadowOf(client).clickMenuItem(R.id.menu_client_edit);
        ActivityAddClient edit = follow(client, ActivityAddClient.class);
        assertEquals("Ferreteria El Martillo", text(root(edit), R.id.add_client_txtName));
        type(root(edit), R.id.add_client_txtShortName, "MARTILLO");
        type(root(edit), R.id.add_client_txtContactPhone, "5550000001");
        shadowOf(edit).clickMenuItem(R.id.menu_dialog_add_client_action_add);
        // The edit sends a second request with Operacion 2, so the test waits on the newest
        // request's operation rather than on a dialog.
        waitFor(() -> lastRequest().get("Operacion").getAsInt() == 2);
        // The edit request is keyed by the existing client's key, not by any name typed into the
        // form.
        assertEquals("CLI101", lastRequest().get("Clave").getAsString());
    }

    @Test
    public void aDeliveryAddressIsAddedWithMapCoordinatesThenEditedAndDeleted() {
        ActivityClient client = openClient(signIn("agente1", "ana123"), "Martillo");
        click(root(client), R.id.client_btnAddAddress);
        ActivityAddAddress form = follow(client, ActivityAddAddress.class);
        type(root(form), R.id.dialog_add_address_txtName, "Obra Satelite");
        type(root(form), R.id.dialog_add_address_txtAddress, "Circuito Novelistas");
        type(root(form), R.id.dialog_add_address_txtExt, "45");
        type(root(form), R.id.dialog_add_address_txtNeigh, "Ciudad Satelite");
        type(root(form), R.id.dialog_add_address_txtLocality, "Satelite");
        type(root(form), R.id.dialog_add_address_txtTown, "Naucalpan");
        type(root(form), R.id.dialog_add_address_txtZip, "53100");
        // State index 0 is selected; the check below expects the backend to store it as
        // Add_StateId 1.
        select(root(form), R.id.dialog_add_address_spnState, 0);

        click(root(form), R.id.dialog_add_address_btnAddCoords);
        ActivityAddCoordinate map = follow(form, ActivityAddCoordinate.class);
        waitFor(() -> texts(root(map)).contains("Mapa:"));
        // The long click goes to the parent of the "Mapa:" label, which withTextParent finds, not
        // to the label itself.
        withTextParent(root(map), "Mapa:").performLongClick();
        // on a device whose language writes decimals with a comma
        Locale language = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The add action has to build the coordinate text while the comma-decimal locale is in
            // force, which is what the pattern check after returnTo tests.
            shadowOf(map).clickMenuItem(R.id.menu_activity_add_coords_action_add);
        } finally {
            // Restored in finally so a failing click cannot leave the German locale set for the
            // tests that follow.
            Locale.setDefault(language);
        }
        returnTo(form, map);
        // Both numbers must use a dot as decimal mark and be joined by a single comma, for example
        // "19.51,-99.23"; a German "19,51" would fail the match.
        assertTrue(text(root(form), R.id.dialog_add_address_txtCoordinates).matches("-?\\d+\\.\\d+,-?\\d+\\.\\d+"));

        shadowOf(form).clickMenuItem(R.id.menu_dialog_add_address_action_add);
        waitForDialog("Operación Realizada Correctamente");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        returnTo(client, form);
        JsonObject added = serverAddress("Obra Satelite");
        // The newly added address is stored on the backend with address type 5.
        assertEquals(5, added.get("Adt_Id").getAsInt());
        assertEquals(1, added.get("Add_StateId").getAsInt());
        assertEquals("Satelite", added.get("Add_Locality").getAsString());

        tap(row(root(client), R.id.client_recyAddresses, "Obra Satelite"));
        ActivityAddAddress edit = follow(client, ActivityAddAddress.class);
        assertEquals("Satelite", text(root(edit), R.id.dialog_add_address_txtLocality));
        type(root(edit), R.id.dialog_add_address_txtName, "Obra Satelite II");
        shadowOf(edit).clickMenuItem(R.id.menu_dialog_add_address_action_add);
        waitForDialog("Operación Realizada Correctamente");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        returnTo(client, edit);
        // An edit keeps the backend row's Add_Id and only changes its fields, so the locality
        // stays as before.
        assertEquals(added.get("Add_Id"), serverAddress("Obra Satelite II").get("Add_Id"));
        assertEquals("Satelite", serverAddress("Obra Satelite II").get("Add_Locality").getAsString());

        tap(row(root(client), R.id.client_recyAddresses, "Obra Satelite II"));
        ActivityAddAddress delete = follow(client, ActivityAddAddress.class);
        // coordinates without the comma between them are refused, not split
        String coordinates = text(root(delete), R.id.dialog_add_address_txtCoordinates);
        type(root(delete), R.id.dialog_add_address_txtCoordinates, "19.51");
        shadowOf(delete).clickMenuItem(R.id.menu_dialog_add_address_action_delete);
        waitForDialog("Llene todos los campos");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // Putting back the text read before restores a valid "lat,lng" pair, so the second delete
        // goes through.
        type(root(delete), R.id.dialog_add_address_txtCoordinates, coordinates);
        shadowOf(delete).clickMenuItem(R.id.menu_dialog_add_address_action_delete);
        waitForDialog("Operación Realizada Correctamente");
        pressDialog(DialogInterface.BUTTON_NEGATIVE);
        returnTo(client, delete);
        // After the delete the backend row is still there with Add_Status 2, while the client's
        // address list no longer shows it.
        assertEquals(2, serverAddress("Obra Satelite II").get("Add_Status").getAsInt());
        assertNull(row(root(client), R.id.client_recyAddresses, "Obra Satelite II"));
    }

    @Test
    public void aContactIsAddedEditedAndDeletedOnTheDevice() {
        ActivityClient client = openClient(signIn("agente1", "ana123"), "Martillo");
        click(root(client), R.id.client_btnAddContact);
        ActivityAddContact form = follow(client, ActivityAddContact.class);
        type(root(form), R.id.dialog_add_contact_txtName, "Laura Vega");
        type(root(form), R.id.dialog_add_contact_txtPhone, "5552223344");
        shadowOf(form).clickMenuItem(R.id.menu_dialog_add_contact_action_add);
        returnTo(client, form);
        // The new contact's row shows both the name and the phone that was typed.
        assertTrue(texts(row(root(client), R.id.client_recyContacts, "Laura Vega")).contains("5552223344"));

        tap(row(root(client), R.id.client_recyContacts, "Laura Vega"));
        ActivityAddContact edit = follow(client, ActivityAddContact.class);
        type(root(edit), R.id.dialog_add_contact_txtPhone, "5559990000");
        shadowOf(edit).clickMenuItem(R.id.menu_dialog_add_contact_action_add);
        returnTo(client, edit);
        assertTrue(texts(row(root(client), R.id.client_recyContacts, "Laura Vega")).contains("5559990000"));

        tap(row(root(client), R.id.client_recyContacts, "Laura Vega"));
        ActivityAddContact delete = follow(client, ActivityAddContact.class);
        shadowOf(delete).clickMenuItem(R.id.menu_dialog_add_contact_action_delete);
        returnTo(client, delete);
        assertNull(row(root(client), R.id.client_recyContacts, "Laura Vega"));
        // The deleted contact stays in the local ClientContact table with Cct_Status 2 and is only
        // dropped from the list.
        assertEquals("2", local("SELECT Cct_Status FROM ClientContact WHERE Cct_Name='Laura Vega'"));
    }

    @Test
    public void aRelatedClientRequestReachesTheBackend() {
        ActivityClient client = openClient(signIn("agente1", "ana123"), "Martillo");
        shadowOf(client).clickMenuItem(R.id.menu_client_relation);
        ActivityAddRelation form = follow(client, ActivityAddRelation.class);
        type(root(form), R.id.add_relation_txtNombre, "Martillo Sucursal Norte");
        type(root(form), R.id.add_relation_txtClave, "CLI101N");
        shadowOf(form).clickMenuItem(R.id.menu_dialog_add_client_action_add);
        waitForDialog("alta enviada correctamente");
        // The relation request names the open client as "Cliente" and the new branch as "Nombre".
        assertEquals("CLI101", lastRequest().get("Cliente").getAsString());
        assertEquals("Martillo Sucursal Norte", lastRequest().get("Nombre").getAsString());
    }

    /**
     * Builds a debt whose MovID and both date fields all carry the given string; the two calls
     * below pass an eight-digit compact form and a dashed form.
     */
    private static Debt debt(String issued) {
        Debt debt = new Debt(7);
        debt.Mov = "Nota Remision";
        debt.MovID = "NR-" + issued;
        debt.Sucursal = "Matriz";
        debt.FechaEmision = issued;
        debt.Vencimiento = issued;
        return debt;
    }

    @Test
    public void aReusedDebtRowShowsItsOwnTickAndReportsItsOwnDebt() {
        Debt chosen = debt("20260101");
        chosen.Selected = 1;
        // The first debt is flagged as selected and the second is not, so binding each in turn
        // shows whether the checkbox follows the debt or the holder.
        ArrayList<Debt> debts = new ArrayList<>(Arrays.asList(chosen, debt("2026-01-02")));
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));

        ListDebtMultiSelectAdapter ticks = new ListDebtMultiSelectAdapter();
        ticks.arrDebts = debts;
        // A single holder is bound to both positions, the way a RecyclerView reuses one row view
        // while scrolling.
        ListDebtMultiSelectAdapter.ViewHolder tick = ticks.onCreateViewHolder(parent, 0);
        ticks.onBindViewHolder(tick, 0);
        assertTrue(tick.check.isChecked());
        ticks.onBindViewHolder(tick, 1);
        // Binding the unselected debt into the same holder must clear the tick left by the first
        // bind.
        assertFalse(tick.check.isChecked());

        // the second debt's date does not parse
        ListDebtAdapter rows = new ListDebtAdapter();
        rows.arrDebt = debts;
        // A one-element array so the lambda can record the index it receives; -1 means no tap
        // arrived.
        int[] tapped = {-1};
        rows.setOnClickListener(idx -> tapped[0] = idx);
        ListDebtAdapter.ViewHolder row = rows.onCreateViewHolder(parent, 0);
        rows.onBindViewHolder(row, 0);
        rows.onBindViewHolder(row, 1);
        // The holder was bound last to position 1, so the tap has to report 1 and not the 0 of its
        // first bind.
        tap(row.itemView);
        assertEquals(1, tapped[0]);
    }

    /**
     * Depth-first search from root for the first TextView whose text starts with prefix; returns
     * that view's parent, or null when no view in the tree matches.
     */
    private static View withTextParent(View root, String prefix) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().startsWith(prefix)) {
            return (View) root.getParent();
        }
        if (root instanceof android.view.ViewGroup) {
            for (int k = 0; k < ((android.view.ViewGroup) root).getChildCount(); k++) {
                View found = withTextParent(((android.view.ViewGroup) root).getChildAt(k), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }
}
