/*
 * Shows Inventory records as rippled rows with a branch name and a stock-level icon, and passes
 * row clicks on as positions. Each holder gets the adapter as its click listener. A click goes
 * from the holder to the adapter's onItemClick, then to the listener set with setOnClickListener,
 * carrying the index stored at bind. The context captured while creating holders loads the font in
 * each bind.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Inventory;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class ListInventoryAdapter extends RecyclerView.Adapter<ListInventoryAdapter.ViewHolder> implements ViewHolderEvents {
    public ArrayList<Inventory> arrInventory;

    // Dejamos accesible el listener
    private ViewHolderEvents listener;

    private Context contex;

    @Override
    public int getItemCount() {
        return arrInventory.size();
    }

    // Creamos el inflater para nuestro diseño
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view1 = layoutInflater.inflate(R.layout.item_list_inventory, parent, false);
        MaterialRippleLayout view = MaterialRippleLayout.on(view1)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        // Captured here because onBindViewHolder needs a context for the font asset, and
        // RecyclerView binds only holders it has already created.
        contex = parent.getContext();

        ViewHolder vh = new ViewHolder(view);
        vh.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Inventory g = arrInventory.get(position);
        Typeface font = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        // Any exception in this block is printed and swallowed; whatever was set before it stays
        // as it is, and the typeface below is still applied.
        try {
            holder.lbl.setText(g.SucursalNombre);

            // Stock left once this record's quantity is taken from what is available; the icon is
            // picked by comparing it with Min and then Optimo, first match wins.
            double Disponible=g.Disponible-g.Cantidad;
            // Example: Disponible 10 and Cantidad 4 give 6; with Min 5 and Optimo 20 that is above
            // Min and at most Optimo, so inv2 shows; 10 minus 12 gives -2 and inv4; a value
            // exactly at Min gives inv3.
            if (Disponible<0)
                holder.img.setImageResource(R.drawable.inv4);
            else if (Disponible<=g.Min)
                holder.img.setImageResource(R.drawable.inv3);
            else if (Disponible<=g.Optimo)
                holder.img.setImageResource(R.drawable.inv2);
            else
                holder.img.setImageResource(R.drawable.inv1);

            holder.setIdx(position);
        }catch (Exception e){e.printStackTrace();}

        holder.lbl.setTypeface(font, Typeface.BOLD);
    }

    // Creamos el Listener para los eventos del ViewHolder
    public void setOnClickListener(ViewHolderEvents listener)
    {
        this.listener = listener;
    }

    // Creamos los eventos para el ViewHolder e interceptamos sus eventos
    @Override
    public void onItemClick(int idx) {
        if (this.listener != null)
            this.listener.onItemClick(idx);
    }

    /**
     * Holder for one inventory row; clicks report the index stored by the last bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        // Elementos UI a utilizar de nuestro Layout
        public TextView lbl;
        public ImageView img;

        // Referencia al listener
        private ViewHolderEvents listener;

        int idx;

        public ViewHolder(View view) {
            super(view);

            lbl = (TextView) view.findViewById(R.id.listInv_lbl);
            img = (ImageView)view.findViewById(R.id.listInv_img);

            view.setOnClickListener(this);
        }

        // Implementamos los eventos del clic y dejamos accessible el listener
        public void setOnClickListener(ViewHolderEvents listener) {
            this.listener = listener;
        }

        public void setIdx(int idx){ this.idx = idx; }

        @Override
        public void onClick(View v) {
            // Este código depende de la instancia del ViewHolder, sin importar de donde este referenciado, puesto que se manda this
            if (this.listener != null)
                this.listener.onItemClick(this.idx);
        }
    }
}
