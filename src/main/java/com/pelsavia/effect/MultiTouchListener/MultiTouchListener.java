/*
 * State lives in fields between events. Pointer-down saves the two fingers' distance and angle
 * along with the view's scale and rotation, and two-finger moves set scale and rotation relative
 * to those. One-finger moves add the first pointer's change to the translation.
 */
package com.pelsavia.effect.MultiTouchListener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger, and scales and rotates it with two.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;
    private boolean dragging;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The first two pointers in the parent's frame, which does not move with the view.
        float[] p = new float[4];
        for (int i = 0; i < Math.min(2, event.getPointerCount()); i++) {
            p[2 * i] = event.getX(i);
            p[2 * i + 1] = event.getY(i);
        }
        // With one pointer the second pair stays at 0,0, so distance and angle mean nothing then;
        // only the two-finger branches read them.
        view.getMatrix().mapPoints(p);
        float distance = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
        float angle = (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance;
                startAngle = angle;
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                // falls through: a drag starts afresh after two fingers
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the flag makes the next one-finger move only set a new anchor, so
                // lifting a finger doesn't jump the view by the gap between the fingers.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Scale is relative to the gesture start: fingers 50 px apart at pointer-down
                    // and 100 px now, on a view at scale 1, give 1 * 100 / 50 = 2.
                    float scale = startScale * distance / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle - startAngle);
                    break;
                }
                if (dragging) {
                    view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                }
                // falls through
            case MotionEvent.ACTION_DOWN:
                lastX = p[0];
                lastY = p[1];
                dragging = true;
        }
        return true;
    }
}
