/*
 * Screen with three exits: the back image finishes it, one button opens MyorderView, and the other
 * opens MainTableView with a tabid extra of 0.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.main.MainTableView;

public class MyorderCancelSuccessView extends BaseActivity implements View.OnClickListener{
	
	private ImageView back;
	private Button btorder,bthome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_cancel_success);
		initview();
	}
	private void initview(){
		back=(ImageView)findViewById(R.id.myordercancel_success_back);
		btorder=(Button)findViewById(R.id.myordercancel_success_backtoorder);
		bthome=(Button)findViewById(R.id.myordercancel_success_backtohome);
		back.setOnClickListener(this);
		btorder.setOnClickListener(this);
		bthome.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.myordercancel_success_back){
			this.finish();
		}else if(v.getId()==R.id.myordercancel_success_backtoorder){
			// Neither button finishes this activity, so it stays below the screen it opens.
			Intent it=new Intent(MyorderCancelSuccessView.this, MyorderView.class);
			startActivity(it);
		}else if(v.getId()==R.id.myordercancel_success_backtohome){
			// Built from the application context rather than the activity, carrying tabid 0.
			Intent it=new Intent(getApplication(), MainTableView.class);
			it.putExtra("tabid", 0);
			startActivity(it);
		}
	}

}
