/*
 * Shows business-contact entries and turns taps into intents: the web row opens a site, the phone
 * row opens the dialer with a number filled in, and the email row opens a mail composer. The back
 * image closes the screen.
 */
package com.melriNor.ui.set;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melriNor.R;

/**
 * 商务合作界面
 */
public class BusinessView extends Activity implements View.OnClickListener{

	ImageView imageView_back;
	
	RelativeLayout layout_web;
	RelativeLayout layout_phone;
	RelativeLayout layout_email;
	RelativeLayout layout_qq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_busines);
		
		imageView_back = (ImageView) findViewById(R.id.imageview_bussiness_back);
		layout_web = (RelativeLayout) findViewById(R.id.layout_bussiness_web);
		layout_phone = (RelativeLayout) findViewById(R.id.layout_bussiness_phone);
		layout_email = (RelativeLayout) findViewById(R.id.layout_bussiness_email);
		layout_qq = (RelativeLayout) findViewById(R.id.layout_bussiness_lovers);
		
		imageView_back.setOnClickListener(this);
		layout_web.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_email.setOnClickListener(this);
		layout_qq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.imageview_bussiness_back){
			finish();
		}else if(id == R.id.layout_bussiness_web){
			Uri uri = Uri.parse("http://" + getString(R.string.bussiness_web));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}else if(id == R.id.layout_bussiness_phone){
			// Builds a tel: URI with the 010- prefix; ACTION_DIAL only fills in the dialer and
			// does not place the call.
			Uri uri = Uri.parse("tel:010-" + getString(R.string.bussiness_phone));
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}else if(id == R.id.layout_bussiness_email){
			// Only mail apps handle ACTION_SENDTO with a mailto URI. When none is installed,
			// startActivity throws, and the catch shows a toast asking the user to link an email
			// account.
			try {
				Uri uri = Uri.parse("mailto:" + getString(R.string.bussiness_email));
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "您的邮箱客户端未关联，请先关联邮箱账号!", Toast.LENGTH_LONG).show();
			}
			
		}
	}
}
