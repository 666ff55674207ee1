/*
 * Shows the outcome of a successful claim. getdata reads the note and the JSON data string sent by
 * ShopzeroChecksignActivity, and initview puts name, number and note into the views. The buttons
 * lead back, to the home screen, to the order detail screen or to the product page.
 */
package com.melriNor.ui.tuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.main.MainTableView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopzeroOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private Button back, backhome, godetail;
	private TextView ordername, ordernum, ordernote;
	private Logininfo logininfo;
	private String name, note, number, orderid, productid;

	private View order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopzero_order);
		getdata();
		initview();
	}

	private void getdata() {
		Intent it = getIntent();
		note = it.getStringExtra("note");
		// An empty note is shown as a fixed placeholder text instead of a blank line.
		if (note.equals("")) {
			note = "无";
		}
		JSONObject data;
		try {
			// If the data is not valid JSON or a key is missing, the exception is logged. Fields
			// not yet read stay null, and TextView shows null as empty text.
			data = new JSONObject(it.getStringExtra("data"));
			orderid = data.getString("orderid");
			productid = data.getString("productid");
			name = data.getString("name");
			number = data.getString("number");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initview() {
		logininfo = new Logininfo(getApplicationContext());
		back = (Button) findViewById(R.id.btn_back);
		backhome = (Button) findViewById(R.id.shopzero_gohome);
		godetail = (Button) findViewById(R.id.shopzero_gotodetail);
		ordername = (TextView) findViewById(R.id.shopzero_order_name);
		ordernum = (TextView) findViewById(R.id.shopzero_order_num);
		ordernote = (TextView) findViewById(R.id.shopzero_order_note);
		order = findViewById(R.id.shopzero_order_nameV);

		back.setOnClickListener(this);
		backhome.setOnClickListener(this);
		godetail.setOnClickListener(this);
		order.setOnClickListener(this);
		ordername.setText(name);
		ordernum.setText(number);
		ordernote.setText(note);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.shopzero_gohome:
			// Opens MainTableView without finishing, so this screen stays on the back stack.
			Intent it = new Intent(getApplication(), MainTableView.class);
			startActivity(it);
			break;
		case R.id.shopzero_gotodetail:
			Intent it2 = new Intent(getApplicationContext(),
					ShopzeroOrderdetatilActivity.class);
			it2.putExtra("id", productid);
			startActivity(it2);
			// Finishes after opening the detail screen, so going back from there skips this
			// confirmation page.
			finish();
			break;
		case R.id.shopzero_order_nameV: // 产品详情
			Intent intent2 = new Intent(this, ProductDetailView.class);
			intent2.putExtra("id", productid);
			startActivity(intent2);
			break;
		}
	}
}
