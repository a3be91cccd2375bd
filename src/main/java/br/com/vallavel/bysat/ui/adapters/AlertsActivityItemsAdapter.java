package br.com.vallavel.bysat.ui.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The rows of the alert filters screen, found by their tags.
 */
public class AlertsActivityItemsAdapter extends FilterActivityItemsAdapter {

    public AlertsActivityItemsAdapter(Context context, ArrayList<FilterActivityAdapterListItem> items) {
        super(context, items);
    }

    /**
     * Null when no row has the tag.
     */
    public FilterActivityAdapterListItem getItemByTag(String tag) {
        for (FilterActivityAdapterListItem item : items) {
            if (tag.equals(item.getTag())) {
                return item;
            }
        }
        return null;
    }
}
