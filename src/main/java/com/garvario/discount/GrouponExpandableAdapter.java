/*
 * Binds deal data to an expandable list, with one header per group and one row per deal. `groups`
 * holds maps whose "group" entry is the header text. `children` runs parallel to it: entry i is
 * the List of HashMap deals under group i. `setData` swaps both lists and `sortKey`, then
 * refreshes the list. `getChildView` fills each deal row from its map keys, starts its image load
 * and attaches a `GrouponItemClickListener`. That listener reads this adapter's `context`,
 * `sortKey` and `toText` to open `GrouponTabActivity`.
 */
package com.garvario.discount;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrouponExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    protected LayoutInflater inflater;
    /**
     * Scratch fields reused by every `getChildView` call; they hold meaningful values only while a
     * call is running.
     */
    private ChildViewHolder holder = null;
    private View currentView = null;
    /**
     * Must stay index-aligned with `children`, because group position i is used to index both
     * lists.
     */
    protected List groups = new ArrayList();
    /**
     * Each element is itself a List of deal maps; a group with no deals needs an empty List here,
     * not a missing entry.
     */
    protected List children = new ArrayList();

    private ImageLoader imageLoader;
    /**
     * Handed to each clicked deal's extras, both to `putGrouponExtras` and as "rootname".
     */
    protected String sortKey;

    public GrouponExpandableAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = imageLoader;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return ((List) this.children.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are positions inside a group, so the third child of any group reports id 2.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The child entry is cast to HashMap, so `children` must contain HashMaps.
        HashMap shopInfo = (HashMap) getChild(groupPosition, childPosition);
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it, which the adapter view does itself.
            currentView = inflater.inflate(R.layout.groupon_list_item_sub, parent, false);
            holder = new ChildViewHolder();

            holder.image 		   = ((ImageView) currentView.findViewById(R.id.gimg));
            holder.titleText 	   = ((TextView) currentView.findViewById(R.id.gtitle));
            holder.endDateText 	   = ((TextView) currentView.findViewById(R.id.genddt));
            holder.tipsText    	   = ((TextView) currentView.findViewById(R.id.gtips));
            holder.descText    	   = ((TextView) currentView.findViewById(R.id.gdesc));
            holder.imagePathText   = ((TextView) currentView.findViewById(R.id.gimgpath));
            holder.dealUrlText 	   = ((TextView) currentView.findViewById(R.id.gdealurl));
            holder.valueText   	   = ((TextView) currentView.findViewById(R.id.gvalue));
            // Set only on inflation, and the paint keeps it while the view is recycled. Strike-through
            // is added to the paint's existing flags.
            holder.valueText.getPaint().setFlags(holder.valueText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceText   	   = ((TextView) currentView.findViewById(R.id.gprice));
            holder.subTypeText 	   = ((TextView) currentView.findViewById(R.id.gsubtype));
            holder.shopNameText    = ((TextView) currentView.findViewById(R.id.gshopname));
            holder.discountText    = ((TextView) currentView.findViewById(R.id.gdiscount));
            holder.soldText 	   = ((TextView) currentView.findViewById(R.id.gsold));
            holder.contentLayout   = ((LinearLayout) currentView.findViewById(R.id.shopcontent));

            // The holder travels with the view, so a recycled `convertView` skips all the lookups
            // above.
            currentView.setTag(holder);
        } else {
            currentView = convertView;
        }
        // Read back on both branches so new and recycled rows bind through the same holder.
        holder = (ChildViewHolder) currentView.getTag();

        // The same URL is also written to `imagePathText`, keeping it on the row.
        String imgUrl = toText(shopInfo.get("imgname"));
        // Fixed 130x100 target size; an empty URL skips the request and clears the image.
        if (!AppUtils.getInstance().toText(imgUrl).equals("")) {
            imageLoader.loadImage(imgUrl, holder.image, 130, 100, true);
        } else {
            holder.image.setImageDrawable(null);
        }

        // Hidden on every bind, though still filled, so a recycled row never shows a title.
        holder.titleText.setVisibility(View.GONE);
        holder.titleText.setText(toText(shopInfo.get("title")));
        holder.endDateText.setText("截止："+toText(shopInfo.get("enddate")));
        holder.tipsText.setText(toText(shopInfo.get("tips")));
        holder.descText.setText(toText(shopInfo.get("tuandesc")));
        // Price-type fields get a unit suffix; for example, a value of 59 displays as "59元".
        holder.valueText.setText(toText(shopInfo.get("value"))+"元");
        holder.priceText.setText(toText(shopInfo.get("price"))+"元");
        holder.dealUrlText.setText(toText(shopInfo.get("dealmoburl")));
        holder.imagePathText.setText(imgUrl);
        holder.subTypeText.setText(toText(shopInfo.get("ssubtype")));
        holder.shopNameText.setText(toText(shopInfo.get("shopname")));
        // Discount gets its own suffix, so discountper 7.5 displays as "7.5折".
        holder.discountText.setText(toText(shopInfo.get("discountper"))+"折");
        holder.soldText.setText(toText(shopInfo.get("quantitysold"))+"人");

        // A fresh listener is attached on each bind, so a recycled row opens the deal now shown,
        // not the one it first held.
        holder.contentLayout.setOnClickListener(new GrouponItemClickListener(this,shopInfo));

        return currentView;
    }

    /**
     * Package-visible so `GrouponItemClickListener` formats its extras the same way as the rows.
     */
    final String toText(Object o){
        return AppUtils.getInstance().toText(o);
    }

    /**
     * Throws if `children` has fewer entries than `groups` has positions.
     */
    public int getChildrenCount(int groupPosition) {
        return ((List) children.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Both arrows are fetched on each call, even though only one is used for the current
        // state.
        Drawable arrow_collapse = this.context.getResources().getDrawable(
                R.drawable.arrow_collapse);
        Drawable arrow_expand = this.context.getResources().getDrawable(
                R.drawable.arrow_expand);
        if (convertView == null) {
            // Inflated with no parent, so layout params come from the list when it adds the view.
            convertView = inflater.inflate(R.layout.group, null);
            // Group headers reuse the child holder class, filling only `groupLabel` and
            // `groupCount`.
            ChildViewHolder groupHolder = new ChildViewHolder();
            groupHolder.groupLabel = ((TextView) convertView
                    .findViewById(R.id.group01));
            groupHolder.groupCount = ((TextView) convertView
                    .findViewById(R.id.group02));

            convertView.setTag(groupHolder);
        }
        ChildViewHolder groupHolder = (ChildViewHolder) convertView
                .getTag();
        // Header text comes from the "group" entry of the group's map.
        groupHolder.groupLabel
                .setText(AppUtils.getInstance().toText(
                        ((Map) this.groups.get(groupPosition)).get("group")));
        if (!isExpanded) {
            // `setCompoundDrawables` uses the drawable's current bounds, so they are set here;
            // without them the arrow would have no size.
            arrow_collapse.setBounds(0, 0,
                    arrow_collapse.getMinimumWidth(),
                    arrow_collapse.getMinimumHeight());
            groupHolder.groupLabel.setCompoundDrawables(arrow_collapse, null, null,
                    null);
        } else {
            arrow_expand.setBounds(0, 0, arrow_expand.getMinimumWidth(),
                    arrow_expand.getMinimumHeight());
            groupHolder.groupLabel.setCompoundDrawables(arrow_expand, null, null,
                    null);
        }
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * The passed lists are stored as given, not copied, and `notifyDataSetChanged` makes the list
     * re-query counts and views.
     */
    public void setData(List groups, List children, String mSortKey) {
        this.groups = groups;
        this.children = children;
        this.sortKey = mSortKey;
        notifyDataSetChanged();
    }

    /**
     * Shared by group and child rows; each kind fills only its own fields.
     */
    private class ChildViewHolder {
        public TextView groupLabel;
        public TextView groupCount;
        public ImageView image;
        public TextView titleText;
        public TextView endDateText;
        public TextView tipsText;
        public TextView descText;
        public TextView imagePathText;
        public TextView dealUrlText;
        public TextView valueText;
        public TextView priceText;
        public TextView subTypeText;
        public TextView shopNameText;
        public TextView discountText;
        public TextView soldText;
        public LinearLayout contentLayout;
    }

}
