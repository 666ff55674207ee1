/*
 * Lists recommended wines for the user and lets each one be followed or unfollowed. initData,
 * guanzhu and guanzhu_quxiao each check the network, show a progress dialog and start a background
 * thread that calls the server through Net.setNet, then post a Message to handler. The handler
 * rebuilds or redraws the list on the main thread, closes the dialog and raises the application's
 * personal-refresh flag. Follow and unfollow change the Wine object shared with the adapter from
 * the worker thread, and the handler only redraws. A static instance exposes the activity to other
 * code.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.WineNoGuanZhuAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.Wine;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wine_NoGuanZhuView extends Activity {
	public static Wine_NoGuanZhuView instance = null;

	WineNoGuanZhuAdapter adapter;// 单独我没有关注的酒列表adapter

	ImageView imageView_back;

	ListView listView_guanzhu;

	String url_tuijian = "user.wine_list_by_recommend";// 推荐的酒
	String url_guanzhu = "wine.follow_wine";// 关注酒

	String url_guanzhu_quxiao = "wine.unfollow_wine";// 取消关注酒
	ProgressDialog pd = null;
	/**
	 * Rows shown by the adapter; parsed wines are appended to it and it is never cleared.
	 */
	List<Wine> list = new ArrayList<Wine>();

	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_no_guanzhu);
		instance = this;
		// Assigned before any request starts, because handler uses app for every message.
		app = (JiupingApp) getApplication();
		initView();
		initData(url_tuijian);
	}

	public static Wine_NoGuanZhuView getInstance() {
		return instance;
	}

	/**
	 * The request runs on a background thread and its result is sent to handler on the main
	 * thread.
	 */
	private void initData(final String url) {
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		} else {
			showMyDialog("正在努力为您加载..");
			new Thread(new Runnable() {

				@Override

				public void run() {
					// No parameters are passed for the recommendation request.
					Map<String, String> paramentMap = null;
					String result = Net.setNet(MyUtil.getMethodParetemsUrl(
							url, paramentMap));
					Log.i("推荐的酒。。。", result + "");
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 获取数据
				String result = (String) msg.obj;
				try {
					// A null result becomes an empty string, which fails to parse; the
					// JSONException is caught and the adapter is still set with the current list.
					JSONObject jsonObject = new JSONObject(result == null ? "" : result);
					if (jsonObject.has("rst")) {
						// Rows are read only when errno is "0"; wine_score is stored as the
						// average score.
						if (jsonObject.getString("errno").equals("0")) {
							JSONArray jsonArray = jsonObject.getJSONArray("rst");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								Wine wine = new Wine();
								wine.setPrice(object.getString("price"));
								wine.setImg(object.getString("img"));
								wine.setCname(object.getString("cname"));
								wine.setWinename_id(object
										.getString("winename_id"));
								wine.setFname(object.getString("fname"));
								wine.setAvg_score(object.getString("wine_score"));
								wine.setComment_num(object.getString("comment_num"));
								list.add(wine);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Set whether or not parsing succeeded, so the list view always gets an adapter
				// for message 1.
				adapter = new WineNoGuanZhuAdapter(Wine_NoGuanZhuView.this,
						list);
				listView_guanzhu.setAdapter(adapter);
				break;
			case 2:
				String rst = (String) msg.obj;
				// The wine's flag is set before this message is sent, unless rst is "0". The list is
				// redrawn for any rst except "0".
				if (!rst.equals("0")) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				String rst2 = (String) msg.obj;
				if (rst2.equals("true")) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			// Runs after every message, including the empty message 0 sent when a follow or
			// unfollow fails.
			closeDialog();
			app.setPersonalFresh(true);
		};
	};

	JiupingApp app = null;

	public void guanzhu(final Wine wine) {
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		} else {
			showMyDialog("请稍候..");
			new Thread(new Runnable() {

				@Override

				public void run() {
					Logininfo info = new Logininfo(Wine_NoGuanZhuView.this);
					// Follow request with type "1" for the logged-in uid and this wine's
					// winename_id.
					String result = Net.setNet(getUrl(url_guanzhu,
							info.getUid(), wine.getWinename_id(), "1"));
					Log.i("关注酒是否成功。。。", result+"");
					// A null result, a missing "rst" or bad JSON sends an empty message, which
					// closes the dialog.
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("rst")) {
								String rst = jsonObject.getString("rst");
								android.os.Message msg = android.os.Message
										.obtain();
								msg.what = 2;
								msg.obj = rst;
								// The flag is set only when rst is not "0".
								if (!"0".equals(rst)) {
									wine.setContention(true);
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

	public void guanzhu_quxiao(final Wine wine) {
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		} else {
			showMyDialog("请稍候..");
			new Thread(new Runnable() {

				@Override

				public void run() {
					Logininfo info = new Logininfo(Wine_NoGuanZhuView.this);
					String result = Net.setNet(getUrl(url_guanzhu_quxiao,
							info.getUid(), wine.getWinename_id(), "1"));
					Log.i("取消关注酒是否成功。。。", result+"");
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.has("rst")) {
								String rst = jsonObject.getString("rst");
								android.os.Message msg = android.os.Message
										.obtain();
								msg.what = 3;
								msg.obj = rst;
								// Only the string "true" clears the follow flag; any other rst
								// still sends message 3, which then skips the redraw.
								if ("true".equals(rst)) {
									wine.setContention(false);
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
	 * @param method
	 *            方法名
	 * @param uid
	 *            用户id
	 * @param wine_id
	 *            酒id
	 * @param type
	 *            类型
	 * @return url
	 */

	public String getUrl(String method, String uid, String wine_id, String type) {
		// Packs uid, wineid and type into a map and lets MyUtil.getMethodParetemsUrl build the
		// request URL for method.
		Map<String, String> parm = new HashMap<String, String>();
		parm.put("uid", uid);
		parm.put("wineid", wine_id);
		parm.put("type", type);
		return MyUtil.getMethodParetemsUrl(method, parm);
	}

	/**
	 * 
	 * 初始化控件
	 */

	private void initView() {
		listView_guanzhu = (ListView) findViewById(R.id.listview_wine_no_guanzhu);
		imageView_back = (ImageView) findViewById(R.id.imageview_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override

			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showMyDialog(String str) {
		// The dialog and its text are created once; later calls show the existing dialog with the
		// text from the first call, so the loading text also appears while following.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
			pd.setMessage(str);
		}
		pd.show();
	}

	public void closeDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back raises the personal-refresh flag before closing, as the handler does after each
		// request.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.setPersonalFresh(true);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
