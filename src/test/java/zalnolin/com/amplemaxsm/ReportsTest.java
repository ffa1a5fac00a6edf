/*
 * Tests the Metas goals screen, its three report screens, and the Venta perdida lost-sales list.
 * Some tests compare the home labels against the report objects fetched directly through ASMapi,
 * using the agent's session token from the app's local User table. Others tap the metas cards by
 * position to open the rankings and the projection. The lost-sales tests first post one
 * out-of-stock record through SIGOapi, then list it, and also query a date range that should not
 * contain it.
 */
package zalnolin.com.amplemaxsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import zalnolin.com.amplemaxsm.model.Projected;
import zalnolin.com.amplemaxsm.model.RankingUser;
import zalnolin.com.amplemaxsm.model.RankingVolume;
import zalnolin.com.amplemaxsm.rest.ASMapi;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Goals and rankings (Metas) and lost sales (Venta perdida), as the stand-in computes them. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTest {

    /**
     * Fires the drawer item and waits for that section's view, as the orders tests do.
     */
    private ActivityHome drawer(ActivityHome home, int item, int view) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> home.findViewById(view) != null);
        return home;
    }

    /**
     * Reads the session token saved locally for user 7, which is the signed-in agent; the tests
     * call it only after signIn.
     */
    private String token() {
        return local("SELECT Usr_SessionToken FROM User WHERE Usr_Id=7");
    }

    /** A report the stand-in computed, asked for with the agent's own session. */
    private Object report(String method) {
        // The user and userIdToGetData are both 7, so the agent asks for her own figures. Callers
        // cast the returned data to the model type that matches the method.
        return new ASMapi(app, 0).getSync("Report", method, params("userId", "7", "userSessionToken", token(), "userIdToGetData", "7")).getDataObj();
    }

    @Test
    public void goalsShowTheAgentsRankingsAndProjection() {
        ActivityHome home = drawer(signIn("agente1", "ana123"), R.id.item_metas, R.id.metas_recy);
        // The reports are fetched only after the label is filled, so both sides of each comparison
        // use the same data.
        waitFor(() -> !text(root(home), R.id.metas_rankinUser_lblUser).isEmpty());
        RankingUser ranking = (RankingUser) report("GetRankingUserByUserId");
        RankingVolume volume = (RankingVolume) report("GetRankingVolumeByUserId");
        Projected projected = (Projected) report("GetProjectedByUserId");
        assertEquals("Ana Diaz", text(root(home), R.id.metas_rankinUser_lblUser));
        assertEquals("1", text(root(home), R.id.metas_rankinUser_lblRank));
        // The labels hold Double.toString of the figures, which has no thousands separator, unlike
        // the lists.
        assertEquals(Double.toString(ranking.RnU_Sales), text(root(home), R.id.metas_rankinUser_lblSale));
        assertEquals(Double.toString(volume.RnV_Sales), text(root(home), R.id.metas_rankinVolume_lblSale));
        assertEquals(volume.RnV_Families, text(root(home), R.id.metas_rankinVolume_lblFamilies));
        assertEquals("60000.0", text(root(home), R.id.metas_projected_lblObjetivoValue));
        assertEquals(Double.toString(projected.Prj_Proyectado), text(root(home), R.id.metas_projected_lblProyectadoValue));
    }

    @Test
    public void goalsThatCannotBeLoadedLeaveTheirLabelsEmpty() {
        ActivityHome home = signIn("agente1", "ana123");
        // Replacing the "sales" array with the number 0 makes the report requests fail. The test
        // waits until the projection request has been made, then expects the user label to stay
        // empty.
        backend.change(db -> db.addProperty("sales", 0));
        drawer(home, R.id.item_metas, R.id.metas_recy);
        waitFor(() -> backend.calls().contains("api Report/GetProjectedByUserId"));
        finishWork();
        assertEquals("", text(root(home), R.id.metas_rankinUser_lblUser));
    }

    private <T extends android.app.Activity> T openReport(ActivityHome home, int position, Class<T> screen) {
        // Waits until all three cards exist; positions 0, 1 and 2 open the user ranking, the
        // volume ranking and the projection, as the tests below use them.
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.metas_recy)).getChildCount() == 3);
        tap(((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.metas_recy)).getChildAt(position));
        return follow(home, screen);
    }

    @Test
    public void theSalesRankingListsEveryoneBySales() {
        ActivityHome home = drawer(signIn("agente1", "ana123"), R.id.item_metas, R.id.metas_recy);
        ActivityRankingUser ranking = openReport(home, 0, ActivityRankingUser.class);
        waitFor(() -> row(root(ranking), R.id.ranking_user_recy, "Luis Perez") != null);
        assertTrue(texts(row(root(ranking), R.id.ranking_user_recy, "Luis Perez")).contains("1,800"));
        // Ana's row text begins with her rank, 1, followed by a line break.
        assertTrue(texts(row(root(ranking), R.id.ranking_user_recy, "Ana Diaz")).startsWith("1\n"));
    }

    @Test
    public void theVolumeRankingListsVolumeFamiliesAndChange() {
        ActivityHome home = drawer(signIn("agente1", "ana123"), R.id.item_metas, R.id.metas_recy);
        ActivityRankingVolume ranking = openReport(home, 1, ActivityRankingVolume.class);
        waitFor(() -> row(root(ranking), R.id.ranking_volume_recy, "Luis Perez") != null);
        // Luis sold two rolls of 20 kg this month, of one product family; last month he led
        String luis = texts(row(root(ranking), R.id.ranking_volume_recy, "Luis Perez"));
        assertTrue(luis, luis.contains("\n40.00\n"));
        assertTrue(luis.contains("1 familia"));
        // A change of -1 means Luis's place changed by one.
        assertTrue(luis, luis.contains("-1"));
    }

    @Test
    public void theProjectionListsGoals() {
        ActivityHome home = drawer(signIn("agente1", "ana123"), R.id.item_metas, R.id.metas_recy);
        ActivityProjected projected = openReport(home, 2, ActivityProjected.class);
        waitFor(() -> row(root(projected), R.id.projected_recy, "Luis Perez") != null);
        assertTrue(texts(row(root(projected), R.id.projected_recy, "Luis Perez")).contains("40,000"));
        assertTrue(texts(row(root(projected), R.id.projected_recy, "Ana Diaz")).contains("60,000"));
    }

    /**
     * Posts one out-of-stock record for client CLI101: product VAR38 in warehouse 11, 5 requested,
     * none in stock, sale 640.0.
     */
    private void reportNoStock() {
        SIGOapi api = new SIGOapi(app, 0);
        api.postSync("Inventory", "InsertRepNoInventario", params("idUsuario", "7", "tokenSesion", token()),
                "[{\"Agente\":\"Ana\",\"Cliente\":\"Ferreteria El Martillo CLI101\",\"Bodega\":\"11\",\"ClaveProducto\":\"VAR38\","
                        + "\"DescripcionProducto\":\"Varilla corrugada 3/8\",\"Unidad\":\"PIEZA\",\"Venta\":640.0,"
                        + "\"CantidadInventario\":0,\"CantidadSolicitada\":5,\"Fecha\":\"2001/01/01\",\"Folio\":\"0\"}]", 1);
    }

    @Test
    public void lostSalesShowOneCardPerClient() {
        ActivityHome home = drawer(signIn("agente1", "ana123"), R.id.item_ventap, R.id.ventaP_recy);
        reportNoStock();
        click(root(home), R.id.ventaP_btn);
        waitFor(() -> row(root(home), R.id.ventaP_recy, "Ferreteria El Martillo CLI101") != null);
        String card = texts(row(root(home), R.id.ventaP_recy, "Ferreteria El Martillo CLI101"));
        assertTrue(card.contains("Varilla corrugada 3/8"));
        // The card names the warehouse, although the record sent only its code "11".
        assertTrue(card.contains("Bodega Norte"));
        assertTrue(card.contains("640.00"));
    }

    /**
     * Opens the label's date picker and sets day 10 of month 0, which is January because
     * DatePicker months start at 0. It then confirms and waits until the label ends with the
     * chosen year.
     */
    private void pickDate(ActivityHome home, int label, int year) {
        click(root(home), label);
        DatePickerDialog picker = (DatePickerDialog) topDialog();
        picker.updateDate(year, 0, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(root(home), label).endsWith(Integer.toString(year)));
    }

    @Test
    public void lostSalesOfARangeWithoutReportsAreEmpty() {
        ActivityHome home = drawer(signIn("agente1", "ana123"), R.id.item_ventap, R.id.ventaP_recy);
        reportNoStock();
        pickDate(home, R.id.ventaP_lblDate1, 2020);
        pickDate(home, R.id.ventaP_lblDate2, 2021);
        // The label shows the day first, then the zero-based month 0 as 01, then the year, all
        // joined by dashes.
        assertEquals("10-01-2020", text(root(home), R.id.ventaP_lblDate1));
        click(root(home), R.id.ventaP_btn);
        waitFor(() -> backend.calls().contains("api SIGO/ReporteInventario"));
        finishWork();
        // The record was posted outside the chosen years, so the filtered result has no card for
        // CLI101.
        assertNull(row(root(home), R.id.ventaP_recy, "CLI101"));
    }
}
