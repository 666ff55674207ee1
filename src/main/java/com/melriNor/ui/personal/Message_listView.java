/*
 * Shows the signed-in user's message conversations in a paged XListView, opens a chat on tap and
 * deletes a conversation after a long press. Each fetch or delete runs on a new background thread
 * that makes the network call and posts a Message to the UI-thread handler, with the outcome in
 * what and the requested action in arg1. The handler then updates msglist, the adapter and the
 * list's pull flags. onResume, pull-to-refresh and load-more all go through initThread(ACT_GET),
 * and PAGE1 selects the page. Every fetch outcome ends in onLoad.
 */
package com.melriNor.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.Msg_listAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.MsgInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;

public class Message_listView extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private Button back,new_msg;
	private XListView mlistview;
	/**
	 * msglist holds all rows shown so far across pages and backs the adapter; msglist2 only
	 * carries the page just received and is nulled after merging.
	 */
	private ArrayList<MsgInfo> msglist=null;
    private ArrayList<MsgInfo> msglist2=null;
    
	
	/**
	 * ACT_GET and ACT_DELETE are both the requested action in arg1 and the success code in what;
	 * MSG_NET_FAILE marks a failed call.
	 */
	private static final int MSG_NET_FAILE=0;
	private static final int ACT_GET=1;
	private static final int ACT_DELETE=2;
	
	private Msg_listAdapter msgadp;
	private MsgInfo wine;
	
	private String url;
	private Logininfo logininfo;
	
	private int list2_size=0;
	private boolean frist1=false,frist2=false;
	
	private Handler handler;
	MsgInfo deletemsginfo;
	private LinearLayout layout_no_data;
	
	private int PAGE1=1,PAGE2=1;
	
	private int tag_num=1;
	FreshTimeDBUtil dbUtil=null;
	JiupingApp app=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		
		dbUtil=new FreshTimeDBUtil(this);
		app=(JiupingApp) getApplication();
		
		init();
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(Message_listView.this, getString(R.string.net_fail));
					layout_no_data.setVisibility(View.GONE);	
					// A failed page load steps PAGE1 back, so load-more asks for that page again.
					if(msg.arg1==ACT_GET&&PAGE1>1){
						PAGE1--;
					}
					onLoad();
					break;
				case ACT_GET:
					// JsonParseUtil.tag is a shared static flag left by the parse on the worker
					// thread and is read here as success.
					if(JsonParseUtil.tag)
					{
						// Page 1 means a reload, so earlier rows are dropped first; later pages
						// are appended to the end.
						if(PAGE1==1){
							msglist.clear();
						}
						
						msglist2=(ArrayList<MsgInfo>) msg.obj;
						if(msglist2==null){
							msglist2=new ArrayList<MsgInfo>();
						}
						
						// The no-data layout appears only when nothing is listed at all, so an
						// empty later page keeps the existing rows visible.
						if (msglist2!=null&&msglist2.size()!=0) {
							mlistview.setPullRefreshEnable(true);
							layout_no_data.setVisibility(View.GONE);

						} else if (msglist.isEmpty()) {
							layout_no_data.setVisibility(View.VISIBLE);
							mlistview.setPullRefreshEnable(false);
						}

						list2_size=msglist2.size();
						// A page with fewer than 20 rows is taken as the last and switches
						// load-more off; for example, 13 rows disables it and 20 keeps it on.
						if(list2_size<20){
							mlistview.setPullLoadEnable(false);
						}else{
							mlistview.setPullLoadEnable(true);
						}
						int p1=msglist.size();
						for(int i=0;i<msglist2.size();i++)
						{
							msglist.add(msglist2.get(i));
						}
						msglist2=null;
						// The adapter is rebuilt over msglist for each page, and setSelection then
						// jumps to the first new row: with 20 rows already shown, p1 is 20 and the
						// selection is 21.
						msgadp=new Msg_listAdapter(Message_listView.this,msglist);
						mlistview.setAdapter(msgadp);
						
				        mlistview.setXListViewListener(Message_listView.this);
				        mlistview.setSelection(p1+1);
				        
				       
					}else{
				        mlistview.setPullLoadEnable(false);
						if(!JsonParseUtil.failMessage.equals("")){
							Tools.setToast(Message_listView.this, ""+JsonParseUtil.failMessage);
						}
					}
					onLoad();
					break;
				case ACT_DELETE:
					if(JsonParseUtil.tag)
					{
						// Removes the row chosen by the long press; if the server refused, nothing
						// changes.
						msglist.remove(deletemsginfo);
						msgadp.notifyDataSetChanged();
					}
					break;	
				}
			}
			
		};
		Tools.setDialog(Message_listView.this);
		frist1=true;
	}
	private void init() {
		logininfo=new Logininfo(getApplicationContext());
		msglist=new ArrayList<MsgInfo>();
		mHandler=new Handler();
        
		back=(Button) findViewById(R.id.msg_back);
		new_msg=(Button) findViewById(R.id.msg_new);
		mlistview=(XListView) findViewById(R.id.msg_listview);

		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(true);
		new_msg.setOnClickListener(this);
		back.setOnClickListener(this);
		mlistview.setOnItemClickListener(this);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
		mlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				deletemsginfo = (MsgInfo)mlistview.getItemAtPosition(arg2);
				showView();
				return true;
			}
		});
	}
	/**
	 * Only the first entry of dialogItems, index 0, starts the delete; any other choice just
	 * closes the dialog.
	 */
	public void showView() {
		AlertDialog ad = new AlertDialog.Builder(this).setItems(dialogItems, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					initThread(ACT_DELETE);
				}
			}
		}).create();
		ad.show();
	}
	String []dialogItems={"删除","取消"};

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.msg_new:
		{
			startActivity(new Intent(Message_listView.this,MyFriend2View.class));
		}
		break;
		case R.id.msg_back:
            app.setPersonalFresh(true);
			this.finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked position is one ahead of the msglist index, so position 1 opens
		// msglist.get(0) and passes that partner's uid and nickname.
		Intent it=new Intent(Message_listView.this,Message_chatView.class);
		it.putExtra("touid", msglist.get(arg2-1).getUid());
		it.putExtra("name", msglist.get(arg2-1).getNickname());
		startActivity(it);
	}
	private void initThread(final int state)
	{
		new Thread()
		{
			@Override
			public void run() {
				Message msg=handler.obtainMessage();
				// arg1 keeps the requested action, so the failure branch can tell whether a page
				// load failed.
				msg.arg1=state;
				if(Tools.IsNetWork(getApplicationContext())==0){
					msg.what=MSG_NET_FAILE;
				}else{
					switch (state) 
					{
					case ACT_GET:
						System.out.println("ACT_GETACT_GETACT_GETACT_GETACT_GET");
						url="msg.get_msg_list"+Const.token+"&uid="+logininfo.getUid()+"&page="+PAGE1;
						String jsonstr=Net.setNet(url);
						if(jsonstr!=null)
						{
							msg.what=ACT_GET;
							msg.obj=JsonParseUtil.getMsglist(jsonstr);
						}else{
							msg.what=MSG_NET_FAILE;
						}
						break;
					case ACT_DELETE:
						String jsonstr2=Net.setNet(NetParameters.setDeleteMsgList(logininfo.getUid(), deletemsginfo.getId()), "msg.drop_list");
						if(jsonstr2!=null)
						{
							msg.what=ACT_DELETE;
							JsonParseUtil.getUserActResult(jsonstr2);
						}else{
							msg.what=MSG_NET_FAILE;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		PAGE1=1;
		initThread(ACT_GET);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable(){

			public void run() {
				// If the last page had fewer than 10 rows, no request is made; otherwise PAGE1
				// advances, for example from 1 to 2 after a page of 20.
				if (list2_size < 10) {
					Toast.makeText(Message_listView.this,"已是最后一条！", 0).show();
					mlistview.setPullLoadEnable(false);
				} else {
					PAGE1++;
					initThread(ACT_GET);
				}
			}	
		},1500);
	}
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable(){

			public void run() {
				PAGE1=1;
				initThread(ACT_GET);
			}	
		},1500);
	}
	/**
	 * Reads the time stored by the previous load before storing now, so the label shows the time
	 * since that earlier load.
	 */
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Message_listView", "sixin")));
		dbUtil.addRecord("Message_listView", "sixin", String.valueOf(System.currentTimeMillis()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			app.setPersonalFresh(true);
			finish();
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	private Handler mHandler;
}
