/*
 * Lists the SaoMaInfo results passed in the serializable "list" extra and shows how many there
 * are. The back button finishes the screen.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.SaoMaFindListAdapter;
import com.melriNor.been.SaoMaInfo;

import java.util.List;

public class SaoMaFindActivity extends Activity implements OnClickListener
{
	
	private ImageButton ibtn_back;
	
	private ListView lView_list;
	private TextView tv_count;
	
	
	private SaoMaFindListAdapter adapter;
	List<SaoMaInfo> list;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoma_findlist);
		initView();
		initEvent();
	}
	
	private void initView()
	{
		Intent intent = getIntent();
		if (intent!=null) 
		{
			// The cast is unchecked, so the extra has to hold a List of SaoMaInfo.
			list = (List<SaoMaInfo>) intent.getSerializableExtra("list");
		}
		
		adapter = new SaoMaFindListAdapter(list, this);
		
		
		ibtn_back = (ImageButton) findViewById(R.id.imbtn_back);
		tv_count = (TextView) findViewById(R.id.textview_saoma_find_count);
		lView_list = (ListView) findViewById(R.id.listview_saoma_findlist);
		
		lView_list.setAdapter(adapter);
		// If the extra is missing, list stays null. The adapter still receives it, and the count
		// shows "0".
		tv_count.setText(list==null?"0":String.valueOf(list.size()));
	}
	
	
	private void initEvent()
	{
		ibtn_back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v)
	{
		if (v.getId()==R.id.imbtn_back) 
		{
			finish();
		}
	}
	
	

}
