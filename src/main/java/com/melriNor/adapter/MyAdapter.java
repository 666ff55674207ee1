/*
 * Shows a shopping cart as an expandable list, with one group per delivery address and one child
 * row per cart item, and keeps running totals in numberAll and priceAll. Tapping a group checks it
 * and unchecks one other checked group, then sums all that group's items into the totals. Child
 * rows let the user check an item, step its quantity with minus and plus images, or type a
 * quantity. Every quantity change goes through a TextWatcher that caps it at 999, may report it
 * through ChangeCartProNumber, and recomputes the totals for ChangeTotleListener. Both click paths
 * and the watcher read and write the shared groupList model.
 */
package com.melriNor.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.ShoppingCarAddressChild;
import com.melriNor.been.ShoppingCarAddressGroup;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Tools;

import java.util.List;
import java.util.Locale;

public class MyAdapter extends BaseExpandableListAdapter{
	private Context ctx;
	private List<ShoppingCarAddressGroup> groupList;
	private ImageLoader loader;
	
	/**
	 * Shared running totals. Group clicks and every child quantity watcher overwrite them, and
	 * they are then passed to listener.changeState.
	 */
	public int numberAll = 0;
	public double priceAll = 0.00;
	private ChangeTotleListener listener;
	private ChangeCartProNumber listener2;
	LayoutInflater inflater;
	
