package com.melriNor.ui.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.ShopPictureAdapter;

import java.util.ArrayList;

/**
 * Shows a grid of a shop's pictures, using the image list and shop name from the starting intent,
 * with a back button that closes the screen.
 */
public class ShopPictureActivity extends Activity implements OnClickListener {
	TextView tv_shop_name;
	ShopPictureAdapter adapter;
	Button bt_back;
	GridView gridview;
	Intent intent;
	ArrayList<String> list_imgs=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopictrues);
		intent=getIntent();
		if (intent != null) {
			// Replaces the empty default list with the "imgs" extra exactly as delivered, before
			// initView hands it to the adapter.
			list_imgs = getIntent().getStringArrayListExtra("imgs");
		}
		initView();
	}

	private void initView() {
		gridview=(GridView)findViewById(R.id.gridview);
		tv_shop_name=(TextView)findViewById(R.id.shop_name);
		if (intent != null) {
			tv_shop_name.setText(intent.getStringExtra("name"));
		}
		bt_back=(Button)findViewById(R.id.add_back);
		bt_back.setOnClickListener(this);
		
		// The adapter gets both the list and this activity, and the grid renders whatever the list
		// holds.
		adapter=new ShopPictureAdapter(list_imgs, this);
		gridview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_back) {
			finish();
		}

	}

}
