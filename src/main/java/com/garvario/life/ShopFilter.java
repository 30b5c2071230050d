/*
 * Filters LifeListAdapter's full list with a case-insensitive substring match and publishes the
 * matches as the adapter's shown items. performFiltering runs on the Filter's worker thread and
 * reads allItems; publishResults swaps in the new items and redraws.
 */
package com.garvario.life;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ShopFilter extends Filter {
    final LifeListAdapter adapter;

    ShopFilter(LifeListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = ((List) results.values);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List filtered = filterItems(constraint);
        FilterResults results = new FilterResults();
        results.values = filtered;
        return results;
    }

    private List filterItems(CharSequence constraint) {
        List source = adapter.allItems;
        ArrayList matches = new ArrayList();
        for (int i = 0; i < source.size(); i++) {
            HashMap item = (HashMap) source.get(i);
            // The shop name and subtype are joined, so a match may span both; an empty constraint
            // matches every entry.
            String shopText = adapter.toText(item.get("shopname")) + adapter.toText(item.get("subtype"));
            if (shopText.toLowerCase().indexOf(constraint.toString().toLowerCase()) >= 0)
                matches.add(item);
        }
        return matches;
    }
}
