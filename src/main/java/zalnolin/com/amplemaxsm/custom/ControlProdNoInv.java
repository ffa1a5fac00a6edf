/*
 * Builds a row view that shows a product description and one of four stock-level icons derived
 * from its inventory figures. The constructor only keeps the context. setData stores the Inventory
 * and then inflates and fills the layout, so nothing is displayed until setData is called.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Inventory;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ControlProdNoInv extends LinearLayout {

    public ControlProdNoInv(Context context){
        super(context);

        c=context;
    }

    //<editor-fold desc="VARIABLES">
    private Inventory data;
    //ui
    private TextView lbl;
    private ImageView img;
    private Context c;
    //</editor-fold>


    public void setData(Inventory objInv){
        data=objInv;
        Init();
    }

    //Aqui se inicializan controles
    private void Init(){
        LayoutInflater inf = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inf.inflate(R.layout.control_prod_no_inv, this, true);

        Typeface mank = Typeface.createFromAsset(c.getAssets(), "fonts/mank.ttf");

        lbl = (TextView) findViewById(R.id.ctrProdNoInv_lbl);
        img = (ImageView) findViewById(R.id.ctrProdNoInv_img);


        lbl.setText(data.Descripcion.trim());


        // This is the stock left after the requested quantity: Disponible 10 and Cantidad 4 give
        // 6, which with Min 5 and Optimo 8 selects inv2. The checks run in order, so a value equal
        // to Min gets inv3.
        double prom = data.Disponible - data.Cantidad;
        if(prom<0){
            img.setImageResource(R.drawable.inv4);
        } else if(prom<=data.Min){
            img.setImageResource(R.drawable.inv3);
        } else if(prom<=data.Optimo){
            img.setImageResource(R.drawable.inv2);
        } else {
            img.setImageResource(R.drawable.inv1);
        }

        lbl.setTypeface(mank);

    }

}
