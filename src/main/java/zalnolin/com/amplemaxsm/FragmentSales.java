/*
 * Shows sales for a user in a list, fetched through the GetUserSalesMonth call, with a spinner to
 * choose whose sales to view when the user's profile id is 5. onCreateView builds the list and
 * adds a custom header to the activity's app bar, and onDestroyView removes that header again. A
 * load starts either from the spinner's selection callback or from a direct call. TaskLoad fetches
 * the sales off the main thread and hands the new list to the adapter when it finishes. Tapping a
 * row opens the sale detail screen, and a RESULT_OK from that screen reloads the same selected
 * agent.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListSaleAdapter;
import zalnolin.com.amplemaxsm.custom.SpinnerAgentAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.Agent;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.SaleR;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UserProfile;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentSales extends Fragment implements ViewHolderEvents, AdapterView.OnItemSelectedListener {

    RecyclerView recycler;
    private ListSaleAdapter adapter;
    private LinearLayoutManager layoutManager;
    View headerView;
    AppBarLayout appBar;

    /**
     * Request code passed to startActivityForResult in onItemClick; onActivityResult only reacts
     * to this code.
     */
    private final static int SALE_DETAIL = 1;

    private User objUser;
    private ArrayList<SaleR> arrSales;
    /**
     * Agent whose sales are loaded: set by the spinner, or set to the current user when there is
     * no spinner. TaskLoad reads its Usr_Id, so it must be set before any load starts.
     */
    private Agent userSelect;
    private ArrayList<Agent> arrAgents;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sales, container, false);

        // The current user is loaded first because its id, session token and demo flag feed the
        // profile lookup and every request.
        objUser = new User();
        objUser.setContext(getActivity());
        objUser.findCurrentUser();

        arrSales = new ArrayList<SaleR>();
        layoutManager = new LinearLayoutManager(getActivity());

        recycler = (RecyclerView) view.findViewById(R.id.sales_recy);
        Spinner spnAgent = (Spinner)view.findViewById(R.id.sales_spnAgent);
        LinearLayout viewFilter = (LinearLayout)view.findViewById(R.id.sales_viewFilter);

        adapter = new ListSaleAdapter();
        // The adapter starts with the same empty list, so the screen is blank until the first
        // TaskLoad finishes.
        adapter.arrSale = this.arrSales;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        adapter.setOnClickListener(this);

        setUpToolbar(container);

        UserProfile objPerfil = new UserProfile(objUser.Usr_Id);
        objPerfil.setContext(getActivity());
        objPerfil.loadByUserId();
        // Only profile id 5 gets the agent filter; any other profile sees only its own sales.
        if(objPerfil.Prf_Id == 5) {
            Agent objAgent = new Agent();
            objAgent.Usr_ParentId = objUser.Usr_Id;
            objAgent.setContext(getActivity());
            // Fetches the agents whose parent is the current user.
            this.arrAgents = objAgent.getByUserIdParentWithOutCodes();

            // The same Agent object is reused after the fetch and given the current user's id and
            // first name. It is appended, so the user is always the last spinner entry, and the
            // only entry when no agents come back.
            objAgent.Usr_Id = objUser.Usr_Id;
            objAgent.Usr_FirstName = objUser.Usr_FirstName;
            this.arrAgents.add(objAgent);
            spnAgent.setAdapter(new SpinnerAgentAdapter(getActivity(), android.R.layout.simple_spinner_item, this.arrAgents));
            spnAgent.setOnItemSelectedListener(this);
            // Index 0 is the first fetched agent, or the user when none were fetched. The load for
            // it comes through onItemSelected rather than a direct execute.
            spnAgent.setSelection(0);
        }else{
            // With no filter, a bare Agent holding only the user's id stands in as the selection,
            // so TaskLoad must be started here directly.
            viewFilter.setVisibility(View.GONE);
            this.userSelect = new Agent();
            this.userSelect.Usr_Id = objUser.Usr_Id;
            new TaskLoad().execute();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case SALE_DETAIL:
                // Only RESULT_OK from the detail screen reloads; any other result leaves the list
                // as it is.
                if(resultCode == Activity.RESULT_OK){
                    new TaskLoad().execute();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Takes out the header added in setUpToolbar; otherwise each re-created view would add
        // another header to the shared app bar.
        if(this.headerView != null){
            appBar.removeView(headerView);
        }
    }

    private void setUpToolbar(ViewGroup container){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because it is attached by hand to the app bar below.
        this.headerView = inflater.inflate(R.layout.layout_head_sales, null);
        /*
        * Get the parent view.
        * It is used to manage the toolbar customized for this view, because in the xml all
        * views are stack vertically, the toolbar for this view must appears in the toolbar parent.
        * Then, in the parent view inflate programmatically the toolbar.
        * */
        View v = (View)container.getParent();
        Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/mank.ttf");

        TextView lblTitle = (TextView)this.headerView.findViewById(R.id.layout_head_sales_lblTitle);
        lblTitle.setTypeface(fontLight);

        //Add sales header to the toolbar
        appBar = (AppBarLayout) v.findViewById(R.id.appBar);
        appBar.addView(this.headerView);
    }

    @Override
    public void onItemClick(int position) {
        // Date fields of the sale are written into the JSON as text in the month/day/year
        // hour:minute:second pattern.
        Gson gson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
        Intent intent = new Intent(getActivity(), ActivitySaleDetail.class);
        // The sale travels to the detail screen as a JSON string under the "Sale" extra.
        intent.putExtra("Sale", gson.toJson(arrSales.get(position)));
        startActivityForResult(intent, SALE_DETAIL);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Items are Agent objects because the spinner's adapter was built from arrAgents.
        this.userSelect = (Agent)parent.getItemAtPosition(position);
        new TaskLoad().execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private class TaskLoad extends AsyncTask<Void, Void, Void>{
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading Server data");
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Runs on the main thread, so handing the freshly built list to the adapter and
            // notifying it happens here rather than in doInBackground.
            adapter.arrSale = arrSales;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ResultAPI responseAPI;
            Map<String, String> params;

            // A new list is filled, so a failed call leaves an empty list rather than the previous
            // agent's sales, and the adapter keeps the one it shows until onPostExecute.
            arrSales = new ArrayList<SaleR>();

            ASMapi objApi = new ASMapi(getActivity(), objUser.Usr_Demo);
            params = new HashMap<String, String>();
            params.put("userId", Integer.toString(objUser.Usr_Id));
            params.put("userSessionToken", objUser.Usr_SessionToken);
            // userId and the session token identify the caller, and userIdToGetData chooses whose
            // sales are returned. Without the filter, both ids are the same.
            params.put("userIdToGetData", Integer.toString(userSelect.Usr_Id));
            // A blocking request, which is why it runs in doInBackground.
            responseAPI = objApi.getSync("Sale", "GetUserSalesMonth", params);

            // Error code 0 means success; with any other code the new list stays empty and the
            // screen shows no sales.
            if(responseAPI.getErrorCode() == 0) {
                arrSales.addAll(responseAPI.getDataArr());
            }

            return null;
        }
    }
}
