/*
 * Lets the user write a comment or reply on a post or, when the static Const.falg_new flag is set,
 * edit the text and pictures of a new tasting note kept in the shared ListInfo draft. onCreate
 * runs initview to read extras and bind views, registers a receiver for three photo broadcasts,
 * and builds a Handler. The receiver and the posting thread change the UI only by sending messages
 * to that Handler. The bottom tabs embed child activities in the layout, and onCreate publishes
 * this activity as Const.btnlister so the BtnListener callbacks receiveData and SwitchPage can be
 * reached.
 */
package com.melriNor.ui.testnote;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.ListInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.personal.MyFriendView;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.testnote.add.feel.BtnListener;
import com.melriNor.ui.testnote.add.feel.FeelAppearance;
import com.melriNor.ui.testnote.add.feel.FeelFace;
import com.melriNor.ui.testnote.add.feel.FeelNose;
import com.melriNor.ui.testnote.add.feel.FeelWaste;
import com.melriNor.ui.testnote.add.feel.TxtContent;
import com.melriNor.ui.testnote.add.photo.LocalPhoto;
import com.melriNor.ui.testnote.add.photo.PhotoSelect;
import com.melriNor.ui.testnote.add.photo.TakePhoto;
import com.melriNor.ui.testnote.add.photo.WatchPhoto;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/** 评论 and 回复, 新建酒评时返回操作会存储当前编辑的内容
 */
