/*
 * Small chooser that returns the picked sex as a result to the screen that opened it.
 */
package com.melriNor.ui.testnote.add.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.personal.PersonalEditView;

public class SexSelect extends BaseActivity implements View.OnClickListener{
	/**
	 * 性别选择
	 */
	private Button photo,local,back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sexselect);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void initView(){
		photo = (Button)findViewById(R.id.sexsectle_photo);
		local = (Button)findViewById(R.id.sexsectle_local);
		back = (Button)findViewById(R.id.sexsectle_back);
		photo.setOnClickListener(this);
		local.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// The intent only carries the result back through setResult; PersonalEditView is not
		// started from here.
		Intent it = new Intent(this,PersonalEditView.class);
		switch(view.getId()){
			
			// Despite the field names, the photo button returns "0", the local button "1" and the
			// back button "-1", all with result code 1.
			case R.id.sexsectle_photo:
									  it.putExtra("sex", "0");
			break;
			case R.id.sexsectle_local:
									  it.putExtra("sex", "1");
			break;
			case R.id.sexsectle_back:
			  it.putExtra("sex", "-1");
			break;
		}
		setResult(1,it);
		finish();
	}
	
}
