package com.melriNor.ui.home.advert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.adapter.HpGalleryAda;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.guideView.GuideGallery;
import com.melriNor.ui.shops.ShopPictureDetailView;

import java.util.ArrayList;

/**
 * The wine's pictures (extra "imgs", a list of image urls) as a swipeable strip with page points,
 * embedded by the wine detail screens under the id "wineimages". Tapping a picture opens it full
 * screen; with no pictures the default wine image is shown.
 */
public class WineDetails_Images extends BaseActivity {
	private GuideGallery gallery;
	private ImageView img_default;
	private LinearLayout lin_point;
	private ArrayList<String> list_imgs;
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winedetails_images_gallery);
		list_imgs = getIntent().getStringArrayListExtra("imgs");
		gallery = (GuideGallery) findViewById(R.id.Gallery01);
		img_default = (ImageView) findViewById(R.id.wineimages_default);
		lin_point = (LinearLayout) findViewById(R.id.gallery_point_linear);
		if (list_imgs == null || list_imgs.size() == 0) {
			gallery.setVisibility(View.GONE);
			img_default.setVisibility(View.VISIBLE);
			return;
		}
		gallery.setAdapter(new HpGalleryAda(list_imgs, this));
		// The adapter repeats the pictures endlessly; starting on a multiple of the count shows
		// the first picture with room to swipe both ways.
		gallery.setSelection(list_imgs.size() * 100);
		if (list_imgs.size() > 1) {
			for (int i = 0; i < list_imgs.size(); i++) {
				ImageView point = new ImageView(this);
				point.setBackgroundResource(i == 0 ? R.drawable.feature_point_cur : R.drawable.feature_point);
				lin_point.addView(point);
			}
		}
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				View old = lin_point.getChildAt(position);
				View cur = lin_point.getChildAt(pos % list_imgs.size());
				if (old != null && cur != null) {
					old.setBackgroundResource(R.drawable.feature_point);
					cur.setBackgroundResource(R.drawable.feature_point_cur);
					position = pos % list_imgs.size();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// 全屏查看大图
				Intent intent = new Intent(WineDetails_Images.this, ShopPictureDetailView.class);
				intent.putExtra("index", pos % list_imgs.size());
				intent.putStringArrayListExtra("imglist", list_imgs);
				startActivity(intent);
			}
		});
	}
}
