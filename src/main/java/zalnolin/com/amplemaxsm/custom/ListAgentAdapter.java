/*
 * Adapter that lists agents by full name with their authorization count, each row wrapped in a
 * ripple effect. Each ViewHolder remembers the position it was last bound to. When its row is
 * tapped, it reports that position to the adapter through ViewHolderEvents, and the adapter
 * forwards it to the listener set by its owner. arrAgent must be assigned before the RecyclerView
 * asks for the item count. The context captured while creating holders is reused to load the font
 * when binding.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Agent;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class ListAgentAdapter extends RecyclerView.Adapter<ListAgentAdapter.ViewHolder> implements ViewHolderEvents {

    //<editor-fold desc="VIWHOLDER.CLASS">
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        //<editor-fold desc="VARIABLES">
        public TextView lblTitle,lblSub1;
        /**
         * Reset on every bind, so a recycled holder reports the row it currently shows.
         */
        int idx;
        /**
         * The adapter itself, set in onCreateViewHolder; taps are ignored while it is null.
         */
        private ViewHolderEvents listener;
        //</editor-fold>

        public ViewHolder(View view) {
            super(view);
            //<editor-fold desc="UI.INIT">
            lblTitle = (TextView) view.findViewById(R.id.listAgent_lblTitle);
            lblSub1 = (TextView) view.findViewById(R.id.listAgent_lblSubTitle);
            //</editor-fold>
            view.setOnClickListener(this);
        }

        public void setOnClickListener(ViewHolderEvents listener){
            this.listener = listener;
        }

        public void setIdx(int idx){
            this.idx =idx;
        }

        @Override
        public void onClick(View v) {
            if(listener!=null){
                listener.onItemClick(idx);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="VARIABLES">
    public ArrayList<Agent> arrAgent;
    /**
     * Outside receiver of row clicks; if it stays null, clicks are dropped.
     */
    private ViewHolderEvents listener;
    /**
     * Parent context from the latest onCreateViewHolder; onBindViewHolder relies on it, since
     * RecyclerView creates a holder before binding it.
     */
    private Context contex;
    //</editor-fold>
    //<editor-fold desc="RECYCLERVIEW.OVERRIDED.METHOD">
    @Override
    public int getItemCount() {
        return arrAgent.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        boolean shouldAttachToParentImmediately = false;

        // Wraps the inflated row in MaterialRippleLayout so taps draw a grey ripple at 20% opacity
        // over the content, also on hover.
        View view = MaterialRippleLayout.on(layoutInflater.inflate(R.layout.item_list_agent, parent, shouldAttachToParentImmediately))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.setOnClickListener(this);
        contex = parent.getContext();

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Agent obj = arrAgent.get(position);
        Typeface mank = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        holder.lblTitle.setText(obj.Usr_FirstName + " " + obj.Usr_LastName);
        // Shows Usr_CountAutorization as a plain decimal number.
        holder.lblSub1.setText(Integer.toString(obj.Usr_CountAutorization));

        holder.setIdx(position);

        holder.lblTitle.setTypeface(mank);
        holder.lblSub1.setTypeface(mank, Typeface.BOLD);

    }
    //</editor-fold>
    //<editor-fold desc="EVENTS">
    public void setOnClickListener(ViewHolderEvents listener){
        this.listener = listener;
    }

    @Override
    public void onItemClick(int idx) {
        if(listener!=null){
            listener.onItemClick(idx);
        }
    }
    //</editor-fold>
}
