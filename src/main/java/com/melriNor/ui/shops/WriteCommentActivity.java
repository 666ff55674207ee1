/*
 * Lets the user post a new shop review or edit an existing one, with three star ratings and a text
 * body, and in edit mode also delete it. The launching intent's flag extra picks the mode; in edit
 * mode it also supplies the comment id, the stored scores and the text, which fill the form and
 * become the baseline back() compares against before leaving. Submit and delete run on a
 * background thread via initThread, which posts one result code to handler on the main thread; on
 * success handler sets the application's refresh flags and finishes. Scores go to the server on a
 * 0–10 scale, twice the star rating.
 */
package com.melriNor.ui.shops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

public class WriteCommentActivity extends Activity implements OnClickListener,OnRatingBarChangeListener {
	
	private RatingBar rb_service ,rb_environment,rb_synthesize;
	private EditText eText_comments;
	private TextView tv_count,tv_service,tv_environment,tv_synthesize;
	private LinearLayout layout_notice;
	private Button btn_commit;
	/**
	 * Below this trimmed length the remaining-character hint is shown; submission separately
	 * requires between 20 and 300 trimmed characters.
	 */
	private final static int MAX_COUNT =20;
	
	private int flag=0;//判断是编辑点评和发表点评的标志位
	
	private String shop_id;
	
	private String uid,uname,comment_id;
	
	/**
	 * Text labels indexed by the whole-star part of a rating; index 0 is shown for an unrated bar.
	 */
	private String[] commentStrings =null;
	
	//服务 环境 综合的服务
	private float complex =0;
	/**
	 * Edit-mode baseline on the 0–10 scale; in post mode these stay 0 and comment stays empty, so
	 * an untouched new form counts as unchanged in back().
	 */
	private float service =0;
	private float env =0;
	private String comment ="";
	
