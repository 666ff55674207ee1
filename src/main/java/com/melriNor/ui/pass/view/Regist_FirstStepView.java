/*
 * Drives the first registration screen, which swaps between a phone-number form and an
 * email-and-password form inside one container. Clicks are routed through onClick. The swap cases
 * inflate the other layout and rebind the widget fields. The next buttons validate input and start
 * a worker thread. The login and back buttons open LoginActivity and finish RegistActivity. Each
 * worker thread posts a Message carrying a what code and a PassInfo to handler, which shows the
 * server message, hides the wait dialog and, on success, moves to the phone or email next step
 * with a Bundle built from the phone, email and email_pw fields.
 */
package com.melriNor.ui.pass.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.PassInfo;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.pass.ParseJsonToObject;
import com.melriNor.ui.pass.RegistActivity;
import com.melriNor.util.GetMobileDensityType;
import com.melriNor.util.KeyBoradUtil;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.SIMCardInfo;
import com.melriNor.util.Tools;

import org.json.JSONObject;

import java.util.List;

/**
 * 注册第一步
 */
public class Regist_FirstStepView extends BaseView implements InputMethodRelativeLayout.OnSizeChangedListener{
	/**
	 * Padding target that onSizeChange adjusts.
	 */
	InputMethodRelativeLayout layout;
	//切换填写为邮箱
	private TextView tv_phone_email;
	//邮箱注册界面返回
	private ImageView iView_email_back;
	//手机注册直接登录到登录界面
	private Button btn_phone_login;
	//邮箱注册直接登录到登录界面
	private Button btn_email_login;
	//手机注册生成验证码下一步
	private Button btn_phone_next;
	//邮箱注册跳转下一步
	private Button btn_email_next;
	//切换填写为手机号码
	private TextView tv_email_phone;
	//手机注册返回
	private ImageView iView_phone_back;
	//手机号码输入框
	private EditText eText_phone;
	//邮箱号码输入框
	private EditText eText_email;
	//密码输入框
	private EditText eText_pw;
	//手机号码删除
	private ImageView iView_phone_delete;
	//邮箱号码删除
	private ImageView iView_email_delete;
	//密码可见不可见
	private ImageView iView_visible;
	
