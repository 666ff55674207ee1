/*
 * Draws an order's log entries as a timeline: the first entry is red with its own dot icon, the
 * others use textcolor_more and a second icon, and the connecting line is hidden on the last
 * entry. Each entry's text is content plus an optional memo; when it contains a full-width or
 * ASCII colon, the part after the last colon is coloured blue and made clickable, and a tap asks
 * for confirmation before opening the dialer with that part as the number.
 */
package com.melriNor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.SmileyParser;

import java.util.HashMap;
import java.util.List;

public class MyOrderdetail_logAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String,String>> list;
	private ImageLoader mimageload;
	
	public MyOrderdetail_logAdapter(Context context, List<HashMap<String,String>> list) {
		this.context=context;
		this.list = list;
        mimageload=new ImageLoader(context);
		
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Viewhold vd;
		if(convertView==null){
			vd=new Viewhold();
			convertView=(LinearLayout)View.inflate(context,R.layout.myorder_detail_log,null);
			vd.point=(ImageView)convertView.findViewById(R.id.order_point);
			vd.line=(ImageView)convertView.findViewById(R.id.order_line);
			vd.content=(TextView)convertView.findViewById(R.id.order_contents);
			vd.time=(TextView)convertView.findViewById(R.id.order_time);
			
			convertView.setTag(vd);
		}else{
			vd=(Viewhold)convertView.getTag();
		}
		HashMap<String,String> log=list.get(position%list.size());
		// Colour and icon are set in both branches because a recycled row may have been the first
		// one before.
		if(position == 0){
			vd.content.setTextColor(context.getResources().getColor(R.color.red));
			vd.point.setBackgroundResource(R.drawable.icon_myorderdetail_point);
		}else{
			vd.content.setTextColor(context.getResources().getColor(R.color.textcolor_more));
			vd.point.setBackgroundResource(R.drawable.icon_myorderdetail_point2);
		}
		// INVISIBLE rather than GONE keeps the line's space, so the last row keeps the same
		// layout.
		if(list.size() != 0 && position == list.size()-1){
			vd.line.setVisibility(View.INVISIBLE);
		}else{
			vd.line.setVisibility(View.VISIBLE);
		}
		vd.time.setText(log.get("createtime"));
		String info = log.get("content");
		// memo must be present in every map; a non-empty memo is appended after two spaces.
		if(!(log.get("memo").equals(""))){
			info = info+"  "+log.get("memo");
		}
		SpannableStringBuilder builder = null;
		// The start and end found in info below are applied to this builder.
		builder = SmileyParser.getInstance().parseSmileySpans(info, context);
		// The full-width colon is tried first. String.split drops trailing empty parts, so "abc:"
		// gives one part and takes the plain-text branch, while "abc:123" gives two.
		String[] strs = new String[]{};
		if(info.contains("：")){
			strs = info.split("：");
		}else if(info.contains(":")){
			strs = info.split(":");
		}
		int n = strs.length;
		if(n > 1){
			// For "abc:123" the last part "123" starts at 4 and ends at 7, so only those
			// characters become the link.
			int start = info.lastIndexOf(strs[n-1]);
			String lastPart = strs[n-1];
			int end = start+lastPart.length();
			setMyTextView_Phone(builder,vd.content,lastPart,start,end);
		}else{
			// The plain branch sets content alone.
			vd.content.setText(log.get("content"));
		}
		return convertView;
	}
	/**
	 * 点击电话号码，拨打电话
	 */
	public void setMyTextView_Phone(SpannableStringBuilder builder,TextView textView,final String phone,int start,int end){
		// Adds a blue colour span and a click span over the same range; the colour span is
		// exclusive-inclusive, so text inserted at its end would also take the colour.
		int currentColor = context.getResources().getColor(R.color.blue);  
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());  
        builder.setSpan(new ForegroundColorSpan(currentColor), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
        TextViewURLSpan_Phone myURLSpan = new TextViewURLSpan_Phone(phone);  
        builder.setSpan(myURLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        textView.setText((builder)); 
	}
	/**
	 * Holds the text after the last colon and treats it as a phone number on tap.
	 */
	class TextViewURLSpan_Phone extends ClickableSpan {  
        private String phone;   
        public TextViewURLSpan_Phone(String url) {
			this.phone = url; 
		}  
        @Override  
        public void updateDrawState(TextPaint ds) {  
            ds.setUnderlineText(false); //不显示下划线
        }  
        @Override  
        public void onClick(View widget) {  
        	// The positive button only closes the dialog; the negative one sends ACTION_DIAL,
        	// which opens the dialer with tel: plus the text filled in and does not place the call
        	// itself.
        	AlertDialog adt = new AlertDialog.Builder(context)  
            .setMessage("是否拨打电话")  
            
            .setPositiveButton("取消", new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) { 
                	
                	return;
                }  
            })  
            .setNegativeButton("拨号", new DialogInterface.OnClickListener() {  
                @Override  
                public void onClick(DialogInterface dialog,int which) {
                	Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
                	context.startActivity(intent);
                	
                	return;
                }  
               
            }).create(); 
       adt.show();
        	
        }
    }
	public class Viewhold{
		ImageView point;
		ImageView line;
		TextView content;
		TextView time;
	}
}
