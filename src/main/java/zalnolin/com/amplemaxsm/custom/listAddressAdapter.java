/*
 * Feeds a list of Address records to a RecyclerView, wrapping each inflated row in a ripple effect
 * and filling three labels with the client name, address and telephone. Clicks travel from a row's
 * view to its ViewHolder, which knows its bound index, then to this adapter, which acts as every
 * holder's listener, and finally to the listener set through setOnClickListener. The context used
 * for font loading is captured when holders are created and reused when they are bound.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Address;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class listAddressAdapter extends RecyclerView.Adapter<listAddressAdapter.ViewHolder> implements ViewHolderEvents {

    /**
     * This is set in onCreateViewHolder and read in onBindViewHolder, so it relies on RecyclerView
     * creating a holder before binding one.
     */
    private Context contex;
    /**
     * The list must be assigned before the RecyclerView asks for the item count, because
     * getItemCount reads it directly.
     */
    public ArrayList<Address> arrAddress;

    private ViewHolderEvents listener;

    @Override
    public int getItemCount() {
        return arrAddress.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder vwHolder = new ViewHolder(MaterialRippleLayout.on(inflater.inflate(R.layout.item_list_address, parent, false))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create());
        // The adapter registers itself with each new holder so that clicks pass through
        // onItemClick below before reaching the outer listener.
        vwHolder.setOnClickListener(this);

        contex = parent.getContext();

        return vwHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each address must have a non-null Client, because its Cli_Name becomes the title.
        Address ord = arrAddress.get(position);

        Typeface vFon = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        holder.lblTitle.setText(ord.Client.Cli_Name);
        holder.lblSub1.setText(ord.Add_Address);
        holder.lblSub2.setText(ord.Add_Telephone);
        // The holder records the position it was bound to, so a click on a reused holder reports
        // its current row.
        holder.setIdx(position);

        holder.lblTitle.setTypeface(vFon, Typeface.BOLD);
        holder.lblSub1.setTypeface(vFon);
        holder.lblSub2.setTypeface(vFon);
    }

    public void setOnClickListener(ViewHolderEvents listen) {
        listener = listen;
    }

    @Override
    public void onItemClick(int idx) {
        // Clicks are dropped silently until a listener is set.
        if (listener != null) listener.onItemClick(idx);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ViewHolderEvents listener;
        public TextView lblTitle;
        public TextView lblSub1;
        public TextView lblSub2;
        int idx;

        public ViewHolder(View v) {
            super(v);
            // The view passed in is the ripple wrapper, and findViewById searches its descendants,
            // so the labels inside the inflated layout are still found.
            lblTitle = (TextView) v.findViewById(R.id.listAddress_lblTitle);
            lblSub1 = (TextView) v.findViewById(R.id.listAddress_lblSub1);
            lblSub2 = (TextView) v.findViewById(R.id.listAddress_lblSub2);

            // The click listener is attached to the whole row view, not to a single label.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) listener.onItemClick(idx);
        }

        public void setOnClickListener(ViewHolderEvents listen) {
            listener = listen;
        }

        public void setIdx(int i) {
            idx = i;
        }
    }
}
