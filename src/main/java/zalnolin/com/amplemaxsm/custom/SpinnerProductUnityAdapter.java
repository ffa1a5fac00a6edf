/*
 * An ArrayAdapter for a ProductUnit spinner. getCustomView supplies both the closed view and the
 * dropdown rows, recycling views through a tagged holder and showing Pun_Name in the asset font.
 * There is no getItemId or isEnabled override, so ids are the ArrayAdapter positions and every
 * unit can be selected.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.ProductUnit;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerProductUnityAdapter extends ArrayAdapter<ProductUnit> {
    private final Activity m_CONTEXT;
    private final List<ProductUnit> m_VALUES;

    public SpinnerProductUnityAdapter(Activity context, int resourceIdTextView, List<ProductUnit> collections) {
        super(context, resourceIdTextView, collections);
        this.m_CONTEXT = context;
        this.m_VALUES = collections;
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
        // Each call loads the font from assets again.
        final Typeface mMank = Typeface.createFromAsset(m_CONTEXT.getAssets(), "fonts/mank.ttf");
        View view = convertView;
        ViewHolder holder;

        // Only a view that isn't recycled is inflated and given a holder; a reused view returns
        // its holder through getTag.
        if (convertView == null) {
            LayoutInflater inflater = m_CONTEXT.getLayoutInflater();
            // A null parent means root layout parameters in the XML have no effect.
            view = inflater.inflate(R.layout.item_spinner, null);

            holder = new ViewHolder();
            holder.txtKey = (TextView) view.findViewById(R.id.item_spinner_lbl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // m_VALUES is the list held by the superclass, so the index stays within getCount.
        ProductUnit unit = m_VALUES.get(position);
        holder.txtKey.setTypeface(mMank);
        holder.txtKey.setText(unit.Pun_Name);

        return view;
    }


    /**
     * Holds the one label so recycled rows skip the lookup.
     */
    static class ViewHolder {
        public TextView txtKey;
    }
}
