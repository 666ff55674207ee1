/*
 * Binds 23 appearance buttons and reports each tap through the BtnListener that onCreate takes
 * from Const.btnlister. findViews tags each button with its index in app_btn_id, and onClick sends
 * "外观" followed by that index. Taps go straight to the callback, so Const.btnlister must be set
 * before this activity is created.
 */
package com.melriNor.ui.testnote.add.feel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melriNor.R;
import com.melriNor.manager.Const;

public class FeelAppearance extends Activity implements View.OnClickListener {
	BtnListener mybtnlister = null;
	Button[] app_btn = null;

	/**
	 * Tags follow the position in this array, not the number in the id name: feel_14 sits at index
	 * 11, so tapping it sends "外观11".
	 */
	int[] app_btn_id = { R.id.feel_1, R.id.feel_2, R.id.feel_3, R.id.feel_4,
			R.id.feel_5, R.id.feel_6, R.id.feel_7, R.id.feel_8, R.id.feel_9,
			R.id.feel_10, R.id.feel_11, R.id.feel_14, R.id.feel_15,
			R.id.feel_16, R.id.feel_17, R.id.feel_18, R.id.feel_21,
			R.id.feel_22, R.id.feel_23, R.id.feel_24, R.id.feel_27,
			R.id.feel_29, R.id.feel_30 };

	int btnFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feel_appearance);

		if (Const.btnlister != null) {
			mybtnlister = Const.btnlister;
		}
		findViews();
	}

	private void findViews() {
		app_btn = new Button[app_btn_id.length];

		int btn_size = app_btn_id.length;

		for (int i = 0; i < btn_size; i++) {
			app_btn[i] = (Button) findViewById(app_btn_id[i]);
			app_btn[i].setTag(i);
			app_btn[i].setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		btnFlag = (Integer) v.getTag();
		mybtnlister.receiveData("外观" + btnFlag);
	}
}
