package com.garvario.base;

/**
 * Called when a home-screen tile (tools.HomeButton) is tapped.
 */
public interface OnButtonClickListener {
	void onClick();
}
