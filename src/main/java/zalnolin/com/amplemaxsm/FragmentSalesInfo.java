/*
 * Lists a user's sales with their status, fetched through the GetUserSales call. When the profile
 * id is 5, the same agent spinner as the sales screen chooses whose data to show. A load is
 * started either by the spinner's selection callback or by a direct call. TaskLoad requests the
 * data off the main thread, cuts each Sst_FechaPromesa string down, and gives the list to the
 * adapter when it finishes.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListSaleStatusAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerAgentAdapter;
import zalnolin.com.amplemaxsm.model.Agent;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.SaleStatus;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UserProfile;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentSalesInfo extends Fragment implements AdapterView.OnItemSelectedListener{

    private RecyclerView recycler;
    private ListSaleStatusAdapter adapter;
    private LinearLayoutManager layoutManager;

    private User objUser;
    /**
     * TaskLoad replaces this list as a whole on success instead of filling it, so the adapter only
     * sees new data after onPostExecute reassigns it.
     */
    private ArrayList<SaleStatus> arrSales;
    private ArrayList<Agent> arrAgents;
    private Agent userSelect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_info_sales, container, false);

        objUser = new User();
        objUser.setContext(getActivity());
        objUser.findCurrentUser();

        this.arrSales = new ArrayList<SaleStatus>();

        recycler = (RecyclerView) view.findViewById(R.id.sales_info_recy);
        Spinner spnAgent = (Spinner)view.findViewById(R.id.sales_info_spnAgent);
        LinearLayout viewFilter = (LinearLayout)view.findViewById(R.id.sales_info_viewFilter);
        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new ListSaleStatusAdapter();
        // Starts with the same empty list, so nothing shows until the first load completes.
        adapter.arrSales = this.arrSales;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        UserProfile objPerfil = new UserProfile(objUser.Usr_Id);
        objPerfil.setContext(getActivity());
        objPerfil.loadByUserId();
        // Only profile id 5 gets the agent spinner; every other profile loads just its own data.
        if(objPerfil.Prf_Id == 5) {
            Agent objAgent = new Agent();
            objAgent.Usr_ParentId = objUser.Usr_Id;
            objAgent.setContext(getActivity());
            this.arrAgents = objAgent.getByUserIdParentWithOutCodes();

            objAgent.Usr_Id = objUser.Usr_Id;
            objAgent.Usr_FirstName = objUser.Usr_FirstName;
            // The reused Agent now carries the current user's id and name and goes last in the
            // spinner list.
            this.arrAgents.add(objAgent);
            spnAgent.setAdapter(new SpinnerAgentAdapter(getActivity(), android.R.layout.simple_spinner_item, this.arrAgents));
            spnAgent.setOnItemSelectedListener(this);
            // The first entry's data is loaded through onItemSelected, not by a direct execute.
            spnAgent.setSelection(0);
        }else{
            viewFilter.setVisibility(View.GONE);
            this.userSelect = new Agent();
            this.userSelect.Usr_Id = objUser.Usr_Id;
            // The filter is hidden and a bare Agent with the user's id is the selection, so the
            // load is started here.
            new TaskLoad().execute();
        }

        return view;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection starts a fresh load for the chosen agent.
        this.userSelect = (Agent)parent.getItemAtPosition(position);
        new TaskLoad().execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private class TaskLoad extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("load data");
            progressDialog.setCancelable(false);
            // The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Swapped in on the main thread, because arrSales may have been replaced by a new list
            // in doInBackground.
            adapter.arrSales = arrSales;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ResultAPI responseAPI;
            Map<String, String> params;

            ASMapi objApi = new ASMapi(getActivity(), objUser.Usr_Demo);
            params = new HashMap<String, String>();
            params.put("userId", Integer.toString(objUser.Usr_Id));
            params.put("userSessionToken", objUser.Usr_SessionToken);
            params.put("userIdToGetData", Integer.toString(userSelect.Usr_Id));
            // A blocking request, run here off the main thread.
            responseAPI = objApi.getSync("Sale", "GetUserSales", params);

            // On failure arrSales keeps the list from the previous load, which is empty at first,
            // so the screen keeps showing the earlier data.
            if (responseAPI.getErrorCode() == 0) {
                arrSales = responseAPI.getDataArr();
            }

            // Keeps the first 10 characters of each Sst_FechaPromesa. On the failure path the
            // previous list's values are already 10 long, so cutting them again leaves them
            // unchanged.
            for (SaleStatus s : arrSales) {
                s.Sst_FechaPromesa = s.Sst_FechaPromesa.substring(0, 10);
            }

            return null;
        }
    }
}
