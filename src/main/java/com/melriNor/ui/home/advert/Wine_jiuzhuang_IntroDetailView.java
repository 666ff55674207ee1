/*
 * Displays a winery's name and introduction, both passed as extras in the launching intent, in a
 * scrolling text view with a back button that closes the screen. The static ToDBC helper converts
 * full-width characters to their ASCII forms.
 */
package com.melriNor.ui.home.advert;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;

public class Wine_jiuzhuang_IntroDetailView extends Activity {

	TextView textView_intro;
	TextView tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.winedetail_mingzhuang_intro_detail);
		
		titleManager();
		
		tv_name = (TextView)findViewById(R.id.wine_jiuzhuang_name);
		
		tv_name.setText(this.getIntent()!=null?this.getIntent().getStringExtra("name"):"");

		textView_intro = (TextView) findViewById(R.id.textView_intro);
		
		textView_intro.setText(this.getIntent()!=null?this.getIntent().getStringExtra("intro"):"");
		// ScrollingMovementMethod lets a long intro scroll inside its own TextView.
		textView_intro.setMovementMethod(ScrollingMovementMethod
				.getInstance());
	}

	private void titleManager() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Wine_jiuzhuang_IntroDetailView.this.finish();
			}
		});
		tView_title.setText("酒庄详情");
		
		// The shared title bar's delete button is hidden but keeps its space, and it is also made
		// non-focusable and non-clickable.
		btn_delete.setVisibility(View.INVISIBLE);
		btn_delete.setFocusable(false);
		btn_delete.setClickable(false);
	}

	// Converts full-width characters to their half-width equivalents
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is U+3000, the ideographic space, which is mapped to an ordinary space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// 65281 to 65374 are U+FF01 to U+FF5E, the full-width forms of ASCII 33 to 126.
			// Subtracting 65248 maps them across, so full-width 'Ａ' (65313) becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
