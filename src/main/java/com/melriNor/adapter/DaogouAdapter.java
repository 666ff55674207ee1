/*
 * Shows shopping-guide items, each a Map of string fields, as shopguide_item rows with a
 * full-width banner, prices and a buy button. Tapping the row or the button, while the button
 * reads 去看看, runs clickItem on a background thread, which asks the server whether the guide id is
 * still valid. A reply containing "false" opens WineDetailsView for the wine. An empty reply, or
 * any other reply, goes to mHandler, which shows net_fail or marks the row expired. The button's
 * text doubles as the row's state, so an expired row ignores taps.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class DaogouAdapter extends BaseAdapter{

	private List<Map<String, String>> list = null;
	private Context context;
	ImageLoader mImageLoad;
	Handler handler;
	/**
	 * clickItem appends the guide id to the end of this query string.
	 */
	private static final String url = "http://api.example/index.php?m=api/ad/wine_guide.is_valid&access_token=ACCESS_TOKEN&token_secret=TOKEN_SECRET&id=";
	private int current_position;
	
	public DaogouAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		this.context = context;
		mImageLoad = new ImageLoader(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return this.list.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Viewhold vd;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shopguide_item, null);
			vd = new Viewhold();
			
			vd.img = (ImageView) convertView.findViewById(R.id.shopguide_item_image);
			// Set once per inflated view: full screen width, and that width divided by 1.93 for
			// the height. For example, 720 px gives 720 / 1.93 = 373.05, cast down to 373 px. The
			// cast needs the image to sit in a LinearLayout.
			LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) vd.img.getLayoutParams();
			ps.width=Const.SCREEN_WEITH;
			ps.height=(int)(Const.SCREEN_WEITH/1.93);
			vd.img.setLayoutParams(ps);
			vd.tv_name = (TextView) convertView.findViewById(R.id.tv_cname);
			vd.tv_miaoshu = (TextView) convertView.findViewById(R.id.tv_miaoshu);
			vd.tv_price_now = (TextView) convertView.findViewById(R.id.tv_price_now);
			vd.tv_price_yuanlai = (TextView) convertView.findViewById(R.id.tv_price_yuanlai);
			vd.tv_price_yuanlai.getPaint().setFlags(vd.tv_price_yuanlai.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 添加删除线
			vd.tv_day_yishou = (TextView) convertView.findViewById(R.id.tv_yishou);
			vd.tv_day_shengyu = (TextView) convertView.findViewById(R.id.tv_shengyu);
			vd.bt_buy = (Button) convertView.findViewById(R.id.bt_buy);
			
			convertView.setTag(vd);
			
		} else {
			vd = (Viewhold) convertView.getTag();
		}
		
		
		final Map<String, String> map = list.get(position % list.size());
		
		vd.tv_name.setText(map.get("guide_title"));
		vd.tv_miaoshu.setText(map.get("recommend_reason"));
		vd.tv_price_now.setText("￥"+map.get("discount_price"));
		vd.tv_price_yuanlai.setText("￥"+map.get("origin_price"));
		vd.tv_day_yishou.setText("已售 "+map.get("sales_num"));
		vd.tv_day_shengyu.setText(map.get("outofdate_time"));
		
		mImageLoad.DisplayImage2(map.get("thum_img"), vd.img, false);
		
		// Only the exact string "true" shows the expired background and text; any other value
		// shows the buy state. Both branches set the text, so a recycled row never keeps the other
		// state.
		if (map.get("is_outofdate").equals("true")) {
			vd.bt_buy.setBackgroundResource(R.drawable.daogou_outofdata);
			vd.bt_buy.setText("已过期");
		}else{
			vd.bt_buy.setBackgroundResource(R.drawable.buy1);
			vd.bt_buy.setText("去看看");
		}
		
		final String id = map.get("id");
		final String wine_id = map.get("wine_id");
		// Overwritten on every bind. The handler takes the tapped row from the message it
		// receives.
		current_position = position;
		
		vd.bt_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button text is the only expiry check here. Once the handler marks a row and
				// the list redraws, taps on that row do nothing.
				if (vd.bt_buy.getText().equals("去看看")) {
					if (Tools.IsNetWork(context) == 0) {
						Tools.setToast(context, context.getString(R.string.net_fail));	
					} else {
						// A return of 2 also opens Tools.setDialog before the request; a return of
						// 0 stops at the net_fail toast.
						if (Tools.IsNetWork(context) ==2) {
							Tools.setDialog(context);
						}
						clickItem(id, position, wine_id);
					}
				}
			}
		});
		// The whole row repeats the button's logic, so the two listeners must be kept in step.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (vd.bt_buy.getText().equals("去看看")) {
					if (Tools.IsNetWork(context) == 0) {
						Tools.setToast(context, context.getString(R.string.net_fail));	
					} else {
						if (Tools.IsNetWork(context) ==2) {
							Tools.setDialog(context);
						}
						clickItem(id, position, wine_id);
					}
				}
			}
		});
		return convertView;
	}

	
	/**
	 * Each tap starts a new thread for the validity request. The row position travels in arg1 of
	 * message 1, so the handler can update that row's map. An empty result is reported as message
	 * 0. A result containing "false" is taken as still valid and opens the details screen with
	 * from=other, id=wine_id and buy=no.
	 */
	private void clickItem(final String id, final int position, final String wine_id) {
		current_position = position;
		new Thread(new Runnable() {
			public void run() {
				String reString = Net.getHttpResult(url+id);
				if (TextUtils.isEmpty(reString)) {
					mHandler.sendEmptyMessage(0);	
				}else if (reString.contains("false")) {
					Tools.dismissProgressDialog();
					MobclickAgent.onEvent(context, "SHOPPING_GUIDE_DETAIL");
					Intent it = new Intent(context, WineDetailsView.class);
					it.putExtra("from", "other");
					it.putExtra("id", wine_id);
					it.putExtra("buy", "no");
					context.startActivity(it);
				}else{
					mHandler.obtainMessage(1, position, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * new Handler() binds to the Looper of the thread that builds the adapter, so handleMessage
	 * runs there, not on the request thread. It dismisses the progress dialog for every message
	 * before acting.
	 */
	private Handler mHandler=new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Tools.dismissProgressDialog();
			switch (msg.what) {
			case 0://网络出现问题
				Tools.setToast(context, context.getString(R.string.net_fail));
				break;
			case 1:
				Tools.setToast(context, "此导购信息已过期");
				// Setting is_outofdate to "true" in this row's own map and redrawing makes getView
				// show the expired button. arg1 indexes the current list, so it assumes
				// setDataChanged has not swapped the list since the tap.
				Map<String,String> map=list.get(msg.arg1);
				map.put("is_outofdate", "true");
				notifyDataSetChanged();
				break;
			}
		};
		
	};
	
	
	
	public class Viewhold {
		public TextView tv_name;
		public TextView tv_miaoshu;
		public TextView tv_price_now;
		public TextView tv_price_yuanlai;
		public TextView tv_day_yishou;
		public TextView tv_day_shengyu;
		public Button bt_buy;
		public ImageView img;
	}

	
	public void setDataChanged(List<Map<String, String>> list) {
		this.list=list;
		this.notifyDataSetChanged();
	}
}
