/*
 * Menu screen that opens either the camera capture screen or the picture picker, but only when
 * Tools.Issdcard() reports storage; otherwise it shows a toast.
 */
package com.melriNor.ui.testnote.add.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.util.Tools;

public class PhotoSelect extends BaseActivity implements View.OnClickListener{
	/**
	 * 拍照选择页
	 */
	private Button photo,local,back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choic);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	public void initView(){
		photo = (Button)findViewById(R.id.choic_photo);
		local = (Button)findViewById(R.id.choic_local);
		back = (Button)findViewById(R.id.choic_back);
		photo.setOnClickListener(this);
		local.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.choic_photo:
				// Without storage, the toast is shown and no screen is opened.
				if(Tools.Issdcard()){
					startActivity(new Intent(this,TakePhoto.class));					
				}else{
					Tools.setToast(this,""+getString(R.string.sdcare_fail));
				}
			break;
			case R.id.choic_local:
				if(Tools.Issdcard()){
					startActivity(new Intent(this,LocalPhoto.class));
				}else{
					Tools.setToast(this,""+getString(R.string.sdcare_fail));
				}
			break;
		}
		// Every click, including the back button, which has no case of its own, sets Const.falg to
		// 1 and closes this menu.
		Const.falg = 1;
		finish();
	}
	
}
