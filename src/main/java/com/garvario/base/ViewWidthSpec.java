package com.garvario.base;

/**
 * Gives the width an image loaded by util.ImageLoader is fitted to.
 */
public interface ViewWidthSpec {
	int getWidth();
}
