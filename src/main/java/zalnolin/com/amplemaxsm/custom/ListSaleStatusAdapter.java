/*
 * Shows sale status records as a RecyclerView list with ripple rows, each row filling eight labels
 * from one SaleStatus in arrSales. Clicks take a two-step path. Each holder passes its saved
 * position to the adapter, which onCreateViewHolder registers as the holder's listener. The
 * adapter's onItemClick then forwards the position to the listener given through
 * setOnClickListener. Because holders point at the adapter, the outer listener can be set or
 * replaced at any time and still applies to rows already created.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.SaleStatus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class ListSaleStatusAdapter extends  RecyclerView.Adapter <ListSaleStatusAdapter.ViewHolder> implements ViewHolderEvents {

    /**
     * Must be assigned before the list is shown, because getItemCount reads its size directly.
     */
    public ArrayList<SaleStatus> arrSales;
    private ViewHolderEvents listener;
    private Context contex;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater Inflate = LayoutInflater.from(parent.getContext());

        ViewHolder mViewHolder = new ViewHolder(MaterialRippleLayout.on(Inflate.inflate(R.layout.item_list_sale_status, parent, false))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create());

        mViewHolder.setOnClickListener( this );

        contex = parent.getContext();
        return ( mViewHolder );

    }

    @Override
    public int getItemCount() {
        return arrSales.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SaleStatus Item = arrSales.get(position);
        // Loaded from the app's assets on every bind, using the Context saved in
        // onCreateViewHolder.
        Typeface font = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // idx is updated on every bind, so a recycled holder reports the position it now shows,
        // not the one it showed before.
        holder.setIdx( position );
        holder.lbl1.setText(Item.Sst_Movimiento);
        holder.lbl2.setText(Item.Sst_Nombre);
        holder.lbl3.setText(Item.Sst_Status);
        holder.lbl4.setText(Item.Sst_FechaPromesa);
        holder.lbl5.setText(Item.Sst_Camion );
        holder.lbl6.setText(Item.Sst_NoViaje );
        holder.lbl7.setText(Item.Sst_Sucursal);
        holder.lbl8.setText(Item.Sst_Comentarios);

        // All eight labels use the regular weight of the font, with no bold style.
        holder.lbl1.setTypeface(font);
        holder.lbl2.setTypeface(font);
        holder.lbl3.setTypeface(font);
        holder.lbl4.setTypeface(font);
        holder.lbl5.setTypeface(font);
        holder.lbl6.setTypeface(font);
        holder.lbl7.setTypeface(font);
        holder.lbl8.setTypeface(font);
    }


    public void setOnClickListener( ViewHolderEvents listener ){
        this.listener = listener;
    }

    /**
     * Every holder created here calls this method. Clicks are dropped while no outer listener is
     * set.
     */
    @Override
    public void onItemClick(int c) {
        if (listener != null){
            listener.onItemClick( c );
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        private ViewHolderEvents listener;
        public TextView lbl1;
        public TextView lbl2;
        public TextView lbl3;
        public TextView lbl4;
        public TextView lbl5;
        public TextView lbl6;
        public TextView lbl7;
        public TextView lbl8;

        int idx;

        public ViewHolder(View itemView) {
            super(itemView);

            lbl1 = (TextView) itemView.findViewById(R.id.listsale_status_lbl1);
            lbl2 =(TextView) itemView.findViewById(R.id.listsale_status_lbl2);
            lbl3 =(TextView) itemView.findViewById(R.id.listsale_status_lbl3);
            lbl4 =(TextView) itemView.findViewById(R.id.listsale_status_lbl4);
            lbl5 =(TextView) itemView.findViewById(R.id.listsale_status_lbl5);
            lbl6 =(TextView) itemView.findViewById(R.id.listsale_status_lbl6);
            lbl7 =(TextView) itemView.findViewById(R.id.listsale_status_lbl7);
            lbl8 =(TextView) itemView.findViewById(R.id.listsale_status_lbl8);

            itemView.setOnClickListener(this);
        }

        public void setOnClickListener( ViewHolderEvents listener ){
            this.listener = listener;
        }

        public void setIdx( int c ){
            this.idx = c;
        }

        /**
         * Sends the position saved at the last bind to the listener, which for these rows is the
         * adapter.
         */
        @Override
        public void onClick(View v) {
            if (listener != null)
            {
                listener.onItemClick(idx);
            }
        }

    }

}
