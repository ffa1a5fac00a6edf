/*
 * Builds the home screen as a ViewPager with a map page and a list page. Its TabLayout is added to
 * the host activity's app bar rather than to this fragment's view, and is removed again in
 * onDestroyView. After the pager is set up, doAds runs a daily advert schedule: it resets the
 * user's five slot flags once per calendar day and, inside the current time window, marks that
 * slot and opens a dialog. That dialog cannot be cancelled and rotates the advert images every 7 s
 * until its button closes it. The ad methods share dialogAds, vAds, btnAds, arrAds, counterAds and
 * showAds.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.Advertising;
import zalnolin.com.amplemaxsm.model.AdvertisingTime;
import zalnolin.com.amplemaxsm.model.User;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class FragmentHomeMain extends Fragment {

    /**
     * Lives in the activity's app bar, not in this fragment's view, which is why onDestroyView
     * removes it from there.
     */
    private TabLayout tabs;
    private AppBarLayout appBar;
    private ViewPager viewPager;
    private User objUser;
    /**
     * Index of the next advert slide, shared by all queued slide runnables and reset to 1 on each
     * round.
     */
    private int counterAds;
    /**
     * Kept so a new advert dialog can close the previous one and so the button and onDestroyView
     * can dismiss it.
     */
    private AlertDialog dialogAds;

    ArrayList<Advertising> arrAds;
    Button btnAds;
    View vAds;
    /**
     * Cleared by the button or by onDestroyView. The rotation checks it before queueing the button
     * and before restarting.
     */
    private boolean showAds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_main, container, false);
        // Tabs are added to the host's appBar on each creation of the view, a restored one
        // included; onDestroyView removes them.
        insertTabs(container);
        // The pager gets its adapter before setupWithViewPager, so the tabs take their titles from
        // getPageTitle. setViewPager also sets objUser, which doAds reads, so doAds has to come
        // last.
        viewPager = view.findViewById(R.id.homeMain_pager);
        setViewPager();
        tabs.setupWithViewPager(viewPager);
        doAds();
        return view;
    }

    private void insertTabs(ViewGroup container){
        // The container's parent is expected to hold the appBar view. Both tab text states,
        // selected and unselected, are set to white.
        View nav = (View) container.getParent();
        appBar = nav.findViewById(R.id.appBar);
        tabs = new TabLayout(getActivity());
        tabs.setTabTextColors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
        appBar.addView(tabs);
    }

    private void setViewPager(){
        // The host activity has to be an ActivityHome, or this cast throws ClassCastException.
        objUser = ((ActivityHome) getActivity()).objUser;
        // Two pages: the map at index 0 and the list at index 1, with titles taken from string
        // resources.
        FragmentAdapter adapter = new FragmentAdapter(getFragmentManager());
        adapter.addFragment(new FragmentHomeMap(),getString(R.string.home_mapa));
        adapter.addFragment(new FragmentHomeList(),getString(R.string.home_list));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps pages and titles in two lists that addFragment fills together, so a given position
     * maps to the matching page and title. getItem returns the stored instance rather than
     * creating a new one.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title){
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tabs!=null) appBar.removeView(tabs);
        // The advert dialog closes, and its rotation stops, when the screen itself goes away; a
        // fragment that replaces this one leaves it showing.
        if (getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
            if (dialogAds!=null) dialogAds.dismiss();
            showAds = false;
        }
    }

    private void doAds(){
        AdvertisingTime objTime = new AdvertisingTime(objUser.Usr_Id);
        objTime.setContext(getActivity());
        objTime.getByUserId();

        DateTime dtNow = new DateTime(new Date());
        DateTime dtReset = new DateTime(objTime.AdsT_ResetDate);
        // Only calendar dates are compared, so the flags clear at most once a day: with
        // yesterday's reset date, all five go to 0 and today is saved as the reset date.
        if (dtNow.toLocalDate().compareTo(dtReset.toLocalDate())>0){
            objTime.AdsT_1 = 0;
            objTime.AdsT_2 = 0;
            objTime.AdsT_3 = 0;
            objTime.AdsT_4 = 0;
            objTime.AdsT_5 = 0;
            objTime.AdsT_ResetDate = new Date();
            objTime.update();
        }

            DateTime dtNow2 = new DateTime(new Date());
            // Window boundaries at 7:00, 10:00, 13:00, 16:00 and 19:30 on today's date, in the
            // default time zone.
            DateTime dtT1 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),7,0);
            DateTime dtT2 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),10,0);
            DateTime dtT3 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),13,0);
            DateTime dtT4 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),16,0);
            DateTime dtT5 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),19,30);

            // Strict bounds plus a per-slot flag: at 17:00 only the fourth window matches, and its
            // flag is saved before the dialog opens, so later calls that day skip it. An instant
            // exactly on a boundary matches no window.
            if (dtNow2.isAfter(dtT1) && dtNow2.isBefore(dtT2) && objTime.AdsT_1==0){
                Log.d("ADS","Actualmente en T1");
                objTime.AdsT_1 = 1;
                objTime.update();
                showDialogAds();
            }
            if (dtNow2.isAfter(dtT2) && dtNow2.isBefore(dtT3) && objTime.AdsT_2==0){
                Log.d("ADS","Actualmente en T2");
                objTime.AdsT_2 = 1;
                objTime.update();
                showDialogAds();
            }
            if (dtNow2.isAfter(dtT3) && dtNow2.isBefore(dtT4) && objTime.AdsT_3==0){
                Log.d("ADS","Actualmente en T3");
                objTime.AdsT_3 = 1;
                objTime.update();
                showDialogAds();
            }
            if (dtNow2.isAfter(dtT4) && dtNow2.isBefore(dtT5) && objTime.AdsT_4==0){
                Log.d("ADS","Actualmente en T4");
                objTime.AdsT_4 = 1;
                objTime.update();
                showDialogAds();
            }
            // The last window is open-ended and covers the rest of the day after 19:30.
            if (dtNow2.isAfter(dtT5) && objTime.AdsT_5==0){
                Log.d("ADS","Actualmente en T5");
                objTime.AdsT_5 = 1;
                objTime.update();
                showDialogAds();
            }
    }

    private void showDialogAds(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        vAds = getActivity().getLayoutInflater().inflate(R.layout.dialog_ads,null);
        btnAds = vAds.findViewById(R.id.dialog_ads_btn);
        builder.setView(vAds);

        // The advert list is loaded synchronously, for the same user id as the time record.
        Advertising objAds = new Advertising(objUser.Usr_Id);
        objAds.setContext(getActivity());
        showAds = true;
        arrAds = objAds.getByUserId();
        // An empty list returns before any dialog is built, so recursiveAds never reads a missing
        // item 0. A dialog from an earlier call stays as it is.
        if (arrAds.isEmpty()) return;

        // Only one advert dialog is tracked, so an older open one is closed first.
        if(dialogAds!=null) dialogAds.dismiss();
        dialogAds = builder.create();
        dialogAds.setCancelable(false);
        dialogAds.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        // The button is the only way to close the dialog, since it cannot be cancelled. Clearing
        // showAds stops the next button queue and the restart.
        btnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAds.dismiss();
                showAds = false;
            }
        });
        dialogAds.show();

        recursiveAds();

    }

    /**
     * arrAds needs at least one entry, since item 0 is read unconditionally. Advert i appears
     * 7000*i ms after this call. For example, 4 adverts switch at 7 s, 14 s and 21 s. A single
     * advert shows the button at once.
     */
    private void recursiveAds(){
        vAds.setBackground(BitmapDrawable.createFromPath(arrAds.get(0).Ads_urlImage));
        counterAds = 1;
        showAds = true;

        // A single advert means no scheduled slides and no rotation.
        if (arrAds.size() == 1) btnAds.setVisibility(View.VISIBLE);
        for (int i = 1; i < arrAds.size(); i++) {

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The bound check keeps a surplus run from reading past the end of the list.
                    if (counterAds<arrAds.size()) {
                        vAds.setBackground(BitmapDrawable.createFromPath(arrAds.get(counterAds).Ads_urlImage));
                    }
                    counterAds++;
                    // After the last slide, the button appears 7 s later and the rotation
                    // restarts, unless the dialog was closed in the meantime.
                    if (counterAds == arrAds.size() && showAds) { // mostrar boton
                        Handler handlerButton = new Handler();
                        Runnable runnableButton = new Runnable() {
                            @Override
                            public void run() {
                                btnAds.setVisibility(View.VISIBLE);
                                if (showAds) recursiveAds();
                                Log.d("D/ADS","---- Recursivo ADS");
                            }
                        };
                        long showAt=7000;
                        // With 3 adverts: advert 0 shows at 0 s, advert 1 at 7 s and advert 2 at
                        // 14 s, which brings the count to 3. The button runs at 21 s and restarts
                        // the rotation with advert 0.
                        handlerButton.postDelayed(runnableButton, showAt);
                    }
                }
            };


            long showAt=7000*i;
            handler.postDelayed(runnable, showAt);
        }
    }
}
