/*
 * Adapter that shows authorization codes as radio buttons with a single selection. The selected
 * position and button are kept in static fields, so every instance of this adapter shares them.
 * Binding checks only the row at the selected position. Clicking moves the selection to the
 * clicked row and unchecks the button that was checked before. The listener gets the selected
 * position on each such bind and click, so it must be set before the list is shown.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.AuthCode;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListCodeSelectAdapter extends RecyclerView.Adapter<ListCodeSelectAdapter.ViewHolder>
            implements View.OnClickListener {

    //variables
    private ListCodeSelectAdapterEvents listener;
    public ArrayList<AuthCode> arrCodes;
    private Context contex;

    private static RadioButton lastChecked;
    /**
     * Starts at 0, so the first row is checked and reported when it is bound, until the user picks
     * another row.
     */
    private static int lastCheckedPos;

    public void setListCodeSelectAdapterListener(ListCodeSelectAdapterEvents listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return arrCodes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_authcode_select,parent,false);

        contex = parent.getContext();

        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AuthCode obj = arrCodes.get(position);

        Typeface mank = Typeface.createFromAsset(contex.getAssets(),"fonts/mank.ttf");

        holder.radio.setText(obj.Aut_Code);
        holder.radio.setTypeface(mank);
        holder.radio.setTag(position);
        holder.radio.setOnClickListener(this);

        if(lastCheckedPos==position){
            holder.radio.setChecked(true);
            // Remembers the bound button so that a later click can uncheck it.
            lastChecked = holder.radio;
            listener.onSelectCode(position);
        } else {
            holder.radio.setChecked(false);
        }

    }

    //seleccionar el codigo y desmarcar el anterior
    @Override
    public void onClick(View v) {
        RadioButton rdb = (RadioButton) v;
        int clickedPos = (Integer) rdb.getTag();
        // Only a click that leaves the button checked changes the selection.
        if(rdb.isChecked()){

            if (lastChecked != null) {

                // Unchecks the previous button unless its tag is the same object as the clicked
                // button's tag.
                lastChecked.setChecked(lastChecked.getTag() == rdb.getTag());

            }
            lastChecked = rdb;
            lastCheckedPos = clickedPos;

            listener.onSelectCode(clickedPos);

        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RadioButton radio;

        public ViewHolder(View view){
            super(view);

            radio = (RadioButton) view.findViewById(R.id.listcodeselect_radio);

        }

    }


}
