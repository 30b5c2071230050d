/*
 * Filters the adapter's rows by a case-insensitive substring match on destname. performFiltering
 * scans allItems on the filter's worker thread, and publishResults swaps the matches into items
 * and redraws.
 */
package com.garvario.destticket;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class DestTicketFilter extends Filter {

    final DestTicketAdapter adapter;

    DestTicketFilter(DestTicketAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Only items is replaced, so allItems stays complete for the next query.
        adapter.items = (List<HashMap>) results.values;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        List<HashMap> filteredItems = filterItems(prefix);

        FilterResults results = new FilterResults();
        results.values = filteredItems;

        return results;
    }

    private List<HashMap> filterItems(CharSequence prefix) {
        List<HashMap> filteredItems;
        List<HashMap> values = adapter.allItems;
        filteredItems = new ArrayList<HashMap>();
        for (int i = 0; i < values.size(); i++) {
            HashMap map = values.get(i);
            // Matches anywhere in the name, not only at the start: "park" matches "Forest Park".
            // An empty constraint matches every row, since indexOf of an empty string is 0.
            if (DestTicketAdapter.valueText(adapter, map.get("destname")).toLowerCase().indexOf(prefix.toString().toLowerCase()) >= 0) {
                filteredItems.add(map);
            }
        }
        return filteredItems;
    }
}
