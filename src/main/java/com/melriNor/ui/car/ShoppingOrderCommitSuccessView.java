/*
 * Shows the result of a submitted order: the "flag" extra chooses between a split-order message,
 * which uses the "counts" extra (default 1), and a single-order message. Each of the three exits
 * (back, btn_to_guid and btn_to_check_orders) sets the app's gouwuFresh flag before finishing, so
 * the cart screen reloads on its next onResume.
 */
package com.melriNor.ui.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.ui.personal.MyorderDetailView;
import com.melriNor.ui.personal.MyorderView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.util.JiupingApp;

public class ShoppingOrderCommitSuccessView extends Activity {
	private Button btn_to_guid;
	private Button btn_to_check_orders;
	private Intent intent;
	private TextView textView_desc;
	private JiupingApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcar_commit_success);
		app = (JiupingApp) getApplication();
		intent = getIntent();
		titleManager();
		textView_desc = (TextView) findViewById(R.id.textview_shopcarCommitSuccess_desc);
		// Only "more" selects the split text; any other flag value gives the single-order text.
		if (intent.getStringExtra("flag").equals("more")) {
			textView_desc.setText("您的订单拆分成"+ intent.getIntExtra("counts", 1) +"个订单，商家会尽快确认您的订单，请保持电话畅通。");
		}else {
			textView_desc.setText("您的订单已经提交成功，商家会尽快确认您的订单，请保持电话畅通。");
		}
		btn_to_guid = (Button) findViewById(R.id.button_shopcar_success_go_guid);
		btn_to_check_orders = (Button) findViewById(R.id.button_shopcar_success_check_orders);
		// Opens ShangouView with tag 1 and finishes this screen, so going back does not return
		// here.
		btn_to_guid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingOrderCommitSuccessView.this, ShangouView.class);
				intent.putExtra("tag", 1);
				startActivity(intent);
				app.setGouwuFresh(true);
				finish();
			}
		});
		btn_to_check_orders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent2 = null;
				// A split order opens MyorderView; a single order opens MyorderDetailView for the
				// order id passed in as "id".
				if (ShoppingOrderCommitSuccessView.this.intent.getStringExtra("flag").equals("more")) {
					intent2 = new Intent(ShoppingOrderCommitSuccessView.this, MyorderView.class);
				}else {
					intent2 = new Intent(ShoppingOrderCommitSuccessView.this, MyorderDetailView.class);
					intent2.putExtra("order_id",  ShoppingOrderCommitSuccessView.this.intent.getStringExtra("id"));
				}
				app.setGouwuFresh(true);
				startActivity(intent2);
				finish();
			}
		});
	}
	private void titleManager(){
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		tView_title.setText("下单成功");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				 app.setGouwuFresh(true);
				finish();
			}
		});
	}
}
