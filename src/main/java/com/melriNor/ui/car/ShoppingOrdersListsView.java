/*
 * Lists the goods of one ShoppingCarAddressGroup, received as the "group" Serializable extra,
 * keeping only the children marked checked. They are shown in an XListView with pull-refresh and
 * load-more turned off, and the listener methods have no body.
 */
package com.melriNor.ui.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.UserOrderListAdapter;
import com.melriNor.been.ShoppingCarAddressChild;
import com.melriNor.been.ShoppingCarAddressGroup;
import com.melriNor.ui.view.XListView;

import java.util.List;

public class ShoppingOrdersListsView extends Activity implements XListView.IXListViewListener {
	private Intent intent;
	private XListView xListView;
	private ShoppingCarAddressGroup group = null;
	private UserOrderListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car_order_list);
		intent = getIntent();
		// The caller must pass a "group" extra; initView reads it without a null check.
		group = (ShoppingCarAddressGroup) intent.getSerializableExtra("group");
		titleManager();
		initView();
	}
	/**
	 * 标题管理
	 */
	private void titleManager(){
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView textView = (TextView) findViewById(R.id.textview_title);
		textView.setText("商品清单");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView(){
		xListView = (XListView) findViewById(R.id.listview_user_order_lists);
		//把多余的数据清除
		List<ShoppingCarAddressChild> list = group.getChildList();
		// Walking backwards means a removal shifts only indexes already visited. E.g. with
		// children [checked, unchecked, checked], index 1 is removed and index 0 is still checked
		// next.
		for (int i = list.size() - 1; i >= 0; i--) {
				if (!list.get(i).isChecked()) {
					list.remove(list.get(i));
				}	
		}
		// The adapter receives the filtered children in their original order.
		adapter = new UserOrderListAdapter(list, this);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {

	}
}
