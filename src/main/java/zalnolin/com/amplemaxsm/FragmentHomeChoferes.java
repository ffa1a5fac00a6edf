/*
 * Inflates the drivers' home layout and loads the current user, and holds a daily advert flow
 * built from three private methods. doAds reads the user's advert-time record, clears its five
 * slot flags once per calendar day and, for the time window now in force, marks that slot and
 * calls showDialogAds. showDialogAds fetches the user's adverts into a dialog that back or outside
 * taps cannot close, then starts recursiveAds. recursiveAds cycles the dialog background through
 * the adverts every 7 s. The methods share vAds, btnAds, arrAds, counterAds, showAds and
 * dialogAds.
 */
package zalnolin.com.amplemaxsm;

import zalnolin.com.amplemaxsm.model.Advertising;
import zalnolin.com.amplemaxsm.model.AdvertisingTime;
import zalnolin.com.amplemaxsm.model.User;

import android.content.DialogInterface;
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class FragmentHomeChoferes extends Fragment {

    private TabLayout tabs;
    private AppBarLayout appBar;
    private ViewPager viewPager;
    /**
     * Loaded in onCreateView; its Usr_Id keys both the advert-time record and the advert list.
     */
    private User objUser;
    /**
     * Index of the next advert to show, shared by every queued slide runnable, so each run moves
     * the slideshow on by one.
     */
    private int counterAds;
    /**
     * Kept so a new advert dialog can close the one before it, and so the button's listener can
     * dismiss it.
     */
    private AlertDialog dialogAds;

    ArrayList<Advertising> arrAds;
    Button btnAds;
    View vAds;
    /**
     * Set while the advert dialog is meant to stay up; the button clears it and the rotation reads
     * it before queueing the button.
     */
    private boolean showAds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_choferes, container, false);
        objUser = new User();
        // setContext comes before findCurrentUser, the same order each model object in this file
        // follows before its first query.
        objUser.setContext(getActivity());
        objUser.findCurrentUser();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void doAds(){
        AdvertisingTime objTime = new AdvertisingTime(objUser.Usr_Id);
        objTime.setContext(getActivity());
        objTime.getByUserId();

        DateTime dtNow = new DateTime(new Date());
        DateTime dtReset = new DateTime(objTime.AdsT_ResetDate);
        // Only the calendar dates are compared, so the flags clear at most once a day: with a
        // reset date of yesterday, compareTo is positive, all five flags go to 0 and today is
        // saved as the new reset date.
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
            // Five boundaries on today's date in the default time zone, at 7:00, 10:00, 13:00,
            // 16:00 and 19:30, built from a fresh reading of now.
            DateTime dtT1 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),7,0);
            DateTime dtT2 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),10,0);
            DateTime dtT3 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),13,0);
            DateTime dtT4 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),16,0);
            DateTime dtT5 = new DateTime(dtNow2.getYear(),dtNow2.getMonthOfYear(),dtNow2.getDayOfMonth(),19,30);

            // Each window has strict bounds plus its own flag. At 11:15 only the second window
            // matches, and its flag is saved as 1 before the dialog shows, so a later call the
            // same day skips it. At exactly 10:00:00.000, or before 7:00, no window matches.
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
            // The last window has no upper bound and runs until the end of the day.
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

        Advertising objAds = new Advertising(objUser.Usr_Id);
        objAds.setContext(getActivity());
        showAds = true;
        // The adverts load synchronously here. The rotation reads item 0, so this list needs at
        // least one entry.
        arrAds = objAds.getByUserId();

        // An older dialog that is still open is closed before the field is replaced.
        if(dialogAds!=null) dialogAds.dismiss();
        dialogAds = builder.create();
        dialogAds.setCancelable(false);
        dialogAds.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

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
     * Shows advert 0 at once, then queues one runnable for each further advert, the i-th one after
     * 7000*i ms. With 3 adverts, the slides change at 7 s and 14 s.
     */
    private void recursiveAds(){
        vAds.setBackground(BitmapDrawable.createFromPath(arrAds.get(0).Ads_urlImage));
        counterAds = 1;
        showAds = true;

        for (int i = 1; i < arrAds.size(); i++) {

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The bound check keeps an extra run from reading past the end of the list.
                    if (counterAds<arrAds.size()) {
                        vAds.setBackground(BitmapDrawable.createFromPath(arrAds.get(counterAds).Ads_urlImage));
                    }
                    counterAds++;
                    // When the count reaches the list size and the dialog should still show, a
                    // button runnable is queued 7 s later. It makes the button visible and calls
                    // recursiveAds, which starts the rotation again from advert 0.
                    if (counterAds == arrAds.size() && showAds) { // mostrar boton
                        Handler handlerButton = new Handler();
                        Runnable runnableButton = new Runnable() {
                            @Override
                            public void run() {
                                btnAds.setVisibility(View.VISIBLE);
                                recursiveAds();
                                Log.d("D/ADS","---- Recursivo ADS");
                            }
                        };
                        long showAt=7000;
                        handlerButton.postAtTime(runnableButton, System.currentTimeMillis() + showAt);
                        handlerButton.postDelayed(runnableButton, showAt);
                    }
                }
            };


            long showAt=7000*i;
            handler.postAtTime(runnable, System.currentTimeMillis() + showAt);
            handler.postDelayed(runnable, showAt);
        }
    }
}