	/**
	 * Set from the email form when its next button is clicked, and read by handler case 3 to fill
	 * the Bundle for the email second step.
	 */
	private String email;
	private String email_pw;
	/**
	 * Holds the layout inflated during a form swap; each swap sets it back to null at its end, so
	 * every swap inflates a fresh layout.
	 */
	private View view = null;
	/**
	 * Created on the first click and reused for every route to LoginActivity.
	 */
	private Intent intent = null;
	/**
	 * True while the password is masked; the visibility toggle flips it.
	 */
	private boolean flag = true;
	/**
	 * Set from the phone field when its next button is clicked, and passed to the third step by
	 * handler case 1.
	 */
	private String phone ;
	/**
	 * Its getDegreeOfMobile value picks the top padding in onSizeChange.
	 */
	private GetMobileDensityType type = new GetMobileDensityType(RegistActivity.getInstance());
	//得到本机的手机号码
	private SIMCardInfo sim;
	RegistActivity insActivity ;
	/**
	 * Shows the email clear icon only while the email field has text; it is attached each time the
	 * email form is swapped in.
	 */
	private TextWatcher watcher_email = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(TextUtils.isEmpty(eText_email.getEditableText().toString())){
				iView_email_delete.setVisibility(View.GONE);
			}else{
				iView_email_delete.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * Same show-or-hide rule for the phone clear icon, attached when switching back to the phone
	 * form; init attaches its own identical watcher to the first phone field.
	 */
	private TextWatcher watcher_phone = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(TextUtils.isEmpty(eText_phone.getEditableText().toString())){
				iView_phone_delete.setVisibility(View.GONE);
			}else{
				iView_phone_delete.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * Bound to the looper of the thread that constructs this view, so widget updates run there
	 * rather than on the worker threads. Codes: 0 phone send failed, 1 phone sent, 2 email signup
	 * failed, 3 email signup succeeded, -1 no response, -2 null parse result.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is null for -1 and -2, which are sent with sendEmptyMessage; neither branch
			// reads passInfo.
			PassInfo passInfo = (PassInfo) msg.obj;
			switch (msg.what) {
			case 0:
				//手机号验证码发送失败
				Toast.makeText(RegistActivity.getInstance(), passInfo.getMessage(), 0).show();
				break;
			case 1:
				//手机发送短信注册成功(下一步)
				Toast.makeText(RegistActivity.getInstance(), passInfo.getMessage(), 0).show();
				Bundle bundle_phone = new Bundle();
				bundle_phone.putString("phoneNum", phone);
				UiManager.getInstance().changeView(Regist_ThirdStep_PhonelView.class, bundle_phone, true);
				break;
			case -1:
				//服务器异常或访问超时
				Toast.makeText(RegistActivity.getInstance(), "服务器异常或访问超时！", 0).show();
				break;
			case -2:
				//没有数据
				cancelDialog();
				break;
			case 3:
				//邮箱注册成功(下一步)
				Toast.makeText(RegistActivity.getInstance(), passInfo.getMessage(), 0).show();
				Bundle bundle_email = new Bundle();
				bundle_email.putString("email", email);
				bundle_email.putString("email_pw", email_pw);
				
				UiManager.getInstance().changeView(Regist_SecondStep_EmailView.class, bundle_email, true);
				// Closes the keyboard that was opened for the email field, after the step change.
				KeyBoradUtil.CloseKeyBoard(eText_email, context);
				break;
			case 2:
				//邮箱注册失败
				Toast.makeText(RegistActivity.getInstance(), passInfo.getMessage(), 0).show();
				break;

			default:
				break;
			}
			// Every code ends by hiding the wait dialog shown before the request.
			cancelDialog();
		}
	};
	public Regist_FirstStepView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void init() {
		// Kept so the SIM number can prefill the field again when switching back to the phone
		// form.
		sim = new SIMCardInfo(context);
		insActivity = RegistActivity.getInstance();
		// The phone form pans the window for the keyboard; the email swap switches to resize mode.
		insActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Starts on the phone form; the swap cases empty and refill this container.
		container = (ViewGroup) inflater.inflate(R.layout.regist_firststep_phone_layout, null);
		tv_phone_email = (TextView) container.findViewById(R.id.textview_regist_first_phone_email);
		iView_phone_back = (ImageView) container.findViewById(R.id.imageview_regist_first_left_phone_back);
		btn_phone_login = (Button) container.findViewById(R.id.btn_regist_first_right_phone_login);
		btn_phone_next = (Button) container.findViewById(R.id.btn_regist_first_phone_next);
		eText_phone = (EditText) container.findViewById(R.id.edittext_regist_first_inputphone);
		iView_phone_delete = (ImageView) container.findViewById(R.id.imageview_regist_first_phone_delete);
		eText_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(TextUtils.isEmpty(eText_phone.getEditableText().toString())){
					iView_phone_delete.setVisibility(View.GONE);
				}else{
					iView_phone_delete.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Prefills the SIM number unless it is null, empty or "0", and shows the clear icon to
		// match; otherwise the icon stays hidden.
		if(sim.getNativePhoneNumber()!=null&&sim.getNativePhoneNumber().length()>0&&!"0".equals(sim.getNativePhoneNumber())){
			iView_phone_delete.setVisibility(View.VISIBLE);
			eText_phone.setText(sim.getNativePhoneNumber());
		}else{
			iView_phone_delete.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void setListener() {
		// Only phone-form widgets exist at this point; the email widgets get this listener when
		// their layout is inflated.
		iView_phone_delete.setOnClickListener(this);
		tv_phone_email.setOnClickListener(this);
		iView_phone_back.setOnClickListener(this);
		btn_phone_login.setOnClickListener(this);
		btn_phone_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(intent == null){
			//登录跳转意图有注册的activity跳转到loginActivity中
			intent = new Intent(RegistActivity.getInstance(), LoginActivity.class);
		}
		switch (v.getId()) {
		// Cases match by id, so they still work after a swap rebinds the fields to newly inflated
		// widgets.
		case R.id.imageview_regist_first_phone_delete:
			//点击清空数字
			iView_phone_delete.setVisibility(View.GONE);
			eText_phone.setText("");
			break;
		case R.id.imageview_regist_first_email_delete:
			//点击清空邮箱
			iView_email_delete.setVisibility(View.GONE);
			eText_email.setText("");
			break;
		case R.id.imageview_regist_second_email_visible:
			//密码可见不可见
			if(flag){
				//可见
				eText_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iView_visible.setImageResource(R.drawable.icon_login_eye_visible);
				// Keeps the cursor at the end of the text after the transformation changes.
				eText_pw.setSelection(eText_pw.getEditableText().toString().length());
				flag = false;
			}else{
				// 不可见
				eText_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iView_visible.setImageResource(R.drawable.icon_login_eye_invisible);
				eText_pw.setSelection(eText_pw.getEditableText().toString().length());
				flag = true;
			}
			break;
			//切换到邮箱输入界面
		case R.id.textview_regist_first_phone_email:
			//点击切换到，邮箱注册
			Log.i("regist....", 	"phone to email");
			// Emptying the container first keeps only one form attached at a time.
			container.removeAllViews();
			if(view== null){
				view = inflater.inflate(R.layout.regist_firststep_email_layout, null);
			}
			// From here the email fields point at the new layout's widgets, while the phone fields
			// still point at the detached views.
			tv_email_phone = (TextView) view.findViewById(R.id.textview_regist_first_email_phone);
			iView_email_back = (ImageView) view.findViewById(R.id.imageview_regist_first_left_email_back);
			btn_email_login = (Button) view.findViewById(R.id.btn_regist_first_right_email_login);
			btn_email_next = (Button) view.findViewById(R.id.btn_regist_first_email_next);
			eText_email = (EditText) view.findViewById(R.id.edittext_regist_first_inputEmail);
			eText_pw = (EditText) view.findViewById(R.id.edittext_regist_first_inputEmail_pw);
			iView_email_delete = (ImageView) view.findViewById(R.id.imageview_regist_first_email_delete);
			iView_visible = (ImageView) view.findViewById(R.id.imageview_regist_second_email_visible);
			 
			tv_email_phone.setOnClickListener(this);
			iView_email_back.setOnClickListener(this);
			btn_email_login.setOnClickListener(this);
			btn_email_next.setOnClickListener(this);
			
			iView_email_delete.setOnClickListener(this);
			iView_visible.setOnClickListener(this);
			// The freshly inflated password field starts masked.
			flag = true;
			eText_email.addTextChangedListener(watcher_email);
			container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Resize mode lets the window shrink for the keyboard while the email form is shown;
			// the phone swap sets pan mode again.
			insActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Closes any open keyboard, focuses the new field, then opens the keyboard for it.
			KeyBoradUtil.CloseKeyBoard(eText_email, context);
			eText_email.requestFocus();
			KeyBoradUtil.OpeneKeyBoard(context);
			container.postInvalidate();
			view = null;
			break;
			//切换回手机界面输入界面
		case R.id.textview_regist_first_email_phone:
			//点击切换到手机注册
			Log.i("regist....", 	"email to phone");
			container.removeAllViews();
			if(view == null){
				view = inflater.inflate(R.layout.regist_firststep_phone_layout, null);
			}
			insActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			tv_phone_email = (TextView) view.findViewById(R.id.textview_regist_first_phone_email);
			iView_phone_back = (ImageView) view.findViewById(R.id.imageview_regist_first_left_phone_back);
			btn_phone_login = (Button) view.findViewById(R.id.btn_regist_first_right_phone_login);
			btn_phone_next = (Button) view.findViewById(R.id.btn_regist_first_phone_next);
			eText_phone = (EditText) view.findViewById(R.id.edittext_regist_first_inputphone);
			iView_phone_delete = (ImageView) view.findViewById(R.id.imageview_regist_first_phone_delete);
			// Same SIM prefill as init, with the cursor also moved to the end of the prefilled
			// number.
			if(sim.getNativePhoneNumber()!=null&&sim.getNativePhoneNumber().length()>0&&!"0".equals(sim.getNativePhoneNumber())){
				iView_phone_delete.setVisibility(View.VISIBLE);
				eText_phone.setText(sim.getNativePhoneNumber());
				eText_phone.setSelection(eText_phone.getEditableText().toString().length());
			}else{
				iView_phone_delete.setVisibility(View.GONE);
			}
			// The watcher from init stays on the detached phone field; this one serves the newly
			// inflated field.
			eText_phone.addTextChangedListener(watcher_phone);
			 
			iView_phone_delete.setOnClickListener(this);
			tv_phone_email.setOnClickListener(this);
			iView_phone_back.setOnClickListener(this);
			btn_phone_login.setOnClickListener(this);
			btn_phone_next.setOnClickListener(this);
			container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			KeyBoradUtil.CloseKeyBoard(eText_phone, context);
			eText_phone.requestFocus();
			KeyBoradUtil.OpeneKeyBoard(context);
			container.postInvalidate();
			view = null;
			break;
			//直接登录到登录界面
		case R.id.imageview_regist_first_left_phone_back:
			// All four back and login cases open LoginActivity with the shared intent and finish
			// the registration activity.
			context.startActivity(intent);
			RegistActivity.getInstance().finish();
			break;
			//直接登录到登录界面
		case R.id.btn_regist_first_right_phone_login:
			//进入登录页面
			context.startActivity(intent);
			RegistActivity.getInstance().finish();
			break;
			//直接登录到登录界面
		case R.id.imageview_regist_first_left_email_back:
			context.startActivity(intent);
			RegistActivity.getInstance().finish();
			break;
			//直接登录到登录界面
		case R.id.btn_regist_first_right_email_login:
			//进入登录页面
			context.startActivity(intent);
			RegistActivity.getInstance().finish();
			break;
			//生成验证码，直接进入第三步获取验证码
		case R.id.btn_regist_first_phone_next:
			//生成验证码，直接进入第三步
			phone = eText_phone.getEditableText().toString();
			// Empty or badly formatted numbers return before super.onClick; only valid ones reach
			// the server call.
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(RegistActivity.getInstance(), "请输入手机号码！", 0).show();
				return;
			}else if(!MyUtil.isPhoneNum(phone)){
				Toast.makeText(RegistActivity.getInstance(), "手机号码格式错误！", 0).show();
				return;
			}
			// This call and sendEmailAndPw are the only paths that leave the UI thread; their
			// results come back through handler.
			sendPhoneNumGetCode(phone);
			
			break;
			//邮箱注册下一步
		case R.id.btn_regist_first_email_next:
			//邮箱注册下一步，进入第二步
			email = eText_email.getEditableText().toString();
			email_pw = eText_pw.getEditableText().toString();
			if(TextUtils.isEmpty(email)){
				Toast.makeText(RegistActivity.getInstance(), "请输入注册邮箱！", 0).show();
				return ;
			}
			if(TextUtils.isEmpty(email_pw)){
				Toast.makeText(RegistActivity.getInstance(), "请输入密码！", 0).show();
				return ;
			}else if(email_pw.length()<6||email_pw.length()>20){
				Toast.makeText(RegistActivity.getInstance(), "密码长度为6-20位！", 0).show();
				return ;
			}
			sendEmailAndPw(email, email_pw);
			
			break;

		default:
			break;
		}
		// Reached by every case that breaks; the validation returns above skip it.
		super.onClick(v);
	}
	//发送手机号码发送验证码
	private void sendPhoneNumGetCode(String phoneNum){
		//网络判断，失败处理
		if(Tools.IsNetWork(context.getApplicationContext())==0){
			Toast.makeText(RegistActivity.getInstance(), context.getString(R.string.net_fail), 0).show();
		}else{
			// The number is concatenated directly into the JSON text; it has already passed
			// MyUtil.isPhoneNum at this point.
			final String jsonPrames = "{\"key\":\"mobile_sign_secode\",\"condition\":{\"mobile\":\""+phoneNum+"\"},\"limit\":\"1\"}";
			// The dialog stays up until handler calls cancelDialog.
			showDialog("请稍候……");
			new Thread(){
				@Override
				public void run() {
					String jsonstr = Net.setLogin_Register(context,jsonPrames);
					if (jsonstr == null) {
						handler.sendEmptyMessage(-1);
					} else {	
						// Wrapping the reply in brackets lets a single JSON object parse as a
						// one-element list, whose first element is used.
						List<PassInfo> lists = ParseJsonToObject.getLists("[" + jsonstr+ "]");
						if(lists!=null){
							PassInfo passInfo = lists.get(0);
							Message msg = Message.obtain();
							msg.obj = passInfo;
							// Any status other than "0" or "1" leaves what at 0 from
							// Message.obtain, so it is shown through the code 0 toast.
							if("0".equals(passInfo.getStatus())){
								msg.what = 0;
							}else if("1".equals(passInfo.getStatus())){
								msg.what = 1;
							}
							handler.sendMessage(msg);
						}else{
							// A null list only hides the dialog, with no toast.
							handler.sendEmptyMessage(-2);
						}
					}
				}
			}.start();
			
		}
	}
	//发送邮箱与密码
	private void sendEmailAndPw(String email,String pw){
		//网络判断，失败处理
		if(Tools.IsNetWork(context.getApplicationContext())==0){
			Toast.makeText(RegistActivity.getInstance(), context.getString(R.string.net_fail), 0).show();
		}else{
			// JSONObject.quote wraps each value in double quotes and escapes characters such as
			// quotes and backslashes, so the JSON text stays well formed.
			final String jsonPrames = "{\"key\":\"email_signup\",\"condition\":{\"username\":"+JSONObject.quote(email)+",\"password\":"+JSONObject.quote(pw)+"},\"limit\":\"1\"}";
			showDialog("请稍候……");
			new Thread(){
				@Override
				public void run() {
					String jsonstr = Net.setLogin_Register(context,jsonPrames);
					if (jsonstr == null) {
						handler.sendEmptyMessage(-1);
					} else {	
						List<PassInfo> lists = ParseJsonToObject.getLists("[" + jsonstr+ "]");
						if(lists!=null){
							PassInfo passInfo = lists.get(0);
							Message msg = Message.obtain();
							msg.obj = passInfo;
							// Same status mapping as the phone request but with codes 2 and 3; any
							// other status leaves what at 0, the phone-failure code.
							if("0".equals(passInfo.getStatus())){
								msg.what = 2;
							}else if("1".equals(passInfo.getStatus())){
								msg.what = 3;
							}
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(-2);
						}
					}
				}
			}.start();
			
		}
	}
	/**
	 * Top padding is 0 when getDegreeOfMobile is 2, -55 when it is 1 and -50 otherwise; padding is
	 * reset to 0 when flag is false. The parameter shadows the field, so the password state is
	 * left untouched.
	 */
	@Override
	public void onSizeChange(boolean flag) {
		
		if(flag){
			if(type.getDegreeOfMobile()==2){
				layout.setPadding(0, 0, 0, 0);
			}else if(type.getDegreeOfMobile()==1){
				layout.setPadding(0, -55, 0, 0);
			}else{
				layout.setPadding(0, -50, 0, 0);
			}
		}else{
			layout.setPadding(0, 0, 0, 0);
		}
	}
}
