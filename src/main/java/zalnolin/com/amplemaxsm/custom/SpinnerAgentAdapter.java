/*
 * An ArrayAdapter for an Agent spinner. It draws the closed view and the dropdown rows through
 * getCustomView, which recycles views with a tagged holder and shows Usr_FirstName in the asset
 * font. getItemId reports Usr_Id. There is no isEnabled override, so every row, the first one
 * included, can be selected.
 */
package zalnolin.com.amplemaxsm.custom;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Agent;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAgentAdapter extends ArrayAdapter<Agent> {
    private final Activity m_CONTEXT;
    private final List<Agent> m_VALUES;

    public SpinnerAgentAdapter(Activity context, int resourceIdTextView, List<Agent> collections) {
        super(context, resourceIdTextView, collections);
        this.m_CONTEXT = context;
        this.m_VALUES = collections;
    }

    @Override
    public long getItemId(int position) {
        // Listeners receive the agent's Usr_Id as the item id, so code reading the selected id
        // gets a user id and not a position.
        return m_VALUES.get(position).Usr_Id;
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
        // Loaded from assets again on every view request.
        final Typeface mMank = Typeface.createFromAsset(m_CONTEXT.getAssets(), "fonts/mank.ttf");
        View view = convertView;
        ViewHolder holder;

        // Inflation and findViewById run only for a fresh view; a recycled one brings its holder
        // back through the tag.
        if (convertView == null) {
            LayoutInflater inflater = m_CONTEXT.getLayoutInflater();
            // With a null parent, attributes on the layout root's LayoutParams are ignored.
            view = inflater.inflate(R.layout.item_spinner, null);

            holder = new ViewHolder();
            holder.txtKey = (TextView) view.findViewById(R.id.item_spinner_lbl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Indexes the list shared with the superclass, so positions stay in step with getCount.
        Agent agent = m_VALUES.get(position);
        holder.txtKey.setTypeface(mMank);
        holder.txtKey.setText(agent.Usr_FirstName);

        return view;
    }


    /**
     * Caches the single label so recycled rows avoid another lookup.
     */
    static class ViewHolder {
        public TextView txtKey;
    }
}
