package com.projects.octopusPro.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * Classifies a touch gesture by how far the pointer moved from where it went down. The result is
 * kept until the next ACTION_DOWN, so it can still be read after the gesture ends.
 */
public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR,                   // Left to Right
        RL,                   // Right to Left
        TB,                   // Top to bottom
        BT,                   // Bottom to Top
        None                  // when no action was detected
    }

    private static final String logTag = "SwipeDetector";
    /**
     * This threshold is in view pixels on a single axis. A move must exceed it, so a distance of
     * exactly 100 does not count.
     */
    private static final int MIN_DISTANCE = 100;
    /**
     * upX and upY hold the latest ACTION_MOVE position; ACTION_UP does not update them.
     */
    private float downX, downY, upX, upY;
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    /**
     * onTouch is called upon a touch Action
     */
    public boolean onTouch(View v, MotionEvent event) {

        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // This is the only reset, so getAction keeps reporting the previous gesture until
                // a new touch starts.
                mSwipeDetected = Action.None;

                return false; // allow other events like Click to be processed
            }

            case MotionEvent.ACTION_UP: {
                break;
            }

            // Each move is measured from the down point, not from the previous move. A move within
            // the threshold on both axes still returns true and is consumed.
            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are start minus current. Moving right from x=50 to x=200 gives deltaX =
                // -150, which passes the threshold, so the result is LR.
                float deltaX = downX - upX;
                // The horizontal test runs first, so a diagonal that passes both thresholds is
                // reported as LR or RL.
                float deltaY = downY - upY;

                // horizontal swipe detection
                if ( Math.abs(deltaX) > MIN_DISTANCE ) {
                    // left or right
                    if (deltaX < 0) {
                        mSwipeDetected = Action.LR;
                        // Horizontal swipes consume the event, while vertical ones return false so
                        // the view's other handling still receives them.
                        return true;
                    }
                    else if (deltaX > 0) {
                        mSwipeDetected = Action.RL;
                        return true;
                    }
                    else return false; // no filtered action is detected
                }
                // vertical swipe detection
                else if ( Math.abs(deltaY) > MIN_DISTANCE ) {
                    // top or down
                    if (deltaY < 0) {
                        mSwipeDetected = Action.TB;
                        return false; // allow other events like Click to be processed
                    }
                    else if (deltaY > 0) {
                        mSwipeDetected = Action.BT;
                        return false; // allow other events like Click to be processed
                    }
                    else return false; // no filtered action is detected
                }
                // any other unfiltered swipe will be treated like a "no action" swipe
                else return true;

            }
        }
        // ACTION_UP and any other action end here and leave mSwipeDetected unchanged.
        return false;
    }
}
