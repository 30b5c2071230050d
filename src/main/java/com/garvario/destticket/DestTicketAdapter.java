/*
 * List adapter for destination tickets that binds each HashMap row to a recycled item view and, in
 * history mode, groups rows by visit day under a date header. setData swaps in new rows and a
 * history map and clears the grouping; the filter narrows items while allItems keeps the full
 * list. Per-row listeners reach the package fields to record visits, open details and delete
 * history.
 */
package com.garvario.destticket;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DestTicketAdapter extends BaseAdapter implements Filterable
{
    /**
     * When true the list shows browsing history: price hidden, date headers shown, long press
     * offers deletion, and clicks do not re-record the visit.
     */
    boolean showHistory    = false;
    /**
     * The only option in the delete dialog, so the confirm listener does not check which index was
     * picked.
     */
    private final String[] deleteItems = { "删除该项" };
    private Context        context;

    private int            hisDays     = 0;

    private ViewHolder     holder      = null;
    private View           itemView    = null;

    private ImageLoader   imageLoader = null;
    /**
     * Rows on screen; the filter replaces this list with its matches, so it can be a subset of
     * allItems.
     */
    protected List         items  = new ArrayList();
    /**
     * Unfiltered rows that every filter pass searches; setData makes it the same list object as
     * items.
     */
    protected List allItems                 = new ArrayList<HashMap>();
    /**
     * History rows keyed by scenery id text; the listeners edit this map and then save it under a
     * city-specific key.
     */
    protected HashMap        historyMap           = new HashMap();

    /**
     * Scenery id of the first row bound for each day, mapped to that day count; that row shows the
     * day's date header.
     */
    HashMap dateMap = new HashMap();
    /**
     * Day counts that already have a header row, so each day gets one header.
     */
    List dayIds = new ArrayList<Integer>();

    protected LayoutInflater inflater;

    /**
     * Builds a titled list dialog whose single option deletes the given row through
     * DeleteConfirmListener.
     */
    private void showDeleteDialog(final Map map)
    {
        AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(context);

        builder.setTitle("删除");
        builder.setItems(deleteItems, new DeleteConfirmListener(this, map));
        builder.show();
    }

    // Lets the listener and filter classes of this package reach the private helpers
    static String valueText(DestTicketAdapter adapter, Object obj)
    {
        return adapter.textOf(obj);
    }

    static void openDeleteDialog(DestTicketAdapter adapter, Map map)
    {
        adapter.showDeleteDialog(map);
    }

    public DestTicketAdapter(Context context, ImageLoader imageLoader)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = imageLoader;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    private String textOf(Object obj)
    {
        return AppUtils.getInstance().toText(obj);
    }

    /**
     * Binds items[position] into a new or recycled view; click and long-click listeners are
     * recreated on every call so a recycled view acts on its current row's map.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Child views are looked up only for a freshly inflated row; recycled rows already carry
        // their ViewHolder as a tag.
        if (convertView == null)
        {
            itemView = inflater.inflate(R.layout.destticket_list_item_sub, parent, false);
            holder = new ViewHolder();
            holder.image = (RecyclingImageView) itemView.findViewById(R.id.dtimg);
            holder.title = (TextView) itemView.findViewById(R.id.dttitle);
            holder.address = (TextView) itemView.findViewById(R.id.dtaddress);
            holder.desc = (TextView) itemView.findViewById(R.id.dtdesc);
            holder.sceneryId = (TextView) itemView.findViewById(R.id.dtsceneryid);
            holder.traffic = (TextView) itemView.findViewById(R.id.dttraffic);
            holder.bxPos = (TextView) itemView.findViewById(R.id.dtbxpos);
            holder.byPos = (TextView) itemView.findViewById(R.id.dtbypos);
            holder.bestPrice = (TextView) itemView.findViewById(R.id.dtbestprice);

            holder.timeContent = (LinearLayout) itemView.findViewById(R.id.timecontent);
            holder.shopHisContent = (LinearLayout) itemView.findViewById(R.id.shophiscontent);
            holder.timelineDot = (ImageView) itemView.findViewById(R.id.timeline_dot);
            holder.timeName = (TextView) itemView.findViewById(R.id.timename);
            holder.weekName = (TextView) itemView.findViewById(R.id.weekname);
            holder.timeName.getPaint().setFakeBoldText(true);

            // Price visibility is set only when the row is inflated, so a recycled view keeps the
            // mode it was created in.
            if (!showHistory)
                holder.bestPrice.setVisibility(View.VISIBLE);
            else
                holder.bestPrice.setVisibility(View.GONE);

            holder.imgName = (TextView) itemView.findViewById(R.id.dtimgname);

            holder.ticketContent = (LinearLayout) itemView.findViewById(R.id.ticketcontent);

            itemView.setTag(holder);
        }
        else
        {
            itemView = convertView;
        }

        holder = (ViewHolder) itemView.getTag();

        /*
        * 数据处理
        * */

        final HashMap map = (HashMap) items.get(position);

        String imageName = textOf(map.get("imgname"));
        // Rows without an image name get their drawable cleared, or a recycled view would keep the
        // previous row's picture.
        if (!AppUtils.getInstance().toText(imageName).equals(""))
        {
            // 加载图片
            imageLoader.loadImage(imageName, holder.image, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight, true);
        }
        else
        {
            holder.image.setImageDrawable(null);
        }

        //如果是历史的信息
        if (showHistory)
        {
            // Start in the non-header state; the dot and header block are switched back on below
            // only for the row that owns the day.
            holder.timeContent.setVisibility(View.VISIBLE);
            holder.shopHisContent.setVisibility(View.GONE);
            holder.timelineDot.setVisibility(View.GONE);

            //获取间隔天数
            hisDays = AppUtils.getInstance().daysBetween(textOf(map.get("hisdate")), AppUtils.getInstance().formatDate(new Date()));

            // The first row bound with a new day count claims it by recording its scenery id
            // against that day.
            if (!dayIds.contains(hisDays))
            {
                dateMap.put(textOf(map.get("sceneryid")), hisDays);
                dayIds.add(hisDays);
            }
            // Only rows whose scenery id is in dateMap show the short date, the weekday and the
            // timeline dot.
            if (dateMap.containsKey(map.get("sceneryid")))
            {
                holder.timeName.setText(AppUtils.getInstance().shortDate(textOf(map.get("hisdate"))));
                holder.weekName.setText(AppUtils.getInstance().weekdayOf(textOf(map.get("hisdate"))));
                holder.timelineDot.setVisibility(View.VISIBLE);
                holder.shopHisContent.setVisibility(View.VISIBLE);
            }
        }

        //设置内容值
        holder.title.setText(textOf(map.get("destname")));
        holder.address.setText(textOf(map.get("address")));
        holder.desc.setText(textOf(map.get("destdesc")));
        holder.sceneryId.setText(textOf(map.get("sceneryid")));
        holder.traffic.setText(textOf(map.get("brief")));
        holder.bxPos.setText(textOf(map.get("bxpos")));
        holder.byPos.setText(textOf(map.get("bypos")));
        holder.bestPrice.setText(textOf(map.get("bestprice")) + "元起");
        holder.imgName.setText(textOf(map.get("imgname")));


        /*
        长按事件 删除历史信息
         */
        holder.ticketContent.setOnLongClickListener(new ItemLongClickListener(this, map));

        /*
        点击事件，进行详细信息页面，同时放入历史信息
         */
        holder.ticketContent.setOnClickListener(new ItemClickListener(this, map));
        return itemView;
    }

    /**
     * 目的地历史信息
     */
    public void setData(final List items, final HashMap history, final boolean hasReal)
    {
        // Both fields point at the new list, so filtering starts from the full data again.
        this.items = items;
        allItems = items;
        this.historyMap = history;
        this.showHistory = hasReal;
        // Clear the day grouping so headers are handed out afresh for the new data.
        dateMap.clear();
        dayIds.clear();

        notifyDataSetChanged();
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    private class ViewHolder
    {
        public TextView          title;
        public TextView          desc;

        public RecyclingImageView image;
        public TextView          sceneryId;
        public TextView          traffic;
        public TextView          bxPos;
        public TextView          byPos;
        public TextView          bestPrice;
        public TextView          imgName;
        public TextView          address;
        public TextView          timeName;
        public TextView          weekName;
        public ImageView         timelineDot;
        public LinearLayout      timeContent;
        public LinearLayout      shopHisContent;

        public LinearLayout      ticketContent;
    }

    public Filter getFilter()
    {
        return new  DestTicketFilter(this);
    }
}
