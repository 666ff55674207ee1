/*
 * Backs an expandable list in which each group is a Jiuzhuang_level, and its children are the
 * JiuZhuangDetailInfo entries at the same index of childList. The two lists must therefore be kept
 * the same length and order. Child rows show cname and fname through a Holder cached in the view
 * tag. Group rows show the level name, a child count, an expand arrow and a level badge, which
 * setImg picks from the group index and the jiuzhuang name given at construction. Ids are
 * positions and hasStableIds is false.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.been.datainfo.Jiuzhuang_level;

import java.util.List;

public class NotAdapter extends BaseExpandableListAdapter {
	private List<Jiuzhuang_level> level_List;
	private List<List<JiuZhuangDetailInfo>> childList;
	private Context Context;
	private String jiuzhuang;
	
	public NotAdapter(List<Jiuzhuang_level> levelList, List<List<JiuZhuangDetailInfo>> childList,String jiuzhuang,Context ctx) {
		this.level_List = levelList;
		this.childList = childList;
		this.Context = ctx;
		this.jiuzhuang=jiuzhuang;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(Context, R.layout.jiuzhuanglist_item,
					null);
			holder.cname = (TextView) convertView.findViewById(R.id.cname);
			holder.fname = (TextView) convertView.findViewById(R.id.fname);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JiuZhuangDetailInfo info = childList.get(groupPosition).get(
				childPosition);
		holder.cname.setText(info.getCname());
		holder.fname.setText(info.getFname());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads childList by group index, so childList needs an inner list for every group.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return level_List.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return level_List.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Any exception while binding, such as a group index with no child list, is printed, and
		// the row is returned as far as it was filled.
		try {
			if (convertView == null) {
				convertView = View.inflate(Context, R.layout.notemum, null);
				
			} 
			int size =childList.get(groupPosition).size();
			Jiuzhuang_level info_level=level_List.get(groupPosition);
			TextView txt_name = (TextView) convertView.findViewById(R.id.name);
			TextView txt_size = (TextView) convertView.findViewById(R.id.size);
			ImageView img = (ImageView) convertView.findViewById(R.id.img_change);
			ImageView img1 = (ImageView) convertView.findViewById(R.id.img2);
			txt_name.setText(info_level.getName());
			// The count reads like "(3个)" and is hidden when the group has no children, so an
			// empty level shows only its name.
			txt_size.setText("("+size+"个)");
			if (size==0) {
				txt_size.setVisibility(TextView.GONE);
			}else {
				txt_size.setVisibility(TextView.VISIBLE);
			}
			
			// Expanded groups get the pressed background and the up arrow, and collapsed ones get
			// the normal background and the down arrow. Both cases pass the state on to setImg.
			if (isExpanded) {//is展开时，显示向上箭头，收缩时显示向下箭头
				convertView.setBackgroundResource(R.drawable.btn_mingzhuang_fuliebiao_press);
				img1.setBackgroundResource(R.drawable.icon_1855_list_arrowup);
				setImg(img,groupPosition,true);
			}else {
				convertView.setBackgroundResource(R.drawable.btn_mingzhuang_fuliebiao_normal);
				img1.setBackgroundResource(R.drawable.icon_1855_list_arrowdown);
				setImg(img,groupPosition,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Picks a badge drawable by group index for three classification names. The first maps indices
	 * 0 to 4 to level1 through level5, the second maps 0 to 2 to levela, level1 and level2, and
	 * the third maps 0 and 1 to levela and levelb. For any other name or index the background is
	 * left unchanged, so a reused row keeps its earlier badge.
	 */
	public void setImg(ImageView img,int i,boolean isExpanded){
		if (jiuzhuang.equals("1855梅多克列级酒庄")) {
			if (i==0) {
				img.setBackgroundResource(R.drawable.icon_1855_list_level1_normal);
			}else if (i==1) {
				img.setBackgroundResource(R.drawable.icon_1855_list_level2_normal);
			}else if (i==2) {
				img.setBackgroundResource(R.drawable.icon_1855_list_level3_normal);
			}else if (i==3) {
				img.setBackgroundResource(R.drawable.icon_1855_list_level4_normal);
			}else if (i==4) {
				img.setBackgroundResource(R.drawable.icon_1855_list_level5_normal);
			}
		}else if (jiuzhuang.equals("苏玳和巴萨克列级酒庄")) {
			if (i==0) {
				img.setBackgroundResource(R.drawable.icon_1855_list_levela_normal);
			}else if (i==1) {
				img.setBackgroundResource(R.drawable.icon_1855_list_level1_normal);
			}else if (i==2) {
				img.setBackgroundResource(R.drawable.icon_1855_list_level2_normal);
			}
		}else if (jiuzhuang.equals("圣爱美容列级酒庄")) {
			if (i==0) {
				img.setBackgroundResource(R.drawable.icon_1855_list_levela_normal);
			}else if (i==1) {
				img.setBackgroundResource(R.drawable.icon_1855_list_levelb_normal);
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	class Holder {
		TextView cname, fname;
	}

}
