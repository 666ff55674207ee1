/*
 * Lets the user pick a payment method, a delivery method and a delivery time slot, then returns
 * the three choices to the caller. onCreate binds the views first, then initItems fills the three
 * option maps and either preselects the first option of each or restores a list passed in the
 * intent. Tapping a row opens a list dialog built from that row's map, and the picked entry is
 * written into the matching PeiSongBean. The commit row sends the three beans back as a serialized
 * list in the order payment, delivery, time.
 */
package com.melriNor.ui.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.PeiSongBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ShoppingSendInfoView extends Activity implements View.OnClickListener{

	private LinearLayout layout_zhifu,layout_fukuan,layout_peisong,layout_time,layout_OK;
	private TextView tView_zhifu,tView_fukuan,tView_peisong,tView_time;
	
	private Intent intent;
	/**
	 * Option tables keyed from 1; a bean's id is the key of the option it holds.
	 */
	private Map<Integer, String> map_fukuan=new HashMap<Integer, String>();
	private Map<Integer, String> map_peisong=new HashMap<Integer, String>(); 
	/**
	 * Keys 1 to 6 are morning and afternoon slots for today, tomorrow and the day after; key 7 is
	 * a free-choice entry.
	 */
	private Map<Integer, String> map_time=new HashMap<Integer, String>(); 
	/**
	 * Current selection per row; these are the objects returned on commit.
	 */
	private PeiSongBean bean_fukuan,bean_peisong,bean_time;
	/**
	 * Suffixes appended to each date label to form the two daily slots.
	 */
	private String timeStuck1="09:00-14:00",timeStuck2="14:00-21:00";
	private List<PeiSongBean> list=new ArrayList<PeiSongBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car_send_info);
		
		intent=getIntent();
		bean_fukuan=new PeiSongBean();
		bean_peisong=new PeiSongBean();
		bean_time=new PeiSongBean();
		//初始化头部
		initTile();
		//初始化view
		initView();
		// Must run after initView, because it writes into the text views that initView looks up.
		initItems();
	}
	
	private void initItems() {
		map_fukuan.put(1, "现金");
		map_fukuan.put(2, "POS机");
		map_peisong.put(1, "自提");
		map_peisong.put(2, "商家配送");
		Calendar calendar=Calendar.getInstance();  
		calendar.setTime(new Date());  
		
		// Today's two slots, built from the current date before the calendar is advanced.
		map_time.put(1, getCalendarStr(calendar, timeStuck1));map_time.put(2, getCalendarStr(calendar, timeStuck2));
		// Adding one day rolls the month or year as needed, e.g. 31 January becomes 1 February.
		calendar.add(Calendar.DAY_OF_MONTH, 1);calendar.setTime(calendar.getTime());  
		map_time.put(3, getCalendarStr(calendar, timeStuck1));map_time.put(4, getCalendarStr(calendar, timeStuck2));
		calendar.add(Calendar.DAY_OF_MONTH, 1);calendar.setTime(calendar.getTime());
		map_time.put(5, getCalendarStr(calendar, timeStuck1));map_time.put(6, getCalendarStr(calendar, timeStuck2));
		map_time.put(7, "其他时间");
		
		// Flag 0 (also the default when no extra is sent) preselects key 1 of every map; flag 1
		// restores earlier choices; any other flag leaves the beans empty and the rows unset.
		if(intent.getIntExtra("flag", 0)==0){
			
			bean_fukuan.setId(1);bean_fukuan.setContent(map_fukuan.get(1));
			bean_peisong.setId(1);bean_peisong.setContent(map_peisong.get(1));
			bean_time.setId(1);bean_time.setContent(map_time.get(1));
			tView_fukuan.setText(bean_fukuan.getContent());
			tView_peisong.setText(bean_peisong.getContent());
			tView_time.setText(bean_time.getContent());
			
		}else if(intent.getIntExtra("flag", 0)==1){
			// Reads the list in the same order the commit branch writes it: payment, delivery,
			// time.
			List<PeiSongBean> list=(List<PeiSongBean>) intent.getSerializableExtra("list_peisong");
			bean_fukuan=list.get(0);bean_peisong=list.get(1);bean_time=list.get(2);
			tView_fukuan.setText(bean_fukuan.getContent());
			tView_peisong.setText(bean_peisong.getContent());
			tView_time.setText(bean_time.getContent());
		}
	}
	
	/**
	 * Builds a slot label, e.g. a Thursday 5 March with timeStuck1 gives "3月5日周四:09:00-14:00".
	 */
	private String getCalendarStr(Calendar c,String stucts){
		// Calendar.MONTH counts from 0, hence the +1.
		int month=c.get(Calendar.MONTH)+1;
		int day=c.get(Calendar.DAY_OF_MONTH);
		int week=c.get(Calendar.DAY_OF_WEEK);
		StringBuilder timeStr=new StringBuilder();
		timeStr.append(month).append("月").append(day).append("日")
		.append(getWeekChine(week)).append(stucts);
		return timeStr.toString();
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, to a weekday
	 * label ending in a colon.
	 */
	private String  getWeekChine(int week){
		String week_info="周一:";
		switch (week) {
		case 1:week_info="周日:";break;
		case 2:week_info="周一:";break;
		case 3:week_info="周二:";break;
		case 4:week_info="周三:";break;
		case 5:week_info="周四:";break;
		case 6:week_info="周五:";break;
		case 7:week_info="周六:";break;
		}
		return week_info;
	}
	
	
	private void initView() {
		layout_zhifu=(LinearLayout) findViewById(R.id.layout_peisong_info_zhifu);
		layout_fukuan=(LinearLayout) findViewById(R.id.layout_peisong_info_fukuan);
		layout_peisong=(LinearLayout) findViewById(R.id.layout_peisong_info_peisong);
		layout_time=(LinearLayout) findViewById(R.id.layout_peisong_info_time);
		
		tView_zhifu=(TextView) findViewById(R.id.textview_shop_car_peisong_info_zhifu);
		tView_fukuan=(TextView) findViewById(R.id.textview_shop_car_peisong_info_fukuan);
		tView_peisong=(TextView) findViewById(R.id.textview_shop_car_peisong_info_peisong);
		tView_time=(TextView) findViewById(R.id.textview_shop_car_peisong_info_time);
		
		layout_OK=(LinearLayout) findViewById(R.id.layout_shop_car_sendinfo_commit);
		
		layout_fukuan.setOnClickListener(this);
		layout_peisong.setOnClickListener(this);
		layout_time.setOnClickListener(this);
		layout_OK.setOnClickListener(this);
		
	}
	/**初始化头部*/
	private void initTile() {
		Button btn_back = (Button)findViewById(R.id.btn_back);
		TextView textview_title=(TextView) findViewById(R.id.textview_title);
		textview_title.setText("配送信息");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**付款方式，配送方式，配送时间点击事件*/
	private void showItemsDialog(final int from ,final Map<Integer, String> items){
		// The dialog shows the map's values in the order the map iterates them.
		final String[] strs=handleItemsData(items);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// from is 1 for payment, 2 for delivery; any other value updates the time row.
				if(from==1){
					tView_fukuan.setText(strs[which]);
					// The stored id is the chosen position plus one, so the first item shown gets
					// id 1.
					bean_fukuan.setId(which+1);bean_fukuan.setContent(strs[which]);
				}else if(from==2){
					tView_peisong.setText(strs[which]);
					bean_peisong.setId(which+1);bean_peisong.setContent(strs[which]);
				}else{
					tView_time.setText(strs[which]);
					bean_time.setId(which+1);bean_time.setContent(strs[which]);
				}
			}
		});
		builder.setTitle("请选择");
		builder.create().show();
	}
	/**
	 * Copies the map's values into an array in iteration order; an empty map gives an empty array.
	 */
	private String[] handleItemsData(Map<Integer, String> items){
		List<String> list_fukuan=new ArrayList<String>();
		Set set=items.entrySet();
		Iterator it=set.iterator();
		while(it.hasNext()){
			Entry<Integer, String> entry=(Entry<Integer, String>) it.next();
			list_fukuan.add(entry.getValue());
		}
		String[] strs2=new String[list_fukuan.size()];
		for(int i=0;i<list_fukuan.size();i++){
			strs2[i]=list_fukuan.get(i);
		}
		return strs2;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.layout_peisong_info_fukuan){
			showItemsDialog(1, map_fukuan);
		}else if(v.getId()==R.id.layout_peisong_info_peisong){
			showItemsDialog(2, map_peisong);
		}else if(v.getId()==R.id.layout_peisong_info_time){
			showItemsDialog(3, map_time);
		}else if(v.getId()==R.id.layout_shop_car_sendinfo_commit){
			// Order here fixes the positions that initItems reads back under flag 1.
			list.add(bean_fukuan);list.add(bean_peisong);list.add(bean_time);
			Intent intent=new Intent();
			intent.putExtra("list_peisong", (Serializable) list);
			// -1 is Activity.RESULT_OK, so the caller's onActivityResult receives the list as a
			// success.
			setResult(-1,intent);
			finish();
		}
	}
	
}
