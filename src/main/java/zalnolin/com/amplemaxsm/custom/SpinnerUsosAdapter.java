/*
 * Lists UsoCFDI entries in an Android Spinner, with the selected view and the drop-down rows built
 * by one getCustomView method. Each row inflates item_spinner, applies an asset font at a fixed
 * smaller size and shows the entry's key and cause joined by a dash. Every position is selectable,
 * since isEnabled and getItemId keep ArrayAdapter's defaults.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.UsoCFDI;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerUsosAdapter extends ArrayAdapter<UsoCFDI> {

    private final Activity m_CONTEXT;
    private final List<UsoCFDI> m_VALUES;

    public SpinnerUsosAdapter(Activity context, int resource, List<UsoCFDI> values) {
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
        // Only views that are not being recycled are inflated, and their label is stored in a
        // ViewHolder tag for reuse.
        if (convertView == null) {
            convertView = m_CONTEXT.getLayoutInflater().inflate(R.layout.item_spinner, null);

            viewHolder = new ViewHolder();
            viewHolder.txtKey = (TextView) convertView.findViewById(R.id.item_spinner_lbl) ;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UsoCFDI t = m_VALUES.get(position);

        viewHolder.txtKey.setTypeface(vFon);
        // TextView.setTextSize(float) takes scaled pixels, so this sets 13sp on every row, reused
        // or new.
        viewHolder.txtKey.setTextSize(13);
        // A key of "A" and a cause of "B" render as "A - B".
        viewHolder.txtKey.setText(String.format("%s - %s", t.ClaveUsoCFDI, t.Causa));

        return convertView;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
