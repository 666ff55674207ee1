/*
 * Binds WineInfo entries to wine rows showing an image, names, comment count, price, score text
 * and a star rating, plus a button that follows or unfollows that wine. The flow matches the user
 * adapter: a tap stores position2 and shows a dialog, initThread fetches on a background thread,
 * and the handler made in getView flips is_followed and redraws when JsonParseUtil.tag reports
 * success. Here the request is one URL string built from the endpoint name, Const.token, the wine
 * id and the user id.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.Const;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;

public class Personal_three_winelistAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<WineInfo> list;
	private ImageLoader mImageLoader;
	private Handler handler;
	private int position2 = 0;
	private Logininfo logininfo;
	private static final int ACT_GET = 1;
	private static final int MSG_GET = 2;
	private static final int MSG_NET_FAILE = 0;
	
	public Personal_three_winelistAdapter(Context context,
			ArrayList<WineInfo> winelist) {
		this.context = context;
		this.list = winelist;
		mImageLoader=new ImageLoader(context);
		logininfo=new Logininfo(context);
	}

	private void refersh(){
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's child views and its bound wine, stored as the row's tag so recycled rows reuse
	 * the lookups.
	 */
	static class ViewHodler{
		WineInfo wine;
		ImageView imageView;
		TextView txt_cname,txt_fname,txt_year,txt_commend,txt_price,txt_grade;
		Button follow;
		RatingBar bar;
	}
	
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final ViewHodler hodler;
		if(converView==null){
			hodler=new ViewHodler();
			converView=LayoutInflater.from(context).inflate(R.layout.jiukudetail_item, null);
			hodler.imageView=(ImageView) converView.findViewById(R.id.jiuku_item_image);
			hodler.txt_cname=(TextView) converView.findViewById(R.id.jiuku_item_txt_cname);
			hodler.txt_fname=(TextView) converView.findViewById(R.id.jiuku_item_txt_fname);
			hodler.txt_price=(TextView) converView.findViewById(R.id.jiuku_item_txt_price);
			hodler.txt_commend=(TextView) converView.findViewById(R.id.jiuku_item_txt_commend_count);
			hodler.txt_grade=(TextView) converView.findViewById(R.id.jiuku_item_txt_score_value);
			hodler.follow=(Button) converView.findViewById(R.id.jiuku_item_mbt_buy);
			hodler.bar=(RatingBar) converView.findViewById(R.id.testnote_wineScore);
			converView.setTag(hodler);
		}else{
			hodler=(ViewHodler) converView.getTag();
		}
		hodler.wine=list.get(position%list.size());
		// Names longer than 21 characters keep their first 18 plus "...", e.g. a 25-character name
		// becomes 21 characters; names up to 21 are shown whole.
		if(hodler.wine.getWine_name().length()>21){
			hodler.txt_cname.setText(hodler.wine.getWine_name().substring(0, 18)+"...");
		}else{
			hodler.txt_cname.setText(hodler.wine.getWine_name());
		}
		hodler.txt_fname.setVisibility(View.VISIBLE);
		hodler.txt_fname.setText(hodler.wine.getWine_e_name());
		hodler.txt_commend.setText("评论："+hodler.wine.getWine_replys());
		
		// An empty or "0" price shows the 暂无 placeholder instead of a number.
		if(hodler.wine.getPrice().equals("")||hodler.wine.getPrice().equals("0")){
			hodler.txt_price.setText("暂无");
		}else{
			hodler.txt_price.setText(hodler.wine.getPrice());
		}
		// INVISIBLE rather than GONE hides a zero score while keeping its space in the row.
		if(hodler.wine.getWine_score().equals("0")){
			hodler.txt_grade.setVisibility(View.INVISIBLE);
		}else{
			hodler.txt_grade.setVisibility(View.VISIBLE);
			hodler.txt_grade.setText(hodler.wine.getWine_score()+"分");
		}
		
		// The score string is parsed and halved for the rating bar, e.g. "8.6" gives 4.3; a
		// non-numeric score throws NumberFormatException.
		hodler.bar.setRating(Float.parseFloat(hodler.wine.getWine_score())/2);
		// The button carries no text; its follow state shows only through the background drawable.
		hodler.follow.setText("");
		if(hodler.wine.getIs_followed().equals("0")){
			hodler.follow.setBackgroundResource(R.drawable.btn_wine_add_guanzhu);
		}else{
			hodler.follow.setBackgroundResource(R.drawable.btn_wine_add_guanzhu_ok);
		}
		
		// Resetting to the default first keeps a recycled row from keeping the previous wine's
		// picture if the loader does not set one.
		hodler.imageView.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageLoader.DisplayImage(hodler.wine.getWine_image(), hodler.imageView,false);
		hodler.follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Tools.IsNetWork(context)==0){
					Tools.setToast(context, context.getString(R.string.net_fail));
				}else{
					position2=position;
					Tools.setDialog(context);
					String url="";
					// The current state is read from the entry at position2, while the id comes
					// from hodler.wine; both refer to the entry bound to this row.
					if(list.get(position2).getIs_followed().equals("1")){
						url="wine.unfollow_wine"+Const.token+"&wineid="+hodler.wine.getId()+"&uid="+logininfo.getUid()+"&type=0";
					}else{
						url="wine.follow_wine"+Const.token+"&wineid="+hodler.wine.getId()+"&uid="+logininfo.getUid()+"&type=0";
					}
					initThread(url);
				}
			}
		});
		
		// Recreated on every getView on the UI thread, so replies are handled where the list and
		// views may be changed.
		handler=new Handler(){ 
			public void handleMessage(android.os.Message msg) {
				Tools.dismissProgressDialog();
				switch(msg.what){
				case MSG_NET_FAILE:
					Tools.setToast(context, context.getString(R.string.net_fail));
					break;
				case MSG_GET:
					if(JsonParseUtil.tag){
						// Only "1" and "0" are flipped; any other value stays as it is, but the
						// list still redraws.
						if(list.get(position2).getIs_followed().equals("1")){
							list.get(position2).setIs_followed("0");
						}else if(list.get(position2).getIs_followed().equals("0")){
							list.get(position2).setIs_followed("1");
						}
						refersh();
					}
					break;
				}
			};
		};
		return converView;
	}
	/**
	 * On the worker thread it checks the network, fetches the URL and parses the reply with
	 * getFollowWine before sending MSG_GET; no network or a null reply sends MSG_NET_FAILE
	 * instead.
	 */
	private void initThread(final String url){
		new Thread(){
			public void run() {
				Message msg=handler.obtainMessage();
				if(Tools.IsNetWork(context)==0){
					msg.what=MSG_NET_FAILE;
				}else{
					String jsonstr=Net.setNet(url);
					if(jsonstr!=null){
						msg.what=MSG_GET;
						JsonParseUtil.getFollowWine(jsonstr);
					}else{
						msg.what=MSG_NET_FAILE;
					}
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Replaces the list reference itself and redraws.
	 */
	public void datachanged(ArrayList<WineInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
