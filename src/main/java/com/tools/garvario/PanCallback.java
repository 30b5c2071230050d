package com.tools.garvario;

/** Moves the image to each position of the pan animation. */
class PanCallback implements PositionListener {
    final GestureTouchListener touchController;
    private final GestureImageView view;

    PanCallback(GestureTouchListener gestureTouchListener, GestureImageView view) {
        this.touchController = gestureTouchListener;
        this.view = view;
    }

    @Override
    public void onPositionChanged(float px, float py) {
        // Positions go straight to the view, with no translation bounds applied here.
        view.setPosition(px, py);
        view.redraw();
    }
}
