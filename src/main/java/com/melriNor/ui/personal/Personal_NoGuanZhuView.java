/*
 * Loads recommended users to follow and lists them, and sends follow or unfollow requests for a
 * given PersonT. Each request first checks the network and shows the shared progress dialog. It
 * then calls Net on a new thread and hands the outcome to the main-thread handler: 1 for the list,
 * 2 for follow, 3 for unfollow, 0 for a failed reply. The handler fills the shared list and
 * adapter, refreshes rows and always ends by closing the dialog and raising the app's
 * personal-refresh flag.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.PersonalNoGuanZhuAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.PersonT;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_NoGuanZhuView extends Activity{
	/**
	 * Assigned in onCreate and never cleared here, so getInstance returns null until the first
	 * onCreate and afterwards the most recently created screen.
	 */
	public static Personal_NoGuanZhuView instance = null;
	ListView listView_guanzhu;
	ImageView imageView_back;//返回
	PersonalNoGuanZhuAdapter adapter;
	
	/**
	 * These strings are method names that are passed to MyUtil and Net to build each request.
	 */
	String url_tuijian = "user.user_list_by_most_jiuping";//获取推荐关注好友
	String url_guanzhu = "user.follow";//关注
	String url_guanzhu_quxiao = "user.unfollow";//取消关注
	
	/**
	 * Handler case 1 appends to this list and never clears it. The adapter is built on this same
	 * list, so setContention changes show after notifyDataSetChanged.
	 */
	List<PersonT> list = new ArrayList<PersonT>();
	
	/**
	 * Created on first use by showMyDialog and then reused for every later request.
	 */
	ProgressDialog pd = null;
	
	JiupingApp app = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_no_guanzhu);
		instance = Personal_NoGuanZhuView.this;
		app = (JiupingApp)getApplication();
		initView();
		
		initData(url_tuijian);
	}
	/**
	 * 获得activity实例
	 */
	public static Personal_NoGuanZhuView getInstance(){
		return instance;
	}
	
	/**
	 * 加载推荐关注列表
	 */
	private void initData(final String url) {
		// When IsNetWork returns 0, only a toast appears and neither the dialog nor the thread
		// starts.
		if(0==Tools.IsNetWork(getApplicationContext())){
			Tools.setToast(Personal_NoGuanZhuView.this, getString(R.string.net_fail));
		}else{
			showMyDialog("正在努力为您加载..");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The blocking call runs off the main thread. The raw reply, which may be
					// null, is parsed later in handler case 1.
					String result = Net.setNet(MyUtil.getMethodParetemsUrl(url,null));
					Message msg = Message.obtain();
					msg.what=1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	/**
	 * 
	 * @方法名称: guanzhu 
	 * @功能描述：关注   
	 * @return void
	 */
	public void guanzhu(final PersonT pt){
		if(0==Tools.IsNetWork(getApplicationContext())){
			Tools.setToast(Personal_NoGuanZhuView.this, getString(R.string.net_fail));
		}else{
			showMyDialog("正在努力为您加载..");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Sends the logged-in uid and the target uid to the follow method. If the
					// reply is null, cannot be parsed or lacks rst, an empty message is sent.
					String result = Net.setNet(NetParameters.getFollow(new Logininfo(Personal_NoGuanZhuView.this).getUid(), pt.getUid()),url_guanzhu);
					if(result!=null){
					try {
						JSONObject json = new JSONObject(result);
						if(json.has("rst")){
							String flag = json.getString("rst");
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = flag;
							// The person is marked as followed only when rst carries "1".
							if("1".equals(flag)){
								pt.setContention(true);
							}
							handler.sendMessage(msg);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}
	
	/**
	 * 
	 * @方法名称: guanzhu_quxiao 
	 * @功能描述：取消关注   
	 * @return void
	 */
	public void guanzhu_quxiao(final PersonT pt){
		if(0==Tools.IsNetWork(getApplicationContext())){
			Tools.setToast(Personal_NoGuanZhuView.this, getString(R.string.net_fail));
		}else{
			showMyDialog("正在努力为您加载..");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Sends the same getFollow parameters as guanzhu, with the unfollow method
					// name as the target.
					String result = Net.setNet(NetParameters.getFollow(new Logininfo(Personal_NoGuanZhuView.this).getUid(), pt.getUid()),url_guanzhu_quxiao);
					if(result!=null){
					try {
						JSONObject json = new JSONObject(result);
						if(json.has("rst")){
							String flag = json.getString("rst");
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = flag;
							// The person is marked as not followed only when rst carries "true".
							if("true".equals(flag)){
								pt.setContention(false);
							}
							handler.sendMessage(msg);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					handler.sendEmptyMessage(0);
				}
			}).start();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		listView_guanzhu = (ListView)findViewById(R.id.listview_personal_no_guanzhu);
		imageView_back = (ImageView)findViewById(R.id.imageview_back);
		imageView_back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				app.setPersonalFresh(true);
				finish();
			}
		});
		
	}
	
	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs on the
	 * main thread and may touch views. For case 1 the adapter is set even when the reply is null
	 * or rejected. For example, a reply with errno "1" leaves the list empty, and an empty list is
	 * still shown.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String)msg.obj;
				if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					// If errno is missing, getString throws a JSONException, which is caught
					// below. Rows added before a failing row stay in the list.
					if(json.has("rst") && json.getString("errno").equals("0")){
						JSONArray array = json.getJSONArray("rst");
						for(int i=0;i<array.length();i++){
							JSONObject rst = array.getJSONObject(i);
							PersonT pt = new PersonT();
							pt.setUid(rst.getString("uid"));
							pt.setNickname(rst.getString("nickname"));
							pt.setAvatar_url_small(rst.getString("avatar_url_small"));
							pt.setContention(false);
							list.add(pt);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				adapter = new PersonalNoGuanZhuAdapter(Personal_NoGuanZhuView.this, list);
				listView_guanzhu.setAdapter(adapter);
				break;
			case 2:
				String flag = (String)msg.obj;
				// Only the what=2 message that carries the rst string reaches this point, so flag
				// is not null here. The PersonT was already updated on the worker thread.
				if(flag.equals("1")){
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				String flag_quxiao = (String)msg.obj;
				if(flag_quxiao.equals("true")){
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// Runs after every message, including code 0 and rejected replies, so the dialog never
			// stays open after a reply arrives.
			closeDialog();
			app.setPersonalFresh(true);
		};
	};
	
	
	/**
	 * The message is set only when the dialog is first created. Later calls show the dialog again
	 * with its first text and ignore str.
	 */
	public void showMyDialog(String str){
		if(null == pd){
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
			pd.setMessage(str);
		}
		pd.show();
	}
	
	/**
	 * Does nothing when no dialog was created or when it is already hidden.
	 */
	public void closeDialog(){
		if(null != pd && pd.isShowing()){
			pd.dismiss();
		}
	}
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        return switch_Key(keyCode,event);

	    }

	    /**
	     * The back key raises the refresh flag, finishes and consumes the event. Other keys fall
	     * through to Activity's default handling.
	     */
	    private boolean switch_Key(int keyCode, KeyEvent event) {
	        boolean isBoolean = true;

	        switch (keyCode){
	            //返回键
	            case KeyEvent.KEYCODE_BACK:
	            	app.setPersonalFresh(true);
	                finish();
	                break;
	            default:
	                isBoolean = super.onKeyDown(keyCode, event);
	                break;
	        }

	        return isBoolean;
	    }
}
