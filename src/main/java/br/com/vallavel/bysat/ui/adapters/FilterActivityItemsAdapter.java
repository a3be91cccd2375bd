/*
 * Turns a list of FilterActivityAdapterListItem rows into views: getView fills each
 * filter_option_row with the row's icon, title and selected summary for that position. The list is
 * the caller's own object and is not copied. A caller that changes a row with setSelected must
 * notify the adapter before the change shows.
 */
package br.com.vallavel.bysat.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.bysat.R;

import java.util.ArrayList;

/**
 * The rows of the vehicle filter screen: icon, title and the summary of what is chosen.
 */
public class FilterActivityItemsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Protected so that subclasses such as AlertsActivityItemsAdapter can search the rows by tag.
     */
    protected final ArrayList<FilterActivityAdapterListItem> items;

    public FilterActivityItemsAdapter(Context context, ArrayList<FilterActivityAdapterListItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the row order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates only when the widget has no recycled row to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.filter_option_row, parent, false);
        }
        FilterActivityAdapterListItem item = items.get(position);
        ImageView icon = view.findViewById(R.id.icon);
        // -1 marks a row with no icon. Both branches set the visibility because a recycled view
        // may still carry the other state from its previous row.
        if (item.getIconRes() == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(item.getIconRes());
            icon.setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.selected)).setText(item.getSelected());
        return view;
    }
}
