package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Projected;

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

/**
 * Shows one Projected per row from arrData. A row click goes from the ViewHolder to this adapter
 * and then on to the listener given in setOnClickListener, carrying the row position.
 */
public class ListProjectedAdapter extends RecyclerView.Adapter<ListProjectedAdapter.ViewHolder> implements ViewHolderEvents {
    // Variable con informacion a visualizar
    public ArrayList<Projected> arrData;

    // Relacion de eventos con ViewHolder
    private ViewHolderEvents listener;

    /**
     * Set from the parent in onCreateViewHolder and read in onBindViewHolder. Binding depends on a
     * holder having been created first, which RecyclerView always does before binding.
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
        public TextView lbl5 = null;
        public TextView lbl6 = null;
        public TextView lbl7 = null;


        // Relacion de eventos
        private ViewHolderEvents listener;
        /**
         * Holders are reused for other rows, so this is overwritten on every bind. A click reports
         * the position from the most recent bind.
         */
        int idx; // Posocion donde se necuentra replicado el viewholder, posicion de la data en el arrData

        // Creamos un ViewHolder que apuntará a la información que colocamos en
        // el layout de forma individual en TextView
        public ViewHolder(View itemView) {
            // itemView is the ripple wrapper. findViewById searches its children, so the ids of
            // item_list_projected are still found inside it.
            super(itemView);

            this.lbl1 = itemView.findViewById(R.id.listProjected_lblUser);
            this.lbl2 = itemView.findViewById(R.id.listProjected_lblAyerData);
            this.lbl3 = itemView.findViewById(R.id.listProjected_lblProyectadoData);
            this.lbl4 = itemView.findViewById(R.id.listProjected_lblObjetivoData);
            this.lbl5 = itemView.findViewById(R.id.listProjected_lblAyer);
            this.lbl6 = itemView.findViewById(R.id.listProjected_lblPryectado);
            this.lbl7 = itemView.findViewById(R.id.listProjected_lblObjetivo);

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
        // With no listener set, the click is dropped.
        if(listener != null)
            listener.onItemClick(item);
    }

    @Override
    public int getItemCount() {
        // arrData must be assigned before the RecyclerView asks for the count, because a null list
        // throws here.
        return arrData.size();
    }

    // Cada que se cree el layout, pintara lo definido en este metodo
    @Override
    public ListProjectedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creamos una nueva vista
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Exportando el layout que se ha creador
        View v = inflater.inflate(R.layout.item_list_projected, parent, false);

        // Animacion de cada fila
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(v)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        // The holder is built on the ripple wrapper, not on v, so the click listener and the
        // ripple cover the whole row.
        ListProjectedAdapter.ViewHolder vh = new ListProjectedAdapter.ViewHolder(rippleLayout);
        vh.setOnClickListener(this);

        contex = parent.getContext();

        // Retornamos la vista por defecto
        return vh;
    }

    // Visualizamos la informacion de la lista
    @Override
    public void onBindViewHolder(ListProjectedAdapter.ViewHolder holder, int position) {
        // Obtenemos el indice en la posicion recibida de la lista en memoria
        Projected projected = arrData.get(position);

        // Asignamos el tipo de letra
        Typeface mankalTypeFont = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // Formato de decimales
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###.##");
        // The pattern allows at most two decimals and this line forces at least two. For example,
        // 1234.5 shows as 1,234.50 and 0.126 as 0.13. The grouping and decimal signs follow the
        // default locale.
        decimalFormat.setMinimumFractionDigits(2);

        // Informacion del registro
        holder.lbl1.setText(projected.Usr_Name);
        holder.lbl2.setText(decimalFormat.format(projected.Prj_VentaAyer));
        holder.lbl3.setText(decimalFormat.format(projected.Prj_Proyectado));
        holder.lbl4.setText(decimalFormat.format(projected.Prj_Objetivo));

        // Se indica el indice donde se ubica en el total, esto para efectos de realizar el onclick ↑
        holder.setIdx(position);


        // Definimos el tipo de texto NEGRITAS del registro seleccionado
        holder.lbl1.setTypeface(mankalTypeFont, Typeface.BOLD);
        holder.lbl2.setTypeface(mankalTypeFont);
        holder.lbl3.setTypeface(mankalTypeFont);
        holder.lbl4.setTypeface(mankalTypeFont);
        // lbl5 to lbl7 only receive the font here; their text is never set in this adapter.
        holder.lbl5.setTypeface(mankalTypeFont);
        holder.lbl6.setTypeface(mankalTypeFont);
        holder.lbl7.setTypeface(mankalTypeFont);

    }

    // Assign the listner implemented events interface
    public void setOnClickListener(ViewHolderEvents listener){
        this.listener = listener;
    }
}