public class CommentView extends ActivityGroup implements  View.OnClickListener,BtnListener{
	/**
	 * Message codes for the Handler. The photo receiver sends the literal codes 13, 14 and 15
	 * alongside these, so new codes must avoid those values.
	 */
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_POST = 2;
	private static final int ACT_POST = 1;
	/**
	 * Reply prefix from the "nameStr" extra. It is shown as the hint and put before the text when
	 * a reply is posted, and it defaults to "" so the equals("") checks never see null.
	 */
	private String nameStr = "";
	ProgressDialog pro;
	private JiupingApp appcation;
	private TextView back;
	private TextView ok;
	private TextView title;
	private EditText content;
	private Button tab1,tab2,tab3,tab4,addimg_from,addimg_pick;
	private ImageView img1,img2,img3,img4,img5;
	private View footer,tab5V,tab6V,addimage;
	private Logininfo logininfo;
	private Handler handler;
	/**
	 * tid names the post being commented on. An empty replyId selects a plain comment in
	 * initThread; any other value makes the post a reply.
	 */
	private String tid;
	private String replyId;
	private LinearLayout face,feel_fream;
	private View feel_view,feel_images;
	private Button feel_experence,feel_taste,feel_watse;
	/**
	 * The five thumbnails in slot order img1..img5. Slot i shows the i-th picture, and the slot
	 * just after the last picture shows the add icon.
	 */
	private List<ImageView> viewList=new ArrayList<ImageView>();
	/**
	 * Toggle state of the face tab and the tasting tab. Each click flips its own flag and clears
	 * the other, so at most one is true after any click.
	 */
	private boolean tab1_true = false;
	private boolean tab4_true = false;
	/**
	 * Four page-indicator dots, set only by SwitchPage.
	 */
	private ImageView note_image[] = new ImageView[4];
	private Bitmap getBit1;
	BasicInfo addbasicInfo = null;
	/**
	 * Working copy of the edit text. It is rebuilt on each key event and at the start of
	 * receiveData, then written back to content.
	 */
	StringBuffer sb = new StringBuffer();
	public List<Bitmap> imgbitmaplist = new ArrayList<Bitmap>();// 存放已有的bitmap
	/**
	 * Note ids from the "noteid" extra, indexed by image slot in getImage when decide is 1.
	 */
	private String[] img;
	private int decide;
	/**
	 * Maps the three photo broadcasts to Handler codes: failure to 13 (close the loading dialog),
	 * success to 14 (reload the thumbnails), taking to 15 (show the loading dialog).
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.eswine.PHOTO_FAIEL2")) {
				handler.sendEmptyMessage(13);
			} else if (action.equals("com.eswine.PHOTO_SUCCESS2")) {
				handler.sendEmptyMessage(14);
			} else if (action.equals("com.eswine.PHOTO_TAKING2")) {
				handler.sendEmptyMessage(15);
			}

		}
	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initview must run before the Handler and the new-note block, because both use the views
		// and the appcation field it sets.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		Const.btnlister=this;
		initview();
		registerAct();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message closes the Tools progress dialog before the switch. The local pro
				// dialog is closed separately by dismissProgressDialog.
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(CommentView.this, getString(R.string.net_fail));
					ok.setEnabled(true);
					break;
				case 13:
					dismissProgressDialog();
					break;
				case 14:
					// Rebuilds the thumbnails from the image names in the draft, loading each file
					// from the big/ folder under the chosen image directory.
					addbasicInfo= ListInfo.getInstance().getAddbasicInfo();
					List<String> img_list_name =addbasicInfo.getImg_list();
					int imgList_size=img_list_name.size();		
					imgbitmaplist.clear();
					String IMGFILE;
					// Pictures live on external storage when it is mounted, otherwise in the app
					// cache directory.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						IMGFILE= Environment.getExternalStorageDirectory().toString() + "/come.eswine/PublicWine/";
					}else{
						IMGFILE= getApplicationContext().getCacheDir()+"/";
					}
					if (imgList_size!=0) {
						addimage.setVisibility(View.VISIBLE);
						for (int i = 0; i < imgList_size; i++) {
							
							String path = IMGFILE+"big/"+img_list_name.get(i);
							//加载完就显示
							viewList.get(i).setVisibility(View.VISIBLE);
							getBit1 = Tools.getImg(path);
							dismissProgressDialog();
							if (getBit1 == null) {
								img_list_name.remove(i);
								// 列表已缩短, 同一位置再处理下一张
								i--;
								imgList_size--;
								Tools.setToast(CommentView.this, "\u52a0\u8f7d\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5\uff01");
							} else {
								viewList.get(i).setImageBitmap(getBit1);
								imgbitmaplist.add(getBit1);
								appcation.setImg_list_bitmap(imgbitmaplist);
							}						

						}		
						
						// Slots from the picture count onward get the add icon and are hidden. For
						// example, with 2 pictures slots 0 and 1 show them, slots 2 to 4 get the
						// icon, and the check below makes slot 2 visible as the add button.
						for (int i = imgList_size; i < viewList.size(); i++) {
							viewList.get(i).setImageBitmap(getIcon());
							viewList.get(i).setVisibility(View.INVISIBLE);
						}	
						// With 5 pictures there is no free slot, and index 5 would be past the end
						// of the five-element viewList.
						if (imgList_size!= 5) {
							viewList.get(imgList_size).setVisibility(View.VISIBLE);
						}
						
					}else{
						// With no pictures the image row is hidden only for comments; a new note
						// keeps it so that pictures can still be added.
						if (!Const.falg_new) {
							addimage.setVisibility(View.GONE);
						}
					}
					break;
				case 15:
					getProgressDialog("\u56fe\u7247\u52a0\u8f7d\u4e2d...");
					break;
				// JsonParseUtil.tag is set by getCommentResult on the worker thread before this
				// message is sent. On success a COMMENT_REFFESH broadcast lets listeners reload;
				// on success and on failure the screen closes.
				case MSG_POST:
					ok.setEnabled(true);
					if(JsonParseUtil.tag){
						sendBroadcast(new Intent("com.eswine.COMMENT_REFFESH"));
						finish();					
					}else{
						Tools.setToast(CommentView.this, "评论失败!");
						finish();
					}
					break;
				}
			}
		};
		// New-note mode restores the draft text into sb and the edit box with the cursor at the
		// end, and restores the thumbnails from the bitmaps held by the application, using the
		// same slot layout as message 14.
		if (Const.falg_new) {
			title.setText("\u65b0\u5efa\u9152\u8bc4");
			back.setText("\u5b8c\u6210");
			addbasicInfo=ListInfo.getInstance().getAddbasicInfo();
			if (addbasicInfo.getContens()!=null) {
				String title_str=addbasicInfo.getContens();
				sb.append(title_str);
				content.setText(title_str);
				content.setSelection(title_str.length());
			}
			imgbitmaplist=appcation.getImg_list_bitmap();
			if (imgbitmaplist.size()!= 0) {
				addimage.setVisibility(View.VISIBLE);
				for (int i = imgbitmaplist.size(); i < viewList.size(); i++) {
					viewList.get(i).setImageBitmap(getIcon());
					viewList.get(i).setVisibility(View.INVISIBLE);
				}
				for (int i = 0; i < imgbitmaplist.size(); i++) {
					viewList.get(i).setVisibility(View.VISIBLE);
					viewList.get(i).setImageBitmap(imgbitmaplist.get(i));
				}
				if (imgbitmaplist.size() != 5) {
					viewList.get(imgbitmaplist.size()).setVisibility(View.VISIBLE);
				}

			} else {
				if (!Const.falg_new) {
					addimage.setVisibility(View.GONE);
				}
			}
		}
		// Both photo-source areas start hidden in every mode; pictures are added through the
		// thumbnail slots, where getImage opens PhotoSelect for the first empty slot.
		tab5V.setVisibility(View.GONE);
		tab6V.setVisibility(View.GONE);
	}
	/**
	 * Reads the intent extras, binds the views and sets every listener. It must run before
	 * anything touches appcation or the views.
	 */
	private void initview(){
		appcation = (JiupingApp) getApplication();
		tid = getIntent().getStringExtra("tid");
		replyId = getIntent().getStringExtra("replyId");
		if(getIntent().getStringExtra("nameStr")!=null){
			nameStr= getIntent().getStringExtra("nameStr");
		}
		img = getIntent().getStringArrayExtra("noteid");
    	// The default of -1 means getImage never looks up a note id in img.
    	decide = getIntent().getIntExtra("decide", -1);
		logininfo= new Logininfo(getApplicationContext());
		back=(TextView) findViewById(R.id.comment_back);
		ok=(Button)findViewById(R.id.comment_ok);
		footer=findViewById(R.id.comment_footer);
		title=(TextView)findViewById(R.id.comment_title);
		content=(EditText)findViewById(R.id.comment_content_ed);
		tab1=(Button)findViewById(R.id.comment_tab01);
		tab2=(Button)findViewById(R.id.comment_tab02);
		tab3=(Button)findViewById(R.id.comment_tab03);
		tab4=(Button)findViewById(R.id.comment_tab04);
		tab5V=findViewById(R.id.comment_tab05Viwe);
		tab6V=findViewById(R.id.comment_tab06Viwe);
		addimg_from=(Button)findViewById(R.id.comment_tab06);
		addimg_pick=(Button)findViewById(R.id.comment_tab05);
		img1 =(ImageView)findViewById(R.id.comment_img1);
		img2 =(ImageView)findViewById(R.id.comment_img2);
		img3 =(ImageView)findViewById(R.id.comment_img3);
		img4 =(ImageView)findViewById(R.id.comment_img4);
		img5 =(ImageView)findViewById(R.id.comment_img5);
		addimg_from.setOnClickListener(this);
		addimg_pick.setOnClickListener(this);
		img5.setOnClickListener(this);
		img4.setOnClickListener(this);
		img3.setOnClickListener(this);
		img2.setOnClickListener(this);
		img1.setOnClickListener(this);
		viewList.add(img1);
		viewList.add(img2);
		viewList.add(img3);
		viewList.add(img4);
		viewList.add(img5);
		addimage=findViewById(R.id.comment_imgview);
		// In comment mode the title is set only when nameStr is empty; otherwise the layout title
		// stays and the name becomes the hint. The image row is hidden because comments carry no
		// pictures.
		if(!Const.falg_new){
			if (nameStr.equals("")) {
				title.setText("\u8bc4\u8bba");
			}
			content.setHint(nameStr);
			addimage.setVisibility(View.GONE);			
		}
		
        face = (LinearLayout)findViewById(R.id.feel_face);      
        feel_view = findViewById(R.id.feel_view);
        feel_images = findViewById(R.id.feel_images);  
        feel_experence = (Button)findViewById(R.id.feel_experence);
        feel_taste = (Button)findViewById(R.id.feel_taste);
        feel_watse = (Button)findViewById(R.id.feel_watse);
        feel_fream = (LinearLayout)findViewById(R.id.feel_fream);
        
        // All three panels start hidden. The face and tasting tabs open them, and showKeyBoard
        // hides them again.
        face.setVisibility(View.GONE);
        feel_view.setVisibility(View.GONE);
        feel_images.setVisibility(View.GONE);
        //四个小点
        note_image[0] = (ImageView)findViewById(R.id.note_image1);
        note_image[1] = (ImageView)findViewById(R.id.note_image2);
        note_image[2] = (ImageView)findViewById(R.id.note_image3);
        note_image[3] = (ImageView)findViewById(R.id.note_image4);
        
		// Snapshots the text into sb on every key event and returns false, so normal editing still
		// takes place.
		content.setOnKeyListener(new View.OnKeyListener(){
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				sb = new StringBuffer();
				sb.append(content.getText());
				return false;
			}
			
		});
		feel_experence.setOnClickListener(this);
		feel_taste.setOnClickListener(this);
		feel_watse.setOnClickListener(this);
		content.setSelection(content.length());
		content.setOnClickListener(this);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		// The IME send action hides the footer toolbar. Returning false lets the default action
		// still run.
		content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEND) {
					footer.setVisibility(View.GONE);
				}
				return false;
			}
		});
	
	
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == 0 && data != null) {
			content.append(data.getStringExtra("name"));
		}
	}
	/**
	 * Creates a new non-cancelable dialog each call and stores it in pro, so dismissProgressDialog
	 * acts on the dialog made by the latest call.
	 */
	private void getProgressDialog(String msg) {
		pro = new ProgressDialog(this);
		pro.setCancelable(false);
		pro.setCanceledOnTouchOutside(false);
		pro.setMessage(msg);
		pro.show();
	}
	
	/**
	 * Setting pro to null after dismissing makes repeated calls harmless; message 14 calls this
	 * once per picture.
	 */
	private void dismissProgressDialog() {
		if (pro != null && pro.isShowing()) {

			pro.dismiss();
			pro = null;
		}

	}
	/**
	 * Paired with unregisterReceiver in onDestroy.
	 */
	private void registerAct() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eswine.PHOTO_FAIEL2");
		filter.addAction("com.eswine.PHOTO_SUCCESS2");
		filter.addAction("com.eswine.PHOTO_TAKING2");
		registerReceiver(receiver, filter);
	}

	/**
	 * One dispatcher for every clickable view, chosen by view id.
	 */
	public void onClick(View v) {
		switch(v.getId()){	
		// For a new note the trimmed text is saved to the draft and result 1 is returned to the
		// caller. For a comment a confirmation dialog appears only when some text has been typed.
		case R.id.comment_back:
			String str_content2 = content.getText().toString().trim();
			if (Const.falg_new) {
				addbasicInfo.setContens(str_content2);
				Intent it=new Intent(this, AddView.class);
				setResult(1, it);
				// Const.falg_new is static and decides the mode in onCreate and initview, so it is
				// cleared here; otherwise the next CommentView would open as a new note.
				Const.falg_new = false;
				finish();
			}else{
				if (!str_content2.equals("")) {
					AlertDialog ad = new AlertDialog.Builder(this).setMessage("是否放弃编辑？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();
					ad.show();
				} else {
					finish();
				}
			}
			break;
		// The face panel is embedded as child activity "face". SwitchPage(31) shows two dots with
		// the second one lit.
		case R.id.comment_tab01:
			//表情
			CloseKeyBoard();
			face.removeAllViews();
			face.addView(getLocalActivityManager().startActivity("face", new Intent(this,FeelFace.class)).getDecorView());
			SwitchPage(31);
			// The first press opens the face panel; a second press closes it and brings back the
			// footer and keyboard.
			tab1_true = !tab1_true;
			tab4_true  = false;
			if(tab1_true){
				tab1.setBackgroundResource(R.drawable.btn_newtestnote_write);
				tab4.setBackgroundResource(R.drawable.btn_newtestnote_04);
				feel_view.setVisibility(View.GONE);
				face.setVisibility(View.VISIBLE);
				Tools.open(face);
			}else{
				tab1.setBackgroundResource(R.drawable.btn_newtestnote_01);
				showKeyBoard();
				OpeneKeyBoard();
			}
			break;
		// Appends "##" and puts the cursor between the two marks. For example "abc" becomes
		// "abc##" with the cursor at 4.
		case R.id.comment_tab02:
			//#话题标签
			String str=content.getText().toString();
			StringBuffer sbjing = new StringBuffer();
			sbjing.append(str);
			sbjing.append("##");
			content.setText(sbjing);
			content.setSelection(sbjing.length()-1);
			break;
		// The friend picker uses request code 0, which onActivityResult checks.
		case R.id.comment_tab03:
			Intent it = new Intent(getApplication(), MyFriendView.class);
			startActivityForResult(it,0);
			CloseKeyBoard();
			break;
		// switchButton(0) reloads the appearance panel on every press, including the press that
		// closes the tasting tab.
		case R.id.comment_tab04:
			StatService.trackCustomEvent(this, "AI-note", "智能酒评");
			CloseKeyBoard();
			switchButton(0);
			tab4_true = !tab4_true;
			tab1_true = false;
			if(tab4_true){
				tab4.setBackgroundResource(R.drawable.btn_newtestnote_write);
				tab1.setBackgroundResource(R.drawable.btn_newtestnote_01);
				face.setVisibility(View.GONE);
				feel_images.setVisibility(View.VISIBLE);
				feel_view.setVisibility(View.VISIBLE);
				Tools.open(feel_view);
			}else{
				showKeyBoard();
				OpeneKeyBoard();
				tab4.setBackgroundResource(R.drawable.btn_newtestnote_04);
			}
			break;
			
		// Both photo sources refuse a sixth picture. Const.FALG_IMG is set to 2 before every photo
		// screen this class opens.
		case R.id.comment_tab05:
			if (imgbitmaplist.size() ==5) {
				Tools.setToast(getApplicationContext(), "最多可以添加5张图片！");
			} else {
				Const.FALG_IMG=2;
				startActivity(new Intent(this,TakePhoto.class));
				
			}
			break;
		case R.id.comment_tab06:
			if (imgbitmaplist.size() ==5) {
				Tools.setToast(getApplicationContext(), "最多可以添加5张图片！");
			} else {
				Const.FALG_IMG=2;
				startActivity(new Intent(this,LocalPhoto.class));
			}
			break;
		case R.id.comment_content_ed:
			showKeyBoard();
			break;
		case R.id.comment_ok:
			// ok stays disabled while a comment is being posted so it cannot be sent twice. It is
			// re-enabled on empty input and when message 0 or 2 arrives.
			ok.setEnabled(false);
			// A new note is not posted. The text is saved to the draft and ADD_TESTNOTE is
			// broadcast; ok stays disabled because the screen closes.
			if (Const.falg_new) {
				String str_content = content.getText().toString().trim();
				addbasicInfo.setContens(str_content);
				Const.falg_new=false;
				finish();
				sendBroadcast(new Intent("com.eswine.ADD_TESTNOTE"));
			}else{
				// The emptiness check trims the text, but initThread sends the untrimmed text.
				if(content.getText().toString().trim().equals("")){
					Tools.setToast(this, "请输入内容!");
					ok.setEnabled(true);
				}else{			
					initThread(ACT_POST);
				}
			}
			break;
		case R.id.feel_experence:
			switchButton(0);
			break;
		case R.id.feel_taste:
			switchButton(1);
			break;
		case R.id.feel_watse:
			switchButton(2);
			break;
			//看图
		case R.id.comment_img1:
			getImage(0);
			break;
		case R.id.comment_img2:
			getImage(1);
			break;
		case R.id.comment_img3:
			getImage(2);
			break;
		case R.id.comment_img4:
			getImage(3);
			break;
		case R.id.comment_img5:
			getImage(4);
			break;
		}
	}
	/**
	 * Shows the footer with a slide-in only when it is hidden, hides all panels and, through
	 * SwitchPage(1), hides all four dots. It does not raise the soft keyboard; callers pair it
	 * with OpeneKeyBoard.
	 */
	public void showKeyBoard(){		
		SwitchPage(1);
			if (footer.getVisibility() == View.GONE) {
				footer.setVisibility(View.VISIBLE);
				open(footer);
			}
			face.setVisibility(View.GONE);
			feel_view.setVisibility(View.GONE);
			feel_images.setVisibility(View.GONE);
	}
	/**
	 * 提交评论
	 */
	private void initThread(final int state) {
		new Thread() {
			public void run() {
				// Exactly one message is sent per call, and both of its codes re-enable ok in the
				// Handler. A network state of 0 means no connection.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					List<NetInfo> Netlist;
					// A plain comment sends only the text. A reply sends nameStr followed by the
					// text, together with replyId.
					if(replyId.equals("")){
						Netlist = NetParameters
								.setComment(logininfo.getUid(), tid, content
										.getText().toString());
					}else{
						String str = nameStr + content.getText().toString();
						Netlist = NetParameters
								.setComment(logininfo.getUid(), tid, str,replyId);
					}
									
					// A null response means the request failed. Otherwise the result is parsed
					// here, before the message is sent, so the Handler reads the updated
					// JsonParseUtil.tag.
					String jsonstr = Net.setNet(Netlist, "weibo.reply");
					if (jsonstr != null) {
						msg.what = MSG_POST;
						JsonParseUtil.getCommentResult(jsonstr);
					} else {
						msg.what = MSG_NET_FAILE;
					}

				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Decodes a new bitmap from the add-image resource on each call.
	 */
	private Bitmap getIcon() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.btn_newtestingnote_addimages_2_normal);
	}
	
	/**
	 * Indexes 0, 1 and 2 each clear the panel frame, highlight their own button and embed their
	 * panel. Index 0 also sets the dots to 11 and index 2 sets 31, while index 1 leaves them as
	 * they are; any other index does nothing.
	 */
	private void switchButton(int buttonIndex){
    	switch(buttonIndex){
    	case 0 :
    		feel_fream.removeAllViews();
    		feel_experence.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_left_rightbutton_over);
    		feel_taste.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_middlebutton_normal);
    		feel_watse.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_left_rightbutton_normal);
    		feel_fream.addView(getLocalActivityManager().startActivity("experence", new Intent(this,FeelAppearance.class)).getDecorView());
    		SwitchPage(11);
    		break;
    	case 1 :
    		feel_fream.removeAllViews();
    		feel_experence.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_left_rightbutton_normal);
    		feel_taste.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_middlebutton_over);
    		feel_watse.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_left_rightbutton_normal);
    		feel_fream.addView(getLocalActivityManager().startActivity(null, new Intent(this,FeelNose.class)).getDecorView());
    		break;
    	case 2 :
    		feel_fream.removeAllViews();
    		feel_experence.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_left_rightbutton_normal);
    		feel_taste.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_middlebutton_normal);
    		feel_watse.setBackgroundResource(R.drawable.btn_newtestingnote_addsmart_left_rightbutton_over);
    		feel_fream.addView(getLocalActivityManager().startActivity(null, new Intent(this,FeelWaste.class)).getDecorView());
    		SwitchPage(31);
    		break;
    	}
    }
	@Override
	public void SwitchPage(int whichScreen) {
		int fristpage = whichScreen / 10;
    	int lastpage = whichScreen % 10;
    	switch(fristpage){
    	case 0 :
    		note_image[0].setVisibility(View.GONE);
    		note_image[2].setVisibility(View.GONE);
    		note_image[3].setVisibility(View.GONE);
    		note_image[1].setVisibility(View.GONE);
    		break;
    	case 1 :
    		note_image[0].setBackgroundResource(R.drawable.feelpageon);
    		note_image[0].setVisibility(View.VISIBLE);
    		note_image[2].setVisibility(View.GONE);
			note_image[3].setVisibility(View.GONE);
			note_image[1].setVisibility(View.GONE);
    		break;
    	case 2 :
    		for(int i = 0;i<note_image.length;i++){
    			note_image[i].setVisibility(View.VISIBLE);
    			if(i == lastpage){
    				note_image[i].setBackgroundResource(R.drawable.feelpageon);
    			}else{
    				note_image[i].setBackgroundResource(R.drawable.feelpageoff);
    			}
    		}
    		break;
    	case 3 :
    		for(int i = 0;i<2;i++){
    			note_image[i].setVisibility(View.VISIBLE);
    			if(i == lastpage){
    				note_image[i].setBackgroundResource(R.drawable.feelpageon);
    			}else{
    				note_image[i].setBackgroundResource(R.drawable.feelpageoff);
    			}
    		}
    		note_image[2].setVisibility(View.GONE);
    		note_image[3].setVisibility(View.GONE);
    		break;
    	}
	}
	/**
	 * id is the slot index, compared with the number of picture names in the draft. With 2 names,
	 * slots 0 and 1 open the viewer, slot 2 opens PhotoSelect to add a picture, and slots 3 and 4
	 * show a toast asking for pictures in order.
	 */
	public void getImage(int id) {
		CloseKeyBoard();
		List<String> img_list = ListInfo.getInstance().getAddbasicInfo().getImg_list();
		if (id > img_list.size()) {
			Toast toast = Toast.makeText(this, "请依次添加图片", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (img_list.size() > id) {
			// 浏览图片
			Const.FALG_IMG=2;
			Intent intent = new Intent(this, WatchPhoto.class);
			// noteid放置需要查看图片的酒评id
			if (decide == 1&&img.length>0) {
				intent.putExtra("noteid", img[id]);
			} else {
				intent.putExtra("noteid", "new");
			}
			intent.putExtra("imagename",  new StringBuilder().append(img_list.get(id)).toString());
			startActivity(intent);
		} else {
			Const.FALG_IMG=2;
			startActivity(new Intent(this, PhotoSelect.class));
		}
	}
	/**
	 * toggleSoftInput flips the keyboard's current state, so it hides the keyboard if it is
	 * already showing.
	 */
	public void OpeneKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Focus is cleared before hiding so the edit box does not keep the input connection.
	 */
	public void CloseKeyBoard() {
		content.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
	}
	/**
	 * Slides the view from ten times its own height below into place over 800 ms.
	 */
	public void open(View view){
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 10.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(800);
		animationSet.addAnimation(translateAnimation);
		view.startAnimation(animationSet);
	}
	/**
	 * State for receiveData. sweet and danning hold the length of sb right after a phrase ending
	 * in the three characters "的香气" or "的单宁" was appended. If the length still matches at the next
	 * call, new words are spliced before those three characters. insert is true only when the
	 * cursor lies strictly inside the text.
	 */
	String str_editext = "";
	String tempStr = "";
	String realStr = "";
	int sweet=0;
	int danning=0;
	boolean wine;
	boolean insert=true;
	@Override
	public void receiveData(String btnString) {
		if (content.getText()!=null) {
			str_editext = content.getText().toString();
			sb.setLength(0);
			sb.append(str_editext);
		}
		int index = content.getSelectionStart();
		int moveindex=0;
		// For example, with text "abc" a cursor at 1 inserts at the cursor, while a cursor at 0 or
		// 3 appends to the end.
		if (index > 0 && index < str_editext.length()) {
			insert = true;
		} else {
			insert = false;
		}
		// Any full stop makes wine true, and a trailing full stop is dropped so new phrases land
		// before it. It is added back at the end of this method. wine is never cleared here, so
		// once set, every later call ends the text with a full stop.
		if (sb.indexOf("。")!=-1) {
			wine=true;
			if (sb.charAt(sb.length()-1)=='。') {
				sb.deleteCharAt(sb.length()-1);
			}
		}
		if (btnString.indexOf("face:")!=-1) {
			int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
			if (insert) {
				sb.setLength(0);
				content.getText().insert(index, Const.imgs[showid]);
				sb.append(content.getText().toString());
					moveindex = Const.imgs[showid].length();
			} else {
					String spp = Const.imgs[showid];
					sb.append(spp);
			}
		}
		
		if (btnString.indexOf("外观")!=-1) {
			// When the category word is already in the text only the value is added, after a comma
			// when appending. Otherwise a lead-in such as "外观呈" comes first when appending; in
			// insert mode only the bare value goes in at the cursor.
			if (str_editext.indexOf("外观")!=-1 ) {
				int showid=Integer.parseInt(btnString.substring(2,btnString.length()));
				if (insert) {
					sb.setLength(0);
					content.getText().insert(index, TxtContent.showStr[showid]);
					sb.append(content.getText().toString());
					moveindex = TxtContent.showStr[showid].length();
				} else {
					String spp = TxtContent.showStr[showid];
					sb.append("," + spp);
				}
			} else {
				int showid=Integer.parseInt(btnString.substring(2,btnString.length()));
				// "".contains(str_editext) is true only when str_editext is empty, so an empty box
				// gets the phrase with no leading comma.
				if ("".contains(str_editext)) {
					tempStr = "外观呈" + TxtContent.showStr[showid];
					sb.append(tempStr);
				} else if (insert) {
					sb.setLength(0);
					content.getText().insert(index, TxtContent.showStr[showid]);
					sb.append(content.getText().toString());
					moveindex = TxtContent.showStr[showid].length();
					} else {
						tempStr = ",外观呈" + TxtContent.showStr[showid];
						sb.append(tempStr);
					}
			}
		} else if (btnString.indexOf("嗅觉") != -1) {
			// The smell branch checks the text for "闻起来" rather than for the tag word. Both
			// strength and aroma tags index TxtContent.showStrongth.
			if (str_editext.indexOf("闻起来")!=-1) {
				if (btnString.indexOf("强度")!=-1) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr = TxtContent.showStrongth[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index,tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					} else {
						sb.append("," + tempStr);
					}
				} else if (btnString.indexOf("香气") != -1) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr = TxtContent.showStrongth[showid];
					if (insert) {
						sb.setLength(0);
						content.getText().insert(index, tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					} else {
						// When an aroma phrase exists and sb has the length recorded in sweet, the
						// new value goes before the last three characters. For example "...A的香气"
						// becomes "...A,B的香气". Otherwise it is appended after a comma.
						if (str_editext.indexOf("香气")!=-1) {
							int sweetlength = sb.length();
							if (sweetlength == sweet) {
								sb.setLength(0);
								sb.append(str_editext.substring(0,str_editext.length() - 3));
								sb.append("," + tempStr);
								sb.append(str_editext.substring(str_editext.length() - 3,str_editext.length()));
								sweet = sb.length();
							} else {
								sb.append("," + tempStr);
							}
						} else {
							if (! "".contains(str_editext)) {
								sb.append(",");
							}
							sb.append(tempStr + "的香气");
							sweet = sb.length();
						}
					}
				}
			} else {
				if (btnString.indexOf("强度")!=-1) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr = "闻起来" + TxtContent.showStrongth[showid];
					if (insert) {
						sb.setLength(0);
						content.getText().insert(index, tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					} else {
						if (! "".contains(str_editext)) {
							sb.append(",");
						}
						sb.append(tempStr);
					}
				} else if (btnString.indexOf("香气") != -1) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr = "闻起来" + TxtContent.showStrongth[showid] + "的香气";
					if (insert) {
						sb.setLength(0);
						content.getText().insert(index, tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					} else {
						if (! "".contains(str_editext)) {
							sb.append(",");
						}
						sb.append(tempStr);
						sweet = sb.length();
					}
				}
			}
		} else if (btnString.indexOf("味觉")!=-1) {
			if(btnString.indexOf("口感")!=-1){
				if (str_editext.indexOf("口感")!=-1 ) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index,tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					}else{
						sb.append("," + tempStr);
					}
				}else{
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					String tempStr2 = "口感"+TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index,tempStr2);
						sb.append(content.getText().toString());
						moveindex = tempStr2.length();
					}else{
						if(! "".contains(str_editext)){
							sb.append(",");
						}
						sb.append(tempStr2);
					}
				}
			}else if(btnString.indexOf("酸度")!=-1){
				if (str_editext.indexOf("酸度")!=-1 ) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index,tempStr);
						sb.append(content.getText().toString());
						moveindex= tempStr.length();
					}else{
						sb.append("," + tempStr);
					}
				}else{
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index,tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					}else{
						String tempStr4 = "酸度"+TxtContent.showWaste[showid];
						if(! "".contains(str_editext)){
							sb.append(",");
						}
						sb.append(tempStr4);
					}
				}
			}else if(btnString.indexOf("单宁")!=-1){
				if (str_editext.indexOf("单宁")!=-1) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr =TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index,tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					}else{
						int danlength = sb.length();
						// Same splice as the aroma case: the value lands before the last three
						// characters of the 单宁 phrase when nothing has changed the length since it
						// was added.
						if (danlength == danning) {
							sb.setLength(0);
							sb.append(str_editext.substring(0, str_editext.length() - 3));
							sb.append("," + tempStr);
							sb.append(str_editext.substring(str_editext.length() - 3, str_editext.length()));
							danning = sb.length();
						}else{
							sb.append("," +tempStr);
						}
					}
				}else{
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr= TxtContent.showWaste[showid] + "的单宁";
					if(insert){
						sb.setLength(0);
						content.getText().insert(index, tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					}else{
						if(! "".contains(str_editext)){
							sb.append(",");
						}
						sb.append(tempStr);
						danning = sb.length();
					}
				}
			}else if(btnString.indexOf("酒体")!=-1){
				if (str_editext.indexOf("酒体")!=-1) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index, tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					}else{
						sb.append("," + tempStr);
					}
				}else{
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					String tempStr3="酒体"+TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						// In this insert case the inserted text carries its own leading comma, and
						// moveindex counts that comma.
						content.getText().insert(index, "," + tempStr3);
						sb.append(content.getText().toString());
						moveindex = ("," + tempStr3).length();
					}else{
						if(! "".contains(str_editext)){
							sb.append(",");
						}
						sb.append(tempStr3);
					}
				}
			}else if(btnString.indexOf("回味")!=-1){
				// Choosing an aftertaste value sets wine, so the text ends with a full stop from
				// now on.
				wine = true;
				if (str_editext.indexOf("回味")!=-1) {
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index, tempStr);
						sb.append(content.getText().toString());
						moveindex = tempStr.length();
					}else{
						sb.append("," + tempStr);
					}
				}else{
					int showid=Integer.parseInt(btnString.substring(5,btnString.length()));
					tempStr=TxtContent.showWaste[showid];
					String tempStr1="回味"+TxtContent.showWaste[showid];
					if(insert){
						sb.setLength(0);
						content.getText().insert(index, tempStr1);
						sb.append(content.getText().toString());
						moveindex = tempStr1.length();
					}else{
						if(! "".contains(str_editext)){
							sb.append(",");
						}
						sb.append(tempStr1);
					}
				
				}
			}
		}
		if (wine) {
			if(!sb.toString().endsWith("。")){
				sb.append("。");
			}
		}
		// In new-note mode the draft text is updated with every phrase added.
		if (Const.falg_new) {
			addbasicInfo.setContens(sb.toString());
		}
		// After the text is replaced, the cursor goes to the end when appending, or just after the
		// inserted phrase. For example, a cursor at 2 with 3 inserted characters ends at 5.
		content.setText(sb.toString());
		if(moveindex == 0){
			content.setSelection(sb.toString().length());
		}else{
			content.setSelection(index + moveindex);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("TAG", "CommentView  onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("TAG", "CommentView  onStop");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("TAG", "CommentView  onDestroy");
		// Matches the registerReceiver call in registerAct.
		unregisterReceiver(receiver);
	}
	/* 点击返回键，新建酒评时存储当前编辑的内容 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		// The back key saves the draft the same way as the back button. A key press is reported
		// as handled only when the default handling reports it so.
		if (keyCode == KeyEvent.KEYCODE_BACK && Const.falg_new) {
			String str_content = content.getText().toString().trim();
			addbasicInfo.setContens(str_content);
			Intent it=new Intent(this, AddView.class);
			setResult(1, it);
			Const.falg_new=false;
		}
		return handled;
		
	}
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
}
