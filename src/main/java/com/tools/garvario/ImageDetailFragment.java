/*
 * Shows one full-size image in a pager-style fragment. newInstance packs the URL into the fragment
 * arguments, and onCreate unpacks it. onCreateView inflates the layout and sets the mask's
 * visibility from the app config. Once the host activity exists, onActivityCreated loads the image
 * through the activity's ImageLoader and wires up click handling. onDestroyView releases the
 * image.
 */
package com.tools.garvario;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvario.imagecache.ImageLoader;
import com.garvario.imagecache.ImageRecycler;
import com.garvario.util.AppConfig2;

public class ImageDetailFragment extends Fragment{
	private String imageUrl;
    private ImageView imageView;
    private ImageLoader imageLoader;
    private LinearLayout maskLayout;

    /**
     * Using the argument bundle rather than a constructor parameter keeps the URL across fragment
     * re-creation.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString("extra_image_data", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL stays null when the fragment has no arguments.
        imageUrl = getArguments() != null ? getArguments().getString("extra_image_data") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        maskLayout=(LinearLayout) v.findViewById(R.id.imageMask);
        // The literal is compared first, so a null placeholder simply hides the mask instead of
        // throwing.
        if ("modLife".equals(AppConfig2.placeholder)) {
        	maskLayout.setVisibility(View.VISIBLE);
		} else {
	        maskLayout.setVisibility(View.GONE);
		}
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image is loaded only when the host is an ImageDetailActivity, because the loader
        // comes from that activity.
        if (ImageDetailActivity.class.isInstance(getActivity())) {
            imageLoader = ((ImageDetailActivity) getActivity()).getImageLoader();
        	imageLoader.loadImage(imageUrl, imageView,100,100,false);
        }
        // Taps are forwarded only when the host activity implements OnClickListener itself.
        if (View.OnClickListener.class.isInstance(getActivity())) {
            imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
        // Release the image held by the view before dropping its drawable.
        if (imageView != null) {
            ImageRecycler.recycle(imageView);
            imageView.setImageDrawable(null);
        }
    }


}
