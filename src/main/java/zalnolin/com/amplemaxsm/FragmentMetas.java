/*
 * Builds a goals screen with a three-entry menu list, three summary panels for agent ranking,
 * volume ranking and projected sale, and a header view added into the host's app bar. onCreateView
 * binds the labels, applies a font asset, installs the list adapter with this fragment as click
 * handler, adds the header and starts TaskLoad. TaskLoad shows a blocking progress dialog and
 * fetches the three reports one after another in the background with the user's id and session
 * token. It keeps each report only when its error code is 0, then fills the labels on the main
 * thread. onDestroyView removes the header again.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.custom.ListImgStrAdapter;
import zalnolin.com.amplemaxsm.custom.ViewHolderEvents;
import zalnolin.com.amplemaxsm.model.ImgString;
import zalnolin.com.amplemaxsm.model.Projected;
import zalnolin.com.amplemaxsm.model.RankingUser;
import zalnolin.com.amplemaxsm.model.RankingVolume;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.rest.ASMapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentMetas extends Fragment implements ViewHolderEvents {

    /**
     * Loaded in onCreateView. Its Usr_Id, Usr_SessionToken and Usr_Demo supply the request
     * parameters and API setup in TaskLoad.
     */
    User objUser;
    View mainView;
    RecyclerView recycler;
    private ListImgStrAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<ImgString> arrData;
    TextView lblProjected_User;
    TextView lblProjected_Ayer;
    TextView lblProjected_AyerValue;
    TextView lblProjected_Proyectado;
    TextView lblProjected_ProyectadoValue;
    TextView lblProjected_Objetivo;
    TextView lblProjected_ObjetivoValue;
    TextView lblRankingUser_Rank;
    TextView lblRankingUser_User;
    TextView lblRankingUser_Sale;
    TextView lblRankingVolume_Rank;
    TextView lblRankingVolume_User;
    TextView lblRankingVolume_Sale;
    TextView lblRankingVolume_Families;
    TextView lblRankingVolume_Change;
    TextView lblTitle1;
    TextView lblTitle2;
    TextView lblTitle3;
    /**
     * These three report objects are written by TaskLoad.doInBackground and read in onPostExecute.
     * Each stays null when its request returns a non-zero error code.
     */
    RankingUser objRankingUser;
    RankingVolume objRankingVolume;
    Projected objProjected;

    /**
     * Set by setUpToolbar and used by onDestroyView to take the header back out of the app bar.
     */
    AppBarLayout appBar;
    View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_metas, container, false);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/mank.ttf");

        objUser = new User();
        objUser.setContext(getActivity());
        objUser.findCurrentUser();
        arrData = new ArrayList<>();
        // The order of these entries must match the positions handled in onItemClick: 0 agent
        // ranking, 1 volume ranking, 2 projected sale.
        arrData.add(new ImgString("Ranking Agentes", R.drawable.ic_star_border_black_36dp));
        arrData.add(new ImgString("Ranking Volumen", R.drawable.ic_star_border_black_36dp));
        arrData.add(new ImgString("Venta Proyectada", R.drawable.ic_sale_cond));

        layoutManager = new LinearLayoutManager(getActivity());

        lblProjected_User = (TextView) mainView.findViewById(R.id.metas_projected_lblUser);
        lblProjected_Ayer = (TextView) mainView.findViewById(R.id.metas_projected_lblAyer);
        lblProjected_AyerValue = (TextView) mainView.findViewById(R.id.metas_projected_lblAyerValue);
        lblProjected_Proyectado = (TextView) mainView.findViewById(R.id.metas_projected_lblProyectado);
        lblProjected_ProyectadoValue = (TextView) mainView.findViewById(R.id.metas_projected_lblProyectadoValue);
        lblProjected_Objetivo = (TextView) mainView.findViewById(R.id.metas_projected_lblObjetivo);
        lblProjected_ObjetivoValue = (TextView) mainView.findViewById(R.id.metas_projected_lblObjetivoValue);

        lblRankingUser_Rank = (TextView) mainView.findViewById(R.id.metas_rankinUser_lblRank);
        lblRankingUser_User = (TextView) mainView.findViewById(R.id.metas_rankinUser_lblUser);
        lblRankingUser_Sale = (TextView) mainView.findViewById(R.id.metas_rankinUser_lblSale);

        lblRankingVolume_Rank = (TextView) mainView.findViewById(R.id.metas_rankinVolume_lblRank);
        lblRankingVolume_User = (TextView) mainView.findViewById(R.id.metas_rankinVolume_lblUser);
        lblRankingVolume_Sale = (TextView) mainView.findViewById(R.id.metas_rankinVolume_lblSale);
        lblRankingVolume_Families = (TextView) mainView.findViewById(R.id.metas_rankinVolume_lblFamilies);
        lblRankingVolume_Change = (TextView) mainView.findViewById(R.id.metas_rankinVolume_lblChange);

        lblTitle1 = (TextView) mainView.findViewById(R.id.metas_lblTitle1);
        lblTitle2 = (TextView) mainView.findViewById(R.id.metas_lblTitle2);
        lblTitle3 = (TextView) mainView.findViewById(R.id.metas_lblTitle3);

        lblProjected_User.setTypeface(font);
        lblProjected_Ayer.setTypeface(font);
        lblProjected_AyerValue.setTypeface(font);
        lblProjected_Proyectado.setTypeface(font);
        lblProjected_ProyectadoValue.setTypeface(font);
        lblProjected_Objetivo.setTypeface(font);
        lblProjected_ObjetivoValue.setTypeface(font);

        lblRankingUser_Rank.setTypeface(font);
        lblRankingUser_User.setTypeface(font);
        lblRankingUser_Sale.setTypeface(font);

        lblRankingVolume_Rank.setTypeface(font);
        lblRankingVolume_User.setTypeface(font);
        lblRankingVolume_Sale.setTypeface(font);
        lblRankingVolume_Families.setTypeface(font);
        lblRankingVolume_Change.setTypeface(font);

        lblTitle1.setTypeface(font, Typeface.BOLD);
        lblTitle2.setTypeface(font, Typeface.BOLD);
        lblTitle3.setTypeface(font, Typeface.BOLD);

        recycler = (RecyclerView) mainView.findViewById(R.id.metas_recy);
        adapter = new ListImgStrAdapter();
        // The adapter is given this same list object, not a copy made here.
        adapter.arrData = arrData;
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        adapter.setOnClickListener(this);
        // Requires the container's parent view to hold an AppBarLayout with id appBar.
        setUpToolbar(container);

        // A new task object is created on every view creation, because an AsyncTask instance can
        // be executed only once.
        new TaskLoad().execute();

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this removal, the header would stay in the host's app bar after the fragment's
        // view is gone, and a second one would be added the next time the view is created.
        if (headerView != null) {
            appBar.removeView(headerView);
        }
    }

    private void setUpToolbar(ViewGroup container) {
        // Inflated without a parent and attached by hand through addView below.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_head_metas, null);
        // The app bar is a sibling of the fragment's container, so the search starts one level up
        // from it.
        View container2 = (View) container.getParent();
        Typeface fontTitle = Typeface.createFromAsset(getActivity().getAssets(),"fonts/mank.ttf");
        TextView lblTitle = (TextView) headerView.findViewById(R.id.layout_head_metas_lblTitle);
        lblTitle.setTypeface(fontTitle);
        appBar = (AppBarLayout) container2.findViewById(R.id.appBar);
        appBar.addView(headerView);
    }

    @Override
    public void onItemClick(int position) {
        Intent intentToModule = new Intent();

        switch (position) {
            case 0:
                intentToModule = new Intent(getActivity(), ActivityRankingUser.class);
                break;
            case 1:
                intentToModule = new Intent(getActivity(), ActivityRankingVolume.class);
                break;
            case 2:
                intentToModule = new Intent(getActivity(), ActivityProjected.class);
                break;
        }

        startActivity(intentToModule);
    }

    private class TaskLoad extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it; only onPostExecute closes it once all
            // three requests have finished.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading Server data");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Reads the three report objects loaded in doInBackground and trims their text fields
            // for display. A report that has not loaded yet leaves its labels as they are.
            if (objProjected != null) {
                lblProjected_User.setText(objProjected.Usr_Name.trim());
                lblProjected_AyerValue.setText(Double.toString(objProjected.Prj_VentaAyer));
                lblProjected_ProyectadoValue.setText(Double.toString(objProjected.Prj_Proyectado));
                lblProjected_ObjetivoValue.setText(Double.toString(objProjected.Prj_Objetivo));
            }

            if (objRankingUser != null) {
                lblRankingUser_User.setText(objRankingUser.Usr_Name.trim());
                lblRankingUser_Rank.setText(Integer.toString(objRankingUser.RnU_Ranking));
                lblRankingUser_Sale.setText(Double.toString(objRankingUser.RnU_Sales));
            }

            if (objRankingVolume != null) {
                lblRankingVolume_Rank.setText(Integer.toString(objRankingVolume.RnV_RankingNew));
                lblRankingVolume_User.setText(objRankingVolume.Usr_Name.trim());
                lblRankingVolume_Sale.setText(Double.toString(objRankingVolume.RnV_Sales));
                lblRankingVolume_Families.setText(objRankingVolume.RnV_Families.trim());
                lblRankingVolume_Change.setText(objRankingVolume.RnV_Change.trim());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The three requests run in sequence on this background thread, and each one waits for
            // its result before the next starts.
            ASMapi api = new ASMapi(getActivity(), objUser.Usr_Demo);
            Map<String, String> map = new HashMap<String, String>();
            ResultAPI apiRakingUser;
            ResultAPI apiRankingVolume;
            ResultAPI apiProjected;

            // One parameter map serves all three reports, and the user asks for their own data by
            // passing their own id as userIdToGetData.
            map.put("userId", Integer.toString(objUser.Usr_Id));
            map.put("userSessionToken", objUser.Usr_SessionToken);
            map.put("userIdToGetData", Integer.toString(objUser.Usr_Id));

            apiRakingUser = api.getSync("Report", "GetRankingUserByUserId", map);

            if (apiRakingUser.getErrorCode() == 0) {
                // The data object is cast to the type that matches the requested report action,
                // and only on a zero error code.
                objRankingUser = (RankingUser) apiRakingUser.getDataObj();
            }

            apiRankingVolume = api.getSync("Report", "GetRankingVolumeByUserId", map);

            if (apiRankingVolume.getErrorCode() == 0) {
                objRankingVolume = (RankingVolume) apiRankingVolume.getDataObj();
            }

            apiProjected = api.getSync("Report", "GetProjectedByUserId", map);

            if (apiProjected.getErrorCode() == 0) {
                objProjected = (Projected) apiProjected.getDataObj();
            }

            return null;
        }
    }
}
