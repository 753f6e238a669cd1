/*
 * Button that tints its background and turns its text white while pressed. The base class handles
 * each touch first, and only when it consumes the event does touchEffect run: ACTION_DOWN applies
 * the pressed look and any other action restores the resting look.
 */
package com.projects.octopusPro.tools.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class GMSButton extends Button {

    public GMSButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GMSButton(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public GMSButton(Context context) {
            super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	boolean automatic=false;
    	// When the base class does not consume the event, the colours stay as they are and false
    	// is returned.
    	if(super.onTouchEvent(me)){
    		automatic = touchEffect(me);
    	}
	 return automatic;
    }
    
    private boolean touchEffect(MotionEvent me){
    	boolean automatic=true;
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            getBackground().setColorFilter(Color.argb(80,250,250,250), PorterDuff.Mode.MULTIPLY);
            this.setTextColor(0xFFFFFFFF);
        } else if (me.getAction() !=MotionEvent.ACTION_DOWN) {
            // Move, up and cancel all land here, so any of them restores the resting tint and text
            // colour.
            getBackground().setColorFilter(Color.argb(0, 50, 50, 50), PorterDuff.Mode.XOR);
            this.setTextColor(Color.parseColor("#ff0C476E"));
        } else {
        	automatic = false;
        }
        return automatic;
    
    }
}
