/*
 * Shows the user's addresses in a RecyclerView, filtered by a search field and opened one at a
 * time in ActivityClient. onCreateView loads the user and profile, wires the adapter and the
 * filter watcher, and starts a first full load only for profile id 2. Each search runs in a new
 * TaskSearch, which replaces the arrAddress field off the main thread and then points the adapter
 * at the new list. A tapped row is turned into JSON and passed to ActivityClient.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.custom.listAddressAdapter;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UserProfile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class FragmentHomeList extends Fragment implements ViewHolderEvents{

    private RecyclerView recycler;
    private LinearLayoutManager layoutManager;
    private listAddressAdapter adapter;
    private EditText txtFilter;
    private TextView lblFilter;
    private User objUser;
    private ArrayList<Address> arrAddress;
    /**
     * Query object bound to the user's id, used by both branches of TaskSearch.
     */
    private Address objAdress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);

        objUser = new User();
        objUser.setContext(getActivity());
        objUser.findCurrentUser();
        // The loaded profile becomes the only entry of Profiles, which is why the first-load check
        // can read index 0.
        UserProfile objPerfil = new UserProfile(objUser.Usr_Id);
        objPerfil.setContext(getActivity());
        objPerfil.loadByUserId();
        objUser.Profiles = new ArrayList<>();
        objUser.Profiles.add(objPerfil);

        arrAddress = new ArrayList<>();
        objAdress = new Address(objUser.Usr_Id);
        objAdress.setContext(getActivity());
        // The same typeface is applied to both the filter label and the filter field.
        Typeface mTypeLato = Typeface.createFromAsset(getActivity().getAssets(), "fonts/mank.ttf");

        txtFilter = view.findViewById(R.id.homeList_txtFilter);
        lblFilter = view.findViewById(R.id.homeList_lblFilter);
        recycler = view.findViewById(R.id.homeList_recy);
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new listAddressAdapter();
        adapter.setOnClickListener(this);
        // The adapter shares this field's list object. TaskSearch swaps the field for a new list,
        // so it has to point the adapter at it again.
        adapter.arrAddress = arrAddress;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        lblFilter.setTypeface(mTypeLato);
        txtFilter.setTypeface(mTypeLato);
        txtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(final Editable t) {
                final String valorActual = t.toString();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if((valorActual).equals(txtFilter.getText().toString()) && ! (valorActual).equals("") ){
                            new TaskSearch().execute(new String[]{valorActual});
                        }
                        // Cleared text skips the unchanged check and sends a fixed non-empty
                        // value, so doInBackground takes the filtered-query branch rather than
                        // loading everything.
                        if ((valorActual).equals("")){
                            new TaskSearch().execute(new String[]{"xxxxxx"});
                        }
                    }
                }, 1000);
            }
        });
        /* Hacer primera carga. */
        if (objUser.Profiles.get(0).Prf_Id==2){
            // An empty string makes doInBackground load every client address.
            new TaskSearch().execute(new String[]{""});
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(final int position) {
        // position indexes arrAddress, which matches the adapter's rows because onPostExecute sets
        // both to the same list.
        Address objA = arrAddress.get(position);
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return false;
                    }
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) { return clazz == Client.class; }
                })
                .serializeNulls().create();

        Intent i = new Intent(getActivity(), ActivityClient.class);
        i.putExtra("Address", gson.toJson(objA));
        getActivity().startActivity(i);

    }

    /**
     * Runs one address query off the main thread, with a progress dialog that cannot be cancelled
     * shown from pre- to post-execute. An AsyncTask executes only once, so each search creates a
     * new instance.
     */
    private class TaskSearch extends AsyncTask<String, Void, String> {

        protected ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result string is always null. The data comes through the arrAddress field, which
            // is set in the background and read here on the main thread.
            progressDialog.dismiss();
            adapter.arrAddress = arrAddress;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is read: an empty string loads all client addresses, and any
            // other value goes to the filtered query.
            if (strings[0].equals("")){
                arrAddress = objAdress.getClientsAddresses();
            }else {
                arrAddress = objAdress.getClientADT3Addresses(strings[0]);
            }
            return null;
        }
    }

}
