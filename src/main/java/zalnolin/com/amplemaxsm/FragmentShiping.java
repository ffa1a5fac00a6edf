/*
 * Shows the signed-in agent's shipments from the last five days, fetched through the SIGO API, and
 * records each newly seen shipment in a local ShipingTrack store. onCreateView sets up the list
 * and the app bar header, then starts TaskLoad at once. Its background step makes the request and
 * inserts any missing tracking records. The response reaches onPostExecute through the
 * responseEmbarques field, which either shows the server's error message or refreshes the list.
 * Tapping a row opens the shipment detail screen with that shipment's two movement ids.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListShipingAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarque;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.ShipingTrack;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.SIGOapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class FragmentShiping extends Fragment implements ViewHolderEvents{

    /**
     * Written by doInBackground and read by onPostExecute; it is the only way the response passes
     * between the two steps.
     */
    private ResultAPI<ConsultaEmbarque> responseEmbarques;
    /**
     * onPostExecute replaces this with the response list on success; onItemClick reads it by
     * position.
     */
    private ArrayList<ConsultaEmbarque> arrData;

    RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private ListShipingAdapter adapter;
    TextView lblTitle1;

    View headerView;
    AppBarLayout appBar;

    View mainView;
    User objUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_shiping, container, false);

        Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/mank.ttf");
        objUser = new User();
        objUser.setContext(getActivity());
        objUser.findCurrentUser();

        lblTitle1 = (TextView)mainView.findViewById(R.id.shiping_lblTitle1);
        recycler = (RecyclerView) mainView.findViewById(R.id.shiping_recy);

        // The list title uses the asset font in bold.
        lblTitle1.setTypeface(fontLight, Typeface.BOLD);

        arrData = new ArrayList<ConsultaEmbarque>();
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ListShipingAdapter();
        // The adapter starts on the empty list until the load succeeds.
        adapter.arrEmbarques = this.arrData;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        adapter.setOnClickListener(this);

        setUpToolbar(container);

        // One load per created view; nothing in this fragment reloads later.
        new TaskLoad().execute();
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the header added in setUpToolbar, so re-creating the view does not add a second
        // header to the shared app bar.
        if(this.headerView != null){
            appBar.removeView(headerView);
        }
    }

    private void setUpToolbar(ViewGroup container){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because it is added by hand to the app bar below.
        this.headerView = inflater.inflate(R.layout.layout_head_embarques, null);
        /*
         * Get the parent view.
         * It is used to manage the toolbar customized for this view, because in the xml all
         * views are stack vertically, the toolbar for this view must appears in the toolbar parent.
         * Then, in the parent view inflate programmatically the toolbar.
         * */
        View v = (View)container.getParent();
        Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/mank.ttf");

        TextView lblTitle = (TextView)this.headerView.findViewById(R.id.layout_head_embarques_lblTitle);
        lblTitle.setTypeface(fontLight);

        //Add shipping header to the toolbar
        appBar = (AppBarLayout) v.findViewById(R.id.appBar);
        appBar.addView(this.headerView);
    }

    @Override
    public void onItemClick(int position) {
        // After a successful load, arrData and the adapter hold the same list, so the tapped
        // position matches the row shown.
        ConsultaEmbarque objData = this.arrData.get(position);
        Intent i = new Intent(getActivity(), ActivityShipingDetail.class);
        i.putExtra("MovID", objData.Embarque.MovID);
        i.putExtra("MovIDSIGO", objData.Embarque.MovIDSIGO);
        // Started without a result, so returning from the detail screen does not reload.
        startActivity(i);
    }

    private class TaskLoad extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading Server data");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            // A non-zero error code shows the server's message and leaves the current list, empty
            // at first, in place.
            if(responseEmbarques.getErrorCode() !=  0){
                AlertDialog.Builder objAlert = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                objAlert.setTitle("Error");
                objAlert.setMessage(responseEmbarques.getMessage());
                objAlert.setNegativeButton("Ok", null);
                objAlert.show();
            }else{
                arrData = responseEmbarques.getDataArr();
                adapter.arrEmbarques = arrData;
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            SIGOapi objApi;
            Map<String, String> params;

            objApi = new SIGOapi(getActivity(), objUser.Usr_Demo);
            params = new HashMap<String, String>();

            // The id and token identify the caller, and asesor is the user's Usr_Key with
            // surrounding spaces trimmed.
            params.put("idUsuario", Integer.toString(objUser.Usr_Id));
            params.put("tokenSesion", objUser.Usr_SessionToken);
            params.put("asesor", objUser.Usr_Key.trim());
            // The range runs from five days before now to now, with both ends formatted as
            // year-month-day.
            params.put("fInicial", new DateTime().minusDays(5).toString("yyyy-MM-dd"));
            params.put("fFinal", new DateTime().toString("yyyy-MM-dd"));
            // A blocking request, run here off the main thread.
            responseEmbarques = objApi.getSync("ASM", "GetEmbarquesAgente", params);

            // One ShipingTrack object is reused for every shipment in the loop. Its Usr_Id is set
            // before the loop and set again before each insert.
            ShipingTrack objTrack = new ShipingTrack();
            objTrack.setContext(getActivity());
            objTrack.Usr_Id = objUser.Usr_Id;
            // Tracking records are only touched when the request succeeded.
            if(responseEmbarques.getErrorCode() == 0) {
                for (ConsultaEmbarque orden : responseEmbarques.getDataArr()) {
                    // The id is trimmed both for the lookup and for the stored key, so padded
                    // values from the service still match.
                    objTrack.find(orden.Embarque.MovIDSIGO.trim());
                    // An Spt_Id of "0" after find is treated as no stored record. Only then is a
                    // new record inserted with every counter and flag at zero, so existing records
                    // are left alone.
                    if(objTrack.Spt_Id.equals("0")){
                        objTrack.Spt_Id = orden.Embarque.MovIDSIGO.trim();
                        objTrack.Spt_Inicio = 0;
                        objTrack.Spt_Incidente =0;
                        objTrack.Spt_Fin = 0;
                        objTrack.Spt_OrdenAbierta = 0;
                        objTrack.Spt_OrdenAbiertaId = 0;
                        // FechaSalida is read as day/month/year. A value shaped "dd/MM/yyyy hh:mm"
                        // splits on "/" into "dd", "MM" and "yyyy hh:mm", and the first four
                        // characters of the third part give the year. That day at midnight is then
                        // rewritten as "MM/dd/yyyy".
                        objTrack.Spt_Fecha = new DateTime(Integer.parseInt(orden.Embarque.FechaSalida.split("/")[2].substring(0, 4)),
                                Integer.parseInt(orden.Embarque.FechaSalida.split("/")[1]),
                                Integer.parseInt(orden.Embarque.FechaSalida.split("/")[0]),
                                0, 0, 0).toString("MM/dd/yyyy");
                        objTrack.Usr_Id = objUser.Usr_Id;
                        objTrack.insert();
                    }
                }
            }
            return null;
        }
    }
}