	/**
	 * The adapter works on the caller's list directly, so toggles and quantity edits made here
	 * change the objects the caller holds. ctx is later cast to Activity in isWriteModle, so it
	 * must be an Activity.
	 */
	public MyAdapter(Context ctx,List<ShoppingCarAddressGroup> groupList,ChangeTotleListener listener,ChangeCartProNumber listener2) {
		this.ctx = ctx;
		this.groupList = groupList;
		this.listener = listener;
		this.listener2 = listener2;
		loader = new ImageLoader(ctx);
		inflater = LayoutInflater.from(ctx);
	}
	/**
	 * Maps a delivery flag to a label. Flags 1 to 4 each have their own label, and any other
	 * value, such as 0 or 7, falls back to the label used for 1.
	 */
	private String getDelivery(int flag) {
		if(flag==1){
			return "3km一时达";
		}else if (flag==2) {
			return "3km2时达";
		}else if (flag==3) {
			return "5km1时达";
		}else if (flag==4) {
			return "5km2时达";
		}else{
			return "3km一时达";
		}
	}
	public List<ShoppingCarAddressGroup> getGroupList() {
		return groupList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions, and hasStableIds returns false to match, since positions change
	 * when the data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ShoppingCarAddressGroup group = (ShoppingCarAddressGroup)getGroup(groupPosition);
		final ViewHolderGroup holderGroup;
		// Reuses a recycled row through the holder stored in its tag. Only a freshly inflated view
		// looks up its child views.
		if(convertView == null){
			holderGroup = new ViewHolderGroup();
			convertView = inflater.inflate(R.layout.shopping_car_group_item, null);
			holderGroup.layout_group = (LinearLayout) convertView.findViewById(R.id.layout_shoppingCar_group);
			holderGroup.checkBox_group = (CheckBox)convertView.findViewById(R.id.checkbox_shop_car_list_item_child);
			holderGroup.tView_address = (TextView)convertView.findViewById(R.id.textview_shoppingCar_list_item_child_city);
			holderGroup.tv_street = (TextView) convertView.findViewById(R.id.textview_shoppingCar_list_item_child_street);
			convertView.setTag(holderGroup);
		}else{
			holderGroup = (ViewHolderGroup)(convertView.getTag());
			
		}
		holderGroup.tView_address.setText(group.getPosition());
		// The street line is hidden when the address is null or empty, and it is made visible
		// again otherwise, because a recycled row may have hidden it.
		if(TextUtils.isEmpty(group.getAddress())){
			holderGroup.tv_street.setVisibility(View.GONE);
		}else {
			holderGroup.tv_street.setVisibility(View.VISIBLE);
			holderGroup.tv_street.setText(group.getAddress());
		}
		holderGroup.checkBox_group.setChecked(group.isChecked());
		// A new listener is attached on every bind and captures the current group, so a recycled
		// row always acts on the group it now shows.
		holderGroup.layout_group.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				group.changeChecked();
				notifyDataSetChanged();
				// Unchecks only the first other group that is checked. If at most one group was
				// checked beforehand, at most one stays checked afterwards.
				for(int i=0;i<groupList.size();i++){
					if(groupList.get(i).isChecked() && groupList.get(i) != group){
						groupList.get(i).changeChecked();
						break;
					}
				}
				// The totals here count every item in the group, whatever each item's own checked
				// state. The watcher path counts only checked items.
				if(group.isChecked()){
					priceAll = 0.00;
					numberAll = 0;
					List<ShoppingCarAddressChild> list = group.getChildList();
					for(int j = 0;j<list.size();j++){
						numberAll+=Integer.parseInt(list.get(j).getQuantity());
						// Each line total is rounded to two decimals before it is added. For
						// example, price 0.333 × quantity 3 gives "1.00", so 1.00 is added.
						// Locale.US keeps a dot as the decimal separator so that parseDouble can
						// read the string back.
						String str = String.format(Locale.US, "%.2f", Double.parseDouble(list.get(j).getPrice())*Integer.parseInt(list.get(j).getQuantity()));
						priceAll += Double.parseDouble(str);
					}
				}else{
					priceAll = 0.00;
					numberAll = 0;
				}
				listener.changeState(false, priceAll, numberAll);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {		
				// This method never uses convertView. Each call inflates a new row and creates a
				// new holder, so requestAble starts as false for every bound row.
				ViewHodlerChild holder = new ViewHodlerChild();
				View view;
				final ShoppingCarAddressChild child = (ShoppingCarAddressChild) getChild(groupPosition, childPosition);
				// Type "1" selects the layout with a shop header that shows the shop name and
				// delivery info. Any other value uses the plain layout. getType() must not be
				// null.
				if (child.getType().equals("1")) {
					view = LayoutInflater.from(ctx).inflate(
							R.layout.shop_car_list_item_child_item2, null);
					holder.layout_shopInfo = (LinearLayout) view
							.findViewById(R.id.layout_shopcar_shopInfo_extro);
					holder.tView_shopName = (TextView) view
							.findViewById(R.id.textview_shop_car_list_item_shopName);
					holder.tView_sj = (TextView) view
							.findViewById(R.id.textview_shop_car_list_item_sj);
					holder.tView_daoda = (TextView) view
							.findViewById(R.id.textview_shop_car_list_item_daoda);
					holder.tView_shopName.setText(child.getName());
					holder.layout_checkBox = (LinearLayout) view
							.findViewById(R.id.layout_checkBox_shop_car_list_item_child);
					holder.checkBox = (CheckBox) view
							.findViewById(R.id.checkbox_shop_car_list_item_child);
					holder.imageView_wine = (ImageView) view
							.findViewById(R.id.imageview_shop_car_list_item_child);
					holder.imageView_jian = (ImageView) view
							.findViewById(R.id.imageview_shop_car_list_item_child_jian);
					holder.imageView_add = (ImageView) view
							.findViewById(R.id.imageview_shop_car_list_item_child_add);
					holder.tView_wineName = (TextView) view
							.findViewById(R.id.textview_shop_car_list_item_child_wineName);
					holder.tView_winePrice = (TextView) view
							.findViewById(R.id.textview_shop_car_list_item_child_price);
					holder.eText_num = (EditText) view
							.findViewById(R.id.edittext_shop_car_list_item_child_num);
					holder.eText_num.clearFocus();
					holder.checkBox.setChecked(child.isChecked());
					// A null delivery, an empty one, or the literal text "null" hides the shop
					// info. Any other value must parse as an int, and getDelivery then turns it
					// into a label.
					if (child.getDelivery() == null
							|| child.getDelivery().equals("")
							|| child.getDelivery().equals("null")) {
						holder.layout_shopInfo.setVisibility(View.GONE);
					} else {
						holder.layout_shopInfo.setVisibility(View.VISIBLE);
						holder.tView_sj.setText(getDelivery(Integer.parseInt(child
								.getDelivery())));
						holder.tView_daoda.setText(child.getDelivery_up() + "元免运费");
					}
					// The listener looks the item up again by position instead of using the
					// captured child. If the item's group is unchecked, it unchecks one other
					// checked group so that checked items stay under a single address.
					holder.layout_checkBox
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ShoppingCarAddressChild child = groupList.get(groupPosition).getChildList().get(childPosition);
									if (groupList.get(groupPosition).isChecked() == false) {
										for (int i = 0; i < groupList.size(); i++) {
											if (groupList.get(i).isChecked()
													&& groupList.get(i) != groupList.get(groupPosition)) {
												groupList.get(i).changeChecked();
												break;
											}
										}
									}
									// The totals are not recomputed here. notifyDataSetChanged
									// rebinds the visible child rows, and each rebind's final
									// setText fires the watcher, which does the recomputing.
									child.changeChecked();
									notifyDataSetChanged();
								}
							});
					// Steps the quantity down by one, reading it from the field rather than from
					// the model.
					holder.imageView_jian.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int quantity = 0;
									try {
										Editable editable = holder.eText_num.getEditableText();
										quantity = Integer.parseInt(editable.toString());
									} catch (Exception e) {
										
									}
									// Unparsable text leaves quantity at 0, so empty or invalid input,
									// like a value of 1 or less, changes nothing.
									if(quantity<=1){
										
									}else{
										// Setting requestAble makes the afterTextChanged that
										// follows the setText below report the new quantity
										// through listener2.
										holder.requestAble = true;
										quantity--;
										// The quantity must be stored before the price line,
										// because the price is computed from child.getQuantity().
										// For example, text "3" at price 12.50 gives quantity 2
										// and a shown price of 25.00.
										child.setQuantity(String.valueOf(quantity));
										double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
										holder.tView_winePrice.setText(String.valueOf(String.format("%.2f", wine_price)));
										holder.eText_num.setText(String.valueOf(quantity));
										if(quantity==1){
											holder.imageView_jian.setImageResource(R.drawable.jian_1);
										}else{
											holder.imageView_jian.setImageResource(R.drawable.jian_2);
										}
									}
								}
							});
					// Steps the quantity up by one. This path has no cap, but the setText below
					// runs afterTextChanged, which limits values above 999.
					holder.imageView_add.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unparsable or empty text leaves m at 0, so a click then sets the
							// quantity to 1.
							int m = 0;
							try {
								Editable editable = holder.eText_num.getEditableText();
								m = Integer.parseInt(editable.toString());
							} catch (Exception e) {
								
							}
							holder.requestAble = true;
							m++;
							child.setQuantity(String.valueOf(m));
							double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
							holder.tView_winePrice.setText(String.valueOf(String.format("%.2f", wine_price)));
							holder.eText_num.setText(String.valueOf(m));
							
							// Any result of 1 or more switches the minus image to its enabled
							// look, because a further minus click now reaches the decrement branch
							// when the value is above 1.
							if(m>=1){
								holder.imageView_jian.setImageResource(R.drawable.jian_2);
							}
						}
					});
					
					// The watcher is added before the final setText of the bind, so binding the
					// row runs afterTextChanged once with the stored quantity.
					holder.eText_num.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start,int before, int count) {
							if(!TextUtils.isEmpty(s.toString().trim())){
								// The result is discarded. The only effect of this call is that
								// text which is not a valid long throws here.
								Long.parseLong(s.toString().trim());
							}
							
							if(s.toString().equals("")){

							}
							// The minus image shows its enabled look only for values above 1.
							// Empty text, 1, or 0 shows the disabled look.
							if(s!=null && !s.toString().equals("")){
								if(Long.parseLong(s.toString())>1){
									holder.imageView_jian.setImageResource(R.drawable.jian_2);
								}else{
									holder.imageView_jian.setImageResource(R.drawable.jian_1);
								}
							}else{
								holder.imageView_jian.setImageResource(R.drawable.jian_1);
							}
							// Any leading zero, as in "0" or "05", shows a warning toast. The text
							// itself stays as typed.
							if(s!=null && s.toString().startsWith("0")){
								Tools.setToast(ctx, "数量输入不合法，请重新输入!");
							}
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							
						}
						@Override
						public void afterTextChanged(Editable s) {
							// Empty text changes nothing, so the item keeps its last stored
							// quantity while the field is cleared for retyping.
							if(s==null || "".equals(s.toString())){
							}else{
								//超过999件，限制为999件
								if(Long.parseLong(s.toString())>999){
									// The nested setText("999") runs this method again with "999",
									// which takes the else branch. The outer call then continues
									// with the quantity already set to "999".
									child.setQuantity("999");
									holder.eText_num.setText("999");
									Tools.setToast(ctx, "一件商品最多只能购买999件");
								}else{
									child.setQuantity(s.toString().trim());
								}
								
								// The new quantity is reported if a plus or minus click set
								// requestAble on this row. Otherwise it is reported only when the
								// window's soft input mode is 0. requestAble is never reset once
								// set.
								if(holder.requestAble){
									listener2.changeNumber(child.getQuantity(),child);
								}else{
									if(isWriteModle()){
										listener2.changeNumber(child.getQuantity(),child);
									}
								}
								
								// Moves the cursor to the end, because setText, as in the 999 cap,
								// places the cursor at the start.
								holder.eText_num.setSelection(holder.eText_num.getText().length());
								double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
								holder.tView_winePrice.setText(String.valueOf(String.format("%.2f", wine_price)));
								// Recomputes the totals from only the first checked group, and
								// within it only from checked items. Each line is rounded to two
								// decimals as in the group click.
								priceAll = 0.00;
								numberAll = 0;
								for(int i = 0;i<groupList.size();i++){
									if(groupList.get(i).isChecked()){
										List<ShoppingCarAddressChild> list = groupList.get(i).getChildList();
										for(int j = 0;j<list.size();j++){
											if(list.get(j).isChecked()){
												numberAll+=Integer.parseInt(list.get(j).getQuantity());
												String str = String.format(Locale.US, "%.2f", Double.parseDouble(list.get(j).getPrice())*Integer.parseInt(list.get(j).getQuantity()));
												priceAll += Double.parseDouble(str);
											}
										}
										// Only one group is summed. Any later checked group is
										// ignored.
										break;
									}
								}
								listener.changeState(false, priceAll, numberAll);
							}
						}
					});
					// This is the initial bind of the image, name and price. The setText on the
					// last line of this branch fires the watcher added above.
					loader.DisplayImage(child.getPic(), holder.imageView_wine,false);
					holder.tView_wineName.setText(child.getGoods_name());
					double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
					holder.tView_winePrice.setText(String.format("%.2f", wine_price));
					holder.eText_num.setText(child.getQuantity());
				}else{
					// The plain layout has no shop header. Its listeners and watcher behave the
					// same as in the type "1" branch.
					view = LayoutInflater.from(ctx).inflate(R.layout.shop_car_list_item_child_item, null);
					holder.layout_checkBox = (LinearLayout) view.findViewById(R.id.layout_checkBox_shop_car_list_item_child);
					holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox_shop_car_list_item_child);
					holder.imageView_wine = (ImageView)view.findViewById(R.id.imageview_shop_car_list_item_child);
					holder.imageView_jian = (ImageView)view.findViewById(R.id.imageview_shop_car_list_item_child_jian);
					holder.imageView_add = (ImageView)view.findViewById(R.id.imageview_shop_car_list_item_child_add);
					holder.tView_wineName = (TextView)view.findViewById(R.id.textview_shop_car_list_item_child_wineName);
					holder.tView_winePrice = (TextView)view.findViewById(R.id.textview_shop_car_list_item_child_price);
					holder.eText_num = (EditText)view.findViewById(R.id.edittext_shop_car_list_item_child_num);
					holder.eText_num.clearFocus();
					holder.checkBox.setChecked(child.isChecked());
					holder.layout_checkBox.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// This performs the same single-address selection as the type "1"
							// checkbox, and the rebind that follows refreshes the totals.
							ShoppingCarAddressChild child = groupList.get(groupPosition).getChildList().get(childPosition);
							if(groupList.get(groupPosition).isChecked()==false){
								for(int i = 0;i<groupList.size();i++){
									if(groupList.get(i).isChecked() && groupList.get(i) != groupList.get(groupPosition)){
										groupList.get(i).changeChecked();
										break;
									}
								}
							}
							child.changeChecked();
							notifyDataSetChanged();
						}
					});
					holder.imageView_jian.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int quantity = 0;
							try {
								Editable editable = holder.eText_num.getEditableText();
								quantity = Integer.parseInt(editable.toString());
							} catch (Exception e) {
								
							}
							// Empty or invalid text parses to 0 and, like a value of 1 or less, is
							// ignored.
							if(quantity<=1){
								
							}else{
								holder.requestAble = true;
								quantity--;
								child.setQuantity(String.valueOf(quantity));
								double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
								holder.tView_winePrice.setText(String.format("%.2f", wine_price));
								holder.eText_num.setText(String.valueOf(quantity));
								if(quantity==1){
									holder.imageView_jian.setImageResource(R.drawable.jian_1);
								}else{
									holder.imageView_jian.setImageResource(R.drawable.jian_2);
								}
							}
						}
					});
					holder.imageView_add.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int m = 0;
							try {
								Editable editable = holder.eText_num.getEditableText();
								m = Integer.parseInt(editable.toString());
							} catch (Exception e) {
								
							}
							// As in the type "1" branch, this lets the watcher report the value
							// that the setText below writes.
							holder.requestAble = true;
							m++;
							child.setQuantity(String.valueOf(m));
							double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
							holder.tView_winePrice.setText(String.format("%.2f", wine_price));
							holder.eText_num.setText(String.valueOf(m));
							
							if(m>=1){
								holder.imageView_jian.setImageResource(R.drawable.jian_2);
							}
						}
					});
					
					holder.eText_num.addTextChangedListener(new TextWatcher() {
						

						
						@Override
						public void onTextChanged(CharSequence s, int start,int before, int count) {
							// As above, the parse only matters in that non-numeric text throws.
							if(!TextUtils.isEmpty(s.toString().trim())){
								Long.parseLong(s.toString().trim());
							}
							
							if(s.toString().equals("")){

							}
							if(s!=null && !s.toString().equals("")){
								if(Long.parseLong(s.toString())>1){
									holder.imageView_jian.setImageResource(R.drawable.jian_2);
								}else{
									holder.imageView_jian.setImageResource(R.drawable.jian_1);
								}
							}else{
								holder.imageView_jian.setImageResource(R.drawable.jian_1);
							}
							if(s!=null && s.toString().startsWith("0")){
								Tools.setToast(ctx, "数量输入不合法，请重新输入!");
							}
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start,int count, int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							if(s==null || "".equals(s.toString())){
							}else{
								//超过999件，限制为999件
								if(Long.parseLong(s.toString())>999){
									child.setQuantity("999");
									holder.eText_num.setText("999");
									Tools.setToast(ctx, "一件商品最多只能购买999件");
								}else{
									child.setQuantity(s.toString().trim());
								}
								
								// The report happens after a plus or minus click on this row, or
								// when typing while the window's soft input mode is 0.
								if(holder.requestAble){
									//监听
									listener2.changeNumber(child.getQuantity(),child);
								}else{
									if(isWriteModle()){
										listener2.changeNumber(child.getQuantity(),child);
									}
								}
								
								holder.eText_num.setSelection(holder.eText_num.getText().length());
								double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
								holder.tView_winePrice.setText(String.format("%.2f", wine_price));
								priceAll = 0.00;
								numberAll = 0;
								// The totals cover checked items of the first checked group only,
								// and changeState always receives false.
								for(int i = 0;i<groupList.size();i++){
									if(groupList.get(i).isChecked()){
										List<ShoppingCarAddressChild> list = groupList.get(i).getChildList();
										for(int j = 0;j<list.size();j++){
											if(list.get(j).isChecked()){
												numberAll+=Integer.parseInt(list.get(j).getQuantity());
												String str = String.format(Locale.US, "%.2f", Double.parseDouble(list.get(j).getPrice())*Integer.parseInt(list.get(j).getQuantity()));
												priceAll += Double.parseDouble(str);
											}
										}
										break;
									}
								}
								listener.changeState(false, priceAll, numberAll);
							}
						}
					});
					loader.DisplayImage(child.getPic(), holder.imageView_wine,false);
					holder.tView_wineName.setText(child.getGoods_name());
					double wine_price = Double.parseDouble(child.getPrice())*Integer.parseInt(child.getQuantity());
					holder.tView_winePrice.setText(String.format("%.2f", wine_price));
					holder.eText_num.setText(child.getQuantity());
				}
				return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Returns true only when the activity window's softInputMode is 0, which means no soft input
	 * state or adjust flag is set. The cast throws if ctx is not an Activity.
	 */
	private boolean isWriteModle(){
		if(((Activity) ctx).getWindow().getAttributes().softInputMode==0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Receives the recomputed totals. This adapter always passes false as the first argument.
	 */
	public interface ChangeTotleListener{
		void changeState(boolean isSelectAll,double totlePrice,int totleNumber);
	}
	/**
	 * Receives the item's new quantity string along with the item itself after a watcher accepts
	 * an edit.
	 */
	public interface ChangeCartProNumber{
		void changeNumber(String changeNum, ShoppingCarAddressChild child);
	}
	
	class ViewHolderGroup {
		LinearLayout layout_group;
		CheckBox checkBox_group;
		TextView tView_address;
		TextView tv_street;
	}
	
	/**
	 * Each child bind creates a new holder, and the row's listeners capture it.
	 */
	class ViewHodlerChild{
	    LinearLayout layout_shopInfo;
		LinearLayout layout_checkBox;
		CheckBox checkBox;
		TextView tView_shopName;
		TextView tView_sj;
		TextView tView_daoda;
		ImageView imageView_wine;
		ImageView imageView_add;
		ImageView imageView_jian;
		TextView tView_wineName;
		TextView tView_winePrice;
		EditText eText_num;
		/**
		 * Becomes true after the first plus or minus click on the row and is never reset, so later
		 * typed changes are reported whatever the soft input mode is.
		 */
		boolean requestAble = false;
	}
}
