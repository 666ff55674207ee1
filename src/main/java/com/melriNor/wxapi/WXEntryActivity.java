/*
 * Serves two roles chosen by the "fromtag" extra. With 100 it sends a WeChat login request and
 * stores the returned auth code through Logininfo. Any other value shows a share panel that sends
 * the current item's title, text and link to Weibo, QQ, WeChat, email or SMS. initView fills
 * title, content and url from Const, and every share path reads those fields afterwards. WeChat
 * results reach onResp through api.handleIntent, Weibo results reach onResponse through
 * handleWeiboResponse, and background threads report to the UI through handler.
 */
package com.melriNor.wxapi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.util.Tools;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class WXEntryActivity extends BaseActivity implements View.OnClickListener,
		IWeiboHandler.Response,IWXAPIEventHandler{
	private Button sina, qq_f, weixin_f, weixin_r, email, msg, qq, back;
	/**
	 * Share payload filled by initView; when Const.SHARE_TYPE matches neither known item type,
	 * title and url keep their empty starting values.
	 */
	private String title = "", tid = "", content = "", url = "";
	/**
	 * Records which button was pressed: 1 share_sina, 2 share_qq, 3 and 4 the two WeChat buttons,
	 * 5 email, 6 SMS, 7 share_qq_friend; qqshare and the QQ completion callback branch on it.
	 */
	private int tag = 0;
	private QQShare mQQShare;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Set by sendtowx to the result of api.sendReq and to true once the request has been issued.
	 */
	private boolean wx_result = false, wx_over = false;
	/**
	 * 100 selects login mode; onResume, onNewIntent and onResp check it again because the buttons
	 * and mWeiboAPI are only created in share mode.
	 */
	private int fromtag = 0;
	private Logininfo logininfo;
	private String token, expires_in, sns_id;
	/** 微信 */
	private IWXAPI api;
	private static final int MSG_NET_FAILE = 0, MSG_QQ = 1, ACT_SHARE_WX = 2,
			MSG_SHARE_WX = 3;
	
	/** 微博分享接口 */
	private IWeiboShareAPI mWeiboAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which only the share branch calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		fromtag = getIntent().getIntExtra("fromtag", 0);
		if (fromtag == 100) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			// Passing the launch intent lets a result from WeChat that started this activity reach
			// onReq or onResp.
			api.handleIntent(getIntent(), this);
			api.registerApp("YOUR_WX_APP_ID");
			// When WeChat is missing or its API is unsupported, a marker string is stored through
			// setCode in place of an auth code and the activity closes without sending a request.
			if (!api.isWXAppInstalled()) {
				new Logininfo(getApplicationContext())
						.setCode("isWXAppInstalled_false");
				finish();
			} else if (!api.isWXAppSupportAPI()) {
				new Logininfo(getApplicationContext())
						.setCode("isWXAppSupportAPI_false");
				finish();
			} else {
				// The answer arrives later in onResp, where fromtag 100 casts it to SendAuth.Resp
				// and stores its code.
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				api.sendReq(req);
			}
		} else {
			setContentView(R.layout.share);
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			api.handleIntent(getIntent(), this);
			initView();
			mWeiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			// Only a recreated activity handles a Weibo response here; a running instance receives
			// it through onNewIntent.
			if (savedInstanceState != null) {
				mWeiboAPI.handleWeiboResponse(getIntent(), this);
			}
			// Created on the main thread, so messages posted from initThread and the QQ callback
			// thread are handled where toasts and dialogs may be touched.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case MSG_NET_FAILE:
						Tools.setToast(WXEntryActivity.this,
								getString(R.string.net_fail));
						// A network failure reported by initThread also closes the progress dialog
						// that IsWXAppInstalled opened.
						dismissProgressDialog();
						break;
					case MSG_QQ:
						// obj carries the success text chosen in doShareToQQ from tag.
						Tools.setToast(WXEntryActivity.this, msg.obj.toString());
						break;
					default:
						break;
					}
				}
			};
			api.registerApp("YOUR_WX_APP_ID");
		}
	}

	/**
	 * Sets tid from Const.SHATR_TID; "0" means sharing the app itself with a fixed text and link,
	 * any other tid an item whose text comes from Const.SHATR_WINE_TEXT and whose link depends on
	 * Const.SHARE_TYPE. Email and SMS buttons are hidden for items.
	 */
	public void initView() {
		tid = Const.SHATR_TID;
		sina = (Button) findViewById(R.id.share_sina);
		qq = (Button) findViewById(R.id.share_qq);
		qq_f = (Button) findViewById(R.id.share_qq_friend);
		weixin_f = (Button) findViewById(R.id.share_weixin_f);
		weixin_r = (Button) findViewById(R.id.share_weixin_r);
		email = (Button) findViewById(R.id.share_email);
		msg = (Button) findViewById(R.id.share_message);
		back = (Button) findViewById(R.id.share_cancel);
		sina.setOnClickListener(this);
		qq.setOnClickListener(this);
		qq_f.setOnClickListener(this);
		back.setOnClickListener(this);
		weixin_f.setOnClickListener(this);
		weixin_r.setOnClickListener(this);
		email.setOnClickListener(this);
		msg.setOnClickListener(this);
		back.setOnClickListener(this);
		if (tid.equals("0")) {
			content = "超百万人使用的买酒第一神器！查美酒、看酒评、买好酒、交酒友。线上线下一站式体验。美酒一网打尽，你值得拥有！";
			title = "分享软件";
			url = "http://www.vendor.example/staticpage/20140324/wap.html";
		} else {
			email.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			content = Const.SHATR_WINE_TEXT.toString();
			if (Const.SHARE_TYPE.equals("商品详情")) {
				title = "分享闪购";
				url = "http://tuan.vendor.example/mpwap/index.php?m=Index&a=info&id="
						+ tid;
			} else if (Const.SHARE_TYPE.equals("酒评")) {
				title = "分享酒评";
				url = "http://i.vendor.example/index.php?m=mobile&tid=" + tid;
			}
			// Cuts content so content plus "..." plus the link total 140; e.g. a 60-char url and
			// 100-char content give content_l 77, so content becomes 80 chars and the sum is 140.
			int url_l = url.length();
			if (content.length() + url_l >= 140) {
				int content_l = 140 - url_l - 3;
				StringBuffer sb = new StringBuffer();
				sb.append(content.substring(0, content_l));
				sb.append("...");
				content = sb.toString();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each share branch records tag and disables the pressed button against repeated taps;
		// failure branches or onResume make it clickable again.
		switch (v.getId()) {
		case R.id.share_sina:
			tag = 1;
			sina.setClickable(false);
			// Without network only a toast is shown; otherwise the dialog opens, the app registers
			// with Weibo and reqMsg sends text plus webpage before the activity finishes.
			if (Tools.IsNetWork(getApplicationContext()) == 0) {
				Tools.setToast(this, getString(R.string.net_fail));
				sina.setClickable(true);
			} else {
				setDialog();
				regWeibo();
				reqMsg(true, true);
				finish();
			}
			break;
		case R.id.share_qq_friend:
			tag = 7;
			qq_f.setClickable(false);
			if (Tools.IsNetWork(this) == 0) {
				qq_f.setClickable(true);
				Tools.setToast(this, getString(R.string.net_fail));
			} else {
				// Unlike share_qq, this branch shows the progress dialog before sharing.
				setDialog();
				qqshare();
				finish();
			}
			break;
		case R.id.share_qq:
			tag = 2;
			qq.setClickable(false);
			if (Tools.IsNetWork(this) == 0) {
				qq.setClickable(true);
				Tools.setToast(this, getString(R.string.net_fail));
			} else {
				qqshare();
				finish();
			}
			break;
		case R.id.share_weixin_f:
			tag = 3;
			weixin_f.setClickable(false);
			// Const.wx_type picks the WeChat scene in sendtowx and the success toast in onResp: 1
			// chat session, 2 timeline.
			Const.wx_type = 1;
			api.registerApp("YOUR_WX_APP_ID");
			IsWXAppInstalled();
			finish();
			break;
		case R.id.share_weixin_r:
			tag = 4;
			weixin_r.setClickable(false);
			Const.wx_type = 2;
			api.registerApp("YOUR_WX_APP_ID");
			IsWXAppInstalled();
			finish();
			break;
		case R.id.share_email:
			tag = 5;
			try {
				// A bare mailto: URI lets the user pick a mail app; if none can take it,
				// startActivity throws and the toast asks the user to set up a mail account.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				// 内容
				intent.putExtra(Intent.EXTRA_TEXT, content);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(WXEntryActivity.this, "您的邮箱客户端未关联，请先关联邮箱账号!",
						Toast.LENGTH_LONG).show();
			}
			finish();
			break;
		case R.id.share_message:
			tag = 6;
			msg.setClickable(false);
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("mailto:someone@mail.example"));
			it.putExtra(
					"sms_body",
					"超百万人使用的买酒第一神器！查美酒、看酒评、买好酒、交酒友。线上线下一站式体验。美酒一网打尽，你值得拥有！");
			// Intent.setType clears the data set just above, so the target is resolved by this
			// MIME type and only sms_body carries the fixed text, not content.
			it.setType("vnd.android-dir/mms-sms");
			try {
				startActivity(it);
			} catch (Exception e) {
				Log.v("TAG", "share_message: " + e);
			}
			finish();
			break;
		case R.id.share_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * On missing or unsupported WeChat it toasts and makes weixin_f clickable; otherwise it shows
	 * the progress dialog and hands the send to a worker through initThread.
	 */
	private void IsWXAppInstalled() {
		if (!api.isWXAppInstalled()) {
			Tools.setToast(WXEntryActivity.this, "您需要安装微信才可以分享!");
			weixin_f.setClickable(true);
		} else if (!api.isWXAppSupportAPI()) {
			Tools.setToast(WXEntryActivity.this, "您的微信版本不支持，请更新版本后分享!");
			weixin_f.setClickable(true);
		} else {
			Log.v("TAG", "isWXAppSupportAPI:" + api.isWXAppSupportAPI());
			setDialog();
			initThread(ACT_SHARE_WX);
		}
	}
	
	/**
	 * Runs the network check and the chosen action off the main thread; without network it posts
	 * MSG_NET_FAILE so the handler toasts and closes the dialog. ACT_SHARE_WX is the only state
	 * with an action.
	 */
	private void initThread(final int state) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
					handler.sendMessage(msg);
				} else {
					switch (state) {
					case ACT_SHARE_WX:
						sendtowx();
						break;
					default:
						break;
					}
				}
			}
		}.start();
	}

	private void regWeibo() {
		mWeiboAPI.registerApp(); // 将应用注册到微博客户端
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent,this);
		if (fromtag != 100) {
			mWeiboAPI.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * Picks the message format from the Weibo client's API level: 10351 or higher gets a
	 * multi-message holding text and webpage together, lower levels a single-object message. A
	 * missing or unsupported client closes the dialog and re-enables the button.
	 */
	private void reqMsg(boolean hasText, boolean hasWebpage) {
		if (!mWeiboAPI.isWeiboAppInstalled()) {
			dismissProgressDialog();
			Tools.setToast(this, "您尚未安装微博客户端，或当前微博版本不支持SDK分享，请下载或更新当前版本！");
			sina.setClickable(true);
		} else if (mWeiboAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				reqMultiMsg(hasText, hasWebpage);
			} else {
				reqSingleMsg(hasText, hasWebpage);
			}
		} else {
			dismissProgressDialog();
			sina.setClickable(true);
			Tools.setToast(this, "您尚未安装微博客户端，或当前微博版本不支持SDK分享，请下载或更新当前版本！");
		}
	}

	/**
	 * Offers a download page for the Weibo client; the neutral button only closes the dialog.
	 */
	private void myDialog() {
		AlertDialog ad = new AlertDialog.Builder(this)
				.setMessage("你需要安装微博客户端才可以分享!")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://m.appchina.com/market-web/lemon/soft_detail.action?id=1267142")));
					}
				}).setNeutralButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		ad.show();
	}

	private void reqMultiMsg(boolean hasText, boolean hasWebpage) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasWebpage) {
			weiboMessage.mediaObject = getWebpageObj();
		}
		SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
		// transaction is the current time in milliseconds written as a string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.multiMessage = weiboMessage;
		mWeiboAPI.sendRequest(req);
	}

	@Override
	protected void onResume() {
		// Re-enables the buttons onClick disabled so the panel works again on return; skipped in
		// login mode, where initView never ran and the buttons are null.
		if (fromtag != 100) {
			sina.setClickable(true);
			weixin_f.setClickable(true);
			qq.setClickable(true);
			weixin_r.setClickable(true);
			msg.setClickable(true);
		}
		super.onResume();
	}

	private void reqSingleMsg(boolean hasText, boolean hasWebpage) {
		// A WeiboMessage holds one media object, so with both flags set the webpage replaces the
		// text.
		WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasWebpage) {
			weiboMessage.mediaObject = getWebpageObj();
		}
		SendMessageToWeiboRequest req = new SendMessageToWeiboRequest();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = weiboMessage;
		mWeiboAPI.sendRequest(req);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// For tid "0" the same fixed app text that initView put in content is used; otherwise
		// content itself.
		if (tid.equals("0")) {
			textObject.text = "超百万人使用的买酒第一神器！查美酒、看酒评、买好酒、交酒友。线上线下一站式体验。美酒一网打尽，你值得拥有！";
		} else {
			textObject.text = content;
		}
		return textObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		// 设置 Bitmap 类型的缩略图到网页对象里
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.logo_128);
		mediaObject.setThumbImage(bitmapDrawable.getBitmap());
		// actionUrl is the link built in initView; the thumbnail comes from the logo_128 drawable.
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "webpage默认文案";
		return mediaObject;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Maps the Weibo result code to a toast: 0 success, 1 cancel, 2 failure, anything else no
		// toast; the activity closes in every case.
		switch (baseResp.errCode) {
		case 0:
			Tools.setToast(this, "恭喜你， 新浪微博分享成功！");
			break;
		case 1:
			Tools.setToast(this, "新浪微博分享取消！！");
			break;
		case 2:
			Tools.setToast(this, "新浪微博分享失败，请重新尝试！");
			break;
		default:
			break;
		}
		finish();
	}

	/**
	 * Writes logo_114 to a cache JPEG so its path can go in imageLocalUrl, then packs title, link,
	 * summary and cflag into the Bundle for doShareToQQ.
	 */
	private void qqshare() {
		if (Tools.IsNetWork(WXEntryActivity.this) < 1) {
			dismissProgressDialog();
			Tools.setToast(WXEntryActivity.this, getString(R.string.net_fail));
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo_114);
			String path = Tools.saveMyBitmap2(Const.IMGFILE + "cache/"
					+ "logoimg.jpeg", bitmap);
			final Bundle params = new Bundle();
			// Worked values: tag 2 gives 0x00 | 1 = 1, tag 7 gives 0 & ~1 = 0, and any other tag
			// leaves 0.
			int mExtarFlag = 0x00;
			// 第 1 位：自动打开 QQ 空间
			if (tag == 7) {
				mExtarFlag &= ~1;
			} else if (tag == 2) {
				mExtarFlag |= 1;
			}
			params.putString("title", title);
			params.putString("targetUrl", url);
			params.putString("imageLocalUrl", path);
			params.putString("summary", content);
			params.putInt("cflag", mExtarFlag);
			doShareToQQ(params);
		}
	}

	/**
	 * Reuses the static QQAuth on LoginActivity, creating it if it is still null, then calls
	 * shareToQQ on a new thread. Only onComplete reports back, through handler with MSG_QQ; cancel
	 * and error show nothing.
	 */
	private void doShareToQQ(final Bundle params) {
		if (LoginActivity.mQQAuth == null) {
			LoginActivity.mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		}
		mQQShare = new QQShare(this, LoginActivity.mQQAuth.getQQToken());
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(WXEntryActivity.this, params,
						new IUiListener() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onComplete(final Object response) {
								Message msg = handler.obtainMessage();
								msg.what = MSG_QQ;
								if (tag == 2) {
									msg.obj = ("恭喜你，qq空间分享成功!");
								} else if (tag == 7) {
									msg.obj = ("恭喜你，qq好友分享成功!");
								}
								handler.sendMessage(msg);
							}

							@Override
							public void onError(final UiError e) {
							}
						});
			}
		}).start();
	}

	private void setDialog() {
		// Reuses an open dialog; dismissProgressDialog nulls the field, so the next call builds a
		// new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, 0);
		}
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("分享中");
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Runs on the initThread worker. The later mediaObject assignment wins, so the webpage link is
	 * sent, with title "title:content", content as description and logo_128 as thumbnail bytes.
	 */
	public void sendtowx() {
		Log.v("TAG", "sendtowx()");
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;
		WXWebpageObject weboject = new WXWebpageObject();
		weboject.webpageUrl = url;
		WXImageObject imgobj = new WXImageObject();
		imgobj.setImagePath(Const.IMGFILE + "img.jpg");
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = title + ":" + content;
		msg.mediaObject = textObj;
		msg.description = content;
		msg.mediaObject = weboject;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_128);
		msg.thumbData = Tools.getimgbyte(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A wx_type other than 1 or 2 leaves scene unset here.
		if (Const.wx_type == 1) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (Const.wx_type == 2) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wx_result = api.sendReq(req);
		wx_over = true;
		
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests started from inside WeChat: types 3 and 4 each show a toast, and every type
		// closes the activity.
		switch (req.getType()) {
        case 3: // 微信请求获取消息
        	Tools.setToast(this, "跳转到回应页面");
            break;
        case 4: // 微信请求展示消息
        	Tools.setToast(this, "点击微信内APP消息后的回调");
            break;
        default:
            break;
        }
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// In login mode a successful response is a SendAuth.Resp whose code is stored through
		// Logininfo; in share mode Const.wx_type picks the success toast. Cancel and denial get
		// their own toasts, other codes a generic one, and every path finishes.
		dismissProgressDialog();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (fromtag == 100) {
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				new Logininfo(this).setCode(sendResp.code);
				finish();
				break;
			}
			if (Const.wx_type == 1) {
				Tools.setToast(this, "恭喜你，  微信好友分享成功");
			} else {
				Tools.setToast(this, "恭喜你， 微信朋友圈分享成功");
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Tools.setToast(this, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Tools.setToast(this, "发送被拒绝");
			break;
		default:
			Tools.setToast(this, "发送返回");
			break;
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still showing, as when a share branch calls finish() right
		// after setDialog().
		dismissProgressDialog();
	}
}
