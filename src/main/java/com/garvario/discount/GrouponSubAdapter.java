/*
 * Binds a flat list of deal cells (HashMaps) into image tiles showing title, price and discount.
 * Image size is taken from the screen dimensions. Tapping the image passes the cell to
 * `GrouponItemOpenListener`. `setItems` replaces the list and source name and refreshes the list.
 */
package com.garvario.discount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.imagecache.ImageLoader;
import com.garvario.util.GarvarioApp;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrouponSubAdapter extends BaseAdapter {

    Context context;
    protected LayoutInflater inflater;
    private SubItemHolder holder = null;
    private View currentView = null;
    private ImageLoader imageLoader = null;
    protected List items = new ArrayList();
    /**
     * Stored by `setItems`.
     */
    protected String sourceName;

    public GrouponSubAdapter(Context context,
                             ImageLoader imageLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private String toText(Object o){
        return AppUtils.getInstance().toText(o);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.groupon_list_item_sub2, parent, false);
            holder = new SubItemHolder();

            holder.image = ((ImageView) currentView.findViewById(R.id.simg));
            holder.priceText    = ((TextView) currentView.findViewById(R.id.gprice));
            holder.valueText    = ((TextView) currentView.findViewById(R.id.gvalue));
            holder.soldText     = ((TextView) currentView.findViewById(R.id.gsold));
            holder.shopNameText = ((TextView) currentView.findViewById(R.id.shopname));
            holder.stopText = ((TextView) currentView.findViewById(R.id.gstop));
            currentView.setTag(holder);
        } else {
            currentView = convertView;
        }
        // Read back on both branches so fresh and recycled rows take the same binding path.
        holder = (SubItemHolder) currentView.getTag();
        HashMap cell = (HashMap) this.items.get(position);

        // An empty image name clears the image instead of requesting it, so a recycled row loses
        // its old picture.
        String imgUrl = toText(cell.get("imgname"));
        if (!AppUtils.getInstance().toText(imgUrl).equals("")) {
            // Sized from the screen; on 720x1280 the target is 350 by 490 (720/2-10 and
            // 1280/2-150).
            this.imageLoader.loadImage(imgUrl, holder.image, 
            		GarvarioApp.screenWidth/2-10, GarvarioApp.screenHeight/2 - 150, true);
        } else {
            holder.image.setImageDrawable(null);
        }

        // The deal title goes into the view held as `shopNameText`.
        holder.shopNameText.setText(toText(cell.get("title")));
        holder.priceText.setText(toText(cell.get("price"))+" 元");
        // The discount is shown in the view held as `soldText`, so discountper 8 reads "8 折".
        holder.soldText.setText(toText(cell.get("discountper"))+" 折");

        // A new listener is attached each bind, so it opens the cell currently shown.
        holder.image.setOnClickListener(new GrouponItemOpenListener(GrouponSubAdapter.this,cell));


        return currentView;
    }


    /**
     * Keeps the given list itself, not a copy, then triggers a redraw.
     */
    public void setItems(List items, String rootName) {
        this.items = items;
        this.sourceName = rootName;
        notifyDataSetChanged();
    }
    
    private class SubItemHolder {
        public ImageView image;
        public TextView  priceText;
        public TextView  valueText;
        public TextView  soldText;
        public TextView  shopNameText;
        public TextView  stopText;
    }

}
