/*
 * Result callback whose onResult does nothing; the app reference is only stored.
 */
package com.garvario.util;

class EmptyCallback2 implements TaskManager.ResultCallback {
    final GarvarioApp app;

    EmptyCallback2(GarvarioApp garvarioApp) {
        this.app = garvarioApp;
    }

    @Override
    public void onResult(String key, String result) {
    }
}
