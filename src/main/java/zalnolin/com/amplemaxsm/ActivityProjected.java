/*
 * Shows the projected report for the current user as a list. onCreate binds an empty list to a
 * ListProjectedAdapter and starts TaskLoad, which asks the server for Report/GetProjected with the
 * user's id and session token. When the error code is 0, the returned rows replace arrData, and
 * onPostExecute gives that list to the adapter and redraws. On a non-zero code no message is shown
 * and the list stays empty.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListProjectedAdapter;
import zalnolin.com.amplemaxsm.model.Projected;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityProjected extends AppCompatActivity {

    RecyclerView recycler;
    private ListProjectedAdapter adapter;
    private LinearLayoutManager layoutManager;

    private User objUser;
    private ArrayList<Projected> arrData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projected);


        // objUser supplies the id, session token and Usr_Demo value that TaskLoad sends.
        objUser = new User();
        objUser.setContext(this);
        objUser.findCurrentUser();

        // The adapter starts with this empty list; the load task hands it a filled one.
        arrData = new ArrayList<>();

        layoutManager = new LinearLayoutManager(this);
        recycler = (RecyclerView)findViewById(R.id.projected_recy);
        adapter = new ListProjectedAdapter();
        adapter.arrData = arrData;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);

        setToolbar();

        new TaskLoad().execute();
    }

    private void setToolbar() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * The Up arrow from setToolbar arrives as android.R.id.home and closes the screen; other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private class TaskLoad extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable, so the screen cannot be used until the reply has been handled.
            progressDialog = new ProgressDialog(ActivityProjected.this,R.style.MyAlertDialogStyle);

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading Server data");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The list filled off the main thread reaches the adapter here, on the main thread.
            adapter.arrData = arrData;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {


            ASMapi api = new ASMapi(ActivityProjected.this,objUser.Usr_Demo);

            Map<String,String> mapQuery = new HashMap<>();
            mapQuery.put("userId", Integer.toString(objUser.Usr_Id));
            mapQuery.put("userSessionToken",objUser.Usr_SessionToken);

            // Runs on the worker thread and waits for the reply; ResultAPI is used as a raw type
            // here.
            ResultAPI resultAll = api.getSync("Report","GetProjected",mapQuery);
            // A non-zero code keeps the empty list from onCreate, so onPostExecute simply redraws
            // an empty list.
            if(resultAll.getErrorCode() == 0){
                // A new list is assigned rather than filling the old one in place, so the adapter
                // keeps its current list until onPostExecute swaps this one in.
                arrData = new ArrayList<>(resultAll.getDataArr());
            }

            return null;
        }
    }
}
