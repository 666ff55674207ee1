/*
 * Drives a shopping cart list that mixes shop header rows (type "1") with product rows (any other
 * type) and keeps cart totals in static fields shared with the screen that owns it.
 * getItemViewType records each row's type in a field that getView then reads to pick the layout,
 * so getView depends on it having been called for the same position. Product rows let the user
 * change quantity with minus and plus icons or by typing, and toggle selection through the
 * checkbox area; these adjust numberAll, priceAll and isSelectedMap, and selection changes and
 * typed edits report to ChangeTotleListener.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.ShopCarBean;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCarAdapter extends BaseAdapter{

	private List<ShopCarBean>list;
	private Context context;
	/**
	 * Static running totals of selected item count and selected price, shared by all instances;
	 * the constructor and init leave them as they are.
	 */
	public static int numberAll = 0;
	public static double priceAll = 0;
	private ImageLoader loader;
	private ChangeTotleListener listener;
	private String type="1";//头1 身体2
	/**
	 * Selection state keyed by list position; it is static and replaced by each new adapter's
	 * init. Every position read must have an entry, since the Boolean is unboxed in if tests.
	 */
	public static Map<Integer, Boolean> isSelectedMap;

	public ShopCarAdapter(List<ShopCarBean>list,Context context,ChangeTotleListener listener){
		this.context = context;
		this.list = list;
		this.listener = listener;
		loader = new ImageLoader(context);
		init();
	}
	
	//头1 身体2
	@Override
	public int getItemViewType(int position) {
		// Returns 1 for a header and 2 for any other type, and saves the string in type for
		// getView. Both values are below getViewTypeCount's 3, which ListView requires.
		if (list.get(position).getType().equals("1")) 
			type = "1";
		else 
			type= "2";
		return Integer.parseInt(type);
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem( int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		//父布局数据
		if (type.equals("1")) {
			ViewHodler viewHodler;
			if (converView== null ) {
				viewHodler = new ViewHodler();
				converView = LayoutInflater.from(context).inflate(R.layout.shop_car_father_item, null);
				viewHodler.tView_shopName=(TextView) converView.findViewById(R.id.textview_shop_car_list_item_shopName);
				viewHodler.tView_sj=(TextView)converView.findViewById(R.id.textview_shop_car_list_item_sj);
				viewHodler.tView_daoda=(TextView)converView.findViewById(R.id.textview_shop_car_list_item_daoda);
				converView.setTag(viewHodler);
			}else {
				viewHodler = (ViewHodler) converView.getTag();
			}
			viewHodler.tView_shopName.setText(list.get(position).getName());
			// Delivery must be an integer string; it is mapped to a label by getDelivery.
			viewHodler.tView_sj.setText(getDelivery(Integer.parseInt(list.get(position).getDelivery())));
			viewHodler.tView_daoda.setText(list.get(position).getDelivery_up()+"元免运费");
		
		}else if (type.equals("2")) {
			// Product rows ignore converView and inflate a fresh layout and holder every time, so
			// each set of listeners below is bound to this position and these views only.
			final ViewHodlerChild holder = new ViewHodlerChild();
			converView = LayoutInflater.from(context).inflate(R.layout.shop_car_list_item_child_item, null);
			holder.layout_checkBox = (LinearLayout) converView.findViewById(R.id.layout_checkBox_shop_car_list_item_child);
			holder.checkBox =(CheckBox) converView.findViewById(R.id.checkbox_shop_car_list_item_child);
			holder.imageView_wine=(ImageView) converView.findViewById(R.id.imageview_shop_car_list_item_child);
			holder.imageView_jian=(ImageView) converView.findViewById(R.id.imageview_shop_car_list_item_child_jian);
			holder.imageView_add=(ImageView) converView.findViewById(R.id.imageview_shop_car_list_item_child_add);
			holder.tView_wineName=(TextView)converView.findViewById(R.id.textview_shop_car_list_item_child_wineName);
			holder.tView_winePrice=(TextView)converView.findViewById(R.id.textview_shop_car_list_item_child_price);
			holder.eText_num=(EditText)converView.findViewById(R.id.edittext_shop_car_list_item_child_num);
			holder.imageView_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the field is empty or not a number, m stays 0 and the minus click does
					// nothing.
					int m = 0;
					try {
						String numberStr = holder.eText_num.getEditableText().toString();
						m = Integer.parseInt(numberStr);
					} catch (Exception e) {
					}
					//如果数量大于1，才让其减
					if(m>1){
						m--;
						// Quantity never goes below 1 through this button. Example: price "12.5"
						// at quantity 3 becomes 2 with subtotal 25.0; if selected, numberAll drops
						// by 1 and priceAll by the rounded unit price 12.5.
						list.get(position).setQuantity(String.valueOf(m));
						//改变小计
						double wine_price =  Double.parseDouble(list.get(position).getPrice())*Integer.parseInt(list.get(position).getQuantity());
						holder.tView_winePrice.setText(String.valueOf(get2_end(wine_price)));
						//改变总价格
						if (isSelectedMap.get(position)) {
							numberAll--;
							double price = get2_end(Double.parseDouble(list.get(position).getPrice()));
							priceAll -= price;
						}
						// Setting the text fires the TextWatcher below, whose afterTextChanged
						// stores the quantity again and, when the box is checked, recomputes both
						// totals from every selected row and calls the listener.
						holder.eText_num.setText(String.valueOf(m));
						if (m == 1) {
							holder.imageView_jian.setImageResource(R.drawable.jian_1);
						}else {
							holder.imageView_jian.setImageResource(R.drawable.jian_2);
						}
					}
				}
			});
			holder.imageView_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An unreadable field gives 0, so plus then sets the quantity to 1.
					int m = 0;
					try {
						String numberStr = holder.eText_num.getEditableText().toString();
						m = Integer.parseInt(numberStr);
					} catch (Exception e) {
					}
					m++;
					list.get(position).setQuantity(String.valueOf(m));
					//改变小计
					double wine_price =  Double.parseDouble(list.get(position).getPrice())*Integer.parseInt(list.get(position).getQuantity());
					holder.tView_winePrice.setText(String.valueOf(get2_end(wine_price)));
					//改变总价格
					if (holder.checkBox.isChecked()) {
						numberAll++;
						double price = get2_end(Double.parseDouble(list.get(position).getPrice()));
						priceAll += price;
					}
					holder.eText_num.setText(String.valueOf(m));
					if (m >= 1) {
						holder.imageView_jian.setImageResource(R.drawable.jian_2);
					}
				}
			});
			holder.layout_checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					// The box is toggled here from the enclosing layout's click, so deselecting
					// removes this row's whole quantity and rounded line total from the totals and
					// selecting adds them back, e.g. 2 at 12.5 moves numberAll by 2 and priceAll
					// by 25.0.
					if(holder.checkBox.isChecked()){
						//与价格相关的东西
						numberAll -= Integer.parseInt(list.get(position).getQuantity());
						double wine_price =  Double.parseDouble(list.get(position).getPrice())*Integer.parseInt(list.get(position).getQuantity());
						priceAll -= get2_end(wine_price);
						holder.checkBox.setChecked(false);
					}else{
						numberAll += Integer.parseInt(list.get(position).getQuantity());
						double wine_price =  Double.parseDouble(list.get(position).getPrice())*Integer.parseInt(list.get(position).getQuantity());
						priceAll +=get2_end(wine_price);
						holder.checkBox.setChecked(true);
					}
					
					isSelectedMap.put(position, holder.checkBox.isChecked());
					if (listener!=null) {
						int shopNumber = 0;
						int shopNumber_yes = 0;
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getType().equals("2")) {
								if (isSelectedMap.get(i)) {
									shopNumber_yes++;
								}
								shopNumber++;
							}
						}
						// isAll is true only when at least one product row exists and all are
						// selected: 3 of 3 gives true, 2 of 3 false, and a cart with no product
						// rows false.
						boolean isAll = false;
						if (shopNumber_yes != 0 ) {
							if (shopNumber == shopNumber_yes) {
								isAll =  true;
							}
						}
						listener.changeState(isAll,priceAll,numberAll);
					}
				}
				
			});
			holder.eText_num.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					if (!TextUtils.isEmpty(s.toString().trim())) {
						Long.parseLong(s.toString().trim());
					}

					if (s.toString().equals("")) {
					}
					
					// Empty text or a value of 1 or less shows jian_1, anything above 1 shows
					// jian_2. Text that is not an int makes parseInt throw.
					if (s!= null &&  !s.toString().equals("") && Integer.parseInt(s.toString())>1) {
						holder.imageView_jian.setImageResource(R.drawable.jian_2);
					}else {
						holder.imageView_jian.setImageResource(R.drawable.jian_1);
					}

					// A leading zero only shows a toast; afterTextChanged still stores the text as
					// the quantity.
					if (s != null && s.toString().startsWith("0")) {
						Tools.setToast(context, "数量输入不合法，请重新输入!");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s!=null && !"".equals(s.toString())) {
						// Keeps the cursor at the end after each edit. Empty text leaves the
						// stored quantity unchanged.
						holder.eText_num.setSelection(holder.eText_num.getText().length());
						list.get(position).setQuantity(s.toString().trim());
						//改变小计
						double wine_price =  Double.parseDouble(list.get(position).getPrice())*Integer.parseInt(list.get(position).getQuantity());
						holder.tView_winePrice.setText(String.valueOf(get2_end(wine_price)));
						//改变总价格
						if (holder.checkBox.isChecked()) {
							// Totals are rebuilt from scratch rather than adjusted, summing
							// quantity and rounded quantity times price for each selected product
							// row; unchecked rows skip this, so typing in them changes only their
							// subtotal.
							priceAll = 0;
							numberAll = 0;
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getType().equals("2")) {
									if (isSelectedMap.get(i)) {
										numberAll += Integer.parseInt(list.get(i).getQuantity());
										double price = get2_end(Integer.parseInt(list.get(i).getQuantity())*Double.parseDouble(list.get(i).getPrice()));
										priceAll += price;
									}
								}
							}
							if (listener!=null) {
								int shopNumber = 0;
								int shopNumber_yes = 0;
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getType().equals("2")) {
										if (isSelectedMap.get(i)) {
											shopNumber_yes++;
										}
										shopNumber++;
									}
								}
								boolean isAll = false;
								if (shopNumber_yes != 0 ) {
									if (shopNumber == shopNumber_yes) {
										isAll =  true;
									}
								}
								listener.changeState(isAll,priceAll,numberAll);
							}
						}
					}
					
				}
			});
			// The checkbox is set from the map before the quantity text, so the setText below,
			// which fires afterTextChanged with the listeners already attached, recomputes totals
			// and calls the listener whenever the row is selected.
			holder.checkBox.setChecked(isSelectedMap.get(position));
			loader.DisplayImage(list.get(position).getPic(), holder.imageView_wine, false);
			holder.tView_wineName.setText(list.get(position).getGoods_name());
			// the code view is never looked up in the layout
			if (holder.tView_wineCode != null) {
				holder.tView_wineCode.setText("编号:"+list.get(position).getGoods_id());
			}
			// Subtotal is price times quantity, rounded by get2_end: "9.99" times 3 gives 29.97.
			double wine_price =  Double.parseDouble(list.get(position).getPrice())*Integer.parseInt(list.get(position).getQuantity());
			holder.tView_winePrice.setText(String.valueOf(get2_end(wine_price)));
			holder.eText_num.setText(list.get(position).getQuantity());
			
		}
		return converView;
	}
	
	
	/**
	 * Views of a shop header row: name, delivery label and the free-shipping threshold.
	 */
	class ViewHodler{
		
		TextView tView_shopName; 
		TextView tView_sj;
		TextView tView_daoda;
	}
	
	class ViewHodlerChild{
		LinearLayout layout_checkBox;
		CheckBox checkBox;
		ImageView imageView_wine;//网络图
		ImageView imageView_jian;
		ImageView imageView_add;
		TextView tView_wineName; 
		TextView tView_wineCode;
		TextView tView_winePrice;
		EditText eText_num;
	}
	
	/**
	 * 让ISSELECTEDMAP中的值全部为真
	 */
	private void init(){
		// Fills one entry per position at construction time, so positions added to the list later
		// have no entry.
		isSelectedMap = new HashMap<Integer, Boolean>();
			
		for (int i = 0 ;i < list.size();i ++ ) {
			isSelectedMap.put(i, true);
		}
	}
	
	private String getDelivery(int flag){
		// Codes 1 to 4 select a distance and delivery-time label; any other code, including 0 or
		// negatives, gets the default label.
		if(flag==1) 
			return "3公里1小时达(同城次日达)";
		else if(flag==2)
			return "3公里2小时达(同城次日达)";
		else if(flag==3)
			return "5公里1小时达(同城次日达)";
		else if(flag==4)
			return "5公里2小时达(同城次日达)";
		else
			return "同城次日达";
	}
	
	/**
	 * 传入一个double然后保留小数点2位，自动四舍五入
	 * @param value
	 * @return
	 */
	private double get2_end(double value) {
		// new BigDecimal(double) takes the exact binary value, so halves are rounded as stored:
		// 3.14159 gives 3.14, but 2.675, stored just below, gives 2.67.
		BigDecimal b = new BigDecimal(value);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	//用于接收价格变化监听器
	public interface  ChangeTotleListener{
		/**
		 * 改变状态
		 * @param isAll 是否全选
		 * @param allPrice  总价格
		 * @param number  选中的总件数
		 */
		public void changeState(boolean isAll,double allPrice,int number);
	}
}
