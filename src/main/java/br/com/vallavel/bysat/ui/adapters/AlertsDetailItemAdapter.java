/*
 * Backs a list of Alert rows, each with a checkbox and a "show on map" link, and lets the list be
 * filtered by text. Every object is wrapped in a RowItem that holds its checked flag. The same
 * RowItem instances sit both in items, which holds every row, and in filtered, which holds the
 * visible ones. List positions index filtered, and getItemId maps a position back to its index in
 * items. Check state therefore survives filtering and is reported through the
 * CheckboxOnChangeListener. Rows match a query when the wrapped object's toString() contains it,
 * ignoring case. filterQuery keeps the last query, so addItems can decide at once whether a new
 * row is visible.
 */
package br.com.vallavel.bysat.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import br.com.vallavel.bysat.R;
import br.com.vallavel.bysat.service.model.Alert;
import br.com.vallavel.bysat.ui.AlertsDetailActivity;
import br.com.vallavel.bysat.ui.listeners.CheckboxOnChangeListener;
import br.com.vallavel.bysat.util.AnalyticsUtils;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

// TODO: create a new class to get rid of the ugly duplicated code
public class AlertsDetailItemAdapter extends BaseAdapter {

    /**
     * Last filter constraint. While it is still empty, every new row in addItems counts as a
     * match, because any string contains "".
     */
    String filterQuery = "";

    /**
     * equals is not overridden, so indexOf over RowItems compares by identity. getItemId relies on
     * this.
     */
    public class RowItem {
        Object item;
        boolean checked;

        RowItem(Object item) {
            this.item = item;
            this.checked = false;
        }

        public Object getItem() {
            return item;
        }

        public boolean isChecked() {
            return checked;
        }

        void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    private final LayoutInflater inflater;
    private final CheckboxOnChangeListener listener;
    private final AlertsDetailActivity.ShowOnMapButtonListener btnListener;

    // Real data. A filter pass reads it on its worker thread while addItems may append to it.
    private final List<RowItem> items = new CopyOnWriteArrayList<>();
    /**
     * Visible subset, in the same order as items. publishResults rebuilds it and addItems appends
     * to it.
     */
    private final ArrayList<RowItem> filtered = new ArrayList<>();

    /**
     * A null items list throws here. checkedItems is matched with indexOf on the input list, so
     * equals of the wrapped objects decides, and only the first of equal duplicates is checked:
     * with items [a, b, a] and checked [a], only row 0 is checked.
     */
    public AlertsDetailItemAdapter(Context ctx, ArrayList<Object> items, ArrayList<Object> checkedItems, CheckboxOnChangeListener listener, AlertsDetailActivity.ShowOnMapButtonListener btnListener) {
        this.inflater = LayoutInflater.from(ctx);
        this.listener = listener;
        this.btnListener = btnListener;

        for (Object o : items) {
            this.items.add(new RowItem(o));
        }

        if (checkedItems != null) {
            for (Object checked : checkedItems) {
                int index = items.indexOf(checked);
                if (index != -1) {
                    // The input index is valid in this.items because rows were added in the same
                    // order.
                    this.items.get(index).setChecked(true);
                }
            }
        }

        filtered.addAll(this.items);
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    public int getNotFilteredCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return filtered.get(i);
    }

    // the index in the original array
    @Override
    public long getItemId(int i) {
        // Linear identity search: if filtered holds rows 3 and 7 of items, position 1 gives 7.
        return items.indexOf(filtered.get(i));
    }

    /**
     * Walks the full list, so checked rows hidden by the current filter are still returned, in
     * their original order.
     */
    public ArrayList<Object> getCheckedItems() {
        ArrayList<Object> checkedItems = new ArrayList<>();
        for (RowItem i : items) {
            if (i.isChecked()) {
                checkedItems.add(i.getItem());
            }
        }

        return checkedItems;
    }

    public void setChecked(int index, boolean checked) {
        // index is a position in the visible list, not in items.
        RowItem item = (RowItem) getItem(index);
        item.setChecked(checked);

        notifyDataSetChanged();
    }

