/*
 * Adapter that shows authorization codes as checkboxes, several of which can be selected at once.
 * The selection lives in each AuthCode's Aut_Selected field, 1 for selected and 0 otherwise, so it
 * survives view recycling. onBindViewHolder sets each box from that field, and onClick writes the
 * field back. The listener gets the position when a selected row is bound and after every click,
 * so it must be set before the list is displayed.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.AuthCode;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListCodeMultiSelectAdapter extends RecyclerView.Adapter<ListCodeMultiSelectAdapter.ViewHolder>
        implements View.OnClickListener {

    //variables
    private ListCodeMultiSelectAdapterEvents listener;
    public ArrayList<AuthCode> arrCode;
    private Context contex;

    private static CheckBox lastChecked;
    private static int lastCheckedPos;

    public void setListCodeMultiSelectAdapterListener(ListCodeMultiSelectAdapterEvents listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return arrCode.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_authcode_multiselect, parent, false);

        contex = parent.getContext();

        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        AuthCode obj = arrCode.get(i);

        Typeface mank = Typeface.createFromAsset(contex.getAssets(), "fonts/mank.ttf");

        holder.check.setText(obj.Aut_Code);
        holder.check.setTypeface(mank);
        // The position is stored as the tag so the shared onClick knows which AuthCode to update.
        holder.check.setTag(i);
        holder.check.setOnClickListener(this);

        if (obj.Aut_Selected == 1) {
            holder.check.setChecked(true);
            // Binding a selected row also notifies the listener, so a selected row that scrolls
            // back into view is reported again.
            listener.onSelectCode(i);
        } else {
            holder.check.setChecked(false);
        }

    }

    //almacenar/desalmacenar el codigo seleccionado
    @Override
    public void onClick(View v) {
        CheckBox check = (CheckBox) v;
        // Reads the state after the click: checked sets Aut_Selected to 1, unchecked sets it to 0,
        // and the position is reported either way.
        int clickedPos = (Integer) check.getTag();

        if (check.isChecked()) {
            arrCode.get(clickedPos).Aut_Selected = 1;
        } else {
            arrCode.get(clickedPos).Aut_Selected = 0;
        }

        listener.onSelectCode(clickedPos);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox check;

        public ViewHolder(View view) {
            super(view);

            check = (CheckBox) view.findViewById(R.id.listcode_multiselect_check);

        }

    }


}
