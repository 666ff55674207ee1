/*
 * Shows a static about screen: it inflates set_about, sets the about image's background drawable,
 * and closes the activity when the back image is tapped, returning to whichever activity launched
 * it.
 */
package com.melriNor.ui.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melriNor.R;

public class AboutView extends Activity{
	private ImageView img;
	private ImageView back;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.set_about);
        	img = (ImageView)findViewById(R.id.about_img);
        	back = (ImageView)findViewById(R.id.about_back);
        	img.setBackgroundResource(R.drawable.bg_settings_about);
        	back.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				finish();
    			}
    		});
        	
        }
}
