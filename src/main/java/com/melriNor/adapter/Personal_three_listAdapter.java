/*
 * Binds a list of Userinfos to user rows showing avatar, nickname, badge icons and a follow
 * button, and sends follow, unfollow or remove-fan requests when that button is tapped. A tap
 * stores the row position in position2, shows a progress dialog and calls initThread, which runs
 * the request on a background thread. The reply comes back through the shared handler field, which
 * updates or removes the list entry and redraws. The tag given to the constructor picks the mode:
 * "粉丝" makes every button remove a fan, and any other tag toggles following.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.been.Userinfos;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Personal_three_listAdapter extends BaseAdapter{
	
	/**
	 * Caches a row's child views and its bound user; it is kept as the row view's tag so recycled
	 * rows skip the findViewById lookups.
	 */
	public class Viewhold{
		public Userinfos user;
		public TextView name,followState;
		public ImageView avatar,expert,per,level;
		public View follow;
	}
	private static final int ACT_GET = 1;
	private static final int MSG_GET = 2;
	private static final int MSG_NET_FAILE = 0;
	private ArrayList<Userinfos> list=null;
	private XListView mlistview;
	private String tag;
	/**
	 * Position of the last tapped row, read by handler when the reply arrives; it holds one
	 * pending position at a time.
	 */
	private int position2;
	private Context context;
	private ImageLoader mImageLoader;
	public TextView followState2;
	private Logininfo logininfo;
	public Personal_three_listAdapter(Context context ,ArrayList<Userinfos> list,XListView mlistview,String tag) {
		this.list = list;
		this.context=context;
		this.mlistview=mlistview;
		this.tag=tag;
		logininfo=new Logininfo(context);
		mImageLoader=new ImageLoader(context);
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
		// For any position below the size the modulo leaves the index unchanged, e.g. position 3
		// with 10 users gives 3; an empty list makes the modulo throw ArithmeticException.
		return list.get(position%list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("getView=======");
		Viewhold vd;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.person_three_item, null);
			vd=new Viewhold();
			vd.avatar=(ImageView) convertView.findViewById(R.id.person_three_useravatar);
			vd.name=(TextView) convertView.findViewById(R.id.person_three_name);
			vd.follow=convertView.findViewById(R.id.person_three_follow);
			vd.followState=(TextView) convertView.findViewById(R.id.person_three_follow_text);
			vd.expert=(ImageView) convertView.findViewById(R.id.person_three_expert);
			vd.per=(ImageView) convertView.findViewById(R.id.person_three_per);
			vd.level=(ImageView) convertView.findViewById(R.id.person_three_level);
			convertView.setTag(vd);
		}else{
			vd=(Viewhold) convertView.getTag();
		}
		vd.user=list.get(position%list.size());
		// The logged-in user's own row hides the button, so a user cannot follow or remove
		// themselves.
		if(vd.user.getUid().equals(logininfo.getUid())){
			vd.follow.setVisibility(View.GONE);
		}else{
			vd.follow.setVisibility(View.VISIBLE);
			// In fans mode the remove button is shown whatever is_followed holds; otherwise "0"
			// shows the add button and any other value shows the followed state.
			if(tag.equals("粉丝")){
				vd.followState.setBackgroundResource(R.drawable.btn_fans_remove);
			}else{
				if(vd.user.getIs_followed().equals("0")){
					vd.followState.setBackgroundResource(R.drawable.btn_personal_add_guanzhu);
				}else{
					vd.followState.setBackgroundResource(R.drawable.btn_personal_add_guanzhu_ok);
				}
			}
			
		}
		vd.name.setText(vd.user.getNickname());
		String avatarUrl=vd.user.getAvatar();
		if(avatarUrl!=null&&!avatarUrl.equals("")){
			mImageLoader.DisplayImage(avatarUrl, vd.avatar, false);
		}else{
			vd.avatar.setImageDrawable(null);
		}
		
		// Badge fields are strings, and any value other than "0" shows the badge.
		if(!vd.user.getAuth_exp().equals("0")){
			vd.expert.setVisibility(View.VISIBLE);
		}else{
			vd.expert.setVisibility(View.GONE);
		}
		if(!vd.user.getAuth_per().equals("0")){
			vd.per.setVisibility(View.VISIBLE);
		}else{
			vd.per.setVisibility(View.GONE);
		}
		// Levels "1" to "4" each pick their own medal drawable; "0" hides the medal view.
		if(!vd.user.getLevel().equals("0")){
			vd.level.setVisibility(View.VISIBLE);
			if(vd.user.getLevel().equals("1")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level1);
			}else if(vd.user.getLevel().equals("2")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level2);
			}else if(vd.user.getLevel().equals("3")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level3);
			}else if(vd.user.getLevel().equals("4")){
				vd.level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level4);
			}
		}else{
			vd.level.setVisibility(View.GONE);
		}
		//关注/移除粉丝
		final Viewhold viewhold=vd;
		vd.follow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(Tools.IsNetWork(context)==0){
					Tools.setToast(context, context.getString(R.string.net_fail));
				}else{
					// The position is stored before the request starts so the handler knows which
					// entry to change or remove.
					position2=position;
					Tools.setDialog(context);
					// Follow and unfollow both build parameters with setFollow and differ only in
					// the endpoint name; only is_followed values "1" and "0" send a request.
					if(tag.equals("粉丝")){
						List<NetInfo> Netlist=NetParameters.setcanclefans(logininfo.getUid(), viewhold.user.getUid());
						initThread(Netlist,"user.unfans");
					}else{
						if(viewhold.user.getIs_followed().equals("1")){
							List<NetInfo> Netlist=NetParameters.setFollow(logininfo.getUid(),viewhold.user.getUid());
							initThread(Netlist,"user.unfollow");
						}else if(viewhold.user.getIs_followed().equals("0")){
							List<NetInfo> Netlist=NetParameters.setFollow(logininfo.getUid(),viewhold.user.getUid());
							initThread(Netlist,"user.follow");
						}
					}
					
					
				}
			}
		});
		//跳转到个人主页
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Tools.IsNetWork(context)==0){
					Tools.setToast(context, context.getString(R.string.net_fail));
				}else{
					// Tapping another user's row logs an analytics event and opens
					// Personal_otherView with that user's uid; tapping one's own row does nothing.
					if(!viewhold.user.getUid().equals(logininfo.getUid())){
						MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");
						Intent it=new Intent(context,Personal_otherView.class);
						it.putExtra("uid",viewhold.user.getUid());
						context.startActivity(it);
					}
				}
			}
		});
		// Created in getView, so it belongs to the UI thread and handleMessage may touch the list
		// and the views; each getView call replaces the previous handler.
		handler=new Handler(){ 
			public void handleMessage(android.os.Message msg) {
				// The progress dialog shown on tap is dismissed for every reply, success or
				// failure.
				Tools.dismissProgressDialog();
				switch(msg.what){
				case MSG_NET_FAILE:
					Tools.setToast(context, context.getString(R.string.net_fail));
					break;
				case MSG_GET:
					// JsonParseUtil.tag is a static flag, read here as the outcome of the parsed
					// reply; when it is false nothing changes.
					if(JsonParseUtil.tag){
						if(tag.equals("粉丝")){
							// Fans mode drops the entry at position2; otherwise is_followed flips,
							// e.g. "1" becomes "0", so the next getView shows the add button.
							list.remove(position2);
							refersh();
						}else{
							if(list.get(position2).getIs_followed().equals("1")){
								list.get(position2).setIs_followed("0");
							}else{
								list.get(position2).setIs_followed("1");
							}
						}
						refersh();
						
					}
					break;
				}
			};
		};
		return convertView;
	}
	//关注和移除粉丝的联网操作
	private void initThread(final List<NetInfo> Netlist,final String url){
		new Thread(){
			public void run() {
				Message msg=handler.obtainMessage();
				if(Tools.IsNetWork(context)==0){
					msg.what=MSG_NET_FAILE;
				}else{
					String jsonstr=Net.setNet(Netlist,url);
					if(jsonstr!=null){
						msg.what=MSG_GET;
						JsonParseUtil.getUserActResult(jsonstr);
					}else{
						msg.what=MSG_NET_FAILE;
					}
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	Handler handler;	
	
	/**
	 * Swaps in the given list object itself and redraws; position2 keeps its old value.
	 */
	public void datachanged(ArrayList<Userinfos> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
