/*
 * Shows a screen with an entry that opens AddView and a back image. Leaving through the back image
 * or the hardware back key sets the app's personal-refresh flag before the activity finishes.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.util.JiupingApp;

public class Personal_NoFunsView extends Activity{
	ImageView imageView_back;//返回
	private LinearLayout layout_writeWine;
	JiupingApp app = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_no_funs);
		app = (JiupingApp)getApplication();
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		imageView_back = (ImageView)findViewById(R.id.person_noFuns_back);
		layout_writeWine = (LinearLayout)findViewById(R.id.layout_writeWine);
		// Opening AddView does not finish this activity, so it stays on the back stack under
		// AddView.
		layout_writeWine.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Personal_NoFunsView.this, AddView.class);
				startActivity(intent);
			}
		});
		imageView_back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before finish() so it is already raised once this activity is
				// gone.
				app.setPersonalFresh(true);
				finish();
			}
		});
	}
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        return switch_Key(keyCode,event);

	    }

	    /**
	     * The back key raises the refresh flag, finishes and returns true to consume the event.
	     * Any other key goes to Activity's default handling, and that result is returned.
	     */
	    private boolean switch_Key(int keyCode, KeyEvent event) {
	        boolean isBoolean=true;

	        switch (keyCode){
	            //返回键
	            case KeyEvent.KEYCODE_BACK:
	            	app.setPersonalFresh(true);
	                finish();
	                break;
	            default:
	                isBoolean = super.onKeyDown(keyCode, event);
	                break;
	        }

	        return isBoolean;
	    }
}
