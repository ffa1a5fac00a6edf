/*
 * Shows OrderDetail lines as rippled rows with product name, quantity, unit and amount, all in
 * bold, and passes row clicks on as positions. A holder's click goes to the adapter, which
 * registered itself in onCreateViewHolder. The adapter forwards it to the listener set with
 * setOnClickListener if one exists. The context captured when holders are created is what each
 * bind uses to load the font.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.OrderDetail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListOrderDetailAdapter extends RecyclerView.Adapter<ListOrderDetailAdapter.ViewHolder> implements ViewHolderEvents
{
    public ArrayList<OrderDetail> arrOrderDetail;

    // Dejamos accesible el listener
    private ViewHolderEvents listener;

    private Context contex;

    @Override
    public int getItemCount() {
        return arrOrderDetail.size();
    }

    // Creamos el inflater para nuestro diseño
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view1 = layoutInflater.inflate(R.layout.item_list_order_detail, parent, false);
        MaterialRippleLayout view = MaterialRippleLayout.on(view1)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        ViewHolder vh = new ViewHolder(view);
        vh.setOnClickListener(this);
        contex = parent.getContext();

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderDetail g = arrOrderDetail.get(position);
        Typeface font = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");
        // The pattern groups digits by thousands and allows at most two decimals, and the minimum
        // below forces two, so 1234567.5 prints as 1,234,567.50 and 3 as 3.00 under a locale using
        // comma grouping and dot decimals.
        DecimalFormat formatdigits = new DecimalFormat("###,###,###.##");
        formatdigits.setMinimumFractionDigits(2);

        // Name and unit are trimmed, so padding in the stored text does not show.
        holder.lbl1.setText(g.Pro_Name.trim());
        // Quantity shows as a whole number rounded half up, so 2.5 becomes 3 and 4.0 becomes 4.
        holder.lbl2.setText(String.format("%.0f", g.Odt_Quatity));
        holder.lbl3.setText(g.Odt_Unit.trim());
        holder.lbl4.setText(formatdigits.format(g.Odt_Amount));

        // A click on this row reports this index, so it must match the row's current position in
        // arrOrderDetail.
        holder.setIdx(position);

        holder.lbl1.setTypeface(font, Typeface.BOLD);
        holder.lbl2.setTypeface(font, Typeface.BOLD);
        holder.lbl3.setTypeface(font, Typeface.BOLD);
        holder.lbl4.setTypeface(font, Typeface.BOLD);
    }

    // Creamos el Listener para los eventos del ViewHolder
    public void setOnClickListener(ViewHolderEvents listener)
    {
        this.listener = listener;
    }

    // Creamos los eventos para el ViewHolder e interceptamos sus eventos
    @Override
    public void onItemClick(int idx) {
        // Clicks that arrive with no listener set are dropped.
        if (this.listener != null)
            this.listener.onItemClick(idx);
    }

    /**
     * Holder for one order line; it looks up its four labels once and hands clicks to its listener
     * with the stored index.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        // Elementos UI a utilizar de nuestro Layout
        public TextView lbl1, lbl2, lbl3, lbl4;

        // Referencia al listener
        private ViewHolderEvents listener;

        int idx;

        public ViewHolder(View view) {
            super(view);

            lbl1 = (TextView) view.findViewById(R.id.listOrderDetail_lbl1);
            lbl2 = (TextView) view.findViewById(R.id.listOrderDetail_lbl2);
            lbl3 = (TextView) view.findViewById(R.id.listOrderDetail_lbl3);
            lbl4 = (TextView) view.findViewById(R.id.listOrderDetail_lbl4);

            view.setOnClickListener(this);
        }

        // Implementamos los eventos del clic y dejamos accessible el listener
        public void setOnClickListener(ViewHolderEvents listener) {
            this.listener = listener;
        }

        public void setIdx(int idx){ this.idx = idx; }

        @Override
        public void onClick(View v) {
            // Este código depende de la instancia del ViewHolder, sin importar de donde este referenciado, puesto que se manda this
            if (this.listener != null)
                this.listener.onItemClick(this.idx);
        }
    }
}
