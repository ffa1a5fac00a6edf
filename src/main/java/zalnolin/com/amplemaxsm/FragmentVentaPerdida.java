/*
 * Shows a list of VentaPerdida rows for a date range the user picks, loaded from the remote API on
 * demand. onCreateView inflates the layout and loads the session user. It wires the two date
 * labels and the query button to onClick and preselects a range from two days ago to now. Tapping
 * a label opens a DialogDate, and setDate stores a picked day in d1 or d2 and updates the matching
 * label. The button starts TaskLoad with both dates, which fetches the rows off the UI thread and
 * hands them to the adapter on the UI thread.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.DialogDate;
import zalnolin.com.amplemaxsm.custom.ListVentaPerdidaAdapter;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.VentaPerdida;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class FragmentVentaPerdida extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    //<editor-fold desc="VARIABLES">
    public View mainView;
    /**
     * lblDate1 and lblDate2 show the start and end dates and open the pickers when tapped; the two
     * text labels only receive the font.
     */
    public TextView lblDate1, lblDate2, lblDateText1, lblDateText2;
    public Button btnConsulta;
    //ui
    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private ListVentaPerdidaAdapter adapter;
    /**
     * Rows of the last successful query; TaskLoad replaces the whole list and then gives it to the
     * adapter.
     */
    private ArrayList<VentaPerdida> arrVentaP;
    /**
     * Start and end of the query range; the labels show them day-first, and they are sent to the
     * API month-first.
     */
    DateTime d1, d2;

    /**
     * Session user whose id, token, first name and Usr_Demo value go with every TaskLoad request.
     */
    private User objUser;


    //</editor-fold>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        //<editor-fold desc="INICIALIZG.data">
        mainView = inflater.inflate(R.layout.fragment_venta_perdida, container, false);

        Typeface mank = Typeface.createFromAsset(getActivity().getAssets(), "fonts/mank.ttf");

        //Para obtener los datos de sesión llamamos al modelo de User
        objUser = new User();
        // The user is loaded once per view creation; TaskLoad reads its fields later from the
        // background thread.
        objUser.setContext(getActivity());
        objUser.findCurrentUser();

        //<editor-fold desc="TEST.DATA">
        arrVentaP = new ArrayList<>();
        //</editor-fold>

        //</editor-fold>

        //<editor-fold desc="UI.INITIALC">
        recycler = (RecyclerView) mainView.findViewById(R.id.ventaP_recy);

        lblDate1 = (TextView) mainView.findViewById(R.id.ventaP_lblDate1);
        lblDate2 = (TextView) mainView.findViewById(R.id.ventaP_lblDate2);

        lblDateText1 = (TextView) mainView.findViewById(R.id.ventaP_lblDateText1);
        lblDateText2 = (TextView) mainView.findViewById(R.id.ventaP_lblDateText2);

        btnConsulta = (Button) mainView.findViewById(R.id.ventaP_btn);


        lblDate1.setTypeface(mank);
        lblDate2.setTypeface(mank);

        lblDateText1.setTypeface(mank);
        lblDateText2.setTypeface(mank);

        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ListVentaPerdidaAdapter();
        // The adapter starts on the same empty list, and TaskLoad later swaps in the fetched list
        // and notifies it.
        adapter.arrData = arrVentaP;

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        //<editor-fold desc="LISTENERS">

        lblDate1.setOnClickListener(this);
        lblDate2.setOnClickListener(this);

        btnConsulta.setOnClickListener(this);
        //</editor-fold>
        //</editor-fold>

        SimpleDateFormat sdf;

        sdf = new SimpleDateFormat("dd-MM-yyyy");

        // The default range ends now and starts two days earlier, so opening on day 10 shows day 8
        // to day 10.
        d1 = new DateTime().minusDays(2);
        d2 = new DateTime();

        // The labels use the day-first format, while the query button reformats the same d1 and d2
        // month-first.
        lblDate1.setText(sdf.format(d1.toDate()));
        lblDate2.setText(sdf.format(d2.toDate()));

        return mainView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        new TaskLoad().execute();

        //Load info to this list


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

        SimpleDateFormat sdf;

        switch (v.getId()) {
            case R.id.ventaP_lblDate1:

                DialogDate dt1 = new DialogDate();
                // The dialog is shown under the tag dt1 for the start date, and under dt2 in the
                // next case for the end date.
                dt1.show(getFragmentManager(), "dt1");

                break;
            case R.id.ventaP_lblDate2:

                DialogDate dt2 = new DialogDate();
                dt2.show(getFragmentManager(), "dt2");

                break;
            case R.id.ventaP_btn:

                // The API gets month-first dates, so day 5 of month 3 is sent as 03-05-yyyy while
                // the label shows 05-03-yyyy.
                sdf = new SimpleDateFormat("MM-dd-yyyy");
                new TaskLoad().execute(sdf.format(d1.toDate()), sdf.format(d2.toDate()));

                break;
        }


    }

    /**
     * viewId is the id of the label whose date changes. month is zero-based, as Calendar expects.
     */
    public void setDate(int viewId, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the time of day stays the current time taken by
        // getInstance.
        calendar.set(year, month, day);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        // A viewId other than the two date labels changes nothing.
        switch (viewId) {
            case R.id.ventaP_lblDate1:
                d1 = new DateTime(calendar);
                lblDate1.setText(sdf.format(calendar.getTime()));
                break;
            case R.id.ventaP_lblDate2:
                d2 = new DateTime(calendar);
                lblDate2.setText(sdf.format(calendar.getTime()));
                break;
        }

    }

    //los parametros son de tipo String porque se llaman...
    //fecha inicio,
    //fecha final
    private class TaskLoad extends AsyncTask<String, Void, Void> {

        /**
         * Indeterminate indicator that stays up for the whole request.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground; the dialog is not cancelable, so the
            // user waits for the result.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("load data");
            progressDialog.setCancelable(false);
            progressDialog.show();


        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after the fetch, which is why the adapter is only touched
            // here; if the call failed, arrVentaP still holds the earlier rows and they are shown
            // again.
            progressDialog.dismiss();
            adapter.arrData = arrVentaP;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(String... params) {

            // params[0] and params[1] are the start and end dates in MM-dd-yyyy, as onClick passes
            // them.
            ASMapi obj = new ASMapi(getActivity(), objUser.Usr_Demo);
            Map<String, String> arrParams = new HashMap<>();
            arrParams.put("userId", Integer.toString(objUser.Usr_Id));
            arrParams.put("userSessionToken", objUser.Usr_SessionToken);
            arrParams.put("agente", objUser.Usr_FirstName);
            arrParams.put("DateI", params[0]);
            arrParams.put("DateF", params[1]);

            // A synchronous call is acceptable here because doInBackground runs off the UI thread.
            ResultAPI objResult = obj.getSync("SIGO", "ReporteInventario", arrParams);

            // Only error code 0 replaces the list; any other code leaves arrVentaP unchanged.
            if (objResult.getErrorCode() == 0) {

                arrVentaP = objResult.getDataArr();

            }
            return null;
        }


    }

}
