package com.garvario.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers for util.ImageLoader and the screens: decode an app resource, scale, centre-crop
 * and round corners. A null bitmap comes back as null.
 */
public class BitmapUtils {

	private static BitmapUtils instance;

	public static synchronized BitmapUtils getInstance() {
		if (instance == null) {
			instance = new BitmapUtils();
		}
		return instance;
	}

	public static Bitmap decodeResource(int resId) {
		return BitmapFactory.decodeResource(GarvarioApp.instance.getResources(), resId);
	}

	public Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Cuts the middle of the bitmap to the width:height ratio, then scales it to that size. */
	public Bitmap crop(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropWidth = w;
		int cropHeight = h;
		if ((long) w * height > (long) h * width) {
			cropWidth = Math.max(1, (int) ((long) h * width / height));
		} else {
			cropHeight = Math.max(1, (int) ((long) w * height / width));
		}
		Bitmap middle = Bitmap.createBitmap(bitmap, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
		return scale(middle, width, height);
	}

	public Bitmap round(Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return output;
	}
}
