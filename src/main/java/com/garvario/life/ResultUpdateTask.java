/*
 * Reloads the activity's adapterCache from the preference map stored under its historyKey.
 */
package com.garvario.life;

class ResultUpdateTask implements Runnable {
final LifeItemActivity owner;

ResultUpdateTask(LifeItemActivity activity) {
    this.owner = activity;
}

public synchronized void run() {
    owner.adapterCache = owner.getPrefMap(owner.historyKey);
}
}
