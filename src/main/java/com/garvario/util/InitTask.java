/*
 * Startup task that initializes the map manager with the app's user agent and a listener, records
 * the shorter screen side, initializes the map and deletes expired data files.
 */
package com.garvario.util;

class InitTask implements Runnable {
    final GarvarioApp app;

    InitTask(GarvarioApp garvarioApp) {
        this.app = garvarioApp;
    }

    public synchronized void run() {
        GarvarioApp.mapManager.init(this.app.userAgent, this.app.new GeneralListener());
        // shortSide is the smaller dimension whatever the orientation, e.g. 1080 for a 1080x1920
        // screen.
        GarvarioApp.shortSide = GarvarioApp.screenWidth <= GarvarioApp.screenHeight ? GarvarioApp.screenWidth : GarvarioApp.screenHeight;
        this.app.initMap();
        GarvarioApp.dataStore.deleteExpiredFiles();
    }
}
