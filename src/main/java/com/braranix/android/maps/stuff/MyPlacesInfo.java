/*
 * Shows a fixed info screen whose only button finishes it. Below API 11 the window title is
 * removed and the layout's header bar stays visible. From API 11 the action bar is coloured and
 * the header bar is hidden, so only one title area appears.
 */
package com.braranix.android.maps.stuff;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class MyPlacesInfo extends Activity {

    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	// API LEVEL <11 specific setup
	if (Build.VERSION.SDK_INT<11)
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	// API LEVEL 11 (onwards) specific setup 
	else {
	    android.app.ActionBar actionBar=getActionBar();
	    if (actionBar!=null) {
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_color_light)));
	    }
	}
	
	// Must come after requestWindowFeature, which Android accepts only before content is set; the
	// view lookups below also need this layout.
	setContentView(R.layout.info_screen);
	
	// API 11+ : now using action bar
	if (Build.VERSION.SDK_INT>10) {
	    FrameLayout fl=(FrameLayout)findViewById(R.id.header_bar);
	    // The null check lets a layout without header_bar pass unchanged.
	    if (fl!=null)
		fl.setVisibility(View.GONE);
	}

	Button start=(Button)findViewById(R.id.splashButton);
	start.setOnClickListener(mGoListener);

	findViewById(R.id.splashSpacer).setBackgroundColor(Color.TRANSPARENT);
    }
	
    private View.OnClickListener mGoListener=new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Finishing returns to the activity that started this one.
		MyPlacesInfo.this.finish();		
	    }
	};
}
