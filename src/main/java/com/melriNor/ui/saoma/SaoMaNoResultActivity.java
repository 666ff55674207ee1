/*
 * Shows the captured image from the "path" extra after a scan found no match, and offers three
 * ways on. The go-home button's text depends on where the scan was started, as recorded in
 * JiupingApp. Text search opens SearchWineResultView. Continue broadcasts "saoma.cutImg.finish"
 * and closes. Go-home broadcasts both finish actions, reloads each scan-record list that has a
 * live static instance, then closes. The decoded bitmap is recycled in onDestroy.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.util.JiupingApp;

/**
 * 扫描无结果
 */
public class SaoMaNoResultActivity extends Activity implements View.OnClickListener{
	
	private ImageView img;
	private ImageView img_tips;
	private Button btn_textScan;
	private Button btn_continue;
	private Button btn_goHome;
	private Bitmap bitmap;
	private JiupingApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoma_no_result);
		String path=getIntent().getStringExtra("path");
		// decodeFile returns null for a missing or unreadable file; onDestroy checks for that.
		bitmap=BitmapFactory.decodeFile(path);
		titleManage();
		initView();
		setListenner();
		app=(JiupingApp) getApplication();
		// Any other source leaves the button text set in the layout.
		if(app.getSaomaResource().equals("home")){
			btn_goHome.setText("返回首页");
		}else if(app.getSaomaResource().equals("jiuku")){
			btn_goHome.setText("返回酒库");
		}else if(app.getSaomaResource().equals("myScan")){
			btn_goHome.setText("返回我的扫描");
		}
	}
	
	/** 监听 */
	private void setListenner() {
		btn_textScan.setOnClickListener(this);
		btn_continue.setOnClickListener(this);
		btn_goHome.setOnClickListener(this);
	}
	
	/** 初始化布局 */
	private void initView() {
		img=(ImageView)findViewById(R.id.imageview_saoma_noResult);
		img_tips=(ImageView)findViewById(R.id.imageview_saoma_noResult_tips);
		btn_textScan=(Button)findViewById(R.id.btn_saoma_noResult_textScan);
		btn_continue=(Button)findViewById(R.id.btn_saoma_noResult_continueScan);
		btn_goHome=(Button)findViewById(R.id.btn_saoma_noResult_goHome);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) img.getLayoutParams();
		// Height is a third of the screen width and width is 80% of that; for a width of 1080 this
		// gives 360 high and 288 wide. If the width was never recorded (0), both become 0.
		params.height=Const.SCREEN_WEITH/3;
		params.width=(int) (Const.SCREEN_WEITH/3*0.8);
		img.setLayoutParams(params);
		img.setImageBitmap(bitmap);
		// An empty mid selects the tip image for a user who is not logged in.
		if(new Logininfo(this).getMid().equals(""))
			img_tips.setBackgroundResource(R.drawable.icon_saoma_no_result_unlogin);
		else img_tips.setBackgroundResource(R.drawable.icon_saoma_no_result);
	}
	
	/** 释放资源 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the bitmap's pixel memory once the screen is gone; the null check covers
		// a failed decode.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
	}
	
	/** 标题处理 */
	private void titleManage() {
		Button btn_back=(Button)findViewById(R.id.btn_back);
		TextView tv_title=(TextView)findViewById(R.id.textview_title);
		tv_title.setText("扫描结果");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 点击处理
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_saoma_noResult_textScan){//文字识别
			Intent intent=new Intent(SaoMaNoResultActivity.this,SearchWineResultView.class);
			startActivity(intent);
		}else if(v.getId()==R.id.btn_saoma_noResult_continueScan){
			// Receivers registered for this action are told to close the image-cut step, so
			// scanning resumes.
			Intent cutImgIntent=new Intent("saoma.cutImg.finish");
			sendBroadcast(cutImgIntent);
			finish();
		}else if(v.getId()==R.id.btn_saoma_noResult_goHome){
			Intent viewFinishIntent=new Intent("saoma.view.finish");
			Intent cutImgIntent=new Intent("saoma.cutImg.finish");
			sendBroadcast(viewFinishIntent);
			sendBroadcast(cutImgIntent);
			// Each list is reloaded only if its activity has set its static instance; the "ing"
			// list is asked for page 1 with 10 rows.
			if(null!=SaoMaMyFindEndActivity.instanceActivity)
				SaoMaMyFindEndActivity.instanceActivity.getRecordDownPullForeRefresh(SaoMaMyFindEndActivity.instanceActivity.getUrl());
			if(null!=SaoMaMyFindIngActivity.instance)
				SaoMaMyFindIngActivity.instance.getRecordDownPullForeRefresh(SaoMaMyFindIngActivity.instance.getUrl(10,1));
			if(null!=SaoMaMyFindNoActivity.instance)
				SaoMaMyFindNoActivity.instance.getRecordDownPullForeRefresh(SaoMaMyFindNoActivity.instance.getUrl());
			finish();
		}
	}
}
