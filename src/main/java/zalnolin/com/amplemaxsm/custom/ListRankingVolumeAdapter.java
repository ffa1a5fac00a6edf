package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.RankingVolume;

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
 * Shows one RankingVolume per row with rank, user, sales, families and change. Clicks are relayed
 * by row position to the listener set in setOnClickListener.
 */
public class ListRankingVolumeAdapter extends RecyclerView.Adapter<ListRankingVolumeAdapter.ViewHolder> implements ViewHolderEvents {
    // Variable con informacion a visualizar
    public ArrayList<RankingVolume> arrData;

    // Relacion de eventos con ViewHolder
    private ViewHolderEvents listener;

    /**
     * Refreshed on every onCreateViewHolder and read on every bind to load the font asset. A bind
     * can only happen after a create.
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

        // Relacion de eventos
        private ViewHolderEvents listener;
        /**
         * Overwritten on each bind because holders are recycled. A click sends the position from
         * the latest bind.
         */
        int idx; // Posocion donde se necuentra replicado el viewholder, posicion de la data en el arrData

        // Creamos un ViewHolder que apuntará a la información que colocamos en
        // el layout de forma individual en TextView
        public ViewHolder(View itemView) {
            super(itemView);

            this.lbl1 = itemView.findViewById(R.id.listRankingVolume_lblRank);
            this.lbl2 = itemView.findViewById(R.id.listRankingVolume_lblUser);
            this.lbl3 = itemView.findViewById(R.id.listRankingVolume_lblSale);
            this.lbl4 = itemView.findViewById(R.id.listRankingVolume_lblFamilies);
            // These ids must exist in item_list_ranking_volume, or the matching field stays null
            // and the bind throws.
            this.lbl5 = itemView.findViewById(R.id.listRankingVolume_lblChange);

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
        // arrData must be assigned before the list is shown; a null list throws here.
        return arrData.size();
    }

    // Cada que se cree el layout, pintara lo definido en este metodo
    @Override
    public ListRankingVolumeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creamos una nueva vista
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Exportando el layout que se ha creador
        View v = inflater.inflate(R.layout.item_list_ranking_volume, parent, false);

        // Animacion de cada fila
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(v)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        // The holder wraps the ripple layout, so the click listener set in its constructor covers
        // the full row.
        ListRankingVolumeAdapter.ViewHolder vh = new ListRankingVolumeAdapter.ViewHolder(rippleLayout);
        vh.setOnClickListener(this);

        contex = parent.getContext();

        // Retornamos la vista por defecto
        return vh;
    }

    // Visualizamos la informacion de la lista
    @Override
    public void onBindViewHolder(ListRankingVolumeAdapter.ViewHolder holder, int position) {
        // Obtenemos el indice en la posicion recibida de la lista en memoria
        RankingVolume rankingvolume = arrData.get(position);

        // Asignamos el tipo de letra
        Typeface mankalTypeFont = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // Formato de decimales
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###.##");
        // Sales show with grouping and exactly two decimals: 1500 becomes 1,500.00. The rank below
        // is converted to text, because setText with an int would look up a string resource.
        decimalFormat.setMinimumFractionDigits(2);

        // Informacion del registro
        holder.lbl1.setText(Integer.toString(rankingvolume.RnV_RankingNew));
        holder.lbl2.setText(rankingvolume.Usr_Name);
        holder.lbl3.setText(decimalFormat.format(rankingvolume.RnV_Sales));
        // Families and change go to setText as they are, without the decimal formatter.
        holder.lbl4.setText(rankingvolume.RnV_Families);
        holder.lbl5.setText(rankingvolume.RnV_Change);

        // Se indica el indice donde se ubica en el total, esto para efectos de realizar el onclick ↑
        holder.setIdx(position);

        // Definimos el tipo de texto NEGRITAS del registro seleccionado
        holder.lbl1.setTypeface(mankalTypeFont, Typeface.BOLD);
        // Only the rank in lbl1 is bold; the others use the plain font.
        holder.lbl2.setTypeface(mankalTypeFont);
        holder.lbl3.setTypeface(mankalTypeFont);
        holder.lbl4.setTypeface(mankalTypeFont);
        holder.lbl5.setTypeface(mankalTypeFont);

    }

    // Assign the listner implemented events interface
    public void setOnClickListener(ViewHolderEvents listener){
        this.listener = listener;
    }
}
