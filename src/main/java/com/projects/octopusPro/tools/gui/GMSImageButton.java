/*
 * Image button that tints its drawable on touch down and clears the tint on every other action.
 * The effect runs whatever the base class returns, and the event is reported as consumed in both
 * branches.
 */
package com.projects.octopusPro.tools.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class GMSImageButton extends ImageButton {

    public GMSImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GMSImageButton(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public GMSImageButton(Context context) {
            super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	boolean automatic = false;
    	// The base result is discarded, so the base class still handles the event but has no say
    	// in the return value.
    	super.onTouchEvent(me);
	 	automatic = touchEffect(me);
	 	 
	    return automatic;
    }
    
    private boolean touchEffect(MotionEvent me){
    	boolean automatic = true;
    	if (me.getAction() == MotionEvent.ACTION_DOWN) {
    		// The filter goes on the image drawable, not the background, so only the picture is
    		// tinted.
    		getDrawable().setColorFilter(Color.argb(80,250,250,250), PorterDuff.Mode.MULTIPLY);
        } else if (me.getAction() !=MotionEvent.ACTION_DOWN) {
            getDrawable().setColorFilter(Color.argb(0, 50, 50, 50), PorterDuff.Mode.XOR);
        } else {
        	automatic = false;
        }
        return automatic;
    
    }
}
