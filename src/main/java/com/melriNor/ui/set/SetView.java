/*
 * Settings screen that routes row taps to other activities, clears the image cache, offers a phone
 * dial and runs two update paths. Cache clearing runs on a worker thread and reports back through
 * mHandler message 1, which closes the spinner and shows the new size. The app's own update
 * download writes to the shared total and all counters on a worker thread. Meanwhile the run
 * poller, posted on mHandler, copies those counters into a notification progress bar every 500 ms.
 * The self-update SDK is set up in onCreate, told of onResume, and released in onDestroy. Its
 * callbacks post to mHandler, and app's updataend flag is false for the whole length of a
 * download.
 */
package com.melriNor.ui.set;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.pass.PassActivity;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Tools;
import com.melriNor.wxapi.WXEntryActivity;
import com.tencent.tmassistantsdk.selfUpdateSDK.ITMSelfUpdateSDKListener;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDK;
import com.tencent.tmassistantsdk.selfUpdateSDK.TMSelfUpdateSDKUpdateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Activity that acts as its own click listener; every row registered in initview is dispatched by
 * view id in onClick.
 */
public class SetView extends BaseActivity implements View.OnClickListener {
	private Button back;
	private View currentaccount;
	private View clear;
	TextView clear_size;
	private View introduction;
	private View recommend;
	private View feedback;
	private View update;
	private View microblog;
	private View business;
	private View share;
	private View about;
	/**
	 * Root folder for cached images, chosen in onCreate: a folder on external storage when
	 * mounted, else the app cache dir with a trailing slash; cache code appends "cache/" when
	 * Tools.Issdcard() is true.
	 */
	String IMGFILE;
	/*下载更新*/
	int total=0;
	/**
	 * all is the expected download size in bytes and total the bytes written so far; the download
	 * thread writes both and the run poller reads them. all starts nonzero so the bar has a valid
	 * maximum before the real length is known.
	 */
	int all=1000000;
	private JiupingApp app;
	/**
	 * Single id used by notify and cancel, so each progress update replaces the same notification
	 * and cancel removes it.
	 */
	public static int NOTIFICATION=19172439;
	private Dialog dialog;
	private TextView description_tv;
	private TextView ver_tv;
	private Button updata_ok;
	private Button updata_ok2;
	private Button updata_cancle;
	private Notification notification;
	private NotificationManager nManager;
	ImageView version_new;
	TextView versiontv;
	/**
	 * Handler message for a failed app download, kept apart from message 1, which signals that
	 * cache clearing finished.
	 */
	private static final int MSG_UPDATA_FAIL = 5;
	private Logininfo logininfo;
	/**
	 * Filled from set_tel_text when the phone row is tapped, and read again when the dial button
	 * is pressed.
	 */
	private String tel = "";
	private RelativeLayout set_tel;
	private TextView set_tel_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		// Must be set before initview, which reads app.isVerNew to show or hide the new-version
		// badge.
		app = (JiupingApp) getApplication();
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			IMGFILE=Environment.getExternalStorageDirectory().toString()+"/come.eswine/PublicWine/";
		}
		else{
			IMGFILE= this.getApplicationContext().getCacheDir()+"/";
		}

		initview();
		
		TMSelfUpdateSDK yybSDKManager = TMSelfUpdateSDK.getInstance();
		try {
			// Registers selfupdateListener with the SDK; any exception is only printed, so the
			// screen still works if the SDK fails to start.
			yybSDKManager.initTMSelfUpdateSDK(this.getApplicationContext(),0L,"CHANNEL_ID",selfupdateListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds the rows and sets their listeners, and creates the translucent dialog that showDialog
	 * fills with the update layout each time it runs.
	 */
	private void initview() {
		logininfo = new Logininfo(getApplicationContext());
		dialog = new Dialog(this, R.style.TranslucentDialog);
		back = (Button) findViewById(R.id.set_back);
		currentaccount = findViewById(R.id.set_currentaccount);
		clear = findViewById(R.id.set_clear);
		introduction = findViewById(R.id.set_introduction);
		recommend = findViewById(R.id.set_recommend);
		feedback = findViewById(R.id.set_feedback);
		update = findViewById(R.id.set_update);
		microblog = findViewById(R.id.set_microblog);
		business = findViewById(R.id.set_business);
		share = findViewById(R.id.set_share);
		about = findViewById(R.id.set_about);
		set_tel_text=(TextView)findViewById(R.id.set_tel_text);
		set_tel = (RelativeLayout)findViewById(R.id.set_tel);
		set_tel.setOnClickListener(this);
		version_new = (ImageView) findViewById(R.id.set_update_new);
		versiontv = (TextView) findViewById(R.id.set_update_text);
		clear_size=(TextView)findViewById(R.id.set_clear_text);
		version_new.setVisibility(View.GONE); // 默认隐藏新版本标识
		back.setOnClickListener(this);
		currentaccount.setOnClickListener(this);
		clear.setOnClickListener(this);
		introduction.setOnClickListener(this);
		recommend.setOnClickListener(this);
		feedback.setOnClickListener(this);
		update.setOnClickListener(this);
		microblog.setOnClickListener(this);
		business.setOnClickListener(this);
		share.setOnClickListener(this);
		about.setOnClickListener(this);
		if (app.isVerNew) {
			version_new.setVisibility(View.VISIBLE);
		} else {
			version_new.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.set_currentaccount:
			Intent passIntent = new Intent(this, PassActivity.class); // 进入账户信息页面
			startActivity(passIntent);
			break;
		case R.id.set_clear:
			// The spinner goes up before the worker starts; message 1 from the worker is what
			// dismisses it.
			setDialog(this);
			new Thread(new Runnable() {
				public void run() {
					// The folder deleted here follows the same Tools.Issdcard() test as the size
					// checks in mHandler and onResume, so the size shown afterward is for the
					// folder just cleared.
					if (Tools.Issdcard()) {
						Tools.delAllFile(IMGFILE+"cache/");
					} else {
						Tools.delAllFile(IMGFILE);
					}
						// Sent once deletion returns, so the spinner closes and the size is
						// recomputed on the main thread rather than here.
						mHandler.sendEmptyMessage(1);
					}
			}).start();
			break;
		case R.id.set_introduction:
			Intent intent2 = new Intent(this, MicroblogView.class);
			intent2.putExtra("url", "http://wine.example/staticpage/20141118/index.html");
			intent2.putExtra("title", "功能介绍");
			startActivity(intent2);
			break;
		case R.id.set_recommend:
			// A result of 0 from IsNetWork is treated as no connection, and a toast replaces the
			// screen change.
			if (Tools.IsNetWork(this.getApplicationContext()) == 0) {
				Tools.setToast(this, this.getString(R.string.net_fail));
			} else {
				Intent intent = new Intent(this, AppView.class);
				startActivity(intent);
			}
			break;
		case R.id.set_feedback:
			Intent feedback = new Intent(this, FeedBackView.class);
			startActivity(feedback);
			break;
		case R.id.set_update:
			// While a download started by downLoadApk is running the flag is false, so a second
			// tap only shows a toast instead of starting another download.
			if (!app.isUpdataend()) {
				Tools.setToast(this, "正在下载中，请耐心等候...");
			} else {
				if (app.isVerNew) {
					Tools.setDialog(this);
					showDialog();
				} else {
					Tools.setToast(this, "当前已是最新版本！");
				}
			}
			break;
		case R.id.set_microblog:
			if (Tools.IsNetWork(this.getApplicationContext()) == 0) {
				Tools.setToast(this, this.getString(R.string.net_fail));
			} else {
				Intent feedback2 = new Intent(this, MicroblogView.class);
				feedback2.putExtra("url", "http://m.weibo.cn/u/1000000000");
				feedback2.putExtra("title", "官方微博");
				startActivity(feedback2);
			}
			break;
		case R.id.set_business:
			Intent business = new Intent(this, BusinessView.class);
			startActivity(business);
			break;
		case R.id.set_share:
			 // Disabled so repeated taps do not open the share screen twice; onResume makes it
			 // clickable again.
			 share.setClickable(false);
			 Intent intent5=new Intent(this,WXEntryActivity.class);
			 Const.SHATR_TID="0";
			 startActivity(intent5);
			break;
		case R.id.set_about:
			Intent about = new Intent(this, com.melriNor.ui.set.AboutView.class);
			startActivity(about);
			break;
		case R.id.set_tel:
			tel = set_tel_text.getText().toString();
			// Goes through onCreateDialog with id 1; the dial button reads tel when pressed, so
			// the number copied here is the one dialed.
			showDialog(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the reusable dialog with the version text and description from app, then wires three
	 * buttons: this class's own download, a hand-off to the SDK, and cancel. Back and outside
	 * touches cannot close it, so the user must press one of them.
	 */
	public void showDialog() {
		Tools.dismissProgressDialog();
		View view = LayoutInflater.from(this).inflate(R.layout.updata_dialog,null);
		description_tv = (TextView) view.findViewById(R.id.updat_description);
		ver_tv = (TextView) view.findViewById(R.id.updata_verson);
		description_tv.setText(app.getDescription());
		ver_tv.setText("版本：" + app.getVer());
		updata_ok = (Button) view.findViewById(R.id.updata_ok);
		updata_ok2 = (Button) view.findViewById(R.id.updata_ok2);
		updata_cancle = (Button) view.findViewById(R.id.updata_cancle);
		
		updata_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				// Resets the counters before a new download. Without this, a finished earlier run
				// would leave total at or above all, and the poller would remove the notification
				// on its first pass.
				total = 0;
				all = 1000000;
				// Must run before downLoadApk, because showNotification and the run poller both
				// use nManager and notification.
				initNotification();
				downLoadApk(app.getUrlstr());
			}
		});

		updata_ok2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				TMSelfUpdateSDK sdk = TMSelfUpdateSDK.getInstance();
				sdk.startSaveUpdate(v.getContext());
			}
		});
		
		updata_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Builds the notification with a custom RemoteViews layout whose bar starts at 0 out of all;
	 * all is 1000000 here until getFileFromServer reads the real length.
	 */
	private void initNotification() {
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.logo_114, "PublicWine.apk",System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(),R.layout.layout);
		notification.contentView.setProgressBar(R.id.pb, all, 0, false);
	}

	public void showNotification() {
		nManager.notify(NOTIFICATION, notification);
	}

	private void cancelNotification() {
		if (nManager != null) {
			nManager.cancel(NOTIFICATION);
		}
	}

	/**
	 * Marks the update as running, shows the notification, and starts the poller on the main
	 * thread, then downloads on a new thread. On success it removes the notification, sets the
	 * flag back, and opens the installer. Any exception, including one from installApk, posts
	 * MSG_UPDATA_FAIL so the main thread stops the poller and sets the flag back.
	 */
	protected void downLoadApk(final String str) {
		app.setUpdataend(false);
		showNotification();
		mHandler.post(run);
		new Thread() {
			public void run() {
				try {
					String path = str;
					File file = getFileFromServer(path, "PublicWine.apk");
					sleep(1000);
					cancelNotification();
					app.setUpdataend(true);
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = MSG_UPDATA_FAIL;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Called from the download thread; ACTION_VIEW with the APK MIME type hands the file to the
	 * system installer in a new task.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Saves the body under apkname at the root of external storage, replacing any earlier file,
	 * and returns null when storage is not mounted. all is set to the content length before
	 * reading. If the server sends no length, getContentLength gives -1, so the poller's total<all
	 * test fails and it removes the notification while reading goes on.
	 */
	public File getFileFromServer(String path, String apkname) throws Exception {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			all =conn.getContentLength();
			File file = new File(Environment.getExternalStorageDirectory(),apkname);
			// try-with-resources closes the three streams, and the finally block then disconnects
			// even when reading throws.
			try (InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					FileOutputStream fos = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					// Each read adds at most 1024 bytes to total, which the poller picks up on its
					// next 500 ms pass.
					total += len;
				}
				return file;
			} finally {
				conn.disconnect();
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Converts bytes to whole megabytes by truncation, e.g. 3,670,016 bytes gives 3.5 and returns
	 * 3.
	 */
	public int getsize(int size){
		DecimalFormat df = new DecimalFormat("##0.00");//格式化小数，不足的补0
		String filesize = df.format(size/1024f/1024f);//返回的是String类型的
		return (int) (size/1024f/1024f);
	}
	
	ProgressDialog progressDialog = null;
	/**
	 * Replaces the field with a new spinner on every call; setCancelable(true) lets back dismiss
	 * it before message 1 arrives.
	 */
	private void setDialog(Context context) {
		progressDialog = null;
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context,
					ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage("正在清除缓存...");
			progressDialog.show();
		}
	}

	/**
	 * Dismisses only a spinner that is still showing, then drops the reference so the next clear
	 * builds a fresh one.
	 */
	private void disDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages and
	 * posted Runnables run on the UI thread and may touch views.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					disDialog();
					Tools.setToast(SetView.this,"缓存清除成功！");
					if(Tools.Issdcard()){
						String fileSize=Tools.getFileSize(new File(IMGFILE+"cache/"));
						// Tools.getFileSize returns the text "false" on failure, which shows an
						// error toast; any other value is shown with "M" appended.
						if(fileSize.equals("false")){
							Tools.setToast(getApplicationContext(), "储存卡连接失败！");
						}else{
							clear_size.setText(fileSize+"M");
						}
					}else{
						String fileSize=Tools.getFileSize(new File(IMGFILE));
						if(fileSize.equals("false")){
							Tools.setToast(getApplicationContext(), "储存卡连接失败！");
						}else{
							clear_size.setText(fileSize+"M");
						}
					}	
				break;
				case MSG_UPDATA_FAIL:
					// Removing the poller first stops it from re-posting the notification right
					// after cancelNotification removes it.
					mHandler.removeCallbacks(run);
					cancelNotification();
					app.setUpdataend(true);
					Tools.setToast(SetView.this, "下载失败！");
				break;
			}
		}
	};
	
	/**
	 * Repaints the bar from all and total, then posts itself again in 500 ms until total reaches
	 * all. For example, with all at 2,000,000 and total at 1,500,000 the bar is three quarters
	 * full and it repeats; at 2,000,000 it removes the notification.
	 */
	Runnable run=new Runnable() {
		public void run() {
			notification.contentView.setProgressBar(R.id.pb, all, total, false);
			showNotification();
			if(total<all){
				mHandler.postDelayed(run, 500);
			}else{
				cancelNotification();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			TMSelfUpdateSDK yybSDKManager = TMSelfUpdateSDK.getInstance();
			yybSDKManager.onResume(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		 share.setClickable(true);
		 if(Tools.Issdcard()){
			String fileSize=Tools.getFileSize(new File(IMGFILE+"cache/"));
			if(fileSize.equals("false")){
				Tools.setToast(getApplicationContext(), "储存卡连接失败！");
			}else{
				clear_size.setText(fileSize+"M");
			}
		}else{
			String fileSize=Tools.getFileSize(new File(IMGFILE));
			if(fileSize.equals("false")){
				Tools.setToast(getApplicationContext(), "储存卡连接失败！");
			}else{
				clear_size.setText(fileSize+"M");
			}
		}
		versiontv.setText("V " + app.getVersion());
	}
	
	private boolean isExit = false;
	/**
	 * Back is always consumed. During a download it asks for confirmation, and confirming removes
	 * the notification and ends the process with System.exit, which also stops the download
	 * thread. Otherwise the key event is passed to HomeView.getInstance().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			if (!app.isUpdataend()) {
				AlertDialog ad = new AlertDialog.Builder(this)
						.setMessage("正在下载安装包，退出后将停止下载，确认退出？")
						.setPositiveButton("确认",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int i) {
									cancelNotification();
									System.exit(0);
								}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int i) {
								}
						}).create(); // 创建对话框
				ad.show(); // 显示对话框
			} else {
				HomeView.getInstance().onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage("是否拨打电话").setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setNegativeButton("拨号",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									final Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri.parse("tel:"
													+ tel));
									startActivity(intent);
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
	
	/**
	 * SDK callback set; the download and progress callbacks post their work to mHandler so it runs
	 * on the UI thread.
	 */
	private ITMSelfUpdateSDKListener selfupdateListener = new ITMSelfUpdateSDKListener() {

		/**
		 * 此方法为下载应用宝或者应用更新的下载状态回调接口
		 * 
		 * @param url
		 *            应用宝或者更新的下载链接
		 * @param state
		 *            下载状态
		 * @param errorCode
		 *            下载错误码
		 * @param errorMsg
		 *            下载错误消息
		 */
		@Override
		public void OnDownloadYYBStateChanged(final String url, final int state, final int errorCode, final String errorMsg) {
			// 确保UI回调
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String tipString = null;
					// States 2 to 5 each show a short toast (duration 0 is Toast.LENGTH_SHORT)
					// with the text set in that case; other states show nothing.
					switch (state) {
					case 2:
						tipString = "您的手机尚未安装应用宝，系统将自动下载安装包！";
						Toast.makeText(getApplicationContext(), tipString,
								0).show();
						break;
					case 3:
						tipString = "安装包下载暂停中";
						Toast.makeText(getApplicationContext(), tipString,
								0).show();
						break;
					case 4:
						tipString = "安装包下载成功";
						Toast.makeText(getApplicationContext(), tipString,
								0).show();
						break;
					case 5:
						tipString = "安装包下载失败";
						Toast.makeText(getApplicationContext(), tipString,
								0).show();
						break;
					default:
						break;
					}
				}
			});
		}

		/**
		 * 此方法为下载应用宝的下载进度回调接口
		 * 
		 * @param url
		 *            应用宝的下载链接
		 * @param receiveDataLen
		 *            已经接收长度
		 * @param totalDataLen
		 *            总共大小
		 */
		@Override
		public void OnDownloadYYBProgressChanged(final String url,
				final long receiveDataLen, final long totalDataLen) {
			// 确保UI回调
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("TAG", "sdk : url =" + url + "; receiveDataLen="
							+ receiveDataLen + "; totalDataLen=" + totalDataLen);
				}
			});
		}

		/**
		 * 此方法为下载应用本体状态回调接口
		 * 
		 * @param state
		 *            下载状态
		 * @param errorCode
		 *            下载错误码
		 * @param errorMsg
		 *            错误信息
		 */
		@Override
		public void OnDownloadAppStateChanged(final int state,
				final int errorCode, final String errorMsg) {
			// 确保UI回调
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("TAG", "yyb or app state: state =" + state
							+ "; errorCode=" + errorCode + "; errorMsg="
							+ errorMsg);
				}
			});
		}

		/**
		 * 此方法为客户端查询接口
		 * 
		 * @param updateInfo
		 *            应用更新信息
		 */
		@Override
		public void OnCheckNeedUpdateInfo(
				TMSelfUpdateSDKUpdateInfo updateInfo) {
			Log.i("TAG", "OnCheckNeedUpdateInfo: NewApkSize ="
					+ updateInfo.getNewApkSize() + "; PatchSize="
					+ updateInfo.getPatchSize() + "; status="
					+ updateInfo.getStatus() + ";UpdateMethod="
					+ updateInfo.getUpdateMethod() + "UpdateDownloadUrl="
					+ updateInfo.getUpdateDownloadUrl());
			// Passes the reported update info straight back to the SDK to download; the call runs
			// in the callback's own thread, and failures are only printed.
			try {
				TMSelfUpdateSDK yybSDKManager = TMSelfUpdateSDK.getInstance();
				yybSDKManager.downloadGenApk(updateInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void OnDownloadAppProgressChanged(final long receiveDataLen,
				final long totalDataLen) {
			// 确保UI回调
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i("TAG",
							"yyb or app OnDownloadAppProgressChanged: rec ="
									+ receiveDataLen + "; total="
									+ totalDataLen);
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TMSelfUpdateSDK yybSDKManager = TMSelfUpdateSDK.getInstance();
		yybSDKManager.destroySelfUpdateSDK(selfupdateListener);
	}

}