	/**
	 * Handles the codes from initThread: 0 means no network or no response and re-enables submit;
	 * 1 carries the parsed submit result, where the string true means success and anything else is
	 * shown as a toast; 2 carries the delete result. The progress dialog is dismissed after every
	 * code.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Tools.setToast(WriteCommentActivity.this, getString(R.string.net_fail));
				btn_commit.setEnabled(true);
				break;
			case 1:
				if (msg.obj.equals("true")) {
					JiupingApp app =(JiupingApp) getApplication();
					app.setWriteShopCommetnFresh(true);//写入刷新点评列表
					app.setShopCommetnListFresh(true);//刷新点评列表
					Tools.setToast(getApplicationContext(), "发布成功！");
					finish();
				}else {
					Tools.setToast(WriteCommentActivity.this, msg.obj+"");
				}
				btn_commit.setEnabled(true);
				break;
			case 2:
				if (msg.obj.equals("true")) {
					JiupingApp app =(JiupingApp) getApplication();
					app.setWriteShopCommetnFresh(true);
					app.setShopCommetnListFresh(true);
					finish();
				}else {
					Tools.setToast(getApplicationContext(), "删除失败！");
				}
				break;
			}
			Tools.dismissProgressDialog();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shops_write_comment);
		commentStrings = getResources().getStringArray(R.array.array_comments);
		uid =new Logininfo(getApplicationContext()).getUid();
		uname =new Logininfo(getApplicationContext()).getNickname();
		
		Intent intent =getIntent();
		shop_id =intent.getStringExtra("id");
		
		//获取flag判断是编辑点评还是发表点评的判断
		if (intent.getIntExtra("flag", 0) == 0) {//发表点评
			this.flag =0;
		} else {//编辑点评
			this.flag =1;
			this.comment_id =intent.getStringExtra("comment_id");
			this.complex =Float.valueOf(intent.getStringExtra("complex"));
			this.service =Float.valueOf(intent.getStringExtra("service"));
			this.env =Float.valueOf(intent.getStringExtra("env"));
			this.comment =intent.getStringExtra("comment");
		}
		
		// titleManager and initView read flag, so the mode is set first; setListener runs last, so
		// the edit-mode setText and setRating calls in initView happen before any listener is
		// attached.
		titleManager();
		initView();
		setListener();
	}

	private void setListener(){
		rb_service.setOnRatingBarChangeListener(this);
		rb_environment.setOnRatingBarChangeListener(this);
		rb_synthesize.setOnRatingBarChangeListener(this);
		
		//文本框 字符数量 输入框文字的监听
		eText_comments.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				CharSequence temp =s.toString().trim();
				
				int num =temp.toString().length();
				
				// The hint counts down toward the 20-character minimum: with 5 trimmed characters
				// it shows 15, and from 20 on it is hidden.
				if (num >=0 && num<MAX_COUNT) {
					layout_notice.setVisibility(View.VISIBLE);
					if (num ==0) {
						tv_count.setText(String.valueOf(MAX_COUNT));
					} else {
						tv_count.setText(String.valueOf(MAX_COUNT-num));
					}
				} else {
					layout_notice.setVisibility(View.INVISIBLE);
				}
				// Cutting to 300 characters calls setText, which runs this watcher again with
				// exactly 300, so the cut happens once.
				if (num >300) {
					CharSequence temp2 =temp.subSequence(0, 300);
					eText_comments.setText(temp2);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		btn_commit.setOnClickListener(this);
	}
	
	private void initView(){
		rb_service =(RatingBar) findViewById(R.id.ratingBar_service);
		rb_environment =(RatingBar) findViewById(R.id.ratingBar_environment);
		rb_synthesize =(RatingBar) findViewById(R.id.ratingBar_synthesize);
		eText_comments =(EditText) findViewById(R.id.edittext_shops_comments);
		tv_count =(TextView) findViewById(R.id.textview_shops_writecomment_count);
		layout_notice =(LinearLayout) findViewById(R.id.layout_shops_writecomment_notice);
		tv_service =(TextView) findViewById(R.id.textview_service_score_to_text);
		tv_environment =(TextView) findViewById(R.id.textview_environment_score_to_text);
		tv_synthesize =(TextView) findViewById(R.id.textview_synthesize_score_to_text);
		btn_commit =(Button) findViewById(R.id.btn_shops_write_comment_commit);
		
		if (flag ==0) {//发表点评
			rb_service.setRating(0);
			rb_environment.setRating(0);
			rb_synthesize.setRating(0);
			
			tv_service.setText(commentStrings[0]);
			tv_environment.setText(commentStrings[0]);
			tv_synthesize.setText(commentStrings[0]);
		} else if (flag ==1) {
			eText_comments.setText(comment);
			int num =comment.length();
			if (num >=0 && num<MAX_COUNT) {
				layout_notice.setVisibility(View.VISIBLE);
				tv_count.setText(String.valueOf(MAX_COUNT-num));
			} else {
				layout_notice.setVisibility(View.INVISIBLE);
			}
			// Stored scores are on the 0–10 scale and bars show stars, so 7 becomes 3.5 stars.
			rb_service.setRating(service/2);
			rb_environment.setRating(env/2);
			rb_synthesize.setRating(complex/2);
			
			// The cast applies before the division, so a score of 7 gives (int)7/2 = 3, the label
			// for the whole-star part.
			tv_service.setText(commentStrings[(int)service/2]);
			tv_environment.setText(commentStrings[(int)env/2]);
			tv_synthesize.setText(commentStrings[(int)complex/2]);
		}
	}
	
	private void titleManager(){
		//头标题管理
		Button btn_back =(Button) findViewById(R.id.btn_back);
		TextView tView_title =(TextView) findViewById(R.id.textview_title);
		Button btn_delete =(Button) findViewById(R.id.btn_delete);
		
		if (flag ==0) {
			tView_title.setText("写点评");
		} else if (flag ==1) {
			tView_title.setText("编辑点评");
		}
		
		if (flag ==0) {
			btn_delete.setVisibility(View.INVISIBLE);
		} else if (flag ==1) {
			btn_delete.setVisibility(View.VISIBLE);
		}
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog ad  = new AlertDialog.Builder(WriteCommentActivity.this)
				.setMessage("删除后将不可恢复，确认删除？")
				.setPositiveButton("确认",new  DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							initThread(2);
						}
					})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
							
					}
				})
				.create();
				ad.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_shops_write_comment_commit:
			// Each rating is cast to int, so a bar at 0.5 stars counts as unrated.
			if ((int)rb_service.getRating() ==0 || (int)rb_environment.getRating() ==0 || (int)rb_synthesize.getRating() ==0) {
				Tools.setToast(this, "评分不能为空!");
			} else {
				// Length limits use the trimmed text; the text sent to the server is the untrimmed
				// field content.
				if (eText_comments.getText().toString().trim().length()<20) {
					Tools.setToast(this, "评论字数必须大于20!");
				} else  if (eText_comments.getText().toString().trim().length()>300) {
					Tools.setToast(this, "评论字数必须小于300!");
				} else {
					// Submit stays disabled until handler receives code 0 or 1, so a second tap
					// can't post the review twice.
					btn_commit.setEnabled(false);
					initThread(1);
				}
			}
			break;
		}
	}
	
	
	private void initThread(final int id){
		Thread thread =new Thread(){
			public void run() {
				
				String jsonstr =null;
				// Exactly one message is sent on every path, so handler gets one result per call.
				Message msg =handler.obtainMessage();
				
				if (Tools.IsNetWork(getApplicationContext()) ==0) {
					msg.what =0;
				} else {
					switch (id) {
					case 1:
						if (flag ==0) {//发表点评
							// Ratings are cast before doubling, so 4.5 stars is sent as 4*2 = 8.
							jsonstr =Net.setNetLBS(NetParameters.getShopComment(shop_id, uid,uname, (int)rb_service.getRating()*2, (int)rb_environment.getRating()*2, (int)rb_synthesize.getRating()*2, eText_comments.getText().toString()), "shop.send_comment");
						} else {//编辑点评
							jsonstr =Net.setNetLBS(NetParameters.getShopComment(shop_id, uid,uname, (int)rb_service.getRating()*2, (int)rb_environment.getRating()*2, (int)rb_synthesize.getRating()*2, eText_comments.getText().toString(),comment_id), "shop.edit_comment");
						}
						if (jsonstr !=null) {
							msg.what =1;
							msg.obj =JsonParseUtil.getWriteShopcomment(jsonstr);
						} else {
							msg.what =0;
						}
						break;
					case 2:
						jsonstr =Net.setNetLBS(NetParameters.getDeleteComment(shop_id, uid,comment_id), "shop.delete_comment");
						if (jsonstr !=null) {
							msg.what =2;
							msg.obj =JsonParseUtil.getShopReprotResult(jsonstr);
						} else {
							msg.what =0;
						}
						break;
					default:
						break;
					}
				}
				handler.sendMessage(msg);
			};
		}; thread.start();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
		// fromUser is checked because setRating calls this listener again with fromUser false,
		// which ends the chain. A 3.5-star rating selects label index 3.
		if (ratingBar ==rb_service && fromUser) {
			rb_service.setRating(rating);
			tv_service.setText(commentStrings[((int)rating)]);
		} else if (ratingBar ==rb_environment && fromUser) {
			rb_environment.setRating(rating);
			tv_environment.setText(commentStrings[((int)rating)]);
		} else if (ratingBar ==rb_synthesize && fromUser) {
			rb_synthesize.setRating(rating);
			tv_synthesize.setText(commentStrings[((int)rating)]);
		}
	}
	
	//返回上一页
	public void back(){
		// Bars are doubled back to the 0–10 scale to compare with the baseline; any changed score
		// or text brings up a confirmation before leaving.
		float serviceScore =rb_service.getRating()*2;//服务
		float envScore =rb_environment.getRating()*2;//环境
		float complexScore =rb_synthesize.getRating()*2;//综合
		String commentstr =eText_comments.getText().toString();
		
		if (serviceScore ==service && envScore== env && complexScore ==complex && commentstr.equals(comment)) {
			finish();
		} else {
			AlertDialog ad  = new AlertDialog.Builder(this)
			.setMessage("是否放弃编辑？")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create();
			ad.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key goes through the same unsaved-change check as the header back button.
		case KeyEvent.KEYCODE_BACK:
			back();
			//已由back()处理，不再交给系统关闭页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
