/*
 * Lists the user's sent comments page by page from a web API in an XListView, with pull refresh,
 * load-more, an empty-state header and confirmed deletion. getData runs the request on a
 * background thread, and parseJsonStr fills the shared list_temp. The UI-thread handler merges
 * list_temp into list, the adapter's data, according to what: 1 for page rows, 0 for no data at
 * all, -1 for no more pages, 100 for deleted and -100 for delete failed. onRefresh or onLoadMore
 * set page and isInit before calling getData. Every handler message ends in onLoad and closes the
 * progress dialog.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.MyCommentAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentView extends Activity implements XListView.IXListViewListener{
	private MyCommentAdapter adapter;
	private XListView listView;
	static final String URL="http://api.example/index.php?m=api/jiuping/weibo.reply_output&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET";
	private AlertDialog dialog;
	/** 列表滚动页数 **/
	private int page = 1;
	/**
	 * list is the adapter's own data and is changed in place, then notified; list_temp carries one
	 * parsed page from the worker thread and is set to null after merging.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
	private Logininfo logininfo;
	private FreshTimeDBUtil dbUtil;
	/**
	 * True for a refresh from page 1 and false for load-more; it decides whether an empty result
	 * means no data at all or no more data.
	 */
	private boolean isInit = true;
	private int total;
	public static MyCommentView instance;
	View view_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_mycomment_layout);
		instance = this;
		logininfo = new Logininfo(this);
		dbUtil=new FreshTimeDBUtil(this);
		initView();
	}
	public static MyCommentView getInstance() {
		return instance;
	}
	private void initView() {
		listView = (XListView) findViewById(R.id.listview_personal_my_comment);
		adapter = new MyCommentAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setXListViewListener(this);
		onLoad();
		listView.startHeaderRefresh();
		setNullDataView();
	}
	
	private void setNullDataView() {
		// Inflated with listView as parent but not attached; the handler adds it as a header only
		// when there is nothing to show.
		view_no_data = LayoutInflater.from(this).inflate(R.layout.no_data_layout, listView, false);
		LinearLayout layout = (LinearLayout) view_no_data.findViewById(R.id.layout_no_data);
		TextView textView = (TextView) view_no_data.findViewById(R.id.textview_warning);
		TextView textView_info = (TextView) view_no_data.findViewById(R.id.textview_tell_info);
		LinearLayout layout_write = (LinearLayout) view_no_data.findViewById(R.id.layout_writeWine);
		textView.setText("亲，你还没有发出过评论!");
		textView_info.setText("写篇精彩的酒评和大家交流交流吧。");
		layout_write.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommentView.this, AddView.class);
				startActivity(intent);
			}
		});
	}
	private void getData() {
		if (Tools.IsNetWork(this) != 0) {
			final String lastUrl = URL + "&uid=" + logininfo.getUid()+ "&page=" + page;
			
			new Thread() {
				@Override
				public void run() {
					String result = Net.getHttpResult(lastUrl);
					parseJsonStr(result);
					// A non-empty list_temp sends 1. Otherwise, a first page sends 0 for the empty
					// state and a later page sends -1 for no more data.
					if (list_temp != null && list_temp.size() >= 1) {
						handler.sendEmptyMessage(1);
					} else {
						if (isInit) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				}
				
			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case -100:
					Tools.setToast(MyCommentView.this, "删除失败！");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				case -1:
					Tools.setToast(MyCommentView.this, "没有更多数据了！");
					listView.setPullLoadEnable(false);
					break;
				case 0:
					// Removing the header before adding it keeps it from being added twice after
					// repeated empty refreshes.
					listView.removeHeaderView(view_no_data);
					listView.addHeaderView(view_no_data);
					list.clear();
					adapter.notifyDataSetChanged();
					listView.setPullLoadEnable(false);
					break;
				case 1:
					listView.removeHeaderView(view_no_data);
					// On refresh the old rows are cleared before the new page is appended.
					if (isInit) { 
						if (list != null) {
							list.clear();
						}
					}
					list.addAll(list_temp);
					total = list.size();
					// Load-more stays on only when the page just added has at least 10 rows: a
					// refresh giving 8 rows or a later page of 6 turns it off, and a page of 10
					// keeps it on.
					if (isInit && total < 10) {
						listView.setPullLoadEnable(false);
					} else if(list_temp != null && list_temp.size() < 10){
						listView.setPullLoadEnable(false);
					}else {
						listView.setPullLoadEnable(true);
					}
					list_temp = null;
					adapter.notifyDataSetChanged();
					break;
				case 100:
					// The map is the one passed to delete; List.remove matches by equals, so it
					// drops the first row with the same fields.
					Map<String, String> map = (Map<String, String>) msg.obj;				
					list.remove(map);
					adapter.notifyDataSetChanged();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
			}
			// Runs for every code, stopping both list indicators and closing any progress dialog
			// opened by delete.
			onLoad();
			Tools.dismissProgressDialog();
		};
	};
	@Override
	public void onRefresh() {
		// After 1500 ms this resets to page 1 with isInit set; without network it only shows a
		// toast and stops the indicator.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (Tools.IsNetWork(MyCommentView.this) != 0) {
					isInit = true;
					page = 1;
					getData();
				} else {
					Tools.setToast(MyCommentView.this, getString(R.string.net_fail));
					onLoad();
				}
			}
		}, 1500);
	}


	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// page is incremented before the request so the fetch asks for the following page;
				// without network page stays unchanged.
				if (Tools.IsNetWork(MyCommentView.this) != 0) {
					isInit = false;
					page++;
					getData();
				} else {
					Tools.setToast(MyCommentView.this, getString(R.string.net_fail));
					onLoad();
				}
			}
		}, 1500);
	}
	private List<Map<String, String>> parseJsonStr(String jsonStr){
		// A null or empty response, an errno other than "0", or a short rst leaves list_temp
		// untouched. It then holds either the empty list from construction or null after a merge,
		// and getData reports either as 0 or -1.
		if (null == jsonStr || "".equals(jsonStr)){
			return list_temp;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.getString("errno").equals("0")) {
				// rst is first read as text, and a value of ten characters or fewer, such as "[]",
				// is treated as having no rows.
				if(jsonObject.has("rst")&& jsonObject.getString("rst").length() > 10){
					JSONArray rstJson=jsonObject.getJSONArray("rst");
					// A fresh list is made for each successful parse. Every field is read with
					// getString, so an item missing any listed key throws and ends in the catch
					// below.
					list_temp = new ArrayList<Map<String, String>>();
					for(int i = 0; i < rstJson.length(); i++){
						JSONObject item=rstJson.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("reply_tid", item.getString("reply_tid"));// 转发/回复/恶搞 订报单ID
						map.put("reply_uid", item.getString("reply_uid"));// 转发/回复/恶搞 用户ID
						map.put("reply_content", item.getString("reply_content"));// 转发/回复/恶搞 内容
						map.put("root_topic_id", item.getString("root_topic_id"));// 根帖子ID
						map.put("reply_touid", item.getString("reply_touid"));// 转发/回复/恶搞 发给谁的用户ID
						map.put("reply_create_time", item.getString("reply_create_time"));// 转发/回复/恶搞 订单时间
						map.put("uid", item.getString("uid"));// 根帖子用户ID
						map.put("reply_personal_domain", item.getString("reply_personal_domain"));// 转发/回复/恶搞的用户url
						map.put("reply_nickname", item.getString("reply_nickname"));// 转发/回复/恶搞用户用户昵称
						map.put("reply_avatar_filename", item.getString("reply_avatar_filename"));// 转发/回复/恶搞用户头像url地址
						map.put("gender", item.getString("gender"));// 转发/回复/恶搞用户 性别0 女
						map.put("tid", item.getString("tid"));// 订报单ID
						map.put("id", item.getString("id"));
						map.put("content", item.getString("content"));// 本条 内容
						map.put("topic_show", item.getString("topic_show"));// 本条 内容用于显示,包括链接等
						map.put("last_reply_content", item.getString("last_reply_content"));// 最新回复(或转发)内容
						map.put("last_reply_content_uname", item.getString("last_reply_content_uname"));// 最新回复(或转发)名,用于显示
						map.put("topic_author_name", item.getString("topic_author_name"));// 根帖子用户 昵称
						map.put("format_time", item.getString("format_time"));// 根帖子 时间 用于显示
						map.put("avatar_url", item.getString("avatar_url"));
						map.put("extra_param_exists", item.getString("extra_param_exists"));
						map.put("from_url", item.getString("from_url"));
						list_temp.add(map);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// No partial page is shown: getData reads list_temp, so it is cleared here.
			list_temp = null;
			return null;
		}
		return list_temp;
	}
	
	/**
	 * Confirmation is offered only while the network is up. The positive button calls delete with
	 * the same map, and the negative button just closes the dialog, which is kept in the dialog
	 * field.
	 */
	public void deleteItemData(final Map<String, String>map) {
		if (Tools.IsNetWork(this) != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定删除该条评论?");
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete(map);
				}
			});
			builder.setNegativeButton("取消", null);
			dialog = builder.create();
			dialog.show();
		} else {
			Tools.setToast(this, getResources().getString(R.string.net_fail));
		}
	}
	/**
	 * 在后台线程中删除指定的评论, 结果通过handler通知
	 * @param map
	 */
	protected void delete(final Map<String, String>map) {
		Tools.setDialog(this, "请稍候...");
		new Thread(){
			public void run() {
				String jsonstr=Net.setNet(NetParameters.getDelete(logininfo.getUid(),map.get("reply_tid"), map.get("root_topic_id")), "weibo.delete_sent_comment");
				if(jsonstr!=null&&!jsonstr.equals("")){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(jsonstr);
						// Only an rst of exactly "true" counts as deleted and sends 100 with the
						// map. A null or empty reply, a missing or empty rst, any other value, or
						// a parse error sends -100.
						if(jsonObject.has("rst")&&!"".equals(jsonObject.getString("rst"))){
							if("true".equals(jsonObject.getString("rst"))){
								Message msg = Message.obtain();
								msg.obj = map;
								msg.what = 100;
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(-100);
							}
						}else{
							handler.sendEmptyMessage(-100);
						}
					}catch(JSONException e){
						e.printStackTrace();
						handler.sendEmptyMessage(-100);
					}
				}else{
					handler.sendEmptyMessage(-100);
				}
			};
		}.start();
	}
	/**
	 * Reads the time of the last stored load under this screen's key before storing now, so the
	 * label shows the time since that earlier load.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("MyCommentView", "MyCommentView")));
		dbUtil.addRecord("MyCommentView", "MyCommentView", String.valueOf(System.currentTimeMillis()));
	}
}
