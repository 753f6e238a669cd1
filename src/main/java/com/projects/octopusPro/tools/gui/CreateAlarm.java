/*
 * Draws a filled red pie slice that fills the canvas clip bounds and grows clockwise from the top.
 * Start sets the sweep in degrees and Stop sets it to zero, and each one redraws the view.
 */
package com.projects.octopusPro.tools.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;

public class CreateAlarm extends View {
    Timer timer;
    /**
     * Sweep in degrees passed straight to drawArc: 0 draws nothing and 360 draws a full disc.
     */
    float mCurrAngle=0;
    
    public CreateAlarm(Context context) {
        super(context);
        timer = new Timer(); 
    }
    
    public CreateAlarm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }   
    
    public void Start(Float count) {              
        mCurrAngle = count;
        invalidate();
    }
    
    public void Stop() {
        mCurrAngle = 0;
        invalidate();
    }   

    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {     
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);   
    }
    
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.RED);
        
        RectF oval =    new RectF(canvas.getClipBounds());
        
        // A start angle of -90 puts the first edge at twelve o'clock, and useCenter true closes
        // the arc into a wedge; for example, mCurrAngle 90 fills the top-right quarter.
        canvas.drawArc (oval, -90, mCurrAngle, true, p);    
    }
        
}
