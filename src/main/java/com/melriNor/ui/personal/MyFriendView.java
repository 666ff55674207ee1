/*
 * Lets the user pick people from their follow list and returns the picks as one mention string to
 * the screen that started it. A worker thread fetches page PAGE, the main-thread handler appends
 * the results to winelist and rebuilds the adapter, and failures roll PAGE back. Tapping a row
 * toggles its check mark and adds or removes that nickname in namelist. The ok image joins
 * namelist into namestr and finishes with it as the "name" extra, while back, by image or key,
 * finishes with an empty name.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.melriNor.R;
import com.melriNor.adapter.MyFriend_listAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.Userinfos;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyFriendView extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private MyFriend_listAdapter useradp;
	private ImageView back,ok;
	private Logininfo logininfo;
	private Handler handler;
	private Handler mHandler;
	private XListView mlistview;
	private ArrayList<Userinfos> winelist=null;
	private ArrayList<Userinfos> winelist2=null;
	private int winelist2_size=0;
	private String url;
	private WineInfo wine;
	/**
	 * Holds each selected nickname with a trailing space, in the order the rows were tapped.
	 */
	public List<String> namelist;
	private static final int MSG_NET_FAILE = 0;
	private static final int ACT_GET = 1;
	private static final int MSG_GET = 2;
	private int PAGE=1;
	private String namestr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriend);
		init();
		handler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(MyFriendView.this, MyFriendView.this
							.getString(R.string.net_fail));
					if (PAGE > 1) {
						PAGE--;
					}
					onLoad();
					break;

				case MSG_GET:
					if (JsonParseUtil.tag) {
						winelist2 = (ArrayList<Userinfos>) msg.obj;
						winelist2_size = winelist2.size();
						// Fewer than 20 results marks the last page and turns load-more off, e.g.
						// 8 results stops further paging.
						if (winelist2_size < 20) {
							mlistview.setPullLoadEnable(false);
						} 
						// p is the old list size, so the view moves to the first appended row.
						int p=winelist.size();
						for(int i=0;i<winelist2.size();i++){
							winelist.add(winelist2.get(i));
						}
						useradp = new MyFriend_listAdapter(MyFriendView.this, winelist);
						mlistview.setAdapter(useradp);
						mlistview.setXListViewListener(MyFriendView.this);
						mlistview.setSelection(p);
					} else if (PAGE > 1) {
						PAGE--;
					}
					onLoad();
					break;
				default:
					break;
				}
			}
		};
		Tools.setDialog(this);
		initThread(ACT_GET);
	}
	
	private void init(){
		logininfo=new Logininfo(getApplicationContext());
		mHandler = new Handler();
		winelist=new ArrayList<Userinfos>();
		namelist=new ArrayList<String>();
		back=(ImageView)findViewById(R.id.myfriend_back);
		ok=(ImageView)findViewById(R.id.myfriend_ok);
		mlistview=(XListView)findViewById(R.id.myfriend_list);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		mlistview.setPullRefreshEnable(false);
		mlistview.setPullLoadEnable(true);
		mlistview.setFooterDividersEnabled(false);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Userinfos person= (Userinfos) mlistview.getItemAtPosition(arg2);
				ImageView ok=(ImageView)arg1.findViewById(R.id.myfriend_select);
				// The row's visible check mark decides the toggle; the item's is_selected flag and
				// namelist are updated to match it.
				if(ok.getVisibility()==View.VISIBLE){
					ok.setVisibility(View.GONE);
					person.setIs_selected(false);
					// remove drops the first entry equal to the nickname plus a space, so the
					// string has to be built exactly as when it was added.
					namelist.remove(winelist.get(arg2-1).getNickname()+" ");
				}else{
					ok.setVisibility(View.VISIBLE);
					// The nickname comes from winelist with the position shifted by one, e.g.
					// position 3 reads winelist.get(2).
					namelist.add(winelist.get(arg2-1).getNickname()+" ");
					person.setIs_selected(true);
				}
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.myfriend_back:
			Intent it=new Intent(MyFriendView.this, CommentView.class);
			it.putExtra("name","");
			MyFriendView.this.setResult(0, it);
			this.finish();
			break;
		case R.id.myfriend_ok:
			// Each entry gets an "@" prefix and is appended to the namestr field, so picks "A "
			// and "B " starting from an empty namestr give "@A @B ".
			for(int i=0;i<namelist.size();i++){
				namestr+="@"+namelist.get(i);
			}
			Intent intt=new Intent(MyFriendView.this, CommentView.class);
			intt.putExtra("name",namestr);
			// Result code 0 is used for both back and ok; the two paths differ only in the name
			// extra they set.
			MyFriendView.this.setResult(0, intt);
			this.finish();
			break;
		default:
			break;
		}
	}
	
private void initThread(final int state) {
		
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					// PAGE is read when the thread runs, after any increment made by onLoadMore.
					url="user.follow_list" + Const.token
					+ "&uid="+logininfo.getUid()+"&self="+logininfo.getUid()+"&page="+PAGE;
					
					String jsonstr = Net
							.setNet(url);
					if (jsonstr != null) {
						msg.what = MSG_GET;
						msg.obj = JsonParseUtil.getUserList(jsonstr);
					} else
						msg.what = MSG_NET_FAILE;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	@Override
	public void onRefresh() {
		
		
	}


	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request; the handler decrements it again if this page
				// fails or does not parse.
				PAGE++;
				initThread(ACT_GET);
			}
		}, 1500);
	}
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime();
	}
	@Override
    public boolean onKeyDown( int keyCode,  KeyEvent event) {
		// Only back is consumed here; it finishes with the same empty
		// result as the back image. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it=new Intent(MyFriendView.this, CommentView.class);
			it.putExtra("name","");
			MyFriendView.this.setResult(0, it);
			this.finish();
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
	
}
