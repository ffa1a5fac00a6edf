/*
 * Supplies the rows of an Android Spinner from a list of SaleCanceled records, with the closed
 * selection and each drop-down entry both built by getCustomView. Each row inflates item_spinner,
 * loads a font from the app assets and shows the record's Scd_Name. Item ids come from Scd_Id, and
 * the first entry is reported as disabled.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.SaleCanceled;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerSaleCanceledAdapter extends ArrayAdapter<SaleCanceled> {

    private final Activity m_CONTEXT;
    private final List<SaleCanceled> m_VALUES;

    public SpinnerSaleCanceledAdapter(Activity context, int resource, List<SaleCanceled> values) {
        super(context, resource, values);
        this.m_CONTEXT = context;
        this.m_VALUES = values;
    }

    @Override
    public long getItemId(int i) {
        // Spinner.getSelectedItemId returns this record id rather than the position, so position 2
        // yields the third record's Scd_Id.
        return m_VALUES.get(i).Scd_Id;
    }

    @Override
    public boolean isEnabled(int position) {
        // The drop-down will not let the user pick position 0, while every later position stays
        // selectable.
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
        // A row is inflated only when no recycled view is given, and its label is cached in a
        // ViewHolder tag so reused rows skip findViewById.
        if (convertView == null) {
            convertView = m_CONTEXT.getLayoutInflater().inflate(R.layout.item_spinner, null);

            viewHolder = new ViewHolder();
            viewHolder.txtKey = (TextView) convertView.findViewById(R.id.item_spinner_lbl) ;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SaleCanceled t = m_VALUES.get(position);

        viewHolder.txtKey.setTypeface(vFon);
        viewHolder.txtKey.setText(t.Scd_Name);

        return convertView;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
