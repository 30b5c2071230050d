/*
 * Copies the stored location coordinates and address text into the activity, then reschedules
 * itself through the activity's handler with maxRadius as the delay.
 */
package com.garvario.life;

class LocationRefreshTask implements Runnable {
final LifeItemActivity owner;

LocationRefreshTask(LifeItemActivity owner) {
    this.owner = owner;
}

public synchronized void run() {
    // Both coordinates must differ from the activity's values before anything is copied; if only
    // one differs, nothing changes.
    if (!owner.getStringPref("gxpos", "").equals(owner.gxPos)) {
        if (!owner.getStringPref("gypos", "").equals(owner.gyPos)) {
            owner.gxPos = owner.getStringPref("gxpos", "");
            owner.gyPos = owner.getStringPref("gypos", "");
            owner.addressText.setText(owner.getStringPref(
                    "gaddress", ""));
        }
    }
    owner.handler.postDelayed(owner.updateRunnable,
            owner.maxRadius);
}
}
