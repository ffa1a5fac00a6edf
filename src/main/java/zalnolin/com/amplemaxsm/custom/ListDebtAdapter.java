/*
 * Shows Debt records as rippled rows with a movement icon, balance, issue and due dates, overdue
 * days, movement name, movement ID and branch, and passes row clicks on as positions. Each holder
 * made in onCreateViewHolder gets the adapter as its click listener. A click therefore goes from
 * the holder's onClick to the adapter's onItemClick and on to the listener set with
 * setOnClickListener. The context captured while creating holders is what onBindViewHolder uses to
 * load the font.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Debt;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ListDebtAdapter extends RecyclerView.Adapter<ListDebtAdapter.ViewHolder> implements ViewHolderEvents
{
    /**
     * Read by the count and by every bind, so it must be set before the list is shown.
     */
    public ArrayList<Debt> arrDebt;

    // Dejamos accesible el listener
    private ViewHolderEvents listener;

    private Context contex;

    @Override
    public int getItemCount() {
        return arrDebt.size();
    }

    // Creamos el inflater para nuestro diseño
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View view1 = layoutInflater.inflate(R.layout.item_list_debt, parent, false);
        // The inflated row is wrapped in a ripple layout drawn over the content, and that wrapper
        // becomes the holder's root and the view that takes clicks.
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
        try {
            Debt g = arrDebt.get(position);
            // A click reports this stored index, so it is refreshed on every bind of a recycled
            // holder, before a date can stop the binding.
            holder.setIdx(position);
            Typeface font = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            // Both dates are stored as yyyyMMdd text; if either fails to parse, ParseException
            // skips everything below, so the icon and labels keep what the holder showed before.
            Date Vencimiento = formatter.parse(g.Vencimiento);
            Date FechaEmision = formatter.parse(g.FechaEmision);
            // The variable is reused to print the parsed dates back as yyyy-MM-dd.
            formatter = new SimpleDateFormat("yyyy-MM-dd");

            // The icon follows the trimmed movement name; the three advance kinds share one icon,
            // and a name not listed here leaves the image the holder last had.
            if (g.Mov.trim().equals("Nota Credito"))
                holder.img.setImageResource(R.drawable.ic_debt_cre);
            else if (g.Mov.trim().equals("Anticipo"))
                holder.img.setImageResource(R.drawable.ic_debt_rem);
            else if (g.Mov.trim().equals("Anticipo CFDi"))
                holder.img.setImageResource(R.drawable.ic_debt_rem);
            else if (g.Mov.trim().equals("Anticipo SL"))
                holder.img.setImageResource(R.drawable.ic_debt_rem);
            else if (g.Mov.trim().equals("Nota Remision"))
                holder.img.setImageResource(R.drawable.ic_debt);
            else if (g.Mov.trim().equals("Cheque Detenido"))
                holder.img.setImageResource(R.drawable.ic_debt_chedt);
            else if (g.Mov.trim().equals("Cheque Devuelto"))
                holder.img.setImageResource(R.drawable.ic_debt_chedv);
            else if (g.Mov.trim().equals("Cobro Posfechado"))
                holder.img.setImageResource(R.drawable.ic_debt_cp);

            // Two decimals in the default locale, so a balance of 1234.5 reads 1234.50 where the
            // decimal mark is a dot.
            holder.lbl1.setText(String.format("%.2f", g.Saldo));
            holder.lbl2.setText(formatter.format(FechaEmision));
            holder.lbl3.setText(formatter.format(Vencimiento));
            // Rounded half up to whole days, so 12.5 shows as 13 Dias.
            holder.lbl4.setText(String.format("%.0f Dias", g.DiasMoratorios));

            holder.lbl5.setText(g.Mov.trim());
            holder.lbl6.setText(g.MovID.trim());
            holder.lbl7.setText(g.Sucursal.trim());

            // Only the balance is bold; the other labels get the same font in its normal style.
            holder.lbl1.setTypeface(font, Typeface.BOLD);
            holder.lbl2.setTypeface(font);
            holder.lbl3.setTypeface(font);
            holder.lbl4.setTypeface(font);
            holder.lbl5.setTypeface(font);
            holder.lbl6.setTypeface(font);
            holder.lbl7.setTypeface(font);
        } catch (ParseException e) {
            e.printStackTrace();
        }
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
     * Holder for one debt row; it finds its views once and, on click, reports the index stored by
     * the last bind rather than asking the RecyclerView for a position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        // Elementos UI a utilizar de nuestro Layout
        public TextView lbl1;
        public TextView lbl2;
        public TextView lbl3;
        public TextView lbl4;
        public TextView lbl5;
        public TextView lbl6;
        public TextView lbl7;
        public ImageView img;

        // Referencia al listener
        private ViewHolderEvents listener;

        int idx;

        public ViewHolder(View view) {
            super(view);

            lbl1 = (TextView) view.findViewById(R.id.listDebt_lbl1);
            lbl2 = (TextView) view.findViewById(R.id.listDebt_lbl2);
            lbl3 = (TextView) view.findViewById(R.id.listDebt_lbl3);
            lbl4 = (TextView) view.findViewById(R.id.listDebt_lbl4);

            lbl5 = (TextView) view.findViewById(R.id.listDebt_lbl5);
            lbl6 = (TextView) view.findViewById(R.id.listDebt_lbl6);
            lbl7 = (TextView) view.findViewById(R.id.listDebt_lbl7);

            img = (ImageView) view.findViewById(R.id.listDebt_img);

            // The handler sits on the root passed in, which is the ripple wrapper built by the
            // adapter.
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
