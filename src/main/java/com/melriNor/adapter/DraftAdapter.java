/*
 * Lists saved drafts as draft_item rows showing the title, or 无标题 when the title is empty. When
 * the public delectStatus flag is true, each row shows a delete button. The button removes the
 * draft from the note table by id, drops it from the list and redraws. The flag is read only while
 * binding, so a change shows once rows are bound again.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.BasicInfo;
import com.melriNor.sqlmanager.SQList;

import java.util.List;

public class DraftAdapter extends BaseAdapter{

	private Context context;
	private List<BasicInfo> list;
	public boolean delectStatus=false;
	
	public DraftAdapter(List<BasicInfo> list,Context context){
		this.context=context;
		this.list=list;
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if (converView==null) {
			hodler=new ViewHodler();
			converView=LayoutInflater.from(context).inflate(R.layout.draft_item,null);
			hodler.txt_name=(TextView)converView.findViewById(R.id.home_search_item_nickname);
			hodler.img_delect=(Button)converView.findViewById(R.id.search_user_item_img1);
			converView.setTag(hodler);
		}else{
			hodler=(ViewHodler)converView.getTag();
		}
		
		final BasicInfo info=list.get(position);
		final int id = info.getId();
		// Captured at bind time. After a removal, notifyDataSetChanged rebinds every row, so later
		// taps use fresh positions.
		final int location=position;
		if (!info.getCname().equals("")) {
			hodler.txt_name.setText(info.getCname());
		}else {
			hodler.txt_name.setText("无标题");
		}
		if (delectStatus) {
			hodler.img_delect.setVisibility(View.VISIBLE);
			hodler.img_delect.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					delectData(id);
					list.remove(location);
					notifyDataSetChanged();
				}
			});
		}else {
			// INVISIBLE keeps the button's space, so the title does not shift between modes.
			hodler.img_delect.setVisibility(View.INVISIBLE);
		}
		
		return converView;
	}

	
	static class ViewHodler{
		  TextView txt_name;
		  Button img_delect;
	}
	
	/**
	 * Builds the statement by joining the int id onto it, so id 12 gives "delete from note where
	 * id = 12". SQList.DeleteNote then runs it.
	 */
	private void delectData(int id) {
		String deleteSql = "delete from note where id = "+id;
		new SQList(context).DeleteNote(deleteSql);
	}
}
