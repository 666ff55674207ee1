/*
 * Collects a star rating and review text for the shop of the order passed in as the shop_info map,
 * and shows a live character counter. A worker thread posts the review to dp.comment and parses
 * the reply's rst field. The handler treats "1" as success: it sets result code 1 and finishes,
 * and the order detail screen then marks the order as reviewed.
 */
package com.melriNor.ui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class MyorderShopcmtView extends Activity implements View.OnClickListener {

	private Button back,submit;
	private RatingBar score;
	private EditText content;
	private TextView num,title;
	private HashMap<String, Object> map_shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_shopcomment);
		// The map is expected to contain shop_name, shop_id and order_id; all three are read with
		// toString later.
		map_shop = (HashMap<String, Object>) getIntent().getSerializableExtra("shop_info"); 
		initview();
	}

	private void initview() {
		back = (Button) findViewById(R.id.myorder_shopcmt_back);
		submit = (Button) findViewById(R.id.myorder_shopcmt_send);
		title = (TextView) findViewById(R.id.myorder_shopcmt_title);
		content = (EditText) findViewById(R.id.myorder_shopcmt_content);
		num =  (TextView) findViewById(R.id.myorder_shopcmt_content_num);
		score = (RatingBar) findViewById(R.id.myorder_shopcmt_scroe);
		
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText(""+map_shop.get("shop_name").toString());
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Example: 12 characters shows 8 still needed, and 120 shows 380 remaining. Above
				// 500, setText cuts the text to 500 characters, which fires this watcher again and
				// shows 0 remaining.
				int n = s.toString().length();
				if (n < 20) {
					num.setText("还需要 " + (20 - s.length()) + " 字");
				} else if (n >= 20 && n <= 500) {
					num.setText("还可以输入 " + (500 - s.length()) + " 字");
				} else if (n > 500) {
					content.setText(s.toString().substring(0, 500));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myorder_shopcmt_back) {
			finish();
		}else if(v.getId() == R.id.myorder_shopcmt_send){
			final String str = content.getText().toString();
			// The star rating is doubled, so 3.5 stars is sent as 7.0, and zero means no star was
			// chosen.
			final float sc = score.getRating() *2;
			// Taps that Tools.isFastDoubleClick reports as too quick are ignored, so a double tap
			// does not submit twice.
			if(!Tools.isFastDoubleClick()){
				if(sc == 0 ){
					Tools.setToast(getApplicationContext(), "评分不能为空");
				}else{
					int n = content.getText().toString().length();
					// Empty text is accepted, so a rating alone can be submitted. Lengths from 1
					// to 19 are rejected.
					if (n == 0 || n >= 20) {
						if (Tools.IsNetWork(getApplicationContext()) == 0) {
							Tools.setToast(getApplicationContext(), ""+getString(R.string.net_fail));
						} else {// 有网络，提交点评
							// The dialog is shown only on the network path; mhandler dismisses it
							// after either outcome.
							Tools.setDialog(MyorderShopcmtView.this,"正在提交...");
							new Thread(new Runnable() {
								@Override
								public void run() {
									Logininfo logininfo = new Logininfo(getApplicationContext());
									List<NetInfo> Netlist = NetParameters
											.setShopCmt(logininfo.getUid(),
													map_shop.get("shop_id").toString(),
													map_shop.get("order_id").toString(),
													sc ,str);
									String url = Net.url_dzjp + "dp.comment";
									String result = Net.getResult(Netlist, url);
									Message msg = mhandler.obtainMessage();
									if (result != null) {
										msg.what = 1;
										// json returns the rst value, or the empty string when
										// parsing fails, and the handler treats the empty string
										// as a failed review.
										msg.obj =  json(result);
									} else
										msg.what = 0;
									mhandler.sendMessage(msg);
								}
							}).start();
						}
					} else {
						Tools.setToast(getApplicationContext(), "评论字数必须大于20！");
					}
				}
			}
		}
	}
	/**
	 * Extracts the rst field of the reply. A malformed reply or a missing field leaves the empty
	 * string.
	 */
	private String json(String str) {
		String rst = "";
		try {
			JSONObject jo = new JSONObject(str);
			rst = jo.getString("rst");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rst;
	}
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Tools.setToast(getApplicationContext(),""+ getString(R.string.net_fail));
			} else if (msg.what == 1) {
				// rst "1" is the only success value. It sets result 1 for the caller and closes
				// the screen.
				if(msg.obj.equals("1")){
					Tools.setToast(getApplicationContext(), "已成功点评！");
					setResult(1);
					finish();
				}else{
					Tools.setToast(getApplicationContext(), "点评失败！");
				}
			}
			Tools.dismissProgressDialog();
		}
	};
}
