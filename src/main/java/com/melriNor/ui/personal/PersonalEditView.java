/*
 * An Android screen that shows the logged-in user's profile (nickname, gender, description,
 * avatar) from intent extras and lets the user change each field. Gender and avatar uploads run
 * here on worker threads that post their result to a main-thread Handler. Nickname and description
 * are edited in PersonalEdit_name and PersonalEdit_info, which upload the value themselves and
 * hand it back through onActivityResult. A new avatar is announced by broadcasts, which the
 * receiver turns into handler messages; the image is then read from disk, Base64-encoded and
 * uploaded. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.melriNor.ui.personal;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.ListInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.ui.testnote.add.photo.PhotoSelect;
import com.melriNor.ui.testnote.add.photo.SexSelect;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PersonalEditView extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView name, sex, info;
	private ImageView userhead;
	
	private View headV, sexV, nameV, infov;
	private View show_view;
	private Button camare, photos, cancel;
	private Intent it;
	private Logininfo logininfo;
	/**
	 * Base64 PNG text of the newly picked avatar; set on the main thread before
	 * initThread(ACT_UPDATE_AVATAR) starts the worker that reads it.
	 */
	private String imagestr = null;
	/**
	 * "0" is shown as 男 and any other value as 女; it is set from the intent, then from each
	 * SexSelect result, and it is sent by the gender upload.
	 */
	private String gender = "1";
	/**
	 * Set once an avatar has been picked; after a later successful non-gender update, it triggers
	 * deletion of the file named by the first entry of the shared image list.
	 */
	private boolean tag_change=false;
	private Handler handler;
	private String filepath;
	
	// 用户数据
	private String it_name, it_avatar, it_sex, it_info;
	private static final int ACT_UPDATE_SEX = 1;
	private static final int ACT_UPDATE_AVATAR = 2;
	/**
	 * Equals the default what of a fresh Message, so a worker that finds no network and leaves
	 * what unset still lands in this failure branch.
	 */
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_UPDATE_SUCCESS = 3;
	JiupingApp app = null;
                                  
	private ProgressDialog pro = null;
	private Bitmap getBit = null;
	private Bitmap getBit1 = null;
	private ListInfo listInfo = null;
	private BasicInfo basicinfo = null;

	private static final int MSGID_TAKEPHOTOSUCCESS = 6;
	private static final int MSGID_TAKEPHOTOFAIEL = 35;
	private static final int MSGID_TAKINGPHTO = 0x61;
	private static final int MSGID_WINEFEEL = 0x56;

	String IMGFILE;
	private String img_ext;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private ImageLoader imageloader;
	/**
	 * Holds "sex" or "img" to record which upload is running, because both uploads report the same
	 * MSG_UPDATE_SUCCESS code.
	 */
	private String updata_tat = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_edit);
		app = ((JiupingApp) this.getApplication());
		// Images are looked up under IMGFILE + "big/"; this is the external-storage folder when
		// storage is mounted, otherwise the app cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			IMGFILE = Environment.getExternalStorageDirectory().toString()
					+ "/come.eswine/PublicWine/";
		} else {
			IMGFILE = getApplicationContext().getCacheDir() + "/";
		}
		init();
		// The receiver uses handler, which is assigned just below; onReceive runs on the main
		// thread, so it cannot run before onCreate returns.
		registerAct();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_NET_FAILE:
					dismissProgressDialog();
					Tools.setToast(PersonalEditView.this,
							getString(R.string.net_fail));
					break;
				case MSG_UPDATE_SUCCESS:
					// tag and failMessage are static fields that getUserActResult sets on the
					// worker thread before the message is sent; a false tag shows the server's
					// message and changes nothing else.
					if (!JsonParseUtil.tag) {
						dismissProgressDialog();
						Tools.setToast(PersonalEditView.this, ""
								+ JsonParseUtil.failMessage);
						return;
					}
					dismissProgressDialog();
					// A gender update only refreshes the label from gender; any other update is
					// treated as the avatar upload.
					if (updata_tat.equals("sex")) {
						if (gender.equals("0")) {
							sex.setText("男");
						} else {
							sex.setText("女");
						}
					}else
					{
						if(tag_change){
							Tools.delOneFile("big/"+ListInfo.getInstance()
							.getAddbasicInfo().getImg_list().get(0));
						}
					}
					break;

				case MSGID_TAKEPHOTOSUCCESS:
					// The newest image is taken as the last list entry; with 3 names it reads
					// index 2, e.g. IMGFILE + "big/" + the third name.
					List<String> img_list_name = ListInfo.getInstance()
							.getAddbasicInfo().getImg_list();
					int imgList_size = img_list_name.size();
					String path = IMGFILE + "big/"
							+ img_list_name.get(imgList_size - 1);
					getBit1 = Tools.getImg(path);
					// A file that cannot be loaded aborts the upload and closes the "loading"
					// dialog opened by MSGID_TAKINGPHTO.
					if (getBit1 == null) {
						Tools.setToast(PersonalEditView.this, "图片添加失败,请重新尝试！");
						dismissProgressDialog();
						return;
					}
					userhead.setImageBitmap(getBit1);
					// The encoded string must be stored before initThread runs, because the worker
					// thread reads imagestr and img_ext from the fields.
					imagestr = bitmaptoString(getBit1);
					tag_change=true;
					img_ext = "jpg";
					getProgressDialog("图片上传中...");
					updata_tat = "img";
					initThread(ACT_UPDATE_AVATAR);
					break;
				case MSGID_TAKEPHOTOFAIEL:
					dismissProgressDialog();
					break;
				case MSGID_TAKINGPHTO:
					getProgressDialog("图片加载中...");
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Reuses the current dialog if there is one. dismissProgressDialog clears pro, so the next
	 * call builds a new dialog.
	 */
	private void getProgressDialog(String msg) {
		if (null == pro) {
			pro = new ProgressDialog(this);
		}
		pro.setCanceledOnTouchOutside(false);
		pro.setMessage(msg);
		pro.show();
	}

	private void dismissProgressDialog() {
		if (null != pro && pro.isShowing()) {
			pro.dismiss();
			pro = null;
		}
	}

	/**
	 * A new BasicInfo is installed in the shared ListInfo singleton; the avatar steps read the
	 * image names back from it.
	 */
	private void init() {
		// 数据操作
		basicinfo = new BasicInfo();
		listInfo = ListInfo.getInstance();
		listInfo.setAddbasicInfo(basicinfo);
		// 图片加载类
		imageloader = new ImageLoader(getApplicationContext());
		// 读取上个界面传过来的数据
		it = getIntent();
		it_name = it.getStringExtra("nickname");
		it_avatar = it.getStringExtra("avatar");
		it_sex = it.getStringExtra("sex");
		it_info = it.getStringExtra("info");
		// 登录用户数据
		logininfo = new Logininfo(getApplicationContext());
		// 界面显示初始化
		userhead = (ImageView) findViewById(R.id.personal_edit_userimage);
		name = (TextView) findViewById(R.id.personal_edit_username);
		sex = (TextView) findViewById(R.id.personal_edit_sex);
		info = (TextView) findViewById(R.id.personal_edit_info);
		back = (ImageView) findViewById(R.id.personal_edit_back);
		headV = findViewById(R.id.personal_edit_img_view);
		sexV = findViewById(R.id.personal_edit_sex_view);
		nameV = findViewById(R.id.personal_edit_name_view);
		infov = findViewById(R.id.personal_edit_info_view);
		show_view = findViewById(R.id.personal_edit_show_view);
		camare = (Button) findViewById(R.id.personal_edit_show_bt1);
		photos = (Button) findViewById(R.id.personal_edit_show_bt2);
		cancel = (Button) findViewById(R.id.personal_edit_show_cancel);
		// 数据显示
		name.setText(it_name);
		info.setText(it_info);
		// The "sex" and "avatar" extras must be present; equals on a null value would throw here.
		gender = it_sex;
		if (gender.equals("0")) {
			sex.setText("男");
		} else {
			sex.setText("女");
		}

		// An empty avatar URL shows the mask drawable as background instead of loading an image.
		if (!it_avatar.equals("")) {
			imageloader.DisplayImage(it_avatar, userhead, false);
		} else {
			userhead.setBackgroundResource(R.drawable.bg_headimage_mask_middle);
		}
		// 监听
		headV.setOnClickListener(this);
		sexV.setOnClickListener(this);
		nameV.setOnClickListener(this);
		infov.setOnClickListener(this);
		back.setOnClickListener(this);
		camare.setOnClickListener(this);
		photos.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void registerAct() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eswine.PHOTO_FAIEL");
		filter.addAction("com.eswine.PHOTO_SUCCESS");
		filter.addAction("com.eswine.PHOTO_TAKING");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_edit_back:// 退出当前界面
			// Sets the app's personal-refresh flag before closing, as the hardware Back key does
			// in onKeyDown.
			app.setPersonalFresh(true);
			finish();
			break;
		case R.id.personal_edit_img_view:// 用户头像
			CloseKeyBoard();
			// PhotoSelect is started without a result; its outcome comes back only through the
			// three broadcasts handled by the receiver.
			Const.falg = 2;
			Intent it = new Intent(PersonalEditView.this, PhotoSelect.class);
			startActivity(it);
			break;
		case R.id.personal_edit_sex_view:// 用户性别
			Intent it2 = new Intent(PersonalEditView.this, SexSelect.class);
			// All three child screens use request code 1; onActivityResult tells them apart by
			// result code: 1 gender, 2 nickname, 3 description.
			startActivityForResult(it2, 1);
			break;
		case R.id.personal_edit_name_view:// 用户昵称
			Intent it3 = new Intent(PersonalEditView.this,
					PersonalEdit_name.class);
			it3.putExtra("uname", it_name);// 把昵称传过去
			startActivityForResult(it3, 1);
			break;
		case R.id.personal_edit_info_view:// 用户简介
			Intent it4 = new Intent(PersonalEditView.this,
					PersonalEdit_info.class);
			// The placeholder text is sent as an empty string so that it is not treated as real
			// description text.
			if (it_info.equals("暂无简介")) {
				it4.putExtra("info", ""); // 把简介传过去
			} else {
				it4.putExtra("info", it_info); // 把简介传过去
			}
			startActivityForResult(it4, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 1) {
				gender = data.getStringExtra("sex");
				// A returned gender of "-1" skips the upload.
				if (!gender.equals("-1")) {
					updata_tat = "sex";
					initThread(ACT_UPDATE_SEX);
				}
			}else if(resultCode==2){
				it_name = data.getStringExtra("uname");
				// An empty name, which the nickname screen returns on Back, leaves the label
				// unchanged.
				if(!it_name.equals("")){
					name.setText(it_name);
				}
			}else if(resultCode==3){
				it_info = data.getStringExtra("info");
				// An empty description, which the editor returns on Back, shows the placeholder
				// text again.
				if(it_info.equals("")){
					info.setText("暂无简介");
				}else{
					info.setText(it_info);
				}
			}
		}
	}

	private void initThread(final int state) {
		new Thread() {
			public void run() {
				// If IsNetWork returns 0, no branch runs and the message is sent with what 0,
				// which the handler treats as a network failure.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) != 0) {
					switch (state) {
					case ACT_UPDATE_SEX:
						// 发送数据到NET上去
						String jsonstr = Net.setNet(NetParameters
								.setUpdateSex(logininfo.getUid(), gender),
								"user.update_gender");
						// 判断服务器是否返回正确数据
						if (jsonstr != null) {
							msg.what = MSG_UPDATE_SUCCESS;
							JsonParseUtil.getUserActResult(jsonstr);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					case ACT_UPDATE_AVATAR:
						String json = Net.setNet(NetParameters.setUpdate_Avatar(
								imagestr, img_ext, logininfo.getUid()),
								"user.update_avatar");
						if (json != null) {
							msg.what = MSG_UPDATE_SUCCESS;
							JsonParseUtil.getUserActResult(json);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Encodes at the PNG setting of 100 (PNG is lossless). Base64.DEFAULT wraps the output with
	 * line breaks, and the whole string goes into the upload parameters.
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	/**
	 * Maps each photo-flow action string to a handler message; any other action is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.eswine.PHOTO_FAIEL")) {
				handler.sendEmptyMessage(MSGID_TAKEPHOTOFAIEL);
			} else if (action.equals("com.eswine.PHOTO_SUCCESS")) {
				handler.sendEmptyMessage(MSGID_TAKEPHOTOSUCCESS);
			} else if (action.equals("com.eswine.PHOTO_TAKING")) {
				handler.sendEmptyMessage(MSGID_TAKINGPHTO);
			}
		}
	};

	// 隐藏键盘
	public void CloseKeyBoard() {
		// Uses the nickname field's window token to hide the keyboard for the whole window before
		// the photo screen opens.
		name.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
	}

	// 系统返回键按钮监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: it sets the refresh flag and finishes; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.setPersonalFresh(true);
			this.finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
