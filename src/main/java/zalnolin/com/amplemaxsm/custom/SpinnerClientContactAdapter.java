/*
 * An ArrayAdapter for a ClientContact spinner. Both the selected view and the dropdown rows come
 * from getCustomView, which reuses convertView through its tagged holder and writes Cct_Name in
 * the asset font. getItemId returns Cct_Id. isEnabled turns off position 0 and nothing else, so
 * the first contact in the list can't be chosen from the dropdown.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.ClientContact;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerClientContactAdapter extends ArrayAdapter<ClientContact> {
    private final Activity m_CONTEXT;
    private final List<ClientContact> m_VALUES;

    public SpinnerClientContactAdapter(Activity context, int resourceIdTextView, List<ClientContact> collections) {
        super(context, resourceIdTextView, collections);
        this.m_CONTEXT = context;
        this.m_VALUES = collections;
    }

    @Override
    public long getItemId(int position) {
        // Spinner selection callbacks get this Cct_Id instead of the index, so an empty or shorter
        // list throws IndexOutOfBoundsException for an out-of-range position.
        return m_VALUES.get(position).Cct_Id;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A Typeface is created from assets on each call.
        final Typeface mMank = Typeface.createFromAsset(m_CONTEXT.getAssets(), "fonts/mank.ttf");
        View view = convertView;
        ViewHolder holder;

        // A view is built only when the spinner has none to recycle, and the holder stored in its
        // tag is reused on later calls.
        if (convertView == null) {
            LayoutInflater inflater = m_CONTEXT.getLayoutInflater();
            // Inflated without a parent, so the root's layout parameters from XML are dropped.
            view = inflater.inflate(R.layout.item_spinner, null);

            holder = new ViewHolder();
            holder.txtKey = (TextView) view.findViewById(R.id.item_spinner_lbl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reads from the list also given to the superclass, which keeps positions aligned with
        // getCount.
        ClientContact contact = m_VALUES.get(position);
        holder.txtKey.setTypeface(mMank);
        holder.txtKey.setText(contact.Cct_Name);

        return view;
    }


    @Override
    public boolean isEnabled(int position) {
        // Position 0 returns false and every other position returns true.
        return position != 0;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
