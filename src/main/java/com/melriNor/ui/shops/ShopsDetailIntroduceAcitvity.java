/*
 * Shows a shop's address, phone, business hours and description from the map passed in the
 * launching intent under "shop_info", and reacts to taps on those rows. onCreate reads the map,
 * then initview binds views and listeners, titleManager sets the header, and setdata fills the
 * rows; setdata must run after initview because it writes into the views that initview looks up.
 * setdata also sets flag_tel and the two description strings that onClick later reads: the phone
 * row opens a dial prompt only while flag_tel is true, and the expand label swaps the description
 * between its full and shortened forms.
 */
package com.melriNor.ui.shops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShopsDetailIntroduceAcitvity extends Activity implements OnClickListener {
	
    /**
     * Shop fields keyed by name, read again on every tap; setdata and the address tap call equals
     * on shop_address without a null check, so the map must carry that key.
     */
    private HashMap<String, String> map_shop =null;
	/**
	 * Set by setdata: false when the phone entry is null or empty, in which case tapping the phone
	 * row only logs the analytics event.
	 */
	private boolean flag_tel =true;
	private TextView tView_title;
	private TextView tv_address,tv_phone,tv_time,tv_shop_intro;
	/**
	 * shop_intro holds the full description; shop_intro2 holds its first 200 characters plus an
	 * ellipsis and is only set when the description is longer than 200.
	 */
	private String shop_intro,shop_intro2;
	private TextView tv_infoall;
	private View layout_address,layout_phone,layout_date,layout_intro,layout_intro_null;
	private ImageView icon_address,icon_phone;
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops_detail_introduce);
		
		map_shop =(HashMap<String, String>) getIntent().getSerializableExtra("shop_info");
		
		initview();
		titleManager();
		setdata();
	}

	private void titleManager(){
		Button btn_back =(Button) findViewById(R.id.btn_back);
		tView_title =(TextView) findViewById(R.id.textview_title);
		tView_title.setText("商家详情");
		Button btn_delete =(Button) findViewById(R.id.btn_delete);
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_delete.setVisibility(View.INVISIBLE);
	}

	public void initview(){
		tv_address =(TextView) findViewById(R.id.textview_shops_detail_address);
		tv_phone =(TextView) findViewById(R.id.textview_shops_detail_phone);
		tv_time =(TextView) findViewById(R.id.textview_shops_detail_time);
		tv_shop_intro =(TextView) findViewById(R.id.textview_shops_detail_shop_intro);
		tv_infoall =(TextView) findViewById(R.id.shops_detail_infoAll);
		
		tv_infoall.setVisibility(View.GONE);//简介的全文默认隐藏
		
		layout_address =(View) findViewById(R.id.layout_shops_detail_address);
		layout_phone =(View) findViewById(R.id.layout_shops_detail_phone);
		layout_date =(View) findViewById(R.id.layout_shops_detail_date);
		layout_intro =(View) findViewById(R.id.layout_shops_detail_intro);
		layout_intro_null =(View) findViewById(R.id.layout_shops_detail_intro_null);
		
		layout_address.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		tv_infoall.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shops_detail_infoAll://全文
			// The label's current text is the toggle state: while it shows the expand text, the
			// short version is on screen, so the full text is shown and the label flips.
			if (tv_infoall.getText().toString().equals("全文")) {
				tv_infoall.setText("收起");
				tv_shop_intro.setText(shop_intro);
			} else {
				tv_infoall.setText("全文");
				tv_shop_intro.setText(shop_intro2);
			}
			break;
		case R.id.layout_shops_detail_phone:
			MobclickAgent.onEvent(this, "HOME_NEAR_MERCHANT_PHONE");
			if(flag_tel)
			{
				AlertDialog adt =  new AlertDialog.Builder(this)
				.setMessage("是否拨打电话")
				.setPositiveButton("取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.setNegativeButton("拨号",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dashes are stripped, so 0571-8888 becomes tel:05718888; ACTION_DIAL
						// opens the dialer with the number filled in rather than placing the call.
						String str_tel =map_shop.get("shop_tel").replace("-", "");
						//调用意图调用拨打电话
						Intent intent  = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+str_tel));
						startActivity(intent);
					}
				}).create();
				adt.show();
			}
			break;
		case R.id.layout_shops_detail_address:
			// With no network only a toast is shown; an empty address opens nothing either.
			if (Tools.IsNetWork(this) == 0) {
				Tools.setToast(this, getString(R.string.net_fail));
			}else {
				if (!map_shop.get("shop_address").equals("")) {
					MobclickAgent.onEvent(this, "HOME_NEAR_MERCHANT_ADDRESS");
					Intent intent_daohang =new Intent(this, ShopMapActivity.class);
					intent_daohang.putExtra("shop_info", map_shop);
					startActivity(intent_daohang);
					// After the map screen is launched, further taps on the address row do nothing
					// for the rest of this screen's life, since nothing here makes it clickable
					// again.
					layout_address.setClickable(false);//导航  设置为不可点击
				}
			}
			break;
		}
	}

	public void setdata(){
		
		if (map_shop.get("shop_address").equals("")) {
			tv_address.setText("暂无");
		} else {
			tv_address.setText(map_shop.get("shop_address"));
		}
		
		//设置打电话使用
		if (map_shop.get("shop_tel") == null || map_shop.get("shop_tel").equals("")) {
			flag_tel  =false;
			tv_phone.setText("暂无");
		}else {
			flag_tel  =true;
			tv_phone.setText(map_shop.get("shop_tel"));
		}
		tv_time.setText(map_shop.get("shop_business_time_text"));
		shop_intro  =map_shop.get("shop_description");
		// The literal string null is treated as empty as well, so that value shows the empty-state
		// layout instead of the text.
		if (shop_intro ==null || shop_intro.equals("") || shop_intro.equals("null")) {
			layout_intro_null.setVisibility(View.VISIBLE);
			layout_intro.setVisibility(View.GONE);
		} else {
			layout_intro_null.setVisibility(View.GONE);
			layout_intro.setVisibility(View.VISIBLE);
			// Example: a 250-character description shows characters 0–199 followed by ... with the
			// expand label visible; at exactly 200 the full text shows and the label stays hidden.
			if (shop_intro.length() >200) {
				shop_intro2 =shop_intro.substring(0, 200)+"...";
				tv_shop_intro.setText(shop_intro2);
				tv_infoall.setVisibility(View.VISIBLE);
				tv_infoall.setText("全文");
			} else {
				tv_infoall.setVisibility(View.GONE);
				tv_shop_intro.setText(shop_intro);
			}
		}
	}
}
