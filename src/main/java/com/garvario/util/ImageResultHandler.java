/*
 * Handles messages on the thread whose Looper it was created on: for what 1 it reads the URL and
 * bitmap from the message bundle and passes both to the owning ImageLoader2's callbacks, ignoring
 * other codes.
 */
package com.garvario.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** Delivers loaded images back to the loader's callbacks. */
class ImageResultHandler extends Handler {

	  final ImageLoader2 outer;

	  ImageResultHandler(ImageLoader2 outer) {
	    this.outer = outer;
	  }

	  @Override public void handleMessage(Message message) {
	    switch (message.what) {
	    case 1:
	      Bundle args = message.getData();
	      String url = args.getString("extra_image_url");
	      Bitmap bitmap = (Bitmap) args.get("extra_bitmap");
	      outer.callbacks.notifyCallbacks(url, bitmap);
	      break;
	    }
	  }
	}
