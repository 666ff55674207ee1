/*
 * Shows the email address submitted on the first step and sends the user on to LoginActivity with
 * that address and password. init inflates the layout. onResume reads the email and email_pw
 * Bundle entries and colours the address inside the info text. onClick either returns to the
 * cached view or starts the login activity and finishes RegistActivity.
 */
package com.melriNor.ui.pass.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.pass.RegistActivity;
import com.melriNor.util.MyUtil;

/**
 * 注册第第二步--邮箱
 */
public class Regist_SecondStep_EmailView extends BaseView {
	//返回
	private ImageView iView_back;
	//下一步完成按钮
	Button btn_commit;
	/**
	 * Filled in onResume from the Bundle and forwarded to LoginActivity on commit.
	 */
	private String email;
	private String email_pw;
	
	//发送的邮箱地址
	private TextView tView_email;
	//发送邮箱地址的文字描述
	private TextView tView_info;
	public Regist_SecondStep_EmailView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(R.layout.regist_secondstep_email_layout, null);
		iView_back = (ImageView) container.findViewById(R.id.imageview_regist_second_email_back);
		btn_commit = (Button) container.findViewById(R.id.btn_regist_second_email_commit);
		tView_email = (TextView) container.findViewById(R.id.textview_regist_second_email);
		tView_info = (TextView) container.findViewById(R.id.textview_regist_second_email_info);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on each resume, so the text reflects the Bundle the view was last shown with.
		bundle = getBundle();
		if(bundle != null){
			email = bundle.getString("email");
			email_pw = bundle.getString("email_pw");
			tView_email.setText(email);
			//设置email变色
			String text_info = context.getResources().getString(R.string.regist_email_info);
			// Replaces "com" in the resource text with the address padded by one space on each
			// side.
			text_info = MyUtil.replace(text_info, "com", " "+email+" ");
			SpannableStringBuilder style=new SpannableStringBuilder(text_info);
			//设置指定位置颜色 
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pass_red)),5,email.length()+5,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tView_info.setText(style);
			
		}
	}
	@Override
	protected void setListener() {
		iView_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Base handling runs here before the case dispatch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imageview_regist_second_email_back:
			UiManager.getInstance().changeCacheView();
			break;
		case R.id.btn_regist_second_email_commit:
			//进入登录界面，返回邮箱
			Intent  loginIntent = new Intent(RegistActivity.getInstance(), LoginActivity.class);
			// The address goes under the "phoneNum" key, along with the password under "pw".
			loginIntent.putExtra("phoneNum", email);
			loginIntent.putExtra("pw", email_pw);
			context.startActivity(loginIntent);
			RegistActivity.getInstance().finish();
			break;

		default:
			break;
		}
	}

	

}
