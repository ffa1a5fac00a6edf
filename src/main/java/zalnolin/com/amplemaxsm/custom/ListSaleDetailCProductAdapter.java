package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.SaleDetailCanceled;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows one SaleDetailCanceled per row with product, quantity, unit and amount. Clicks are relayed
 * by row position to the listener given in setOnClickListener.
 */
public class ListSaleDetailCProductAdapter extends RecyclerView.Adapter<ListSaleDetailCProductAdapter.ViewHolder> implements ViewHolderEvents {
    // Variable con informacion a visualizar
    public ArrayList<SaleDetailCanceled> arrSaleDetail;

    // Relacion de eventos con ViewHolder
    private ViewHolderEvents listener;

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to load the font asset, so a bind
     * relies on an earlier create.
     */
    private Context contex;

    /**
     * Constructor para crear los campos de texto en cada columna y sus formato
     *
     */

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Campos a visualizar en Campos de tipo Textview
        public TextView lbl1 = null;
        public TextView lbl2 = null;
        public TextView lbl3 = null;
        public TextView lbl4 = null;

        // Relacion de eventos
        private ViewHolderEvents listener;
        /**
         * Holders are recycled, so this is replaced on every bind. A click reports the position
         * from the last bind.
         */
        int idx; // Posocion donde se necuentra replicado el viewholder, posicion de la data en el arrData

        // Creamos un ViewHolder que apuntará a la información que colocamos en
        // el layout de forma individual en TextView
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.lbl1 = itemView.findViewById(R.id.listSaleDetailcProd_lbl1);
            this.lbl2 = itemView.findViewById(R.id.listSaleDetailcProd_lbl2);
            this.lbl3 = itemView.findViewById(R.id.listSaleDetailcProd_lbl3);
            // These ids must exist in item_list_sale_detailc_product, or the field stays null and
            // the bind fails.
            this.lbl4 = itemView.findViewById(R.id.listSaleDetailcProd_lbl4);

            itemView.setOnClickListener(this);
        }

        // Evento seteado
        public void setOnClickListener(ViewHolderEvents listener){
            this.listener = listener;
        }

        // Seteamos el indice donde se encuentra replicado el viewholder = indice de lista data
        public void setIdx(int idx) {
            this.idx = idx;
        }

        @Override
        public void onClick(View v) {
            // Si tiene un controlador seteado, le vamos a notificar
            // a través de la interfaz que se hizo un click al elemento
            if(listener!=null)
                listener.onItemClick(idx);
        }
    }

    @Override
    public void onItemClick(int item) {
        if(listener != null)
            listener.onItemClick(item);
    }

    @Override
    public int getItemCount() {
        // arrSaleDetail must be assigned before the adapter is attached; a null list throws here.
        return arrSaleDetail.size();
    }

    // Cada que se cree el layout, pintara lo definido en este metodo
    @NonNull
    @Override
    public ListSaleDetailCProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creamos una nueva vista
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Exportando el layout que se ha creador
        View v = inflater.inflate(R.layout.item_list_sale_detailc_product, parent, false);

        // Animacion de cada fila
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(v)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        ListSaleDetailCProductAdapter.ViewHolder vh = new ListSaleDetailCProductAdapter.ViewHolder(rippleLayout);
        // Set before the holder is returned, so the first bind can already load the font.
        contex = parent.getContext();
        vh.setOnClickListener(this);

        // Retornamos la vista por defecto
        return vh;
    }

    // Visualizamos la informacion de la lista de productos cancelados
    @Override
    public void onBindViewHolder(@NonNull ListSaleDetailCProductAdapter.ViewHolder holder, int position) {

        // Obtenemos el indice en la posicion recibida de la lista en memoria
        SaleDetailCanceled saleDetailC = arrSaleDetail.get(position);

        // Asignamos el tipo de letra
        Typeface mankalTypeFont = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // Formato de decimales
        DecimalFormat decimalFormat = new DecimalFormat("$###,###,###.##");
        // No space after the dollar sign, and two decimals are always shown: 12.5 becomes $12.50.
        decimalFormat.setMinimumFractionDigits(2);

        // An exception in any setter is printed and not rethrown. The later setters and setIdx in
        // this block are then skipped, while the fonts below still apply.
        try {

            // Productos con informacion
            holder.lbl1.setText(saleDetailC.Pro_Name);
            // %.0f rounds the quantity to a whole number, half up, so 2.5 shows as 3. Digits
            // follow the default locale.
            holder.lbl2.setText(String.format("%.0f",saleDetailC.Sdc_Quatity));
            holder.lbl3.setText(saleDetailC.Sdc_Unit);
            holder.lbl4.setText(decimalFormat.format(saleDetailC.Sdc_Amount));

            // Se indica el indice donde se ubica en el total, esto para efectos de realizar el onclick ↑
            holder.setIdx(position);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Definimos el tipo de texto del registro seleccionado
        holder.lbl1.setTypeface(mankalTypeFont, Typeface.BOLD);
        // All four fields in this row are bold.
        holder.lbl2.setTypeface(mankalTypeFont, Typeface.BOLD);
        holder.lbl3.setTypeface(mankalTypeFont, Typeface.BOLD);
        holder.lbl4.setTypeface(mankalTypeFont, Typeface.BOLD);
    }

    // Assign the listner implemented events interface
    public void setOnClickListener(ViewHolderEvents listener){
        this.listener = listener;
    }
}
