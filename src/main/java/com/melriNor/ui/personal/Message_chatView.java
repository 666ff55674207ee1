/*
 * Shows a private-message conversation between the logged-in user and the user passed in the
 * "touid" extra, and lets the user send and delete messages. Each network action runs on a new
 * thread in initThread, which reads its result under a class lock and posts a single Message to
 * the UI-thread handler. That handler rebuilds or edits msglist and pushes it to the adapter.
 * Delete mode is shared through the static isDelete flag, the per-position boolList flags and
 * selectList, and getView keeps selectList in step with boolList. An embedded emoji activity feeds
 * picks back through receiveData, reached via the Const.btnlister registration.
 */
package com.melriNor.ui.personal;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.MsgChatInfo;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.add.feel.BtnListener;
import com.melriNor.ui.testnote.add.feel.FeelFace;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.SmileyParser;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *	私信会话页
 */
public class Message_chatView extends ActivityGroup implements View.OnClickListener,BtnListener,XListView.IXListViewListener {
	/**
	 * These codes serve both as Message.what values in the handler and as the state argument of
	 * initThread.
	 */
	private static final int MSG_NET_FAILE = 0x00;				//网络失败
	private static final int ACT_GET= 0x01;						//加载后台的数据
	private static final int ACT_POST= 0x02;					//发送消息给后台
	private static final int ACT_DELETE= 0x03;					//删除消息给后台

	private XListView mlistview;																	//列表
	private Msg_ChatistAdapter msgadp;															//列表适配器
	private Logininfo logininfo;                               						     			//登陆信息
	private Handler handler;																	//处理加载的ui容器
	private Button back,refresh,selectall,facebt,send;											//返回 刷新 全选 表情 发送
	private EditText content;																	//内容
	private TextView title,deltelNum;															//标题 删除条数
	private LinearLayout face;																	//表情
	private View feel_View,inputView,delteView;																		//表情的总布局 输入栏 删除栏
	private Button delete_cancel;
	private View delete_ok;
	
	private ArrayList<MsgChatInfo> msglist = new ArrayList<MsgChatInfo>();
	private String to_uid;
	private String name;
	/**
	 * Comma-prefixed lists for the delete request: ids 5 and 9, sent by self and by the other
	 * user, give ",5,9" and ",1,2". initThread drops the leading comma, so both must be non-empty
	 * before ACT_DELETE runs.
	 */
	private String idstr = "";
	private String statstr = "";																//1 自己发送 2 对方发送
	private StringBuffer sb = new StringBuffer(); 
	/**
	 * Static so the adapter and dialog code read one flag; getView draws tick boxes only while it
	 * is true.
	 */
	public static boolean isDelete = false;
	/**
	 * Items of the long-press dialog; index 0 deletes at once, index 1 enters multi-select mode.
	 */
	String str[] = new String[2];
	
