package com.melriNor.ui.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.ShopPictureGalleryAda;
import com.melriNor.ui.guideView.GuideGallery;
import com.melriNor.util.FileOperation;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Tools;

import java.util.ArrayList;

/**
 * Displays a shop's pictures full-size in a swipeable gallery, starting at the position given by
 * the intent and showing a "current/total" counter. The current index and total are kept in static
 * fields that the selection listener updates. The last created instance is also kept statically,
 * so other code can reach it through getInstance and close it with myfinish. The download button
 * copies the cached file of the current picture into a save folder. onResume and onStop set and
 * clear a gallery flag on the application object.
 */
public class ShopPictureDetailView extends Activity implements OnClickListener{
	public static int total = 0;
	public static int index;
	public static int viewNum = 0;
	RelativeLayout relativeLayout;
	ShopPictureGalleryAda adapter;
	GuideGallery galleryview;
	ArrayList<String> list_imgsmal = new ArrayList<String>();
	ArrayList<String> list_imgs = new ArrayList<String>();
	Intent intent;
	TextView tv_index;
	int tag = 0, tag_user = 0;
	ImageButton mbt_xiazai;
	JiupingApp app;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopictrue);
		app = (JiupingApp) getApplication();
		intent = getIntent();
		
		// Set before the views are built, so getInstance returns the most recently created screen.
		inStance = this;
		
		tag = intent.getIntExtra("tag", 0);
		tag_user = intent.getIntExtra("tag_user", 0);
			
		if (intent != null) {
			// Defaults to 1 when no index is passed; "imglist" must be present, because its size
			// becomes the counter total.
			index = intent.getIntExtra("index", 1);
			list_imgs = intent.getStringArrayListExtra("imglist");
			list_imgsmal = intent.getStringArrayListExtra("imglistsmal");
			total = list_imgs.size();
		}
		
		initView();
	}
	
	public static ShopPictureDetailView inStance;
	public static  ShopPictureDetailView getInstance(){
		return inStance;
	}
	public void myfinish() {
		finish();
	}
	
	private void initView() {
		relativeLayout=(RelativeLayout)findViewById(R.id.addnote_layout);
		relativeLayout.setOnClickListener(this);
		mbt_xiazai = (ImageButton)findViewById(R.id.mbt_xiazai);
		mbt_xiazai.setOnClickListener(this);
		
		tv_index = (TextView)  findViewById(R.id.tv_positionOfPic);
		// Shows the index counted from one, e.g. index 0 of 5 pictures displays "1/5".
		tv_index.setText((index + 1) + "/" + total);
		galleryview = (GuideGallery)findViewById(R.id.image_wall_gallery1);
		// Small and full image lists are passed in that order and are expected to line up position
		// by position.
		adapter=new ShopPictureGalleryAda(list_imgsmal,list_imgs,this);
		galleryview.setAdapter(adapter);
		galleryview.setSelection(index);
		galleryview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {		
			
				finish();
				
			}
		});
		
		
		if(tag_user == 0){
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, so the counter keeps its space when it is
			// hidden for tag_user values other than 0.
			tv_index.setVisibility(0);
		}else {
			tv_index.setVisibility(4);
		}
		
		galleryview.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {	
				
				// Swiping updates the shared static index, which the download button later reads
				// to choose which picture to save.
				index = arg2;
				tv_index.setText((index + 1) + "/" + total);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.mbt_xiazai:
			// The file key is the decimal hashCode of the image's address string, the same name
			// the picture is looked up under in the cache folder.
			String str_img = String.valueOf(list_imgs.get(index).hashCode());
			if(FileOperation.isSDcard()){
				// With external storage, the file is copied from the cache folder into a shopPic
				// folder with ".png" appended.
				String srcFileName = Environment.getExternalStorageDirectory()
						.toString()
						+ "/come.eswine/PublicWine/cache/"
						+ str_img;
				String destFileName = Environment.getExternalStorageDirectory()
						.toString()
						+ "/come.eswine/PublicWine/shopPic/"
						+ str_img + ".png";
				FileOperation.copyFile(srcFileName, destFileName, true);
				Tools.setToast(this, "已保存到come.eswine/PublicWine/shopPic");
			} else {
				// Without external storage, the copy stays inside the app's cache directory under
				// the same key with ".png" added.
				String srcFileName = this.getCacheDir()
						.toString()
						+ "/"
						+ str_img;
				String destFileName = this.getCacheDir()
						.toString()
						+ "/" + str_img + ".png";
				FileOperation.copyFile(srcFileName, destFileName, true);
				Tools.setToast(this, "已保存到come.eswine/PublicWine/shopPic");
			}
			break;
		case R.id.image_wall_gallery1:
			finish();
		}
	}

	@Override
	protected void onResume() {
		// The flag on the application object is true only between onResume and onStop.
		app.setGuideGalleryTag(true);
		super.onResume();
	}
	@Override
	protected void onStop() {
		app.setGuideGalleryTag(false);
		super.onStop();
	}

}
