/*
 * Renders movies, each a HashMap of string-keyed fields, as rows of act_movie_list_item_sub.
 * setItems swaps in a list and triggers a redraw. getView inflates a row or reuses one, keeps its
 * child views in a MovieViewHolder tag, loads the poster through the shared ImageLoader and fills
 * the texts. The diffday field picks the row's look: above 0 means an upcoming film with
 * want-to-see count and days left; otherwise the row shows rating, cinema count and a new or 3D
 * badge. Extra text views also store the item's id, paths, video name and 3D flag, so a click
 * handler can read them back from the row.
 */
package com.garvario.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * holder, itemView and currentItem are fields that each getView call overwrites, so they only
	 * hold the row bound last.
	 */
	private MovieViewHolder holder = null;
	private View itemView = null;
	/**
	 * Both badges are loaded once and shared by every row; getView sets their bounds before
	 * attaching them.
	 */
	private Drawable newMovieDrawable = null;
	private Drawable threeDDrawable = null;
	private HashMap currentItem = null;
	private ImageLoader imageLoader=null;
	/**
	 * Starts empty, so getCount is 0 until setItems runs; setItems replaces this reference rather
	 * than copying.
	 */
	protected List items = new ArrayList();
	protected LayoutInflater inflater;
	/**
	 * Child views are found once per inflated row. Some fields (id, image paths, video name, 3D
	 * flag) store item data for reading back from the row view.
	 */
	private class MovieViewHolder {
		   public RecyclingImageView posterView;
      	   public TextView titleView,rateView,is3dView;   
      	   public TextView typeView, directorView, releaseView, idView,
		      durationView, imagePathView, largeImagePathView,
		      videoMd5View;
      	   public TextView actorsView,wantSeeView; 
      	   public TextView cinemaView,waitDayView;
      	   public LinearLayout cinemaLayout; 
      	   public LinearLayout scheduleLayout;      	
	}
	
	
	public MovieListAdapter(Context context,	ImageLoader imageLoader) {
		this.context = context;
		inflater =LayoutInflater.from(this.context);
		newMovieDrawable= context.getResources().getDrawable(R.drawable.new_movie);
		threeDDrawable =  context.getResources().getDrawable(R.drawable.ic_3d);
		this.imageLoader =imageLoader; 
	}


    @Override
	public int getCount() {
 		return this.items.size();
	}

    @Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

    @Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
    
    
    private String asText(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}
 
	private Integer asInt(Object obj){
		return AppUtils.getInstance().toInt(obj);
	}
    
    @SuppressWarnings("deprecation") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row has its views looked up once and stored as the tag; a recycled convertView
		// already carries its holder, which is read back below.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.act_movie_list_item_sub, parent,false);
		    holder = new MovieViewHolder();
		    holder.posterView = (RecyclingImageView) itemView.findViewById(R.id.movieimg);
		    holder.titleView = (TextView) itemView.findViewById(R.id.moviename);
		    holder.scheduleLayout=(LinearLayout) itemView.findViewById(R.id.ll_sy);  	    	
     	    holder.rateView = (TextView)itemView.findViewById(R.id.movierate);
     	    holder.waitDayView=(TextView)itemView.findViewById(R.id.waitday);
     	    // Set only at inflation, because the paint setting stays with the view when it is
     	    // recycled.
     	    holder.rateView.getPaint().setFakeBoldText(true);	 
     	    holder.typeView = (TextView)itemView.findViewById(R.id.movietype);
  	        holder.directorView = (TextView)itemView.findViewById(R.id.moviedir);
   	        holder.imagePathView = (TextView)itemView.findViewById(R.id.movieimgpath);
   	        holder.largeImagePathView = (TextView)itemView.findViewById(R.id.movielargeimgpath);
   	        holder.wantSeeView = (TextView)itemView.findViewById(R.id.wantsee);
   	        holder.actorsView = (TextView)itemView.findViewById(R.id.movieact);
   	        holder.releaseView = (TextView)itemView.findViewById(R.id.movierelease);
   	        holder.idView = (TextView)itemView.findViewById(R.id.movieid);
   	        holder.cinemaView = (TextView)itemView.findViewById(R.id.moviecinema);
   	        holder.durationView = (TextView) itemView.findViewById(R.id.moviedur);
   	        holder.videoMd5View = (TextView)itemView.findViewById(R.id.videomd5);
   	        holder.is3dView = (TextView)itemView.findViewById(R.id.is3d);
   	        holder.cinemaLayout=(LinearLayout) itemView.findViewById(R.id.llmoviecinema);
   	        itemView.setTag(holder); 
		}else 
		    itemView = convertView;
		
		holder = (MovieViewHolder)itemView.getTag();
		currentItem = (HashMap)this.items.get(position);  
		// An empty image path clears the poster, so a recycled row does not keep the previous
		// item's picture.
		final String imgPath= asText(currentItem.get("imagepath"));
		if (!AppUtils.getInstance().toText(imgPath).equals("") )  
			imageLoader.loadImage(imgPath,holder.posterView, 180, 230, true);   	
		else
			holder.posterView.setImageDrawable(null);
		
    	holder.titleView.setText(asText(currentItem.get("moviename")));	
    	holder.rateView.setText(asText(currentItem.get("rate")) + " 分"); 
 	    holder.wantSeeView.setText(asText(currentItem.get("wantsee"))
					+ "人想看"); 	
 	    // For diffday 3 this reads 还有 3 天.
 	    holder.waitDayView.setText("还有 "+ asText(currentItem.get("diffday")) +  " 天");
 	   
 	   threeDDrawable.setBounds(0, 0, threeDDrawable.getMinimumWidth(), threeDDrawable.getMinimumHeight());
 	   // diffday above 0 is an upcoming film: the want-to-see count and schedule are shown, rate
 	   // and cinema count are hidden, and the badge is 3D only when is3d is Y.
 	   if(AppUtils.getInstance().toInt(currentItem.get("diffday"))>0){ 		   
		    holder.wantSeeView.setVisibility(View.VISIBLE);
		    holder.scheduleLayout.setVisibility(View.VISIBLE);	
		    holder.rateView.setVisibility(View.GONE);
		    holder.cinemaLayout.setVisibility(View.GONE);
		    holder.titleView.setCompoundDrawables(null, null, (("Y".equals(asText(currentItem.get("is3d")))?threeDDrawable:null)), null);		    
 	   }
 	   else {
 		        holder.rateView.setVisibility(View.VISIBLE);
 		        holder.cinemaLayout.setVisibility(View.VISIBLE);
 		        holder.wantSeeView.setVisibility(View.GONE);
 		        holder.scheduleLayout.setVisibility(View.GONE);
 		        newMovieDrawable.setBounds(0, 0, newMovieDrawable.getMinimumWidth(), newMovieDrawable.getMinimumHeight());
				// released within the last five days: mark as new, 3D mark after the first days
				if (AppUtils.getInstance().toInt(currentItem.get("diffday")) >= -5) {
					if ("Y".equals(asText(currentItem.get("is3d")))) {						
						if (AppUtils.getInstance().toInt(currentItem.get("diffday"))>=-1)
		    				holder.titleView.setCompoundDrawables(null, null, newMovieDrawable, null);
						else    									
		    				holder.titleView.setCompoundDrawables(null, null, threeDDrawable, null);
 				    } 
					else 
						holder.titleView.setCompoundDrawables(null, null, (newMovieDrawable), null); 							
				}
				else 
					 holder.titleView.setCompoundDrawables(null, null, (("Y".equals(asText(currentItem.get("is3d")))?threeDDrawable:null)), null);
   	   }	

	    holder.typeView.setText( asText(currentItem.get("movietype"))); 
	    holder.directorView.setText(asText(currentItem.get("director"))); 
	    holder.imagePathView.setText(imgPath); 
	    holder.largeImagePathView.setText(asText(currentItem.get("largeimg"))); 
	    holder.actorsView.setText(asText(currentItem.get("actors"))); 	
   	    // The release label is built by showDateLabel from searchdt and diffday together.
   	    holder.releaseView.setText(AppUtils.getInstance().showDateLabel(asText(currentItem.get("searchdt")),asInt(currentItem.get("diffday")))); 
        holder.idView.setText(asText(currentItem.get("movieid")));     
		// For totalcinema 12 and opercnt 40 this reads 今天12家影院放映40场; an opercnt of 0 or less drops
		// the count suffix.
		holder.cinemaView.setText( "今天" +asText(currentItem.get("totalcinema")) + "家影院放映"
				+(asInt(currentItem.get("opercnt")) > 0 ? asText(currentItem.get("opercnt")) + "场" : ""));	
	    holder.wantSeeView.setText(asText(currentItem.get("wantsee"))
				+ "人想看"); 
	    holder.durationView.setText(asText(currentItem.get("moviedur"))); 
	    holder.videoMd5View.setText(asText(currentItem.get("videoname")));
	    holder.is3dView.setText(asText(currentItem.get("is3d")));
 
		return itemView;
	}
	

	/**
	 * Stores the caller's list itself, not a copy, and then redraws.
	 */
	public void setItems(List items) {
		this.items = items;
		this.notifyDataSetChanged();
	}	

}
