/*
 * Tests for unlock codes, seen from both sides. A supervisor opens the agents list from the
 * drawer, downloads the agents anew and sends codes to one agent either by push or by SMS, within
 * the count still available. The backend and the local AuthCode table are read back to check which
 * codes ended up activated or used. The agent's side gets an encrypted SMS through the host Device
 * helper and must mark the matching local code activated and then show the confirmation screen.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import zalnolin.com.amplemaxsm.model.CryptoSMS;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import host.Device;

/** Unlock codes: a supervisor sends them to an agent, by push or by SMS, and the agent's phone gets them. */
@RunWith(RobolectricTestRunner.class)
public class CodesTest extends AppTest {

    /**
     * Signs in as the supervisor, checks that the drawer shows the agents item, opens it and waits
     * until Ana's row is listed.
     */
    private ActivityHome agents() {
        ActivityHome home = signIn("super1", "sofia123");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.item_vendedores).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.item_vendedores, 0);
        waitFor(() -> row(root(home), R.id.homeagents_recy, "Ana") != null);
        return home;
    }

    /** The download button: the supervisor signs in again and the agents and their codes are stored anew. */
    private void downloadAgents(ActivityHome home) {
        click(root(home), R.id.agents_fab);
        // Waits for a second SignUser call, the first having come with the supervisor's own
        // sign-in, then lets the queued work run so the stored agents are up to date.
        waitFor(() -> backend.calls().stream().filter(c -> c.endsWith("Security/SignUser")).count() == 2);
        finishWork();
    }

    private ActivityAgentAuthCodes openAgent(ActivityHome home, String name) {
        tap(row(root(home), R.id.homeagents_recy, name));
        return follow(home, ActivityAgentAuthCodes.class);
    }

    /** Asks to send the quantity typed, by the given route ("Wifi" or "SMS"). */
    private void send(ActivityAgentAuthCodes codes, String quantity, int route) {
        type(root(codes), R.id.agentauthcodes_lblQuantityValue, quantity);
        shadowOf(codes).clickMenuItem(R.id.menu_activity_agent_auth_codes_action_add);
        // The positive button accepts the confirmation; the route is then picked in a second
        // dialog, where the tests press positive for push and negative for SMS.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        pressDialog(route);
    }

    @Test
    public void aSupervisorSendsTwoCodesByPushAndCannotSendMoreThanAvailable() {
        ActivityHome home = agents();
        downloadAgents(home);
        ActivityAgentAuthCodes codes = openAgent(home, "Ana");
        // Ana starts with 3 codes available to send.
        assertEquals("3", text(root(codes), R.id.agentauthcodes_lblDisp_value));
        send(codes, "2", DialogInterface.BUTTON_POSITIVE);
        returnTo(home, codes);
        waitForDialog("Codigo enviado correctamente");

        // Signs agente1 in directly against the backend to see the codes as the agent's phone
        // would receive them.
        ResultAPI agent = new ASMapi(app, 0).getSync("Security", "SignUser", params("customerKey", "demo", "userKey", "agente1", "userPassword", "ana123"));
        long active = ((User) agent.getDataObj()).AuthorizationCode.stream().filter(c -> c.Aut_Activated == 1).count();
        // After two codes are pushed the agent holds three activated codes.
        assertEquals(3, active);

        ActivityAgentAuthCodes again = openAgent(home, "Ana");
        // The available count drops from 3 to 1 after the two sent.
        assertEquals("1", text(root(again), R.id.agentauthcodes_lblDisp_value));
        type(root(again), R.id.agentauthcodes_lblQuantityValue, "2");
        shadowOf(again).clickMenuItem(R.id.menu_activity_agent_auth_codes_action_add);
        // Asking for 2 when only 1 is left is refused with a dialog before anything is sent.
        waitForDialog("la cantidad es mayor a la dispobile");
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        // an emptied field is no quantity either
        type(root(again), R.id.agentauthcodes_lblQuantityValue, "");
        shadowOf(again).clickMenuItem(R.id.menu_activity_agent_auth_codes_action_add);
        waitForDialog("No hay codigos seleccionados");
    }

    @Test
    public void aSupervisorWhoseAgentsAreGoneDownloadsAnEmptyList() {
        ActivityHome home = agents();
        backend.change(db -> {
            // Every user loses its parent link, so the next download finds no agents for this
            // supervisor.
            for (com.google.gson.JsonElement u : db.getAsJsonArray("users")) u.getAsJsonObject().addProperty("Usr_ParentId", 0);
        });
        downloadAgents(home);
        // No download dialog may be left open once the empty list arrives.
        assertFalse(dialogMessage().contains("Downloading Data"));
        assertNull(row(root(home), R.id.homeagents_recy, "Ana"));
    }

    @Test
    public void aSupervisorSendsACodeBySms() {
        ActivityHome home = agents();
        ActivityAgentAuthCodes codes = openAgent(home, "Luis");
        // The negative button in the route dialog picks SMS.
        send(codes, "1", DialogInterface.BUTTON_NEGATIVE);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        waitFor(() -> radio.getLastSentTextMessageParams() != null);
        assertEquals("5587654321", radio.getLastSentTextMessageParams().getDestinationAddress());
        // The SMS body is encrypted with CryptoSMS, so it is decrypted here before being compared
        // with the expected code.
        assertEquals("B6N1V4", new CryptoSMS().decrypt(radio.getLastSentTextMessageParams().getText()));
        try {
            // Fires the sent-status intent with RESULT_OK, standing for the radio reporting the
            // SMS as sent; the local code is only marked used after this.
            radio.getLastSentTextMessageParams().getSentIntent().send(codes, Activity.RESULT_OK, null);
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new RuntimeException(e);
        }
        returnTo(home, codes);
        // The code sent by SMS is marked used in the local AuthCode table.
        assertEquals("1", local("SELECT Aut_Used FROM AuthCode WHERE Aut_Id=1011"));
    }

    @Test
    public void anAgentsPhoneActivatesTheCodeItReceives() {
        signIn("agente1", "ana123");
        // The code starts out not activated, so the later wait proves that receiving the SMS
        // activated it.
        assertEquals("0", local("SELECT Aut_Activated FROM AuthCode WHERE Aut_Id=1002"));
        // The code travels encrypted, just as a supervisor's phone would send it.
        Device.receiveSms(app, "5511112222", new CryptoSMS().encrypt("P4X8T1"));
        waitFor(() -> "1".equals(local("SELECT Aut_Activated FROM AuthCode WHERE Aut_Id=1002")));
        Intent dialog = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started before it, so the queue is read until the
        // DialogConfirmAuthCode intent turns up.
        while (dialog != null && !dialog.getComponent().getClassName().endsWith("DialogConfirmAuthCode")) {
            dialog = shadowOf(app).getNextStartedActivity();
        }
        launch(DialogConfirmAuthCode.class, dialog);
        waitForDialog("Codigo de desbloqueo recibido correctamente");
    }
}
