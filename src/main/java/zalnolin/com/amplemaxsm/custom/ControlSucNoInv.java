/*
 * Builds a row view that shows a branch name and a warehouse name taken from a string array.
 * setData stores the array and then inflates and fills the layout. The constructor only keeps the
 * context used to load the font.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ControlSucNoInv extends LinearLayout {

    public ControlSucNoInv(Context c){
        super(c);

        this.c=c;

    }


    //<editor-fold desc="VARIABLES">
    private Context c;

    private String[] data;

    //ui
    private TextView lblSuc,lblBod;
    //</editor-fold>

    public void setData(String[] pro){
        data=pro;
        Init();
    }

    //Aqui se inicializan controles
    private void Init(){
        LayoutInflater inf = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.control_suc_no_inv, this, true);
        //<editor-fold desc="INIT.C/DP">
        Typeface mank = Typeface.createFromAsset(c.getAssets(), "fonts/mank.ttf");

        lblSuc = (TextView) findViewById(R.id.ctrSucNoInv_lblSuc);
        lblBod = (TextView) findViewById(R.id.ctrSucNoInv__lblBod);


        // The array needs at least two elements: index 0 goes to the branch label and index 1 to
        // the warehouse label.
        lblSuc.setText(data[0]);
        lblBod.setText(data[1]);


        lblSuc.setTypeface(mank);
        lblBod.setTypeface(mank);
        //</editor-fold>
    }

}
