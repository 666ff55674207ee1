/*
 * Shows the signed-in user's follow list as a paged list and opens a chat screen for a tapped
 * person. onCreate binds the views, installs a main-thread handler, then starts a background
 * request for page PAGE. The worker posts either a failure or a parsed user list back to the
 * handler, which appends it to userlist and rebuilds the adapter. Load-more raises PAGE and
 * repeats the request, and the handler steps PAGE back whenever a page fails, so PAGE follows the
 * last page that arrived.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.melriNor.R;
import com.melriNor.adapter.MyFriend_list2Adapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.Userinfos;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;

public class MyFriend2View extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private MyFriend_list2Adapter useradp;
	private ImageView back,ok;
	private Logininfo logininfo;
	private Handler handler;
	private Handler mHandler;
	private XListView mlistview;
	private ArrayList<Userinfos> userlist=null;
	private ArrayList<Userinfos> userlist2=null;
	private int userlist2_size=0;
	private String url;
	private WineInfo wine;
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
		// The handler must exist before initThread runs, because the worker thread obtains its
		// message from it; it is built after init so the views it touches are already bound.
		handler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(MyFriend2View.this, MyFriend2View.this
							.getString(R.string.net_fail));
					// Page 1 is never decremented, so a failed first load leaves PAGE at 1 for the
					// next try.
					if (PAGE > 1) {
						PAGE--;
					}
					onLoad();
					break;

				case MSG_GET:
					// JsonParseUtil.tag is read as the parse-success flag; when it is false the
					// list stays unchanged and the page counter is rolled back as on a network
					// failure.
					if (JsonParseUtil.tag) {
						userlist2 = (ArrayList<Userinfos>) msg.obj;
						userlist2_size = userlist2.size();
						// A page shorter than 20 entries is taken as the last one, e.g. 13 results
						// turns pull-to-load off for this screen.
						if (userlist2_size < 20) {
							mlistview.setPullLoadEnable(false);
						} 
						// p is the size before appending, so setSelection(p) moves to the first
						// new row; with 20 existing and 15 new rows it selects position 20.
						int p=userlist.size();
						for(int i=0;i<userlist2.size();i++){
							userlist.add(userlist2.get(i));
						}
						// A new adapter is built over the whole accumulated list on every page.
						useradp = new MyFriend_list2Adapter(MyFriend2View.this, userlist);
						mlistview.setAdapter(useradp);
						mlistview.setXListViewListener(MyFriend2View.this);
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
		userlist=new ArrayList<Userinfos>();
		back=(ImageView)findViewById(R.id.myfriend_back);
		ok=(ImageView)findViewById(R.id.myfriend_ok);
		mlistview=(XListView)findViewById(R.id.myfriend_list);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		mlistview.setPullRefreshEnable(false);
		mlistview.setPullLoadEnable(true);
		mlistview.setFooterDividersEnabled(false);
		ok.setVisibility(View.GONE);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it=new Intent(MyFriend2View.this, Message_chatView.class);
				// The tapped position is shifted down by one before indexing userlist, so position
				// 1 opens the chat for userlist.get(0).
				it.putExtra("touid",userlist.get(arg2-1).getUid() );
				it.putExtra("name",userlist.get(arg2-1).getNickname() );
				MyFriend2View.this.startActivity(it);
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.myfriend_back:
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
				// A zero from IsNetWork is treated as offline and skips the request.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					// PAGE is read when the thread runs, so a value raised by onLoadMore is the
					// page requested.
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
				// PAGE is incremented here, before the request, so each load-more asks
				// for the following page; a failed request steps it back.
				PAGE++;
				initThread(ACT_GET);
			}
		}, 1500);
	}
	/**
	 * Called after every response, success or not, so the refresh and load-more indicators are
	 * stopped in both cases.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime();
	}
	
	
}
