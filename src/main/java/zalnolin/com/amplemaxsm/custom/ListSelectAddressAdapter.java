/*
 * Lists addresses for selection in a RecyclerView with ripple rows, each row showing two fields of
 * one String array from arrAddress. Each holder reports clicks to the adapter, which forwards the
 * clicked position to the listener set through setOnClickListener. The caller then maps that
 * position back to arrAddress itself.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class ListSelectAddressAdapter extends  RecyclerView.Adapter <ListSelectAddressAdapter.ViewHolder>  implements ViewHolderEvents {

    /**
     * Each array needs at least four elements: index 1 is the title and index 3 is the subtitle,
     * while indexes 0 and 2 are not shown. A shorter array throws ArrayIndexOutOfBoundsException
     * at bind.
     */
    public ArrayList<String[]> arrAddress;
    private ViewHolderEvents listener;
    private Context contex;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater Inflate = LayoutInflater.from(parent.getContext());

        ViewHolder mViewHolder = new ViewHolder(MaterialRippleLayout.on(Inflate.inflate(R.layout.item_list_select_address, parent, false))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create());

        // Registers the adapter as the holder's listener, so an outer listener set later still
        // receives clicks from rows already created.
        mViewHolder.setOnClickListener( this );

        contex = parent.getContext();
        return ( mViewHolder );

    }

    @Override
    public int getItemCount() {
        return arrAddress.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String[] Item               = arrAddress.get(position);
        // Loaded from assets on every bind, using the Context saved in onCreateViewHolder.
        Typeface  font              = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        holder.lblTitle.setText( Item[ 1 ]);
        holder.lblSub.setText( Item[ 3 ]);

        holder.setIdx( position );
        // The title is bold and the subtitle uses the regular weight of the same font.
        holder.lblTitle.setTypeface(font, Typeface.BOLD);
        holder.lblSub.setTypeface(font);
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
        public TextView lblTitle;
        public TextView lblSub;

        int idx;

        public ViewHolder(View itemView) {
            super(itemView);

            lblTitle    =   (TextView)        itemView.findViewById( R.id.listSelectAddress_lblTitle );
            lblSub      =   (TextView)        itemView.findViewById( R.id.listSelectAddress_lblSub );

            itemView.setOnClickListener(this);
        }

        public void setOnClickListener( ViewHolderEvents listener ){
            this.listener = listener;
        }

        public void setIdx( int c ){
            this.idx = c;
        }

        /**
         * Passes the position saved at the last bind to the adapter.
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
