/*
 * Shows one attached photo at full screen width and lets the user delete it from the draft note
 * being edited. onCreate reads the image name and note id from the intent and takes the shared
 * draft's name list, its local image list and the application's bitmap list. initView then picks
 * the image directory and wires the buttons, and only after that can setData load "big/<name>" and
 * Refrash size it. Confirming a delete removes the entry from all three lists, clears the note's
 * stored image rows unless the note is "new", writes the lists back, sends a broadcast and closes
 * the screen.
 */
package com.melriNor.ui.testnote.add.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melriNor.R;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.ImgInfo;
import com.melriNor.been.ListInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.ui.view.ViewArea;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Tools;

import java.util.List;

public class WatchPhoto extends BaseActivity {

	private Button back;
	private Button delet;
	private View top;
	private JiupingApp appcation;
	private ViewArea viewArea;
	private LinearLayout.LayoutParams parm;
	private ImageView Img;
	private RelativeLayout ll_viewArea;
	/**
	 * Set in initView to the external storage path when it is mounted, otherwise to the app cache
	 * directory plus "/". setData reads it, so initView must run first.
	 */
	String IMGFILE;// 图片目录
	private Bitmap IconBit = null;
	private Bitmap bigmap = null;
	String imagepath;
	String image;
	BasicInfo addbasicInfo = null;
	/**
	 * Index-aligned with list and imgbitmaplist: the delete handler removes the same position from
	 * all three.
	 */
	List<String> list_imgName = null;
	List<ImgInfo> list = null;
	List<Bitmap> imgbitmaplist = null;
	/**
	 * The value "new" means the note has no database rows yet, so the delete skips the SQL step.
	 */
	private String noteid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bigimg);
		appcation = (JiupingApp) getApplication();
		noteid = getIntent().getStringExtra("noteid");
		image = getIntent().getStringExtra("imagename");
		addbasicInfo = ListInfo.getInstance().getAddbasicInfo();
		list_imgName = addbasicInfo.getImg_list();
		list = addbasicInfo.getLocal_img();
		imgbitmaplist = appcation.getImg_list_bitmap();
		initView();
		setData();
	}

	/**
	 * 设置数据
	 */
	public void setData() {
		// For example, with the cache fallback and image "a.jpg" the path is
		// "<cacheDir>/big/a.jpg".
		imagepath = IMGFILE + "big/" + image;
		bigmap = Tools.getImg(imagepath);
		if (bigmap != null) {
			 Refrash();
		} else {
			Tools.setToast(this, "图片获取失败");
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the pixel memory when the screen goes away; the null and isRecycled checks skip a
		// failed load or a bitmap already recycled.
		if(bigmap!=null && !bigmap.isRecycled()){
			bigmap.recycle();
			bigmap = null;
			System.gc();
		}
		super.onDestroy();
	}
	/**
	 * 删除本地数据库中的图片数据
	 */
	private void del_img(){
		// sqlEscapeString wraps noteid in single quotes and doubles any quotes inside it. The
		// statement removes every image row whose id equals the note id.
		String image_sql="delete from image where id = "+DatabaseUtils.sqlEscapeString(noteid);
		new SQList(WatchPhoto.this).DeleteNote(image_sql);
	}

	/**
	 * 按屏幕宽度重新设置图片大小
	 */
	private void Refrash() {
		// Drops the placeholder background that initView set, now that a real image is shown.
		ll_viewArea.setBackgroundResource(0);
		RelativeLayout.LayoutParams ps;
		int width = Const.SCREEN_WEITH;
		double w = bigmap.getWidth();
		double h = bigmap.getHeight();
		// Keeps the aspect ratio at full screen width: a 1000x750 bitmap on a 720-wide screen
		// gives 0.75 and a height of 540.
		double baifengbi = h / w;
		int height = (int)(width * baifengbi);
		
		ps = (RelativeLayout.LayoutParams) Img.getLayoutParams();
		ps.width = width;
		ps.height = height;
		Img.setLayoutParams(ps);
		Img.setImageBitmap(bigmap);
	}

	public void initView() {// 初始化布局
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {// sd卡
			IMGFILE = Environment.getExternalStorageDirectory().toString()
					+ "/come.eswine/PublicWine/";
		} else {
			IMGFILE = this.getApplicationContext().getCacheDir() + "/";
		}
		ll_viewArea = (RelativeLayout) findViewById(R.id.bigimg_view);
		Img = (ImageView) findViewById(R.id.bigimg_img);
		ll_viewArea.setBackgroundDrawable(new BitmapDrawable(IconBit));
		back = (Button) findViewById(R.id.bigimg_back);
		delet = (Button) findViewById(R.id.bigimg_delet);
		top = findViewById(R.id.BigRe);
		// The tags are set, but OnClick dispatches on getId, not on the tag.
		back.setTag(R.id.bigimg_back);
		delet.setTag(R.id.bigimg_delet);
		OnClick onclick = new OnClick();
		back.setOnClickListener(onclick);
		delet.setOnClickListener(onclick);
		// Clicks on the image area or the image match neither id in OnClick, so they do nothing.
		ll_viewArea.setOnClickListener(onclick);
		Img.setOnClickListener(onclick);
	}

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.bigimg_back) {
				WatchPhoto.this.finish();
			} else if (id == R.id.bigimg_delet) {
				// The confirm dialog is offered only when the big image loaded.
				if (bigmap != null) {
					new AlertDialog.Builder(WatchPhoto.this)
							.setMessage("您是否要删除这张图片")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Walks backwards so that removing index i does not
											// shift entries not yet checked; every entry with a
											// matching name is removed from all three lists.
											for (int i = list_imgName.size() - 1; i >= 0; i--) {
												if (list_imgName.get(i).equals(
														image)) {
													list_imgName.remove(i);
													list.remove(i);
													imgbitmaplist.remove(i);
												}
											}
											if (!noteid.equals("new")) {
												del_img();
											}
											appcation
													.setImg_list_bitmap(imgbitmaplist);
											addbasicInfo
													.setImg_list(list_imgName);
											ListInfo.getInstance()
													.setAddbasicInfo(
															addbasicInfo);
											// Sends one of two broadcast actions, chosen by the
											// global Const.FALG_IMG value, so the screen that
											// opened this one can refresh.
											if (Const.FALG_IMG == 1) {
												sendBroadcast(new Intent(
														"com.eswine.PHOTO_SUCCESS"));
											} else {
												sendBroadcast(new Intent(
														"com.eswine.PHOTO_SUCCESS2"));
											}
											WatchPhoto.this.finish();
										}
									}).show();
				}
			}
		}
	}
}
