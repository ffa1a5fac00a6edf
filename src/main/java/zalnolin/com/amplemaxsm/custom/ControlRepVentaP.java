/*
 * Builds a row view for one RepVentaP entry showing the product description, requested quantity,
 * date and warehouses. The constructor keeps the context used to load the font. setData stores the
 * entry and then inflates and fills the layout, so the public labels exist only after setData has
 * been called.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.RepVentaP;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ControlRepVentaP extends LinearLayout {

    public ControlRepVentaP(Context context){
        super(context);

        this.c=context;

    }


    //<editor-fold desc="VARIABLES">
    private Context c;

    private RepVentaP data;

    //ui
    public TextView lbl1,lbl2,lbl3,lbl4,lblTitle2,lblTitle3,lblTitle4;
    //</editor-fold>

    public void setData(RepVentaP pro){
        data=pro;
        Init();
    }

    //Aqui se inicializan controles
    private void Init(){
        LayoutInflater inf = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.control_rep_ventap, this, true);
        //<editor-fold desc="INITC/DP">
        Typeface mank = Typeface.createFromAsset(c.getAssets(), "fonts/mank.ttf");

        lbl1 = (TextView) findViewById(R.id.listRVp_lbl1);
        lbl2 = (TextView) findViewById(R.id.listRVp_lbl2);
        lbl3 = (TextView) findViewById(R.id.listRVp_lbl3);
        lbl4 = (TextView) findViewById(R.id.listRVp_lbl4);

        lblTitle2 = (TextView) findViewById(R.id.listRVp_lblTitle2);
        lblTitle3 = (TextView) findViewById(R.id.listRVp_lblTitle3);
        lblTitle4 = (TextView) findViewById(R.id.listRVp_lblTitle4);

        lbl1.setText(data.DescProducto);
        lbl2.setText(Double.toString(data.CantidadSolicitada));

        // Keeps the first ten characters of Fecha, so a shorter Fecha makes substring throw.
        lbl3.setText(data.Fecha.substring(0,10));


        // Joins Bodegas with commas: for A and B the loop builds "A,B," and the trailing comma is
        // cut to give "A,B", while an empty list stays an empty string.
        String agents = "";

        for(String s : data.Bodegas){
            agents += s+",";
        }

        // quita la ultima coma, si hay alguna
        lbl4.setText(agents.isEmpty() ? agents : agents.substring(0,agents.length()-1));



        // Values use the plain font, except the description, which is bold like the titles.
        lbl1.setTypeface(mank,Typeface.BOLD);
        lbl2.setTypeface(mank);
        lbl3.setTypeface(mank);
        lbl4.setTypeface(mank);


        lblTitle2.setTypeface(mank, Typeface.BOLD);
        lblTitle3.setTypeface(mank, Typeface.BOLD);
        lblTitle4.setTypeface(mank, Typeface.BOLD);
        //</editor-fold>
    }

}
