/*
 * Binds a plain list of strings to an Android Spinner, routing both the closed view and the
 * drop-down rows through getCustomView. Each row inflates item_spinner, applies an asset font and
 * shows the string at that position. The first position is marked as not selectable, and the
 * public isRed flag switches the row styling.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerStringAdapter extends ArrayAdapter<String> {

    private final Activity m_CONTEXT;
    private final List<String> m_VALUES;

    /**
     * The flag is read on every row render, so a change shows only on rows drawn after it is set.
     */
    public boolean isRed = false;

    public SpinnerStringAdapter(Activity context, int resource, List<String> values) {
        super(context, resource, values);
        this.m_CONTEXT = context;
        this.m_VALUES = values;
    }

    @Override
    public boolean isEnabled(int position) {
        // The user cannot pick index 0 from the drop-down.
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
        if (convertView == null) {
            convertView = m_CONTEXT.getLayoutInflater().inflate(R.layout.item_spinner, null);

            viewHolder = new ViewHolder();
            viewHolder.txtKey = (TextView) convertView.findViewById(R.id.item_spinner_lbl) ;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String t = m_VALUES.get(position);

        viewHolder.txtKey.setTypeface(vFon);
        viewHolder.txtKey.setText(t);

        // When isRed is true, the text turns red and the same asset font is reapplied in bold,
        // overriding the plain typeface set just above.
        if (isRed) {
            viewHolder.txtKey.setTextColor(Color.RED);
            viewHolder.txtKey.setTypeface(vFon, Typeface.BOLD);
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView txtKey;
    }
}
