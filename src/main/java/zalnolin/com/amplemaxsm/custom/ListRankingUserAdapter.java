package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.RankingUser;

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
 * Shows one RankingUser per row with rank, user name and sales. Row clicks are relayed by position
 * to the listener given in setOnClickListener.
 */
public class ListRankingUserAdapter extends RecyclerView.Adapter<ListRankingUserAdapter.ViewHolder> implements ViewHolderEvents {
    // Variable con informacion a visualizar
    public ArrayList<RankingUser> arrData;

    // Relacion de eventos con ViewHolder
    private ViewHolderEvents listener;

    /**
     * Taken from the parent in onCreateViewHolder and used by onBindViewHolder to load the font,
     * so it must be set before any bind.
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

        // Relacion de eventos
        private ViewHolderEvents listener;
        /**
         * Reused holders get a new value on each bind, so a click reports the last position bound
         * to this row.
         */
        int idx; // Posocion donde se necuentra replicado el viewholder, posicion de la data en el arrData

        // Creamos un ViewHolder que apuntará a la información que colocamos en
        // el layout de forma individual en TextView
        public ViewHolder(View itemView) {
            super(itemView);

            this.lbl1 = itemView.findViewById(R.id.listRankingUser_lblRank);
            this.lbl2 = itemView.findViewById(R.id.listRankingUser_lblUser);
            this.lbl3 = itemView.findViewById(R.id.listRankingUser_lblSale);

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
        // arrData must not be null once the adapter is attached, or this throws.
        return arrData.size();
    }

    // Cada que se cree el layout, pintara lo definido en este metodo
    @Override
    public ListRankingUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creamos una nueva vista
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Exportando el layout que se ha creador
        View v = inflater.inflate(R.layout.item_list_ranking_user, parent, false);

        // Animacion de cada fila
        MaterialRippleLayout rippleLayout = MaterialRippleLayout.on(v)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        // Building the holder on the ripple wrapper makes the whole wrapped row clickable.
        ListRankingUserAdapter.ViewHolder vh = new ListRankingUserAdapter.ViewHolder(rippleLayout);
        vh.setOnClickListener(this);

        contex = parent.getContext();

        // Retornamos la vista por defecto
        return vh;
    }

    // Visualizamos la informacion de la lista
    @Override
    public void onBindViewHolder(ListRankingUserAdapter.ViewHolder holder, int position) {
        // Obtenemos el indice en la posicion recibida de la lista en memoria
        RankingUser rankinguser = arrData.get(position);

        // Asignamos el tipo de letra
        Typeface mankalTypeFont = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // Formato de decimales
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###.##");
        // Two decimals are always shown: 98765 becomes 98,765.00. The rank below is turned into
        // text first, because setText with an int looks up a string resource.
        decimalFormat.setMinimumFractionDigits(2);

        // Informacion del registro
        holder.lbl1.setText(Integer.toString(rankinguser.RnU_Ranking));
        holder.lbl2.setText(rankinguser.Usr_Name);
        holder.lbl3.setText(decimalFormat.format(rankinguser.RnU_Sales));

        // Se indica el indice donde se ubica en el total, esto para efectos de realizar el onclick ↑
        holder.setIdx(position);


        // Definimos el tipo de texto NEGRITAS del registro seleccionado
        holder.lbl1.setTypeface(mankalTypeFont, Typeface.BOLD);
        // Only the rank in lbl1 is bold.
        holder.lbl2.setTypeface(mankalTypeFont);
        holder.lbl3.setTypeface(mankalTypeFont);

    }

    // Assign the listner implemented events interface
    public void setOnClickListener(ViewHolderEvents listener){
        this.listener = listener;
    }
}
