/*
 * Shows a pushed notification's text: onCreate inflates the custom_activity layout, then copies
 * the notification_title and notification_content string extras of the launching intent into the
 * title and content TextViews.
 */
package com.melriNor.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melriNor.R;

public class CustomActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_activity);
        TextView mTitle=(TextView)findViewById(R.id.title);
        TextView mContent=(TextView)findViewById(R.id.content);
        Intent intent = getIntent();
        String title = intent.getStringExtra("notification_title");
        String content = intent.getStringExtra( "notification_content");
        mTitle.setText(title);
        mContent.setText(content);
        
	}
}
