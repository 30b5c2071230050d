/*
 * Applies a downloaded bitmap to an ImageView on the handler's thread, but only while the loader's
 * viewUrls map still binds that view to the same URL, so a view rebound to another URL keeps its
 * newer image. On a match it hides the progress bar, lets the loader resize the view, crops if a
 * size was given, shows the bitmap and stores it in the app-wide image cache under the URL.
 */
package com.garvario.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garvario.base.ViewWidthSpec;

class BitmapLoadHandler extends Handler {
    private final ImageView imageView;
    private final float ratio;
    private final String url;
    final ImageLoader loader;
    private final ProgressBar progressBar;
    private final ViewWidthSpec callback;
    private final int width;
    private final int height;

    BitmapLoadHandler(ImageLoader loader, ImageView imageView, String url, ProgressBar progressBar, ViewWidthSpec callback, int width, int height, float ratio) {
        this.loader = loader;
        this.imageView = imageView;
        this.url = url;
        this.progressBar = progressBar;
        this.callback = callback;
        this.width = width;
        this.height = height;
        this.ratio = ratio;
    }

    public synchronized void handleMessage(Message message) {
        // The current binding is written into the loader's shared url field. A message for a view
        // now bound elsewhere, or one with a null bitmap, is ignored.
        this.loader.url = (String)this.loader.viewUrls.get(this.imageView);
        if (this.loader.url != null && this.loader.url.equals(this.url) && message.obj != null) {
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }
            loader.errorBitmap = (Bitmap) message.obj;
            // Resizing sees the uncropped bitmap; cropping happens only afterwards.
            this.loader.resizeView(this.callback, this.loader.errorBitmap, this.imageView);
            // A width and height both 0 means no crop. If either is nonzero the bitmap is cropped
            // with ratio, and the cropped bitmap is what gets displayed and cached.
            if (!(this.width == 0 && this.height == 0)) {
                this.loader.errorBitmap = this.loader.transformCrop(this.loader.errorBitmap, this.width, this.height, this.ratio);
            }
            this.imageView.setImageBitmap(this.loader.errorBitmap);
            GarvarioApp.imageCache.put(this.url, this.loader.errorBitmap);
        }
    }
}
