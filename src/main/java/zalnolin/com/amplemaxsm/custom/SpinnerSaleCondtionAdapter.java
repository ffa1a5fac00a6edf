/*
 * Feeds SaleCondition records into an Android Spinner, rendering both the selected view and every
 * drop-down row through the same getCustomView method. Rows use the item_spinner layout with a
 * font loaded from assets, and each row shows the record's Sco_Key. The adapter reports Sco_Id as
 * the item id and treats the first entry as unselectable.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.SaleCondition;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerSaleCondtionAdapter extends ArrayAdapter<SaleCondition> {

    private final Activity m_CONTEXT;
    private final List<SaleCondition> m_VALUES;

    public SpinnerSaleCondtionAdapter(Activity context, int resource, List<SaleCondition> values) {
        super(context, resource, values);
        this.m_CONTEXT = context;
        this.m_VALUES = values;
    }

    @Override
    public long getItemId(int i) {
        // AdapterView callers such as getSelectedItemId receive Sco_Id, so index 1 maps to the
        // second record's Sco_Id, not to 1.
        return m_VALUES.get(i).Sco_Id;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only index 0 is disabled, so the drop-down ignores taps on the leading entry.
        if (position == 0) return false;
        return true;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        Typeface vFon = Typeface.createFromAsset(m_CONTEXT.getAssets(), "fonts/mank.ttf");

        ViewHolder viewHolder;
        // A recycled convertView already carries its ViewHolder in the tag, so only brand-new rows
        // are inflated and searched for their label.
        if (convertView == null) {
            convertView = m_CONTEXT.getLayoutInflater().inflate(R.layout.item_spinner, null);

            viewHolder = new ViewHolder();
            viewHolder.txtKey = (TextView) convertView.findViewById(R.id.item_spinner_lbl) ;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SaleCondition t = m_VALUES.get(position);

        viewHolder.txtKey.setTypeface(vFon);
        // The label shows the condition key, not its id.
        viewHolder.txtKey.setText(t.Sco_Key);

        return convertView;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
