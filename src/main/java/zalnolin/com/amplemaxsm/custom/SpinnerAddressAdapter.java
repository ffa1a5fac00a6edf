/*
 * An ArrayAdapter for an Address spinner. The closed view and every dropdown row come from
 * getCustomView, which reuses a recycled view through its tagged holder and shows Add_Name in the
 * asset font. getItemId returns Add_Id instead of the position. Position 0 is reported as
 * disabled, so the first entry can't be picked from the dropdown.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Address;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAddressAdapter extends ArrayAdapter<Address> {
    private final Activity m_CONTEXT;
    private final List<Address> m_VALUES;

    public SpinnerAddressAdapter(Activity context, int resourceIdTextView, List<Address> collections) {
        super(context, resourceIdTextView, collections);
        this.m_CONTEXT = context;
        this.m_VALUES = collections;
    }

    @Override
    public long getItemId(int position) {
        // Selection callbacks and getSelectedItemId receive this Add_Id, not the row position.
        return m_VALUES.get(position).Add_Id;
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
        // The font is read from assets on every call, once per row drawn.
        final Typeface mMank = Typeface.createFromAsset(m_CONTEXT.getAssets(), "fonts/mank.ttf");
        View view = convertView;
        ViewHolder holder;

        // A new view is inflated only when none is recycled, and its holder is stored as the tag
        // so later calls skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = m_CONTEXT.getLayoutInflater();
            // No parent is passed, so layout parameters declared on the layout's root are not
            // applied.
            view = inflater.inflate(R.layout.item_spinner, null);

            holder = new ViewHolder();
            holder.txtKey = (TextView) view.findViewById(R.id.item_spinner_lbl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // m_VALUES is the same list given to ArrayAdapter, so this position matches getCount.
        Address address = m_VALUES.get(position);
        holder.txtKey.setTypeface(mMank);
        holder.txtKey.setText(address.Add_Name);

        return view;
    }


    @Override
    public boolean isEnabled(int position) {
        // Only the first row is disabled; for example, positions 1, 2 and onward return true.
        return position != 0;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
