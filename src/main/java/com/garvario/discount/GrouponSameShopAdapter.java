/*
 * Lists other deals as one-line text rows, each reading "仅售", then the price, "元 ! " and the
 * title. Tapping a row hands its HashMap to `SameShopClickListener`, which reads this adapter's
 * `context` and `toText` to open the deal's info screen. `items` is filled through the protected
 * field, and each element must be a HashMap.
 */
package com.garvario.discount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrouponSameShopAdapter extends BaseAdapter {

    Context context;
    protected LayoutInflater inflater;
    private SameShopHolder holder = null;
    private View currentView = null;
    protected List items = new ArrayList();

    public GrouponSameShopAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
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

    final String toText(Object o){
        return AppUtils.getInstance().toText(o);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            currentView = inflater.inflate(R.layout.groupon_same_shopitem, parent, false);
            holder = new SameShopHolder();

            holder.nameText = ((TextView) currentView.findViewById(R.id.gname));

            currentView.setTag(holder);
        } else {
            currentView = convertView;
        }
        holder = (SameShopHolder) currentView.getTag();
        // Cast requires every element of `items` to be a HashMap.
        HashMap item = (HashMap) this.items.get(position);



        //设置数据
        holder.nameText.setText("仅售"+ toText(item.get("price")) +"元 ! "+toText(item.get("title")));

        // A new listener per bind, so a recycled row opens the deal it currently shows.
        holder.nameText.setOnClickListener(new SameShopClickListener(this,item));


        return currentView;
    }


    private class SameShopHolder {
        public TextView nameText;
    }
}
