/*
 * Confirms the logged-in phone number with a texted code and, when the server accepts it, opens
 * Setting_MobileValidExtrActivity with the extra flag set to "change". The resend and next clicks
 * build a JSON request, show a progress dialog and run the network call on a new thread. That
 * thread posts a numbered message to the main-thread handler, which shows the server text, starts
 * the two-minute countdown or launches the next screen, and then closes the dialog. The get flag
 * gates the check on a successful send, and it is cleared again when the countdown runs out.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.PassInfo;
import com.melriNor.ui.pass.view.InputMethodRelativeLayout;
import com.melriNor.util.GetMobileDensityType;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.List;

public class Setting_MobileValidActivity extends Activity implements View.OnClickListener,
		InputMethodRelativeLayout.OnSizeChangedListener
{
	/**
	 * Most recent instance; onDestroy clears it only if it still points at the activity being
	 * destroyed, so a newer instance stays reachable.
	 */
	private static Setting_MobileValidActivity instance;
	Logininfo info;
	InputMethodRelativeLayout layout;
	Button btn_next;
	Button btn_reget;
	EditText eText_code;
	TextView tView_phoneNum;
	ImageView iView_back;
	TimeCount count;
	/**
	 * get is set by an accepted send and cleared when the countdown ends or when onResume resets
	 * the screen; get_success is set when the check passes and the next screen opens.
	 */
	private boolean get = false;
	private boolean get_success = false;
	ProgressDialog pd;
	/**
	 * Shared by TimeCount and onResume; each use loads the resource, applies it and sets the field
	 * back to null.
	 */
	private Drawable drawable = null;
	/**
	 * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
	 */
	private static final long seconds = 2 * 60 * 1000;

	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish()
		{// 计时完毕时触发
			btn_reget.setText("重新获取");
			if (drawable == null)
			{
				drawable = getResources().getDrawable(R.drawable.btn_setting_phonevalid_regetcode);
			}
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(true);
			drawable = null;
			// Clearing get here makes the request expire: once the 120 s run ends, next asks for a
			// new code before it checks anything.
			get = false;
		}

		@Override
		public void onTick(long millisUntilFinished)
		{// 计时过程显示
			// Truncating division, so 61500 ms left shows "61S".
			btn_reget.setText(millisUntilFinished / 1000 + "S");
			if (drawable == null)
			{
				drawable = getResources().getDrawable(R.drawable.btn_setting_phonevalid_regeting_code);
			}
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(false);
			drawable = null;
		}
	}

	private GetMobileDensityType type = new GetMobileDensityType(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phone_valid);
		instance = this;
		initView();
		initEvent();
	}

	// 设置监听
	private void initEvent()
	{
		iView_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_reget.setOnClickListener(this);
		layout.setOnSizeChangedListener(this);
	}

	public static Setting_MobileValidActivity getInstance()
	{
		return instance;
	}

	// 初始化控件
	private void initView()
	{
		info = new Logininfo(this);
		// Ticks every 1000 ms; handleMessage starts it after each send the server accepts.
		count = new TimeCount(seconds, 1000);
		layout = (InputMethodRelativeLayout) findViewById(R.id.layout_setting_moblevalid);
		iView_back = (ImageView) findViewById(R.id.imageview_setting_phone_valid_back);
		btn_next = (Button) findViewById(R.id.btn_setting_phone_valid_next);
		btn_reget = (Button) findViewById(R.id.btn_setting_phone_valid_reget);
		eText_code = (EditText) findViewById(R.id.edittext_setting_phone_valid_code);
		tView_phoneNum = (TextView) findViewById(R.id.textview_setting_phone_valid_phoneNum);
		// 显示手机号码
		tView_phoneNum.setText(info.getPhoneNum());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// get_success is true only after a check passed and the next screen was started, so this
		// branch runs when the user comes back: it stops the countdown and returns the resend
		// button and get to their start state.
		if (get_success)
		{
			count.cancel();
			get_success = false;

			btn_reget.setText("重新获取");
			if (drawable == null)
			{
				drawable = getResources().getDrawable(R.drawable.btn_setting_phonevalid_regetcode);
			}
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(true);
			drawable = null;
			get = false;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (instance == this)
		{
			instance = null;
		}
	}

	/**
	 * 下发验证码到手机
	 * 
	 * @param phone
	 */
	private void sendPhoneNumGetCode(final String phone)
	{
		// With no network (0), only a toast is shown; no dialog opens and no thread starts.
		if (Tools.IsNetWork(this) == 0)
		{
			Toast.makeText(Setting_MobileValidActivity.this, getString(R.string.net_fail), 0).show();
		} else
		{
			final String jsonPrames = "{\"key\":\"send_check_mobile_secode\",\"condition\":{"
					+ "\"mid\":\"" + info.getMid() + "\"," + "\"mobile\":\"" + phone + "\""
					+ "},\"limit\":\"1\"}";
			showDialog("请稍候……");

			new Thread()
			{
				@Override
				public void run()
				{
					String jsonstr = Net.setLogin_Register(Setting_MobileValidActivity.this, jsonPrames);
					if (jsonstr == null)
					{
						handler.sendEmptyMessage(-1);
					} else
					{
						// Bracket wrapping lets a single reply object parse as a list, and only
						// element 0 is read.
						List<PassInfo> passInfos = ParseJsonToObject.getLists("[" + jsonstr + "]");
						if (passInfos != null)
						{
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							// "0" maps to 0 (toast only) and "1" to 1 (countdown starts, get set).
							// Any other status keeps the what of 0 that Message.obtain starts
							// with.
							if ("0".equals(info.getStatus()))
							{
								msg.what = 0;
							} else if ("1".equals(info.getStatus()))
							{
								msg.what = 1;
							}
							handler.sendMessage(msg);

						} else
						{
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 验证手机验证码
	 * 
	 * @param phone
	 * @param code
	 */
	private void checkPhoneNumAndCode(final String phone, final String code)
	{
		if (Tools.IsNetWork(this) == 0)
		{
			Toast.makeText(Setting_MobileValidActivity.this, getString(R.string.net_fail), 0).show();
		} else
		{
			// 转义用户输入，避免破坏JSON结构
			String safeCode = code.replace("\\", "\\\\").replace("\"", "\\\"");
			// Same envelope as the send request, plus the escaped code, under the check key.
			final String jsonPrames = "{\"key\":\"check_mobile_secode\",\"condition\":{"
					+ "\"mid\":\"" + info.getMid() + "\"," + "\"mobile\":\"" + phone + "\"," + "\"code\":\""
					+ safeCode + "\"" + "},\"limit\":\"1\"}";
			showDialog("请稍候……");
			new Thread()
			{

				@Override
				public void run()
				{
					String jsonstr = Net.setLogin_Register(Setting_MobileValidActivity.this, jsonPrames);
					if (jsonstr == null)
					{
						handler.sendEmptyMessage(-1);
					} else
					{
						List<PassInfo> passInfos = ParseJsonToObject.getLists("[" + jsonstr + "]");
						if (passInfos != null)
						{
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							// "0" maps to 2 (toast only) and "1" to 3, which opens the next
							// screen.
							if ("0".equals(info.getStatus()))
							{
								msg.what = 2;
							} else if ("1".equals(info.getStatus()))
							{
								msg.what = 3;
							}
							handler.sendMessage(msg);

						} else
						{
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}.start();
		}
	}

	// 监听获取并申请验证码
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imageview_setting_phone_valid_back:
			finish();
			break;

		case R.id.btn_setting_phone_valid_reget:
			sendPhoneNumGetCode(info.getPhoneNum());
			break;

		case R.id.btn_setting_phone_valid_next:
			String code = eText_code.getEditableText().toString();
			// Checking needs an accepted send still inside its two-minute window and exactly six
			// typed characters.
			if (!get)
			{
				Toast.makeText(this, "请先获取验证码", 0).show();
			} else if (code.length() != 6)
			{
				Toast.makeText(this, "验证码长度为6位", 0).show();
			} else
			{
				checkPhoneNumAndCode(info.getPhoneNum(), code);
			}

			break;
		}
	}

	private void showDialog(String message)
	{
		// Title text is applied only to a new dialog; cancelDialog nulls pd, so the next request
		// creates a fresh one.
		if (pd == null)
		{
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}

	private void cancelDialog()
	{
		if (pd != null && pd.isShowing())
		{
			pd.dismiss();
		}
		pd = null;
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// For what -1 the message carries no obj, and that branch does not read info.
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what)
			{
			case 0:
				Toast.makeText(Setting_MobileValidActivity.this, info.getMessage(), 0).show();
				break;

			case 1:
				Toast.makeText(Setting_MobileValidActivity.this, info.getMessage(), 0).show();
				count.start();
				get = true;
				break;

			case 2:
				Toast.makeText(Setting_MobileValidActivity.this, info.getMessage(), 0).show();
				break;

			case 3:
				Toast.makeText(Setting_MobileValidActivity.this, info.getMessage(), 0).show();
				// Opens the next screen with flag "change", and this activity is not finished;
				// get_success makes onResume reset the countdown when the user returns.
				Intent intent = new Intent(Setting_MobileValidActivity.this, Setting_MobileValidExtrActivity.class);
				intent.putExtra("flag", "change");
				startActivity(intent);
				get_success = true;
				break;

			case -1:
				Toast.makeText(Setting_MobileValidActivity.this, "服务器异常或访问超时！", 0).show();
				break;
			}
			// Dismisses the dialog after every reply kind, including network failure.
			cancelDialog();
		};
	};

	@Override
	public void onSizeChange(boolean flag)
	{
		// When flag is true, degree 1 gets a top padding of -125 px; every other degree, and flag
		// false, resets the padding to zero.
		if (flag)
		{
			if (type.getDegreeOfMobile() == 2)
			{
				layout.setPadding(0, 0, 0, 0);
			} else if (type.getDegreeOfMobile() == 1)
			{
				layout.setPadding(0, -125, 0, 0);
			} else
			{
				layout.setPadding(0, 0, 0, 0);
			}
		} else
		{
			layout.setPadding(0, 0, 0, 0);
		}
	}
}
