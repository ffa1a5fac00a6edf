/*
 * A RecyclerView adapter that shows each entry of arrEmbarqueD as a card with a ripple effect and
 * four labels, all read from the first order detail of that entry, and passes card taps on to an
 * outside listener. onCreateViewHolder inflates and wraps the card, then registers the adapter
 * itself as the holder's listener. A tap reaches ViewHolder.onClick, which calls the adapter's
 * onItemClick with the stored position, and the adapter relays it to whatever setOnClickListener
 * installed. arrEmbarqueD must be assigned before the list is shown. contex is filled only in
 * onCreateViewHolder, which RecyclerView runs before any bind that uses it.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarqueDetalle;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class ListShipingDetailAdapter extends RecyclerView.Adapter<ListShipingDetailAdapter.ViewHolder> implements ViewHolderEvents {
    private ViewHolderEvents listener;

    /**
     * Public list that the owner fills; getItemCount reads its size, so a null list throws as soon
     * as the RecyclerView asks for a count.
     */
    public ArrayList<ConsultaEmbarqueDetalle> arrEmbarqueD;

    /**
     * Taken from the parent each time a holder is created; onBindViewHolder needs it to load the
     * font asset.
     */
    private Context contex;

    @Override
    public int getItemCount() {
        return arrEmbarqueD.size();
    }

    /*Inicializar ViewHolder (qué vista usar para el Recycler)*/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Obtener contexto del padre y hacer inflate de la tarjeta (con animacion)
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The ripple wrapper becomes the holder's root, so the click listener set in ViewHolder
        // sits on the wrapper and findViewById searches inside it.
        View view = MaterialRippleLayout.on(inflater.inflate(R.layout.item_list_shiping_detail, parent, false))
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        ViewHolder viewHolder = new ViewHolder(view); //Crear ViewHolder
        viewHolder.setOnClickListener(this); //Listener del ViewHolder (tarjeta)
        contex = parent.getContext();
        return viewHolder;
    }

    /*Indicar vista del cada elemento del ViewHolder formada*/
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Obtener detalle en base a la posicion
        ConsultaEmbarqueDetalle consultaE = arrEmbarqueD.get(position);

        //Objeto tipo de letra (fuente)
        final Typeface mMank = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        //Hacer bind en base al Holder enviado
        holder.lbl1.setText(consultaE.orderDetail.get(0).Order.Ord_Folio);
        // Each label reads element 0 of orderDetail, so an entry with an empty orderDetail throws
        // IndexOutOfBoundsException and any later details never appear.
        holder.lbl2.setText(consultaE.orderDetail.get(0).Order.Ord_Cliente);
        holder.lbl3.setText(consultaE.orderDetail.get(0).Order.Ord_ClienteNombre);
        holder.lbl4.setText(consultaE.orderDetail.get(0).Order.Ord_EstatusEmbarqueDesc);

        // The value stored here is what a tap reports, so it is the position as of this bind.
        holder.setIdx(position);

        //Fuente (tipo letra)
        holder.lbl1.setTypeface(mMank, Typeface.BOLD);
        // The font is created from assets again on every bind.
        holder.lbl2.setTypeface(mMank, Typeface.BOLD);
        holder.lbl3.setTypeface(mMank, Typeface.BOLD);
        holder.lbl4.setTypeface(mMank, Typeface.BOLD);
    }

    @Override
    public void onItemClick(int position) {
        // With no listener set, taps are dropped.
        if (this.listener != null)
            this.listener.onItemClick(position);
    }

    public void setOnClickListener(ViewHolderEvents listener) {
        this.listener = listener;
    }

    /**
     * Holds the four labels and the bound position, and turns a click on the card into
     * onItemClick(idx).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView lbl1;
        public TextView lbl2;
        public TextView lbl3;
        public TextView lbl4;
        private ViewHolderEvents listener;

        /**
         * Set by setIdx during binding and stays 0 until then.
         */
        int idx;

        public ViewHolder(View view) {
            super(view);
            lbl1 = (TextView) view.findViewById(R.id.listshipingDetail_lbl1);
            lbl2 = (TextView) view.findViewById(R.id.listshipingDetail_lbl2);
            lbl3 = (TextView) view.findViewById(R.id.listshipingDetail_lbl3);
            lbl4 = (TextView) view.findViewById(R.id.listshipingDetail_lbl4);

            // The adapter's listener is attached later through setOnClickListener, so a click
            // before that does nothing.
            view.setOnClickListener(this);
        }

        public void setOnClickListener(ViewHolderEvents listener) {
            this.listener = listener;
        }

        public void setIdx(int idx) {
            this.idx = idx;
        }

        @Override
        public void onClick(View view) {
            if (this.listener != null)
                this.listener.onItemClick(idx);
        }
    }
}
