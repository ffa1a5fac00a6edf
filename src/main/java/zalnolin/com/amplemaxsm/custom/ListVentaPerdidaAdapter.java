/*
 * A RecyclerView adapter for lost-sale entries: each card shows the client name, one child control
 * per RepVentaP in Datos, and the sum of their Monto fields as a formatted total. Taps travel from
 * ViewHolder.onClick through the adapter's onItemClick to the listener given to
 * setOnClickListener. The holder's row container is cleared and refilled on every bind, so a
 * recycled card never keeps rows from another entry. arrData must be set before the list is shown,
 * and contex comes from onCreateViewHolder.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.RepVentaP;
import zalnolin.com.amplemaxsm.model.VentaPerdida;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListVentaPerdidaAdapter extends RecyclerView.Adapter<ListVentaPerdidaAdapter.ViewHolder> implements ViewHolderEvents {
    private ViewHolderEvents listener;

    /**
     * Public data list that the owner assigns; a null value makes getItemCount throw.
     */
    public ArrayList<VentaPerdida> arrData;

    private Context contex;

    @Override
    public int getItemCount() {
        return arrData.size();
    }

    /*Inicializar ViewHolder (qué vista usar para el Recycler)*/
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Obtener contexto del padre y hacer inflate de la tarjeta (con animacion)
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = MaterialRippleLayout.on(inflater.inflate(R.layout.item_venta_perdida, parent, false))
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
        // The item at this position supplies the name, the rows and the amounts for the card.
        VentaPerdida item = arrData.get(position);
        // The card's taps report this position.
        holder.setIdx(position);

        //Objeto tipo de letra (fuente)
        final Typeface mMank = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        //Formato
        DecimalFormat formato = new DecimalFormat("###,###,###.##");
        // The pattern groups the integer part and allows up to two decimals, and this call forces
        // exactly two, so with comma grouping 1234.5 shows as "1,234.50" and 0 as "0.00". The
        // symbols follow the default locale.
        formato.setMinimumFractionDigits(2);

        //Hacer bind en base al Holder enviado
        holder.lbl1.setText(item.Cliente);

        // Both labels use the bold asset font, which is loaded again on every bind.
        holder.lbl2.setTypeface(mMank, Typeface.BOLD);
        holder.lbl1.setTypeface(mMank, Typeface.BOLD);

        //Mostrar lista
        holder.layData.removeAllViews();

        // Starts at zero on every bind so the total covers only this entry's rows.
        double total = 0;

        // An empty Datos adds no rows and shows "0.00". A null Datos throws NullPointerException.
        for (RepVentaP rep : item.Datos) {
            // A new control is built for each row on every bind, using the context captured when
            // the holder was created.
            ControlRepVentaP control = new ControlRepVentaP(this.contex);
            control.setData(rep);

            //Anexar al layuot
            holder.layData.addView(control);

            //Totalizar
            total += rep.Monto;
        }

        //Colocar el total acumulado
        holder.lbl2.setText(formato.format(total));
    }

    /**
     * Relays the holder's stored position; when no listener is set, nothing happens.
     */
    @Override
    public void onItemClick(int position) {
        if (this.listener != null)
            this.listener.onItemClick(position);
    }

    public void setOnClickListener(ViewHolderEvents listener) {
        this.listener = listener;
    }

    /**
     * Keeps the name label, the total label, the row container and the position stored at bind
     * time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView lbl1;
        public TextView lbl2;
        public LinearLayout layData;
        private ViewHolderEvents listener;

        int idx;

        public ViewHolder(View view) {
            super(view);
            lbl1 = (TextView) view.findViewById(R.id.listVp_lbl1);
            lbl2 = (TextView) view.findViewById(R.id.listVp_lbl2);
            layData = (LinearLayout) view.findViewById(R.id.listVp_lay);

            // The click listener is on the card root, so a tap anywhere on the card, rows included
            // unless they take clicks themselves, reports idx.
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
            // Calls through to the adapter's onItemClick once the adapter has registered itself.
            if (this.listener != null)
                this.listener.onItemClick(idx);
        }
    }
}
