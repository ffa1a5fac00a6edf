package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.ImgString;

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

/**
 * Adapter for rows of an image plus text. A click goes from the holder to this adapter, then to
 * the outer listener, carrying the row position.
 */
public class ListImgStrAdapter extends RecyclerView.Adapter<ListImgStrAdapter.ViewHolder> implements ViewHolderEvents
{
    public ArrayList<ImgString> arrData;


    // Dejamos accesible el listener
    private ViewHolderEvents listener;

    /**
     * Set in onCreateViewHolder and used by onBindViewHolder to load the font asset.
     */
    private Context contex;

    @Override
    public int getItemCount() {
        return arrData.size();
    }

    // Creamos el inflater para nuestro diseño
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view1 = layoutInflater.inflate(R.layout.item_list_img_str, parent, false);
        // Ripple wrapper around the inflated row. The holder is built on the wrapper, so the whole
        // ripple view takes the click.
        MaterialRippleLayout view = MaterialRippleLayout.on(view1)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        ViewHolder vh = new ViewHolder(view);
        vh.setOnClickListener(this);
        contex = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ImgString g = arrData.get(position);
        // The font is loaded from assets again on each bind.
        Typeface font = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        holder.lbl1.setText(g.Text);
        // ImgResourceId must be a drawable resource id.
        holder.img.setImageResource(g.ImgResourceId);
        // Refreshed on every bind so a recycled holder reports its current position.
        holder.setIdx(position);

        holder.lbl1.setTypeface(font);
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
     * The holder listens for clicks on its root view and reports the idx from its last bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        // Elementos UI a utilizar de nuestro Layout
        public TextView lbl1;
        public ImageView img;

        // Referencia al listener
        private ViewHolderEvents listener;

        int idx;

        public ViewHolder(View view) {
            super(view);

            lbl1 = (TextView) view.findViewById(R.id.listImgStr_lblText);

            img = (ImageView) view.findViewById(R.id.listImgStr_img);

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
