/*
 * Filter that narrows the adapter's rows. performFiltering scans allItems, and publishResults
 * swaps the matches into items and redraws.
 */
package com.garvario.discount;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class GrouponListFilter extends Filter {
    final GrouponListAdapter adapter;

    GrouponListFilter(GrouponListAdapter adapter) {
        this.adapter = adapter;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
        // Only items is replaced, so allItems stays the full source for the next query.
        adapter.items = (List) results.values;
        adapter.notifyDataSetChanged();
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

		List filterList = filterItems(constraint);
		FilterResults results = new FilterResults();
		results.values = filterList;
		return results;
	}

	private List filterItems(CharSequence constraint) {
        List tmpResult = adapter.allItems;
		List result = new ArrayList();
		for (int i = 0; i < tmpResult.size(); i++) {
			HashMap map = (HashMap) tmpResult.get(i);
			// Matching is a case-insensitive substring test on the shop name and subtype joined
			// together. For example, "Cafe" plus "Tea" gives "cafetea", which the query "eTe"
			// matches; an empty query matches every row.
			if (((adapter.toText(map.get("shopname"))
					+ adapter.toText(map.get("ssubtype"))).toLowerCase())
					.indexOf(constraint.toString().toLowerCase()) >= 0) {
				result.add(map);
			}
		}
		return result;
	}
}
