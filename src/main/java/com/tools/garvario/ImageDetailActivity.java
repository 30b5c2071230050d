/*
 * Shows full-screen, swipeable images taken from the shared list ItemHolder.items. Each page is an
 * ImageDetailFragment built from an item's "medimg" value. One ImageLoader, sized to half the
 * screen's longer side, is created here and made available through getImageLoader. The pager opens
 * at the position passed in the "extra_image" intent extra, and loading pauses while the activity
 * is paused.
 */
package com.tools.garvario;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;

import java.util.Map;

public class ImageDetailActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImagePagerAdapter pagerAdapter;
	private ImageLoader imageLoader;
	private ViewPager pager;
	private Map currentImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_detail_pager);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half of the longer screen side. For example, a 720x1280 screen gives 640.
		int longest = (dm.heightPixels > dm.widthPixels ? dm.heightPixels: dm.widthPixels) / 2;

		ImageCache.Config config = new ImageCache.Config("images");
		config.memoryCacheSize = DeviceUtils.getMemoryClassMb(this) * 1024 * 1024 / 3;
		imageLoader = new ImageLoader(this, longest);
		imageLoader.setImageCache(ImageCache.create(config));
		imageLoader.setImageFadeIn(false);

		// The page count is read once here, so later changes to ItemHolder.items do not change the
		// number of pages.
		pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), ItemHolder.items.size());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setPageMargin((int) getResources().getDimension(
				R.dimen.image_detail_pager_margin));
		// Keeps two pages on each side of the current one alive, so nearby images are already
		// loaded when swiped to.
		pager.setOffscreenPageLimit(2);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The default of -1 leaves the pager on its first page.
		int pagerPosition = getIntent().getIntExtra("extra_image", -1);

		if (pagerPosition != -1) {
			pager.setCurrentItem(pagerPosition);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		imageLoader.setPauseWork(false);
	}

	protected void onPause() {
		super.onPause();

		imageLoader.setPauseWork(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int count;

		public ImagePagerAdapter(FragmentManager fm, int count) {
			super(fm);
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			// The pager also calls this for neighbouring pages, so currentImage holds the item of
			// the most recently created page, not necessarily the visible one.
			currentImage = (Map) ItemHolder.items.get(position);
			return ImageDetailFragment
					.newInstance(AppUtils.getInstance().toText(currentImage.get("medimg")));

		}
	}

	@Override
	public void onClick(View v) {
	}

}
