/*
 * Shows a list of strings in an Android Spinner using the item_spinner layout and an asset font,
 * drawing the closed view and the drop-down entries through getCustomView. Unlike the sibling
 * string adapter, it does not override isEnabled, so every position, including the first, stays
 * selectable, and item ids fall back to ArrayAdapter's default.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerStringEnablaAllItemsAdapter extends ArrayAdapter<String> {

    private final Activity m_CONTEXT;
    private final List<String> m_VALUES;

    public SpinnerStringEnablaAllItemsAdapter(Activity context, int resource, List<String> values) {
        super(context, resource, values);
        this.m_CONTEXT = context;
        this.m_VALUES = values;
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
        // Inflation and the findViewById lookup run only for new rows, and recycled rows reuse the
        // ViewHolder kept in their tag.
        if (convertView == null) {
            convertView = m_CONTEXT.getLayoutInflater().inflate(R.layout.item_spinner, null);

            viewHolder = new ViewHolder();
            viewHolder.txtKey = (TextView) convertView.findViewById(R.id.item_spinner_lbl) ;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row text is the raw string at this index, with no formatting or styling flags.
        String t = m_VALUES.get(position);

        viewHolder.txtKey.setTypeface(vFon);
        viewHolder.txtKey.setText(t);

        return convertView;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
