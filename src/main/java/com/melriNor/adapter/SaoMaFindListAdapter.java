/*
 * Binds a list of scanned wine entries to rows of the recommendlist_item layout, one SaoMaInfo per
 * row, with the image fetched through ImageLoader. getView reuses a recycled row through the
 * holder stored in its tag, then fills name, alternate name, comment count, price and score from
 * the entry at that position. Both the buy button and the whole row lead to WineDetailsView for
 * that wine, but only when Logininfo has a non-empty mid; otherwise they set Const.isLogin and
 * open LoginActivity. The buy button also checks the network first.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.melriNor.been.SaoMaInfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;

public class SaoMaFindListAdapter extends BaseAdapter {
	private List<SaoMaInfo> list ;
	private Context context;
	private ImageLoader mImageLoader;
	public SaoMaFindListAdapter(List<SaoMaInfo> list, Context context) {
		super();
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView index the list directly, so they
		// must only be called with positions below this count.
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if(converView==null){
			hodler=new ViewHodler();
			converView=LayoutInflater.from(context).inflate(R.layout.recommendlist_item, null);
			hodler.imageView=(ImageView)converView.findViewById(R.id.recommendlist_item_image);
			hodler.txt_cname=(TextView)converView.findViewById(R.id.recommendlist_item_txt_cname);
			hodler.txt_fname=(TextView)converView.findViewById(R.id.recommendlist_item_txt_fname);
			hodler.txt_price=(TextView)converView.findViewById(R.id.recommendlist_item_txt_price); //sprice
			hodler.txt_commend=(TextView)converView.findViewById(R.id.recommendlist_item_txt_commend_count);
			hodler.txt_grade=(TextView)converView.findViewById(R.id.recommendlist_item_txt_score_value);
			hodler.bt_buy=(Button)converView.findViewById(R.id.recommendlist_item_mbt_buy);
			hodler.bar = (RatingBar)converView.findViewById(R.id.testnote_wineScore);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups on
			// the next bind.
			converView.setTag(hodler);
		}else{
			hodler=(ViewHodler)converView.getTag();
		}
		//cname
		if(!list.get(position).getCname().equals("") && (list.get(position).getCname().length()>21)){
			if (list.get(position).getCname().length()>21) {
				hodler.txt_cname.setText(list.get(position).getCname().substring(0,18)+"...");
			}else {
				hodler.txt_cname.setText(list.get(position).getCname());
			}
		}else {
			hodler.txt_cname.setText(list.get(position).getCname());
		}
		//fname
		if(!list.get(position).getFname().equals("")){
			hodler.txt_fname.setText(list.get(position).getFname());
		}else {
			hodler.txt_fname.setText("");
		}
		//total_comments
		if(!list.get(position).getTotal_comments().equals("")){
			hodler.txt_commend.setText(list.get(position).getTotal_comments()+"条");
		}else {
			hodler.txt_commend.setText("0条");
		}
		//sprice
		if(list.get(position).getPrice().equals("") || list.get(position).getPrice().equals("0")){
			hodler.txt_price.setText("暂无");
		}else{
			hodler.txt_price.setText(list.get(position).getPrice());
		}
		//avg_score
		if(!list.get(position).getAvg_score().equals("0") && !list.get(position).getAvg_score().equals("")){
			hodler.txt_grade.setVisibility(View.VISIBLE);
			hodler.txt_grade.setText(list.get(position).getAvg_score()+"分");
			// The score is halved and truncated for the bar: "7.5" gives 3.75, cast to 3. The text
			// must parse as a float or this throws NumberFormatException.
			hodler.bar.setRating((int) ((Float.parseFloat(list.get(position).getAvg_score()))/2));
		}else {
			// INVISIBLE rather than GONE keeps the label's space in the row when there is no
			// score.
			hodler.txt_grade.setVisibility(View.INVISIBLE);
			hodler.bar.setRating(0);
		}
		mImageLoader.DisplayImage(list.get(position).getLabel_img() ,hodler.imageView,false);
		
		// Captured at bind time so the button click uses the wine of the row as it was bound; the
		// row click below instead reads the list again when clicked.
		final String wine_id = list.get(position).getWine_id();
		hodler.bt_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the buy path checks for a connection; a result of 0 from IsNetWork is
				// treated as no network.
				if(Tools.IsNetWork(context)==0){
					Tools.setToast(context, context.getString(R.string.net_fail));
				}else{
					if (new Logininfo(context).getMid().equals("")) {
						Tools.setToast(context, "您还未登录，请先登录！");
						// Const.isLogin is a shared static flag; both click paths set it to true
						// just before starting LoginActivity.
						Const.isLogin=true;
						Intent login = new Intent(context,LoginActivity.class);
						context.startActivity(login);
					}else{
						Intent it=new Intent(context,WineDetailsView.class);
						// The "from" extra marks the entry point: "other" for the buy button,
						// "saoma" for a row click.
						it.putExtra("from", "other");
						it.putExtra("id", wine_id);
						context.startActivity(it);
					}
				}
			}
		});
		//从这里进入酒款详情
		converView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (new Logininfo(context).getMid().equals("")) {
					Tools.setToast(context, "您还未登录，请先登录！");
					Const.isLogin=true;
					Intent login = new Intent(context,LoginActivity.class);
					context.startActivity(login);
				} else{
					Intent intent = new Intent(context, WineDetailsView.class);
					intent.putExtra("id", list.get(position).getWine_id());
					intent.putExtra("from", "saoma");
					context.startActivity(intent);
				}
			}
		});
		return converView;
	}
public class ViewHodler{
	ImageView imageView; //wine_image
	TextView txt_cname; //cname
	TextView txt_fname; //fname
	TextView txt_price; //sprice
	
	TextView txt_year;  
	TextView txt_commend; //total_comments
	TextView txt_grade;  // avg_score
	Button bt_buy;
	RatingBar bar;
}
}
