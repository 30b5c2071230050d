package com.garvario.base;

/**
 * The width an image view is laid out at; util.ImageLoader sizes the view's height to the
 * image's aspect ratio at that width.
 */
public interface ViewWidthSpec {
	int getWidth();
}
