/*
 * Lists the agents under the signed-in user, read from local storage, and lets the user refresh
 * them from the server. The floating button starts DownloadAgentTask when Wi-Fi or mobile data is
 * connected. That task signs the user in again, rewrites the stored agents and their authorization
 * codes, and then reloads the list. Tapping an agent opens ActivityAgentAuthCodes with the agent
 * as JSON; when it returns RESULT_OK, the list is reloaded and a success message is shown. Each
 * reload replaces arrAgent, so the adapter is pointed at the new list before notifyDataSetChanged.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListAgentAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.Agent;
import zalnolin.com.amplemaxsm.model.AuthCode;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentHomeAgents extends Fragment implements ViewHolderEvents, View.OnClickListener{

    /**
     * Request code that onActivityResult matches against the auth codes screen.
     */
    private static final int AUTHCODES_ACTV = 1;

    FloatingActionButton fab;
    private RecyclerView recycler;
    private ListAgentAdapter adapter;

    private LinearLayoutManager layoutManager;
    private ArrayList<Agent> arrAgent;

    private User objUser;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case AUTHCODES_ACTV: {
                if (resultCode == Activity.RESULT_OK) {
                    // getAgents builds a new list, so the adapter must be given it again.
                    getAgents();
                    adapter.arrAgent = arrAgent;
                    adapter.notifyDataSetChanged();

                    AlertDialog.Builder messageDialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    messageDialog.setTitle("Envio exitoso");
                    messageDialog.setMessage("Codigo enviado correctamente");
                    messageDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    messageDialog.show();
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_agents, container, false);

        fab = (FloatingActionButton) rootView.findViewById(R.id.agents_fab);
        fab.setOnClickListener(this);

        // Requires the host to be ActivityHome; getAgents reads this user's id.
        objUser = ((ActivityHome) getActivity()).objUser;

        // Loaded before the adapter is built, so the adapter starts with the stored agents.
        getAgents();

        recycler = (RecyclerView) rootView.findViewById(R.id.homeagents_recy);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new ListAgentAdapter();
        adapter.arrAgent = arrAgent;

        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        adapter.setOnClickListener(this);

        return rootView;
    }

    /**
     * Scans every network the system reports and returns true when any network of type WIFI or
     * MOBILE is connected; with neither connected it returns false.
     */
    private boolean haveNetworkConnection(Activity activity){

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) if (ni.isConnected()) haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) if (ni.isConnected()) haveConnectedMobile = true;
        }

        return haveConnectedWifi || haveConnectedMobile;
    }

    private void getAgents(){
        Agent agentDb = new Agent();
        // Selects the agents whose parent is the current user.
        agentDb.Usr_ParentId = objUser.Usr_Id;
        agentDb.setContext(getActivity());

        arrAgent = agentDb.getByUserIdParent();
    }

    @Override
    public void onItemClick(int position) {
        Agent agent = arrAgent.get(position);
        // The receiving activity gets the agent as a Gson JSON string under the Agent key.
        String objAgent = new Gson().toJson(agent);

        Intent intent = new Intent(getActivity(), ActivityAgentAuthCodes.class);
        intent.putExtra("Agent", objAgent);
        startActivityForResult(intent, AUTHCODES_ACTV);
    }

    @Override
    public void onClick(View v) {
        // Without a connection the tap does nothing.
        if(haveNetworkConnection(getActivity()))
            new DownloadAgentTask().execute();
    }

    private class DownloadAgentTask extends AsyncTask<Void, Void, Integer> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Downloading Data");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // Reads back what doInBackground has just stored.
            getAgents();
            adapter.arrAgent = arrAgent;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            ASMapi api = new ASMapi(getContext(), objUser.Usr_Demo);
            Map<String, String> map = new HashMap<>();
            map.put("customerKey", objUser.Customer.Cus_Key);
            map.put("userKey", objUser.Usr_Key);
            map.put("userPassword", objUser.Usr_Password);

            // Signs in again with the stored customer key, user key and password to get fresh
            // agents and codes.
            ResultAPI<User> responseSignIn = api.getSync("Security", "SignUser", map);
            if (responseSignIn.getErrorCode() == 0) {
                if (responseSignIn.getErrorCode() == 0) {
                    // Replaces only this fragment's reference; the user held by ActivityHome keeps
                    // the earlier object.
                    objUser = responseSignIn.getDataObj();
                    objUser.Usr_InSession = 1;
                    objUser.setContext(getActivity());

                    objUser.logOut();
                    objUser.update();

                    // Agents and their codes are only refreshed for profile 5
                    if(objUser.Profiles.get(0).Prf_Id != 2 && objUser.Profiles.get(0).Prf_Id == 5) {

                        Agent agentDb = new Agent();
                        agentDb.setContext(getActivity());
                        // This user's stored agents and every stored auth code are removed before
                        // the new ones are written.
                        agentDb.deleteByUserIdParent(objUser.Usr_Id);

                        AuthCode authDb = new AuthCode(objUser.Usr_Id);
                        authDb.setContext(getActivity());
                        authDb.deleteAll();

                        // The whole list is inserted through agentDb, so an empty list stores none.
                        agentDb.insert(objUser.Agents, objUser.Usr_Id);

                        for (Agent agent : objUser.Agents) {
                            if(agent.AuthorizationCode.size() > 0){
                                ArrayList<AuthCode> arrAuthCode = new ArrayList<>();

                                for (AuthCode auth : agent.AuthorizationCode){
                                    authDb.Aut_Code = auth.Aut_Code;
                                    authDb.Usr_Id = agent.Usr_Id;

                                    // Fills authDb from storage for this agent and code.
                                    authDb.loadByUserIdAuthCode();

                                    // A server code is kept only when its Aut_Id differs from the
                                    // one authDb holds after the lookup; for example, a code with
                                    // Aut_Id 7 is skipped when the lookup yields 7.
                                    if(auth.Aut_Id != authDb.Aut_Id)
                                        arrAuthCode.add(auth);
                                }

                                // The agent's first code serves as the store for the whole
                                // filtered list, so its context and user id are set before the
                                // insert.
                                agent.AuthorizationCode.get(0).setContext(getActivity());
                                agent.AuthorizationCode.get(0).Usr_Id = agent.Usr_Id;
                                agent.AuthorizationCode.get(0).insert(arrAuthCode);
                            }
                        }
                    }
                }
            }

            return null;
        }
    }
}
