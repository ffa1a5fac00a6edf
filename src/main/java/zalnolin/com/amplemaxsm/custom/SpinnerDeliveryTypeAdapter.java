/*
 * An ArrayAdapter for a DeliveryType spinner. getCustomView draws both the closed view and each
 * dropdown row, reusing recycled views through a tagged holder and showing Dty_Name in the asset
 * font. getItemId returns Dty_Id. isEnabled makes only the first position non-selectable in the
 * dropdown.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.DeliveryType;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerDeliveryTypeAdapter extends ArrayAdapter<DeliveryType> {
    private final Activity m_CONTEXT;
    private final List<DeliveryType> m_VALUES;

    public SpinnerDeliveryTypeAdapter(Activity context, int resourceIdTextView, List<DeliveryType> collections) {
        super(context, resourceIdTextView, collections);
        this.m_CONTEXT = context;
        this.m_VALUES = collections;
    }

    @Override
    public long getItemId(int position) {
        // The selected item id is Dty_Id, not the position, so an id of 5 at position 2 reports 5.
        return m_VALUES.get(position).Dty_Id;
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
        // The font is loaded from assets on every call.
        final Typeface mMank = Typeface.createFromAsset(m_CONTEXT.getAssets(), "fonts/mank.ttf");
        View view = convertView;
        ViewHolder holder;

        // A view is inflated only when convertView is null, and its holder rides in the tag so
        // reuse skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = m_CONTEXT.getLayoutInflater();
            // Without a parent, the layout root's XML layout parameters are discarded.
            view = inflater.inflate(R.layout.item_spinner, null);

            holder = new ViewHolder();
            holder.txtKey = (TextView) view.findViewById(R.id.item_spinner_lbl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // This list also backs the superclass, so positions agree with getCount.
        DeliveryType deliveryType = m_VALUES.get(position);
        holder.txtKey.setTypeface(mMank);
        holder.txtKey.setText(deliveryType.Dty_Name);

        return view;
    }


    @Override
    public boolean isEnabled(int position) {
        // Position 0 returns false and positions 1 and up return true.
        return position != 0;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
