/*
 * Shows Parametros values as a list of radio buttons that act as one single choice, and reports
 * the chosen position through a ListCodeSelectAdapterEvents listener. The chosen position is kept
 * in lastCheckedPos and the checked button in lastChecked. Binds check only the row at that
 * position, and clicks move both fields and uncheck the previous button. The listener is called
 * without a null check from both bind and click, so setListCodeSelectAdapterListener has to run
 * before the list is first bound.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Parametros;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListParametrosAdapter extends RecyclerView.Adapter<ListParametrosAdapter.ViewHolder> implements View.OnClickListener
{
    public ArrayList<Parametros> arrParametros;

    private Context contex;

    /**
     * The position is static, so every instance of this adapter shares the selection and it
     * outlives any one adapter; the button is this adapter's own and is found again on bind.
     */
    private RadioButton lastChecked;
    // Sin valor inicial: el primer elemento queda seleccionado por defecto
    private static int lastCheckedPos;

    private ListCodeSelectAdapterEvents listener;

    public void setListCodeSelectAdapterListener(ListCodeSelectAdapterEvents listener)
    {
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return arrParametros.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_list_parametros, parent, false);

        ViewHolder vh = new ViewHolder(view);
        contex = parent.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Parametros g = arrParametros.get(position);
        Typeface font = Typeface.createFromAsset(contex.getAssets(),"fonts/mank.ttf");

        holder.radio.setText(g.Valor);
        holder.radio.setTypeface(font);
        holder.radio.setTag(position);
        holder.radio.setOnClickListener(this);

        // Binding the selected row also fires onSelectCode, so the listener hears the selection on
        // first display and again each time that row is rebound.
        if (lastCheckedPos == position)
        {
            holder.radio.setChecked(true);
            lastChecked = holder.radio;
            listener.onSelectCode(position);
        }
        else
        {
            holder.radio.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        RadioButton rb = (RadioButton) v;
        int clickedPos = (Integer) rb.getTag();

        // A radio button is checked after any click on it, so this branch runs for each click.
        if(rb.isChecked())
        {
            if(lastChecked != null)
            {
                // Unchecks the old button unless its tag is the very same object as the clicked
                // one's, as when the same button is clicked again.
                lastChecked.setChecked(lastChecked.getTag() == rb.getTag());
            }
            lastChecked = rb;
            lastCheckedPos = clickedPos;

            listener.onSelectCode(clickedPos);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{

        // Elementos UI a utilizar de nuestro Layout
        public RadioButton radio;

        public ViewHolder(View v) {
            super(v);

            radio =(RadioButton)v.findViewById(R.id.listParametros_radio);
        }
    }
}
