/*
 * Frame layout that inflates layout_tab into itself and looks up the inner container and the icon.
 * Only the attribute-set constructor does this, so a Tab built from a context alone has null child
 * fields.
 */
package com.projects.octopusPro.tools.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.projects.octopusPro.R;

public class Tab extends FrameLayout{

	TextView text;
	ImageView icon;
	FrameLayout tab;
	
	public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly under the Tab.
        inflater.inflate(R.layout.layout_tab, this);
        
        tab = (FrameLayout) findViewById(R.id.tab_layout);
        icon = (ImageView) findViewById(R.id.tab_icon);
        
        
        
	}
	
	public Tab(Context context) {
        super(context);
	}
}
