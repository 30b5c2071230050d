package com.garvario.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose items are LabelValueItem. The image comes from getCount and the text from
 * getLabel.
 */
public class EmotionAdapter extends BaseAdapter {
    private Context context;
    protected LayoutInflater inflater;
    protected List items = new ArrayList();
    private EmotionViewHolder holder = null;
	private View currentView = null;
	
	public EmotionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. The holder is kept as the
		// view's tag for reuse.
		if (convertView == null) {
			this.currentView = this.inflater.inflate(R.layout.emotion_item,
					parent, false);
			this.holder = new EmotionViewHolder();
			this.holder.image = ((ImageView) this.currentView.findViewById(R.id.mainimg));
			this.holder.label = ((TextView) this.currentView.findViewById(R.id.mainimgname));
			this.currentView.setTag(this.holder);
		} else {
			this.currentView = convertView;
		}
		this.holder = (EmotionViewHolder) this.currentView.getTag();
		LabelValueItem nameitem = (LabelValueItem) this.items.get(position);
		// The returned value is discarded.
		nameitem.getValue();
		// The item's count is used as a drawable resource id, so it must hold a valid one.
		this.holder.image.setImageResource(nameitem.getCount());
		this.holder.label.setText(nameitem.getLabel());
		return this.currentView;
	}
	
	public void setData(List items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Redraws without replacing items, for lists changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
    
	private class EmotionViewHolder {
        public TextView label;
        public ImageView image;
        
        private EmotionViewHolder() {}
    }

}
