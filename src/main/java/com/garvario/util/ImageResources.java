/*
 * Bitmaps decoded once, when the interface is first used. The loading image depends on the boolean
 * preference "1", which defaults to true.
 */
package com.garvario.util;

import android.graphics.Bitmap;

import com.tools.garvario.R;

public interface ImageResources
{
    Bitmap loadingBitmap = BitmapUtils.decodeResource(AppUtils.getInstance().getPrefBoolean("1",
            true) ? R.drawable.detail_pic_loading : R.drawable.picture_disable);

    Bitmap backgroundBitmap = BitmapUtils.decodeResource(R.drawable.pic_bg);

}
