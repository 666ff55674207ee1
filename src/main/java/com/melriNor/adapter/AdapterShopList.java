/*
 * Lists the sellers of one wine, each row showing the wine name, shop, price, distance and a phone
 * number that opens the dialer after a confirmation dialog. When the loaded sellers reach the
 * reported total and other cities still have sellers, getCount adds one extra row. getView renders
 * that row as a footer linking to OtherCitysShopsListView. The fields sellers and total are
 * written by getView and read by getCount, so the footer row only appears on a count taken after
 * at least one row has been bound. The adapter also switches off the XListView's pull-to-load when
 * the list is short or the footer is shown.
 */
package com.melriNor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Sellers;
import com.melriNor.ui.home.advert.OtherCitysShopsListView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class AdapterShopList extends BaseAdapter {
	private List<Sellers> list;
	private Context context;
	/**
	 * The seller bound most recently by getView; getCount reads its yc_count to decide whether to
	 * add the footer row.
	 */
	private Sellers sellers;
	private int offLine_shops;
	private ImageLoader mImageLoader;
	private RelativeLayout otherCity_sellers, lin_toOtherCity;
	private String wine_id;
	private TextView tv_othersellers;
	/**
	 * Parsed from the latest bound seller; getCount compares it against the list size.
	 */
	private int total;
	private XListView listView;
	private double price;
	private int shopcount;
	private Map<String, String> map;

	public AdapterShopList(List<Sellers> list, Context context,
			int offLine_shops, String wine_id, XListView listView,
			Map<String, String> map) {

		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		this.offLine_shops = offLine_shops;
		this.wine_id = wine_id;
		this.listView = listView;
		this.map = map;
	}

	public AdapterShopList(List<Sellers> list, Context context,
			int offLine_shops, String wine_id, XListView listView) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		this.offLine_shops = offLine_shops;
		this.wine_id = wine_id;
		this.listView = listView;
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
		final ViewHodler hodler;
		// A recycled view that is not a RelativeLayout is not reused, and a fresh seller row is
		// inflated instead.
		if (converView==null|| !(converView instanceof  RelativeLayout)) {
			hodler = new ViewHodler();

			converView = LayoutInflater.from(context).inflate(
					R.layout.sellers_list_item, null);

			hodler.name = (TextView) converView
					.findViewById(R.id.winedetails_txt_cname_offline);
			hodler.price = (TextView) converView
					.findViewById(R.id.winedetails_renmingbi_offline);
			hodler.txt_distance = (TextView) converView
					.findViewById(R.id.txt_distance_offline);
			hodler.winedetails_txt_compty = (TextView) converView
					.findViewById(R.id.winedetails_txt_compty);
			hodler.txt_tel = (TextView) converView
					.findViewById(R.id.winedetails_txt_tel);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}

		// With an empty list the row is returned without any data bound.
		if (list.size() > 0) {
			sellers = list.get(position % list.size());
		} else {
			return converView;
		}
		hodler.name.setText(sellers.getCname());
		hodler.winedetails_txt_compty.setText(sellers.getShop_name());
		hodler.price.setText(sellers.getPrice());

		hodler.txt_distance.setText(sellers.getDistance());

		hodler.winedetails_txt_compty.setVisibility(View.VISIBLE);
		hodler.txt_distance.setVisibility(View.VISIBLE);
		
		hodler.txt_tel.setText(sellers.getTel());

		hodler.txt_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog adt = new AlertDialog.Builder(context)
				.setMessage("是否拨打电话").setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setNegativeButton("拨号",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Removes dashes before building the tel: URI, so "010-1234" dials
								// "0101234". ACTION_DIAL only opens the dialer with the number
								// filled in. It is the negative button, labelled 拨号, that dials.
								String str_tel=list.get(position).getTel().replace("-", "");
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:"+str_tel));
								context.startActivity(intent);
							}
						}).create();
		adt.show();
			}
		});
		final String wine_id_st = sellers.getShop_id();
		final String shopname = sellers.getShop_name();

		// With fewer than 20 sellers, pull-to-load-more is turned off.
		if (list.size() < 20) {
			listView.setPullLoadEnable(false);
		}
		// getTotal must hold an integer string; anything else throws NumberFormatException.
		total = Integer.parseInt(sellers.getTotal());

		View view1 = null;
		// Example: total 3 and three sellers give getCount 4. Position 3 binds list.get(3 % 3 =
		// 0), which matches total, so the footer is returned instead of a seller row.
		if (total==position && !sellers.getYc_count().equals("0")) {
			view1 = View.inflate(context, R.layout.othercitys, null);
			otherCity_sellers = (RelativeLayout) view1
					.findViewById(R.id.otherCity_sellers);
			lin_toOtherCity = (RelativeLayout) view1
					.findViewById(R.id.lin_toOtherCity);
			tv_othersellers = (TextView) view1
					.findViewById(R.id.tv_othersellers);
			tv_othersellers.setText("商家" + sellers.getYc_count() + "个");
			if (listView != null) {
				listView.setPullLoadEnable(false);
			}

			lin_toOtherCity.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks the first seller's yc_count at tap time; when it is "0" the link is
					// made unclickable instead.
					if (!list.get(0).getYc_count().equals("0")) {
						Intent intent_toOtherCitys = new Intent(context,
								OtherCitysShopsListView.class);
						intent_toOtherCitys.putExtra("wine_id", wine_id);
						context.startActivity(intent_toOtherCitys);
					} else {
						lin_toOtherCity.setClickable(false);
					}

				}
			});

			// With fewer than 5 sellers the footer is given a height of 1000, and the list jumps
			// back to position 0 whenever scrolling stops.
			if (list.size() < 5) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						1000);
				view1.setLayoutParams(lp);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

						switch (scrollState) {
						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							listView.setSelection(0);

							break;
						// 时滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

							break;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}
				});

			}
			return view1;

		}

		return converView;

	}

	public class ViewHodler {
		TextView name;
		TextView price;
		TextView txt_tel;
		TextView winedetails_txt_compty;
		TextView txt_distance;
		 LinearLayout lin_line;
		 RelativeLayout rel_gobuy;
	}

	@Override
	public int getCount() {
		// Adds one row only when every seller is loaded (size equals total), a seller has already
		// been bound, and its yc_count is not "0".
		return list.size() == total && sellers != null && !sellers.getYc_count().equals("0") ? list.size() + 1 : list.size();
	}

	/**
	 * Replaces the backing list and asks the list view to rebind all rows.
	 */
	public void setDataChanged(List<Sellers> list2) {
		this.list = list2;
		notifyDataSetChanged();

	}
}
