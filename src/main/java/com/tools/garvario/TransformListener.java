/*
 * Callback for scale, translation and rotation steps of a gesture.
 */
package com.tools.garvario;

public interface TransformListener {
	void onScale(float f);

	void onTranslate(float dx, float dy);

	void onRotate(float f, float degrees);
}
