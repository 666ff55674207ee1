/*
 * Shows a three-choice dialog for a note in progress: save the BasicInfo passed as "basic" to the
 * local database through SQList, discard it, or go back. Saving and discarding both finish and
 * broadcast FINISH_NOTE, while back only closes the dialog. An int extra "decide" of 1 updates an
 * existing draft; any other value, including the -1 default, inserts a new note.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melriNor.R;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.ImgInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.SQList;

import java.util.List;

public class Personal_note_save_View extends BaseActivity implements View.OnClickListener{
	private Button message, report, back;
	private View view;
	private String touid;
	private String name;
	BasicInfo basicInfo = null;
	Logininfo loginInfo = null;
	private int decide = 0;
	private Logininfo logininfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choic);
		basicInfo = (BasicInfo) this.getIntent().getSerializableExtra("basic");
		decide = this.getIntent().getIntExtra("decide", -1);
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void initView() {
		logininfo = new Logininfo(getApplicationContext());
		touid = getIntent().getStringExtra("tid");
		name = getIntent().getStringExtra("name");
		view = findViewById(R.id.choic_bac);
		message = (Button) findViewById(R.id.choic_photo);
		report = (Button) findViewById(R.id.choic_local);
		back = (Button) findViewById(R.id.choic_back);
		message.setText("存为草稿");
		report.setText("放弃保存");
		back.setText("返回");
		message.setOnClickListener(this);
		report.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choic_photo:
			// The button is made unclickable at once, so a second tap cannot save the draft twice.
			message.setClickable(false);
			if (decide == 1) {
				// Existing draft: update it and replace its images
				new SQList(this).updateBasic(logininfo.getUid(), basicInfo);
				// An update replaces the images: every image row for this note id is deleted, then
				// the current local images are re-inserted under the same id.
				int note_id = basicInfo.getId();
				String del_img = "delete from image where noteid = "
						+ note_id;
				new SQList(this).DeleteNote(del_img);
				List<ImgInfo> list_img = basicInfo.getLocal_img();
				if (list_img != null && list_img.size() > 0) {
					for (int i = 0; i < list_img.size(); i++) {
						ImgInfo imgInfo = list_img.get(i);
						imgInfo.setNote_id(String.valueOf(note_id));
						new SQList(this).saveImg(imgInfo);
					}
				}
			} else {
				basicInfo.setUser_id(logininfo.getUid());
				new SQList(this).saveNote(basicInfo);
				// After the insert, the new note's id is read back through getLastId so each image
				// can be linked to it.
				String sql = "select id from note";
				int note_id = new SQList(this).getLastId(sql);
				List<ImgInfo> list_img = basicInfo.getLocal_img();
				if (list_img != null && list_img.size() > 0) {
					for (int i = 0; i < list_img.size(); i++) {
						ImgInfo imgInfo = list_img.get(i);
						imgInfo.setNote_id(String.valueOf(note_id));
						new SQList(this).saveImg(imgInfo);
					}
				}
			}
			finish();
			// The broadcast is sent after finish() so that other screens listening for FINISH_NOTE
			// can close too.
			sendBroadcast(new Intent("com.eswine.FINISH_NOTE"));
			break;
		case R.id.choic_local:
			report.setClickable(false);
			finish();
			sendBroadcast(new Intent("com.eswine.FINISH_NOTE"));
			break;
		case R.id.choic_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void delectData(int id) {
		String deleteSql = "delete from note where id = " + id;
		new SQList(this).DeleteNote(deleteSql);
	}
}
