/*
 * Backs a checkable list of plain text rows, each showing its object's toString(), and lets the
 * list be filtered by text. Objects are wrapped in RowItems that hold the checked flag. The same
 * instances sit both in items, which holds every row in constructor order, and in filtered, which
 * holds the visible ones. Visible positions are mapped back to items through an identity indexOf
 * in getItemId. Check state therefore survives filtering, and each toggle is reported to the
 * CheckboxOnChangeListener.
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
import br.com.vallavel.bysat.ui.listeners.CheckboxOnChangeListener;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterItemAdapter extends BaseAdapter {

    /**
     * equals is not overridden, so getItemId's indexOf finds a row by identity.
     */
    public class RowItem {
        Object item;
        boolean checked;

        public RowItem(Object item) {
            this.item = item;
            this.checked = false;
        }

        public Object getItem() {
            return item;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    private final LayoutInflater inflater;
    private final CheckboxOnChangeListener listener;

    // Real data
    private final ArrayList<RowItem> items = new ArrayList<>();
    private final ArrayList<RowItem> filtered = new ArrayList<>();

    /**
     * A null items list throws. checkedItems is matched through equals on the input list, so among
     * equal duplicates only the first is checked.
     */
    public FilterItemAdapter(Context ctx, ArrayList<Object> items, ArrayList<Object> checkedItems, CheckboxOnChangeListener listener) {
        this.inflater = LayoutInflater.from(ctx);
        this.listener = listener;

        for (Object o : items) {
            this.items.add(new RowItem(o));
        }

        if (checkedItems != null) {
            for (Object checked : checkedItems) {
                int index = items.indexOf(checked);
                if (index != -1) {
                    this.items.get(index).setChecked(true);
                }
            }
        }

        // Every row is visible until a filter result is published.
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
        // Linear identity search: with filtered holding rows 2 and 5, position 0 gives 2.
        return items.indexOf(filtered.get(i));
    }

    /**
     * Includes checked rows that the current filter hides, in their original order.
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
        // index counts visible rows.
        RowItem item = (RowItem) getItem(index);
        item.setChecked(checked);

        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView itemName;
        CheckBox checkBox;

        ViewHolder(View view) {
            itemName = (TextView) view.findViewById(R.id.text1);
            checkBox = (CheckBox) view.findViewById(R.id.check);

            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView != null) {
            // A recycled row reuses the holder stored in its tag.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.filter_item_row, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        RowItem rowItem = (RowItem) getItem(position);

        // The lookup repeats on every bind and stores the same view the holder found when the row
        // was created.
        viewHolder.itemName = (TextView) convertView.findViewById(R.id.text1);
        viewHolder.itemName.setText(rowItem.getItem().toString());

        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
        // The position travels in the tag, because a recycled checkbox may have shown another row
        // before.
        viewHolder.checkBox.setTag(position);

        // Set before setChecked below, so restoring the state runs this listener for the current
        // row and writes that row's value back.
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

        return convertView;
    }

    @SuppressWarnings("unchecked")
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final List<RowItem> filteredArray = new ArrayList<>();

                // Runs on the filter's worker thread over the full list. Matching is a
                // case-insensitive substring test, so an empty constraint keeps every row.
                for (final RowItem i : items) {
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
            protected void publishResults(final CharSequence constraint, final FilterResults filterResults) {
                filtered.clear();
                filtered.addAll((List<RowItem>) filterResults.values);

                // With no matches the data set is invalidated rather than reported as changed.
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
