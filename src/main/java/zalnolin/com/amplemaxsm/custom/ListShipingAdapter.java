/*
 * Lists shipment queries in a RecyclerView with ripple rows, each row showing one ConsultaEmbarque
 * from arrEmbarques. A row shows the item's movement id and the description of its first status.
 * Row clicks pass through the adapter, which every holder uses as its listener, to the listener
 * set through setOnClickListener, with the row position as the argument.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarque;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class ListShipingAdapter extends  RecyclerView.Adapter <ListShipingAdapter.ViewHolder> implements ViewHolderEvents {

    /**
     * Must be assigned before the list is shown, because getItemCount reads its size directly.
     */
    public ArrayList<ConsultaEmbarque> arrEmbarques;
    private ViewHolderEvents listener;
    private Context contex;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater Inflate = LayoutInflater.from(parent.getContext());

        ViewHolder mViewHolder = new ViewHolder(MaterialRippleLayout.on(Inflate.inflate(R.layout.item_list_shiping, parent, false))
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
        return arrEmbarques.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConsultaEmbarque Item   = arrEmbarques.get(position);
        // Loaded from assets on every bind, using the Context saved in onCreateViewHolder.
        Typeface  font          = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        holder.lbl1.setText( Item.Embarque.MovID );
        // Only the first entry of Estatus is shown, upper-cased with the default locale. The list
        // must be non-empty and its EstatusDesc non-null, or the bind throws.
        holder.lbl2.setText ( Item.Estatus.get( 0 ).EstatusDesc.toUpperCase() );


        holder.setIdx( position );
        holder.lbl1.setTypeface(font, Typeface.BOLD);
        holder.lbl2.setTypeface(font, Typeface.BOLD);
    }

    public void setOnClickListener( ViewHolderEvents listener ){
        this.listener = listener;
    }

    /**
     * Clicks are dropped while no outer listener is set.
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

        int idx;

        public ViewHolder(View itemView) {
            super(itemView);

            lbl1 = (TextView) itemView.findViewById(R.id.listshiping_lbl1);
            lbl2 =(TextView)  itemView.findViewById(R.id.listshiping_lbl2);

            itemView.setOnClickListener(this);
        }

        public void setOnClickListener( ViewHolderEvents listener ){
            this.listener = listener;
        }

        public void setIdx( int c ){
            this.idx = c;
        }

        /**
         * Passes the position saved at the last bind to the adapter, which onCreateViewHolder set
         * as this holder's listener.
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
