/*
 * Calls the app's own ASMapi and SIGOapi clients synchronously against the in-process backend that
 * AppTest starts and resets before each test, so every test begins from the same seed users,
 * clients and shipments. Tests that need a session token first sign in through Security/SignUser,
 * then check what the backend returns or how often it was called.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarqueDetalle;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The app's own API clients against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest extends AppTest {

    /**
     * Returns the signed-in User only when the call's error code is 0 and null otherwise, so a
     * refused password can be checked with assertNull.
     */
    private User apiSignIn(String user, String password) {
        ResultAPI result = new ASMapi(app, 0).getSync("Security", "SignUser",
                params("customerKey", "demo", "userKey", user, "userPassword", password));
        return result.getErrorCode() == 0 ? (User) result.getDataObj() : null;
    }

    @Test
    public void signInChecksThePassword() {
        User user = apiSignIn("agente1", "ana123");
        assertEquals(7, user.Usr_Id);
        assertEquals(2, user.Profiles.get(0).Prf_Id);
        assertNull(apiSignIn("agente1", "wrong"));
    }

    @Test
    public void anEditedContactComesBackInTheClientDownload() {
        User user = apiSignIn("agente1", "ana123");
        ASMapi api = new ASMapi(app, 0);
        ResultAPI sent = api.postSync("Catalog", "UpdateClientContacts",
                params("userId", "7", "userSessionToken", user.Usr_SessionToken),
                "[{\"Cct_Id\":701,\"Cct_Name\":\"Pedro Gomez\",\"Cct_Phone\":\"5559998888\",\"Cct_Email\":\"-\",\"Cct_Status\":1,\"Cli_Id\":101}]", 1);
        assertEquals(0, sent.getErrorCode());

        // Reading the client back with the same session token shows that the edited phone was
        // stored and returned by the client download, not just acknowledged by the update call.
        ResultAPI read = api.getSync("Catalog", "GetCustomerClientsByUserId", params("customerId", "3", "userId", "7",
                "userSessionToken", user.Usr_SessionToken, "userIdToGetClients", "7", "pageIndex", "1", "pageCount", "500"));
        Client client = ((ArrayList<Client>) read.getDataArr()).get(0);
        assertEquals(101, client.Cli_Id);
        assertEquals("5559998888", client.ClientContacts.get(0).Cct_Phone);
    }

    @Test
    public void aCallThatKeepsFailingGivesUpAfterFourTries() throws Exception {
        // Setting the users property to 0 in the backend's data makes the sign-in call fail each
        // time, so the test sees the final error code and can count the SignUser hits the backend
        // logged.
        backend.change(db -> db.addProperty("users", 0));
        ASMapi api = new ASMapi(app, 0);
        // The call runs on its own thread and is awaited for at most 30 seconds, so a retry loop
        // that never stops fails the test as a timeout.
        FutureTask<ResultAPI> call = new FutureTask<>(() -> api.getSync("Security", "SignUser",
                params("customerKey", "demo", "userKey", "agente1", "userPassword", "ana123")));
        new Thread(call).start();
        assertEquals(101, call.get(30, TimeUnit.SECONDS).getErrorCode());
        assertEquals(4, backend.calls().stream().filter(c -> c.endsWith("Security/SignUser")).count());
    }

    @Test
    public void callsWithoutTheSessionTokenAreRefused() {
        // The token "x" was never issued by a sign-in, so any nonzero error code passes.
        ResultAPI result = new SIGOapi(app, 0).getSync("ASM", "GetEstatusEmbarque", params("idUsuario", "30", "tokenSesion", "x"));
        assertNotEquals(0, result.getErrorCode());
    }

    @Test
    public void aStartedShipmentShowsInItsDetail() {
        User driver = apiSignIn("chofer1", "jorge123");
        SIGOapi api = new SIGOapi(app, 0);
        // Status 2 is written for shipment 5001, then the detail for EMB-1001 must show that same
        // status on its first entry.
        ResultAPI update = api.getSync("ASM", "UpdateEstatusEmbarque", params("idUsuario", "30", "tokenSesion",
                driver.Usr_SessionToken, "shipingId", "5001", "estatus", "2", "condOrdenes", "0"));
        assertEquals(0, update.getErrorCode());
        ResultAPI detail = api.getSync("ASM", "GetEmbarqueDetalle", params("idUsuario", "30", "tokenSesion",
                driver.Usr_SessionToken, "movId", "EMB-1001", "movIdSIGO", "S1001"));
        assertEquals(2, ((ArrayList<ConsultaEmbarqueDetalle>) detail.getDataArr()).get(0).shiping.Shp_Estatus);
    }
}