	FreshTimeDBUtil dbUtil = null;
	/**
	 * True when no refresh spin is running; it stops the refresh button from restarting its
	 * animation mid-spin.
	 */
	private boolean aini_finish = true;
	Animation rotateAnimation = null;
	/**
	 * One selection flag per message position, all false after each successful load; null until
	 * the first load succeeds.
	 */
	private List<Boolean> boolList ;
	private List<MsgChatInfo> selectList ;
	private boolean showface = false;
	/**
	 * Set by receiveData: true when the cursor lies strictly inside the text, so an emoji is
	 * inserted there instead of appended.
	 */
	boolean insert = true;
	String str_editext = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_chat);
		// Registers this screen as the shared BtnListener so receiveData can be called; onDestroy
		// undoes this.
		Const.btnlister = this;
		dbUtil = new FreshTimeDBUtil(getApplicationContext());
		
		initview();
		// Created on the main thread, so handleMessage runs on the UI thread; it must exist before
		// initThread runs, because the worker calls handler.obtainMessage.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress dialog, if any, is closed for every result, including failures.
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(Message_chatView.this,getString(R.string.net_fail));
					mlistview.stopRefresh();
					stopAnimition();
					break;
				case ACT_GET:
					// Success is read from the message, which carries JsonParseUtil.tag as it was
					// right after parsing on the worker thread.
					if (msg.arg1 == 1) {
						// Replaces the list reference outright; the adapter only sees it through
						// setdata below.
						msglist = (ArrayList<MsgChatInfo>)msg.obj;
						// Selection state is reset with one false flag per message, so boolList
						// positions match msglist positions again.
						boolList = new ArrayList<Boolean>();
						selectList = new ArrayList<MsgChatInfo>();
						for (int i = 0; i < msglist.size(); i++) {
							boolList.add(false);
						}
						
						msgadp.setdata(msglist);
						onLoad();
					} else if(!msg.getData().getString("failMessage").equals("") ) {
						Tools.setToast(Message_chatView.this,""+msg.getData().getString("failMessage") );
					}
					stopAnimition();
					break;
				case ACT_POST:
					// After a successful send, the box is cleared and the whole conversation is
					// reloaded instead of the new message being appended locally.
					if (msg.arg1 == 1) {
						content.setText("");
						initThread(ACT_GET);
					}  else {
						Tools.dismissProgressDialog();
						if (!msg.getData().getString("failMessage").equals("")) {
							Tools.setToast(Message_chatView.this,""+msg.getData().getString("failMessage") );
						} else {
							Tools.setToast(Message_chatView.this,"发送失败！" );
						}
					}
					break;
				case ACT_DELETE:
					if(msg.arg1 == 1){
						// Removes the deleted messages from the local list by equals, instead of
						// reloading from the server.
						for(int i = 0;i<selectList.size();i++){
							for(int j = 0;j<msglist.size();j++){
								if(selectList.get(i).equals(msglist.get(j))){
									msglist.remove(j);
								}
							}
						}
						// Delete mode ends whether the request succeeded or failed.
						isDelete = false;
						selectList.clear();
						msgadp.setdata(msglist);
					}else{
						isDelete = false;
						selectList.clear();
						msgadp.notifyDataSetChanged();
						if (!msg.getData().getString("failMessage").equals("")) {
							Tools.setToast(Message_chatView.this,""+msg.getData().getString("failMessage") );
						} else {
							Tools.setToast(Message_chatView.this,"删除失败！" );
						}
					}
					break;
				}

			}
		};
		// First load of the conversation once the views and handler are ready.
		initThread(ACT_GET);
	}
	
	
	
	private void initview() {
		isDelete = false;
		logininfo = new Logininfo(getApplicationContext());
		
		to_uid = getIntent().getStringExtra("touid");
		name = getIntent().getStringExtra("name");
		
        back = (Button)findViewById(R.id.msgchat_back);
        refresh = (Button)findViewById(R.id.msgchat_refresh);
        selectall = (Button)findViewById(R.id.msgchat_selectall);
        facebt = (Button)findViewById(R.id.msgchat_face);
        send = (Button)findViewById(R.id.msgchat_send);
        title = (TextView)findViewById(R.id.msgchat_title);
        title.setText(name);
        content = (EditText)findViewById(R.id.msgchat_text);
        feel_View = findViewById(R.id.msg_feel_View);
        face = (LinearLayout)findViewById(R.id.msg_feel_face);
        inputView = findViewById(R.id.msg_footer_input);
        delteView = findViewById(R.id.msg_footer_delete);
        delete_cancel = (Button) findViewById(R.id.msgchat_delete_cancel);
        delete_ok = findViewById(R.id.msgchat_delete_ok);
        deltelNum = (TextView) findViewById(R.id.msgchat_delete_num);
        
        mlistview = (XListView) findViewById(R.id.msgchat_listview);
        // Only pull-down refresh is used; onLoadMore is left empty.
        mlistview.setPullLoadEnable(false);
        mlistview.setHeaderDividersEnabled(false);
        mlistview.setXListViewListener(this);
        // The adapter starts with the same empty msglist object and gets deltelNum so getView can
        // show the selected count.
        msgadp = new Msg_ChatistAdapter(this,msglist,deltelNum);
        mlistview.setAdapter(msgadp);
        
        face.removeAllViews();
		// FeelFace runs as a child activity of this ActivityGroup under the id "face", and its
		// window is embedded in the face panel, which stays hidden until the face button is
		// pressed.
		face.addView(getLocalActivityManager().startActivity("face", new Intent(this, FeelFace.class)).getDecorView());
		face.setVisibility(View.GONE);
        facebt.setOnClickListener(this);
        back.setOnClickListener(this);
        send.setOnClickListener(this);
        refresh.setOnClickListener(this);
        selectall.setOnClickListener(this);
        content.setOnClickListener(this);
        delete_cancel.setOnClickListener(this);
        delete_ok.setOnClickListener(this);
        str[0] = "删除";
        str[1] = "删除更多";

        // Keeps the list pinned to the newest message; multi-select mode switches to NORMAL so
        // ticking rows does not make the list jump.
        mlistview.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);        

        mlistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

        	@Override
		public boolean onItemLongClick(AdapterView<?> arg0,
		    View arg1, int arg2, long arg3) {
		    // 列表有一个头部，位置需减一。每次长按重新选择
		    selectList.clear(); idstr = ""; statstr = "";
		    // For example, a long press on row position 3 selects msglist.get(2).
		    selectList.add(msglist.get(arg2-1));
		    // Builds the delete strings for the single pressed message, e.g. id 42 sent by self
		    // gives ",42" and ",1", ready for the dialog's first item.
		    for(int j = 0;j<selectList.size();j++){
			idstr = idstr + ","+selectList.get(j).getId();
			if(selectList.get(j).getFrom_uid().equals(logininfo.getUid())){
			    statstr = statstr+","+1;
			}else{
			    statstr = statstr+","+2;
			}
		    }
		    showView();
		    return false;
		}

	});

	}
	public void showView(){
		// The first item sends the delete at once with the strings built on long press. The second
		// item clears them and switches the footer and title buttons to multi-select mode.
		AlertDialog ad = new AlertDialog.Builder(this).setItems(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					initThread(ACT_DELETE);
				}else{
					selectList.clear();
					statstr = "";
					// Cleared so delete_ok can rebuild both strings from selectList alone.
					idstr = "";
			        mlistview.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
					delteView.setVisibility(View.VISIBLE);
					inputView.setVisibility(View.GONE);
					face.setVisibility(View.GONE);
					isDelete = true;
					msgadp.notifyDataSetChanged();
					refresh.setVisibility(View.GONE);
					selectall.setVisibility(View.VISIBLE);
				}
			}
		}).create();
		ad.show();
	}
	
	
	public void startAnimition(View view) {
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotateroll);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refresh.startAnimation(rotateAnimation);
	}
	
	public void stopAnimition() {
		// Only acts once an animation has been loaded; it marks the button free to spin again.
		if (rotateAnimation != null) {
			refresh.clearAnimation();
			aini_finish = true;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.msgchat_refresh://刷新
			// The spin starts only if none is running; the list refresh is requested either way.
			if(aini_finish){
				aini_finish = false;
				startAnimition(refresh);
			}
			mlistview.startHeaderRefresh();
			break;
		case R.id.msgchat_selectall://全选
			// Every message is selected, drawn or not; getView shows the ticks and the count.
			for(int i = 0; i< msglist.size(); i++){
			    boolList.set(i,true);
			}
			// Selects every message even if its row has never been drawn; getView then keeps
			// selectList and the count in step.
			selectList = new ArrayList<MsgChatInfo>(msglist);
			msgadp.notifyDataSetChanged();
			
			break;
		case R.id.msgchat_back://返回
			this.finish();
			break;
		case R.id.msgchat_face: //表情
			// Toggles the emoji panel: opening it hides the keyboard and swaps the button icon;
			// closing it restores both.
			showface = !showface;
			if(showface){
			    CloseKeyBoard();
			    face.setVisibility(View.VISIBLE);
			    facebt.setBackgroundResource(R.drawable.btn_newtestnote_write);
			    Tools.open(face);
			}else{
				face.setVisibility(View.GONE);
			    facebt.setBackgroundResource(R.drawable.btn_newtestnote_01);
			    OpeneKeyBoard();
			}
			break;
		case R.id.msgchat_send://发送
			// Checked here so no progress dialog appears when offline; the worker thread checks
			// the network again.
			if (Tools.IsNetWork(getApplicationContext()) == 0) {
				Tools.setToast(this,getString(R.string.net_fail));
				return;
			}
			// Whitespace-only text is refused; the worker sends the same trimmed text read from
			// the box.
			if(content.getText().toString().trim().equals("")){
				Tools.setToast(this,"消息不能为空！" );
			}else{
				Tools.setDialog(this);
				initThread(ACT_POST);
			}
			break;
		case R.id.msgchat_text://输入
			// Tapping the input box closes the emoji panel and returns the list to auto-scroll.
			showface = false;
			face.setVisibility(View.GONE);
		    facebt.setBackgroundResource(R.drawable.btn_newtestnote_01);
			mlistview.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

			break;
			
		case R.id.msgchat_delete_cancel://取消
			inputView.setVisibility(View.VISIBLE);
			delteView.setVisibility(View.GONE);
			refresh.setVisibility(View.VISIBLE);
			selectall.setVisibility(View.GONE);
			isDelete = false;
			// Cancel clears every flag and the selection, so a later select-all or tick starts
			// from nothing.
			for(int i = 0; i< boolList.size(); i++){
			    boolList.set(i,false);
			}
			selectList.clear();
			msgadp.notifyDataSetChanged();
			break;
		case R.id.msgchat_delete_ok://确定
			// Footer and buttons return to input mode before the request, while isDelete stays
			// true until the handler gets the result.
			if(selectList.size() >0){
				inputView.setVisibility(View.VISIBLE);
				delteView.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				selectall.setVisibility(View.GONE);
				for(int i = 0; i< boolList.size(); i++){
				    boolList.set(i,false);
				}
				
				// idstr and statstr were emptied on entering multi-select mode, so they hold only
				// the chosen messages: ids 7 and 8, from self and the other user, give ",7,8" and
				// ",1,2".
				for(int j = 0;j<selectList.size();j++){
					idstr = idstr + ","+selectList.get(j).getId();
					if(selectList.get(j).getFrom_uid().equals(logininfo.getUid())){
						statstr = statstr+","+1;
					}else{
						statstr = statstr+","+2;
					}
				}
				initThread(ACT_DELETE);
			}else{
				Tools.setToast(getApplicationContext(), "请选择您要删除的内容！");
			}
			break;
		}
	}
	
	/**
	 * 网络请求
	 */
	private void initThread(final int state) {
		// A fresh thread per call; nothing is returned directly, and every path ends by sending
		// exactly one Message to the handler.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				// When offline, no request is made and the handler gets MSG_NET_FAILE.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					String jsonstr = null;
					switch (state) {
					case ACT_GET:
						// The query string is built by appending the token, the own uid and the
						// partner uid to the action name.
						String url = "msg.get_msg" + Const.token+"&uid="+logininfo.getUid()+"&to_uid="+to_uid;
						jsonstr = Net.setNet(url);
						// A null body from Net.setNet is treated as a network failure, not a parse
						// failure.
						if (jsonstr != null) {
							msg.what = ACT_GET;
							// JsonParseUtil reports through static tag and failMessage fields. The
							// lock keeps parsing and putParseResult together, so another request
							// thread of this class cannot overwrite them in between.
							synchronized (Message_chatView.class) {
								msg.obj = JsonParseUtil.getMsgChatlist(jsonstr);
								putParseResult(msg);
							}
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					case ACT_POST://发送消息接口
						String act_message = "msg.publish_msg";// 接口
						// Reads the EditText text from the worker thread at send time.
						List<com.melriNor.been.NetInfo> str = NetParameters.setSendMsg(logininfo.getUid(),to_uid,content.getText().toString().trim());
						jsonstr = Net.setNet(str, act_message);
						if (jsonstr != null) {
							msg.what = ACT_POST;
							synchronized (Message_chatView.class) {
								JsonParseUtil.getUserActResult(jsonstr);
								putParseResult(msg);
							}
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					case ACT_DELETE:
						String act_delCommend = "msg.drop_msg";// 接口
						// substring(1) removes the leading comma from both lists before they are
						// sent.
						List<com.melriNor.been.NetInfo> str_del = NetParameters.setDeleteMsg(logininfo.getUid(),idstr.substring(1),statstr.substring(1));
						jsonstr = Net.setNet(str_del, act_delCommend);
						if (jsonstr != null) {
							msg.what = ACT_DELETE;
							synchronized (Message_chatView.class) {
								JsonParseUtil.getUserActResult(jsonstr);
								putParseResult(msg);
							}
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	
	
	
	/**
	 * Copies the parser's static success flag into arg1 (1 or 0) and its failMessage into the
	 * bundle, so the handler reads values that later requests cannot change.
	 */
	private static void putParseResult(Message msg) {
		msg.arg1 = JsonParseUtil.tag ? 1 : 0;
		Bundle data = new Bundle();
		data.putString("failMessage", JsonParseUtil.failMessage);
		msg.setData(data);
	}

	/**
	 * 自定义Adapter适配器
	 */
	public class Msg_ChatistAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MsgChatInfo> list = null;
		public Logininfo logininfo;
		private ImageLoader mImageLoad;
		private TextView deltelNum;

		public Msg_ChatistAdapter(Context context, ArrayList<MsgChatInfo> list,TextView deltelNum) {
			this.list = list;
			this.context = context;
			this.deltelNum = deltelNum;
			logininfo = new Logininfo(context);
			mImageLoad = new ImageLoader(context);
		}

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

		/**
		 * Swaps in a new list and redraws; the handler uses it after each successful load or
		 * delete.
		 */
		private void setdata(ArrayList<MsgChatInfo> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated for each call, and convertView is not reused.
			View view = null;
			// The row layout depends on the sender: messages from the logged-in uid use the
			// right-hand layout.
			if(logininfo.getUid().equals(list.get(position % list.size()).getFrom_uid())){
				view = View.inflate(context, R.layout.msg_item_right, null);
			}else{
				view = View.inflate(context, R.layout.msg_item_left, null);
			}
			final Viewhold vd = new Viewhold();
			
			vd.avatar = (ImageView) view.findViewById(R.id.msghcat_item_userhead);
			vd.deletestate = (ImageView) view.findViewById(R.id.msghcat_item_deletestate);
			vd.time = (TextView) view.findViewById(R.id.msghcat_item_time);
			vd.content = (TextView) view.findViewById(R.id.msghcat_item_content);
			view.setTag(vd);
			
			vd.msg = list.get(position % list.size());
			// Each row drawn in delete mode adds or removes its message in selectList to match its
			// flag, then the label shows the new selection size.
			if(isDelete){
			    if(boolList.get(position % list.size())){
				vd.deletestate.setBackgroundResource(R.drawable.btn_message_delete_true);
				if(!selectList.contains(list.get(position % list.size()))){
				    selectList.add(list.get(position % list.size()));
				}
			    }else if(!boolList.get(position % list.size())){
				vd.deletestate.setBackgroundResource(R.drawable.btn_message_delete_false);
				selectList.remove(list.get(position % list.size()));
			    }
			    deltelNum.setText(""+selectList.size());
			}else{
			    vd.deletestate.setBackgroundResource(0);
			}
			vd.time.setText("----");
			vd.time.setText(vd.msg.getTime());
			String str = vd.msg.getMessage().trim();
			// An empty message leaves the content view as inflated; other text has emoji codes
			// turned into image spans.
			if(!str.equals("")){
				vd.content.setText(SmileyParser.getInstance().parseSmileySpans(str,context)); //内容转换表情
			}
			
			String avatarUrl = vd.msg.getAvatar_image();
			// The avatar is requested only for a non-empty URL; otherwise the layout's default
			// image stays.
			if (avatarUrl != null && !avatarUrl.equals("")) {
				mImageLoad.DisplayImage(avatarUrl, vd.avatar, false);
			}
			
			vd.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Tools.IsNetWork(context) == 0) {
						Tools.setToast(context,context.getString(R.string.net_fail));
					} else {
						// Tapping an avatar opens the sender's profile only for the other user's
						// messages; the own avatar does nothing beyond the network check.
						if(!vd.msg.getFrom_uid().equals(logininfo.getUid())){
							MobclickAgent.onEvent(context, "HOME_OTHER_PEOPLE_DATA");
							Intent it = new Intent(context, Personal_otherView.class);
							it.putExtra("uid", vd.msg.getFrom_uid());
							context.startActivity(it);
						}
					}
				}
			});
			
			vd.deletestate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips this row's flag and invalidates the list, so getView redraws the tick
					// and updates selectList and the count.
					boolList.set(position,!boolList.get(position));
					Msg_ChatistAdapter.this.notifyDataSetInvalidated();
				}
			});
			return view;
		}

		/**
		 * Holds the views and message of one row; it is set as the row's tag.
		 */
		public class Viewhold {
			public ImageView avatar;								//用户图像
			public ImageView deletestate;                           //选中状态
			public TextView name,time,content;						//名字 时间 内容
			public MsgChatInfo msg;
		}

	}
	
	
	
	@Override
	protected void onDestroy() {
		// Clears the shared listener only if it still points here, so a newer screen's
		// registration is kept.
		if (Const.btnlister == this) {
			Const.btnlister = null;
		}
		super.onDestroy();
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Message_chatView.this.finish();
			return true;
		}
		// Back is consumed here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 隐藏键盘
	 */
	public void CloseKeyBoard() {
	    // Focus is cleared first so the box does not keep the keyboard open.
	    content.clearFocus();
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
	}
	/**
	 * 显示出键盘
	 */
	public void OpeneKeyBoard() {
	    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    content.requestFocus();
	    // SHOW_FORCED shows the keyboard even though the focus change was made in code.
	    inputManager.showSoftInput(content, InputMethodManager.SHOW_FORCED);
    }


	@Override
	public void receiveData(String btnString) {
	    if(content.getText()!=null){
		str_editext = content.getText().toString();
	    }
	    // With text "hello" and the cursor at 2, insert is true and the emoji goes after "he";
	    // with the cursor at 0 or 5 it is appended at the end.
	    int index = content.getSelectionStart();
	    if(index > 0&&index<str_editext.length()){
		insert = true;
	    }else{
		insert = false;
	    }
	    if(btnString.indexOf("face:")!=-1){
		// The number after the five-character "face:" prefix indexes Const.imgs.
		int showid = Integer.parseInt(btnString.substring(5, btnString.length()));
		if(insert){
		    sb.setLength(0);
		    content.getText().insert(index, Const.imgs[showid]) ;
		    sb.append(content.getText().toString());
		}else{
		    sb.setLength(0);
		    String spp = Const.imgs[showid];
		    sb.append(str_editext+spp);
		}
	    }
	    // The box is rewritten from sb, and the cursor moves to the end of the text.
	    content.setText(sb.toString());
	    content.setSelection(sb.length());
	}



	@Override
	public void SwitchPage(int whichScreen) {
	}



	@Override
	public void onRefresh() {
		// Reloads 1.5 s after a pull-down, on mHandler, which belongs to the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initThread(ACT_GET);
			}
		}, 1500);
	}

	@Override
	public void onLoadMore() {
		
	}
	Handler mHandler = new Handler();
	private void onLoad() {
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		// The label shows the previous refresh time, read before the current time is stored under
		// the same keys.
		mlistview.setRefreshTime2(Tools.friendly_time(
				dbUtil.findLastTime("Message_chatView", "sixin")));
		dbUtil.addRecord("Message_chatView", "sixin", String.valueOf(System.currentTimeMillis()));
	}
}
