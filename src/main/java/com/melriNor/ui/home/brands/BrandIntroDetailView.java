/*
 * Shows a brand's introduction from the "intro" extra in a scrollable text view, titled with the
 * "name" extra; back closes the screen and the delete button is hidden and disabled. ToDBC is a
 * standalone static helper that turns full-width characters into half-width ones.
 */
package com.melriNor.ui.home.brands;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;

public class BrandIntroDetailView extends Activity {
	TextView textView_intro;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_intro_detail);
		titleManager();
		textView_intro=(TextView) findViewById(R.id.textView_intro);
		textView_intro.setText(getIntent()!=null?getIntent().getStringExtra("intro"):"");
		textView_intro.setMovementMethod(ScrollingMovementMethod.getInstance());  //使文本可以滚动
	}
	private void titleManager(){
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tView_title.setText(getIntent()!=null?getIntent().getStringExtra("name"):"");
		btn_delete.setVisibility(View.INVISIBLE);
		btn_delete.setFocusable(false);
		btn_delete.setClickable(false);
	}
	
	public  static String ToDBC(String input){
		char[] c = input.toCharArray();
	     for (int i = 0; i< c.length; i++) {
	         // Ideographic space 12288 becomes an ordinary space; full-width forms 65281 to 65374
	         // move down by 65248, so 65313 becomes 65, 'A'. Input must not be null.
	         if (c[i] == 12288) {
	           c[i] = (char) 32;
	           continue;
	       }
	     if (c[i]> 65280&& c[i]< 65375)
	           c[i] = (char) (c[i] - 65248);
	     }
	     return new String(c);
	 }

}
