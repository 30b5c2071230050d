/*
 * Shows one image, from the "imgpath" extra, in a GestureImageView with fade transitions, and
 * closes when the image is tapped. initEmpty must run before loadImage because it creates the
 * loader that loadImage uses. onResume resets the loader's image size and restarts its work, and
 * onPause pauses it.
 */
package com.tools.garvario;

import android.os.Bundle;
import android.view.View;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageCache;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;

public class ImageShowActivity extends BaseActivity {

	private GestureImageView image;
	private ImageLoader imageLoader;
	private String imagePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshow);

		initEmpty();

		imagePath = AppUtils.getInstance().toText(getIntent().getExtras().getString("imgpath"));
		overrideTransition(R.anim.fade_in, R.anim.fade_out);

		image = (GestureImageView) findViewById(R.id.mainimg);

		imageLoader.loadImage(imagePath, image, 300, 300, true);

		image.setOnClickListener(this);

	}

	private void initEmpty() {
		ImageCache.Config config = new ImageCache.Config("images");
		config.memoryCacheSize = DeviceUtils.getMemoryClassMb(this) * 1024 * 1024 / 3;
		// The target size is the screen width plus 8 by a third of the screen height plus 50. For
		// example, 480x800 gives 488 by 316.
		imageLoader = new ImageLoader(this, GarvarioApp.screenWidth + 8,	GarvarioApp.screenHeight / 3 + 50);
		imageLoader.setLoadingImage(R.drawable.detail_pic_loading,
			GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50);
		imageLoader.setImageCache(ImageCache.create(config));

	}

	/**
	 * Only a tap on the main image is handled, and it finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainimg:
			this.finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.setImageSize(GarvarioApp.screenWidth + 8, GarvarioApp.screenHeight / 3 + 50);
		imageLoader.setPauseWork(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);
	}

}
