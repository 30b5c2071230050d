package com.garvario.life;

class PositionRefreshRunnable implements Runnable {
    private final LifeSpecialSubActivity activity;

    PositionRefreshRunnable(LifeSpecialSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public synchronized void run() {
        // The stored position is copied when either coordinate differs.
        // loadRunnable is always posted again after maxRange.
        if (!activity.getStringPref("gxpos", "").equals(activity.xPos)
                || !activity.getStringPref("gypos", "").equals(activity.yPos)) {
            activity.xPos = activity.getStringPref("gxpos", "");
            activity.yPos = activity.getStringPref("gypos", "");
        }

        activity.loadHandler.postDelayed(activity.loadRunnable,
                activity.maxRange);
    }
}
