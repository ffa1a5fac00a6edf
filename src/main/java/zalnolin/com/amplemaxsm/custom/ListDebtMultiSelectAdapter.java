/*
 * Shows Debt records as rows with a checkbox and the balance, movement name and movement ID, and
 * keeps each row's tick in the Debt's Selected field. Each bind tags the checkbox with its
 * position and makes the adapter its click listener. A click then reads that tag and writes 1 or 0
 * into the matching Debt of arrDebts, so the selection lives in the list rather than in the
 * recycled views.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Debt;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListDebtMultiSelectAdapter extends RecyclerView.Adapter<ListDebtMultiSelectAdapter.ViewHolder> implements View.OnClickListener
{
    public ArrayList<Debt> arrDebts;
    private static CheckBox lastChecked;
    private static int lastCheckedPos;
    private Context contex;
    @Override
    public int getItemCount() {
        return arrDebts.size();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_debt_multiselect, parent, false);

        ViewHolder vh = new ViewHolder(view);
        contex = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Debt g = arrDebts.get(position);
        Typeface font = Typeface.createFromAsset(contex.getAssets(),"fonts/mank.ttf");

        // The tag is rewritten on every bind so a recycled checkbox reports the position it now
        // shows, not the one it was created for.
        holder.check.setTag(position);
        holder.check.setOnClickListener(this);
        // The tick shows the debt's own selection, not the one the recycled view last had.
        holder.check.setChecked(g.Selected == 1);

        holder.lbl1.setText(String.format("%.2f",g.Saldo));
        holder.lbl2.setText(g.Mov.trim());
        holder.lbl3.setText(g.MovID.trim());

        holder.lbl1.setTypeface(font);
        holder.lbl2.setTypeface(font);
        holder.lbl3.setTypeface(font);
    }

    @Override
    public void onClick(View v) {
        // Only checkboxes are registered with this listener, so the cast holds; the tag is the
        // boxed position set in onBindViewHolder.
        CheckBox cBox = (CheckBox) v;
        int clickedPos = (Integer) cBox.getTag();

        // The checkbox has already toggled when the click arrives, so its new state is copied to
        // the Debt.
        if(cBox.isChecked())
        {
            arrDebts.get(clickedPos).Selected = 1;
        }
        else
        {
            arrDebts.get(clickedPos).Selected = 0;
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{

        // Elementos UI a utilizar de nuestro Layout
        public TextView lbl1, lbl2, lbl3;
        public CheckBox check;

        public ViewHolder(View v) {
            super(v);

            check=(CheckBox)v.findViewById(R.id.listdebt_multiselect_check);
            lbl1 = (TextView) v.findViewById(R.id.listdebt_multiselect_lbl1);
            lbl2 = (TextView) v.findViewById(R.id.listdebt_multiselect_lbl2);
            lbl3 = (TextView) v.findViewById(R.id.listdebt_multiselect_lbl3);
        }
    }
}
