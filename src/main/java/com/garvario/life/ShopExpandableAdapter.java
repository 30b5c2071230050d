/*
 * Supplies an expandable list whose groups are maps holding a "group" title and whose children are
 * per-group lists of shop maps. getChildView binds a shop's fields to a detail row. It also
 * computes a distance from the stored "gxpos"/"gypos" location when one exists, writes that
 * distance back into the shop map, and marks shops found in favoriteShops. getGroupView shows the
 * title with an arrow chosen by the expanded state. setData replaces the groups, children,
 * favorites and section key together and triggers a redraw.
 */
package com.garvario.life;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopExpandableAdapter extends BaseExpandableListAdapter {

	
	/**
	 * Row and holder for the child being bound; getChildView reassigns both on every call, so they
	 * refer only to the latest row.
	 */
	private ViewHolder groupHolder = null;	
	private View groupItemView = null;
	Context context;
	protected String sectionKey;
	/**
	 * groups and children run in parallel: children.get(i) must be the List of shop maps for
	 * groups.get(i), or getChild and getChildrenCount read the wrong group or fail.
	 */
	protected List groups = new ArrayList();
	protected List children = new ArrayList();
	/**
	 * Keyed by a shop's "shop" value; this class only checks whether a key is present.
	 */
	Map favoriteShops = new HashMap();
	protected LayoutInflater inflater;
	
	public ShopExpandableAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Two-level lookup: first the group's child list, then the shop map at childPosition.
		return ((List) children.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		HashMap shopData = (HashMap) this.getChild(groupPosition, childPosition);
		
		// All view lookups happen only for freshly inflated rows; recycled rows get their holder
		// back from the tag.
		if(convertView == null) {
			
			groupItemView = inflater.inflate(R.layout.life_list_item_sub, parent , false);
			groupHolder = new ViewHolder();			
			groupHolder.shopName = (TextView) groupItemView.findViewById(R.id.shopname);		
			groupHolder.shopDistance = (TextView) groupItemView.findViewById(R.id.shopdist);			
			groupHolder.shopZone = (TextView) groupItemView.findViewById(R.id.shopzone);
			groupHolder.mainCount = (TextView) groupItemView.findViewById(R.id.maincnt);
			groupHolder.pageCount = (TextView) groupItemView.findViewById(R.id.pagecount);
			groupHolder.shopId = (TextView) groupItemView.findViewById(R.id.shopid);
			groupHolder.starText = (TextView) groupItemView.findViewById(R.id.star);
			groupHolder.priceText = (TextView) groupItemView.findViewById(R.id.price);			
			groupHolder.bxPos = (TextView) groupItemView.findViewById(R.id.bxpos);
			groupHolder.byPos = (TextView) groupItemView.findViewById(R.id.bypos);
			groupHolder.shopTraffic = (TextView) groupItemView.findViewById(R.id.shoptraffic);
			groupHolder.shopAddress = (TextView) groupItemView.findViewById(R.id.shopaddress);
			groupHolder.shopBusinessTime = (TextView) groupItemView.findViewById(R.id.shopbtime);
			groupHolder.shopSuggest = (TextView) groupItemView.findViewById(R.id.shopsugg);
			groupHolder.lifeTel = (TextView) groupItemView.findViewById(R.id.lifetel);
			groupHolder.lifeSubtype = (TextView) groupItemView.findViewById(R.id.lifesubtype);
			groupHolder.timeName = (TextView) groupItemView.findViewById(R.id.timename);
			// Bold text is set once at inflation and stays on the row when it is recycled.
			groupHolder.timeName.getPaint().setFakeBoldText(true);
			
			groupHolder.gImage = (ImageView) groupItemView.findViewById(R.id.gimg);
			groupHolder.shopStar = (ImageView) groupItemView.findViewById(R.id.shopstar);
			groupHolder.shopContent = (LinearLayout) groupItemView.findViewById(R.id.shopcontent);
			
			groupItemView.setTag(groupHolder);
		} else {
			groupItemView = convertView;
		}

		groupHolder = (ViewHolder) groupItemView.getTag();

		// The location is read from preferences on each bind; when x is not above zero, the
		// distance view and the shop map are left as they are.
		Double gxPos= AppUtils.getInstance().toDouble(AppUtils.getInstance().getPrefString("gxpos", ""));
		Double gyPos = AppUtils.getInstance().toDouble(AppUtils.getInstance().getPrefString("gypos", ""));
		if(gxPos > 0){
			groupHolder.shopDistance.setText(AppUtils.getInstance().distanceText(gxPos,gyPos, AppUtils.getInstance().toDouble(shopData.get("bxpos")),AppUtils.getInstance().toDouble(shopData.get("bypos")),  ""));
			// The shown distance is saved in the shop map under "shopdist", so code holding the
			// same map can read the last computed value.
			shopData.put("shopdist", groupHolder.shopDistance.getText().toString());
		}
		groupHolder.shopName.setText(toText(shopData.get("shopname")));
		 groupHolder.shopZone.setText(toText(shopData.get("shopzone")));
		 groupHolder.mainCount.setText(toText(shopData.get("totalcomm")));
		 groupHolder.pageCount.setText(toText(shopData.get("pagecomm")));
		 groupHolder.shopId.setText(toText(shopData.get("shoplink")));
		 groupHolder.starText.setText(toText(shopData.get("star")));
		 groupHolder.priceText.setText(toText(shopData.get("xiaofei")));
		 groupHolder.bxPos.setText(toText(shopData.get("bxpos")));
		 groupHolder.byPos.setText(toText(shopData.get("bypos")));
		 groupHolder.shopTraffic.setText(toText(shopData.get("traffic")));
		 groupHolder.shopAddress.setText(toText(shopData.get("address")));
		 groupHolder.shopBusinessTime.setText(toText(shopData.get("businesstime")));
		 groupHolder.shopSuggest.setText(toText(shopData.get("suggest")));
		 groupHolder.lifeTel.setText(toText(shopData.get("telno")));
		 groupHolder.lifeSubtype.setText(toText(shopData.get("subtype")));
		 // The "star" value goes straight to setImageResource, so it must hold a drawable resource
		 // id.
		 groupHolder.shopStar.setImageResource(AppUtils.getInstance().toInt(shopData.get("star")));

		 // Visibility is set in both branches, so a recycled row does not keep an earlier shop's
		 // favorite marker.
		 if(favoriteShops.containsKey(this.toText(shopData.get("shop")))){
			 groupHolder.gImage.setVisibility(View.VISIBLE);
		 }else{
			 groupHolder.gImage.setVisibility(View.GONE);
		 }
			
		 // A new listener on each bind ties the tap to this row's current shop map, even after
		 // recycling.
		 groupHolder.shopContent.setOnClickListener(new ShopCommentClickListener(this,shopData));
		 
		return groupItemView;
	}

	final String toText(Object input) {
		return AppUtils.getInstance().toText(input);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same precondition as getChild: children must hold a List at groupPosition.
		return ((List) children.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The variable named expand holds arrow_collapse and is shown while the group is
		// collapsed; collapse holds arrow_expand and is shown while it is expanded. Both are
		// loaded on every call.
		Drawable expand = context.getResources().getDrawable(R.drawable.arrow_collapse);
		Drawable collapse = context.getResources().getDrawable(R.drawable.arrow_expand);
		
		if(convertView == null) {
			// Inflated with no parent, so the layout root's size parameters are not applied to the
			// group row.
			convertView = inflater.inflate(R.layout.group, null);
			ViewHolder holder = new ViewHolder();						
			holder.groupTitle = (TextView) convertView.findViewById(R.id.group01);
			holder.groupSubtitle = (TextView) convertView.findViewById(R.id.group02);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.groupTitle.setText(AppUtils.getInstance().toText(((Map) groups.get(groupPosition)).get("group")));
		
		if(!isExpanded) {
			// setCompoundDrawables draws a drawable only within its bounds, so each arrow's bounds
			// are first set to its minimum size.
			expand.setBounds(0,0,
					expand.getMinimumWidth(),expand.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(expand, null, null, null);
		} else {
			collapse.setBounds(0,0,
					collapse.getMinimumWidth(),collapse.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(collapse, null, null, null);
		}
		return convertView;
	
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Swaps in all four values by reference, then redraws; the caller must keep the groups and
	 * children lists in step.
	 */
	public void setData(List groups, List children, Map favoriteShops, String tag) {
		this.groups = groups;
		this.children = children;
		this.favoriteShops = favoriteShops;
		this.sectionKey = tag;
		notifyDataSetChanged();
	}

	private class ViewHolder {

		public TextView shopName;
		public TextView shopDistance;	
		public TextView groupTitle;
		public TextView groupSubtitle;
		public TextView shopZone;
		public TextView mainCount;
		public TextView pageCount;
		public TextView shopId;
		public TextView priceText;
		public TextView starText;
		public TextView bxPos;
		public TextView byPos;
		public TextView shopTraffic;
		public TextView shopAddress;
		public TextView shopBusinessTime;
		public TextView shopSuggest;
		public TextView lifeTel;
		public TextView lifeSubtype;
		public TextView timeName;
		public ImageView gImage;
		public ImageView shopStar;
		public LinearLayout shopContent;
	}

}