    public final class ViewHolder {
        TextView title;
        TextView date;
        TextView vehicleName;
        TextView driverName;
        TextView reference;
        TextView showOnMap;
        CheckBox checkBox;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.alert_title);
            date = (TextView) view.findViewById(R.id.date);
            vehicleName = (TextView) view.findViewById(R.id.vehicle);
            driverName = (TextView) view.findViewById(R.id.driver);
            reference = (TextView) view.findViewById(R.id.reference);
            showOnMap = (TextView) view.findViewById(R.id.show_on_map);
            checkBox = (CheckBox) view.findViewById(R.id.check);

            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view != null) {
            // A recycled row already carries its holder in its tag, so the lookups are skipped.
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_alert, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        RowItem rowItem = (RowItem) getItem(position);
        final Alert item = (Alert) rowItem.getItem();

        viewHolder.title.setText(item.getDscAlerta());
        viewHolder.date.setText(item.getDataPanico());
        viewHolder.vehicleName.setText(item.getNomeBem());
        viewHolder.driverName.setText(item.getCondutor());
        viewHolder.reference.setText(item.getNomeReferencia());
        // A new listener is attached on each bind so the click reports the alert now shown in this
        // row, not one from an earlier use of the view.
        viewHolder.showOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.sendActionGA("Localiza\u00e7\u00e3o do Alerta");
                btnListener.onButtonCliked(item);

            }
        });

        // The tag holds the current position, because a recycled checkbox may have been bound to a
        // different row before.
        viewHolder.checkBox.setTag(position);

        // This listener is set before setChecked below, so restoring a recycled checkbox runs it
        // for this row and stores the row's own value again.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Get the index to the original array
                int index = (int) getItemId((Integer) compoundButton.getTag());

                // Check the correct RowItem
                RowItem item = items.get(index);
                item.setChecked(b);

                listener.changed(b);
            }
        });

        viewHolder.checkBox.setChecked(rowItem.isChecked());

        return view;
    }

    @SuppressWarnings("unchecked")
    public Filter getFilter() {
        // A new Filter on each call, so scanned belongs to one Filter instance.
        return new Filter() {
            // How many rows of items this pass read; addItems may append more before it publishes.
            int scanned;

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                // Written on the filter's worker thread; publishResults writes it again on
                // delivery.
                filterQuery = constraint.toString();

                final List<RowItem> filteredArray = new ArrayList<>();
                // Copying gives a fixed snapshot of the copy-on-write list. scanned records how
                // many rows it held, so publishResults knows which rows came later.
                final List<RowItem> rows = new ArrayList<>(items);
                scanned = rows.size();
                for (final RowItem i : rows) {
                    if (i.getItem().toString().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                        filteredArray.add(i);
                    }
                }

                final FilterResults results = new FilterResults();
                results.values = filteredArray;
                results.count = filteredArray.size();
                return results;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // filtered is cleared next, which drops rows addItems appended while the pass ran.
                // The loop below re-checks only those rows: with 10 rows scanned and 12 now
                // present, rows 10 and 11 are tested.
                filterQuery = constraint.toString();

                filtered.clear();
                filtered.addAll((List<RowItem>) results.values);
                // Rows appended while the pass ran are kept when they match.
                for (RowItem i : items.subList(scanned, items.size())) {
                    if (i.getItem().toString().toLowerCase(Locale.getDefault()).contains(filterQuery.toLowerCase(Locale.getDefault()))) {
                        filtered.add(i);
                    }
                }

                // An empty result invalidates the data set instead of reporting a change.
                if (filtered.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Null or empty lists are ignored. New rows start unchecked and are shown at once only if they
     * match the last query.
     */
    public void addItems(List<?> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (Object newItem : list) {
            RowItem item = new RowItem(newItem);
            items.add(item);

            if (newItem.toString().toLowerCase(Locale.getDefault()).contains(filterQuery.toLowerCase(Locale.getDefault()))) {
                filtered.add(item);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Takes an index into the full list, such as getItemId returns, not a visible position.
     */
    public Object getWrappedObject(int index) {
        return items.get(index).getItem();
    }

}
