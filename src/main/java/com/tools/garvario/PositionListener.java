/*
 * Callback reporting a new position as two float coordinates.
 */
package com.tools.garvario;

public interface PositionListener {
	// 定位变化
	public void onPositionChanged(float mx, float my);
}
