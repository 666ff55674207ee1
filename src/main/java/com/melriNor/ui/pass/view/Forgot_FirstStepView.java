/*
 * First step of password recovery: it prefills the phone field from the SIM, checks the entered
 * number, and on the next button asks the server on a background thread to send a verification
 * code. The thread turns the response into a message code (-1 for failure, otherwise 0 or 1 by
 * status) and posts it to handler. handler closes the progress dialog and shows a toast; on code 1
 * it switches to Forgot_SecondStepView, passing the number under the key phoneNum. The delete icon
 * tracks whether the field has text, and back returns to the login screen.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.PassInfo;
import com.melriNor.ui.pass.ForgotPasswordActivity;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.pass.ParseJsonToObject;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.SIMCardInfo;
import com.melriNor.util.Tools;

import java.util.List;

/**
 * 忘记密码第一步
 * 
 *
 */
public class Forgot_FirstStepView extends BaseView {
	Button btn_next;
	EditText eText_phone;
	ImageView iView_back;
	ImageView iView_delete;
	
	String phoneNum;

	public Forgot_FirstStepView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(R.layout.forgot_password_firststep,
				null);
		btn_next= (Button) container.findViewById(R.id.btn_forgotpw_first_next);
		eText_phone = (EditText) container.findViewById(R.id.edittext_forgotpw_first_inputphone);
		iView_back = (ImageView) container.findViewById(R.id.imageview_forgotpw_first_back);
		iView_delete = (ImageView) container.findViewById(R.id.imageview_forgotPw_first_delete);
        //获取本机手机号码
        SIMCardInfo mSIMCardInfo =  new SIMCardInfo(context);
        String nativePhoneNumber = mSIMCardInfo.getNativePhoneNumber();
        // The delete icon is shown only when a number was prefilled; the text watcher keeps it in
        // step with later edits.
        if(nativePhoneNumber!=null && nativePhoneNumber.length()>0){
            iView_delete.setVisibility(View.VISIBLE);
            eText_phone.setText(nativePhoneNumber);
            // Places the cursor after the last digit.
            eText_phone.setSelection(nativePhoneNumber.length());
        }else{
            iView_delete.setVisibility(View.GONE);
        }

        eText_phone.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(TextUtils.isEmpty(eText_phone.getEditableText().toString())){
                        iView_delete.setVisibility(View.GONE);
                    }else{
                        iView_delete.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });

	}

	@Override
	protected void setListener() {
		btn_next.setOnClickListener(this);
		iView_back.setOnClickListener(this);
        iView_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId= v.getId();
		if(viewId == R.id.imageview_forgotPw_first_delete){
            iView_delete.setVisibility(View.GONE);
            // Clearing the text also triggers the watcher, which hides the icon again.
            eText_phone.setText("");
		}else if (viewId == R.id.btn_forgotpw_first_next) {
			// phoneNum is kept in a field so that handler can forward the same number to the next
			// step after the server answers.
			phoneNum = eText_phone.getText().toString();
			if(testing(phoneNum)){
				sendPhoneNumGetCode(phoneNum);
			}
		}else if(viewId == R.id.imageview_forgotpw_first_back){
			Intent intent = new Intent(ForgotPasswordActivity.getInstance(),LoginActivity.class);
			context.startActivity(intent);
			// Finishing the activity after starting the login screen removes the recovery screen
			// from the back stack.
			ForgotPasswordActivity.getInstance().finish();
		}
		super.onClick(v);
	};
	
	
	
	
	
	/**
	 * 测试手机号码是否符合规则
	 * @param phoneNum
	 * @return true表示手机号码符合规则
	 * false:手机号码不符合规则
	 */
	private boolean testing(String phoneNum){
		boolean numberRule = false;
		if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(ForgotPasswordActivity.getInstance(), "手机号码不能为空！", Toast.LENGTH_SHORT).show();
		}else if(!MyUtil.isPhoneNum(phoneNum)){
			Toast.makeText(ForgotPasswordActivity.getInstance(), "请输入合法格式的手机号！", Toast.LENGTH_SHORT).show();
		}else{
			numberRule = true;
		}
		return numberRule;
	}

	/**
	 * 根据输入的手机号发送到服务器获取验证码
	 * @param phone
	 */
	private void sendPhoneNumGetCode(final String phone) {
		// A result of 0 from IsNetWork is treated as no connection, so nothing is sent.
		if(Tools.IsNetWork(context.getApplicationContext()) == 0){
			Toast.makeText(ForgotPasswordActivity.getInstance(), context.getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
		}else{
			// The number is inserted into the JSON text as typed; testing has already rejected
			// empty and malformed numbers.
			final String jsonPrames = "{\"key\":\"send_findpass_secode\",\"condition\":{\"mobile\":\""+phone+"\"},\"limit\":\"1\"}";
			showDialog("请稍候……");
			new Thread(){
				public void run() {
					String jsonstr = Net.setLogin_Register(context, jsonPrames);
					if(jsonstr == null){
						handler.sendEmptyMessage(-1);
					}else{
						// The single response object is wrapped in brackets so the list parser can
						// read it, and only the first element is used.
						List<PassInfo> passInfos =  ParseJsonToObject.getLists("["+jsonstr+"]");
						// When parsing yields null, the -1 message reports a server error and
						// closes the dialog.
						if(passInfos !=null){
							PassInfo info = passInfos.get(0);
							// Message.obtain yields what equal to 0, so a status other than 0 or 1
							// falls through to case 0 and just shows the server message.
							Message msg = Message.obtain();
							msg.obj = info;
							if("0".equals(info.getStatus())){
								msg.what = 0;
							}else if("1".equals(info.getStatus())){
								msg.what = 1;
							}
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(-1);
						}
					}
				};
			}.start();
		}
	}
	
	@Override
	public void onPause() {
		// Closing the dialog on pause keeps it from staying on screen after the view leaves.
		cancelDialog();
	}

	/**
	 * Bound to the looper of the thread that constructs this view, so handleMessage runs there and
	 * can update widgets, which the worker thread does not do.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// For -1 messages obj is null, so info is read only in cases 0 and 1.
			PassInfo info = (PassInfo) msg.obj;
			cancelDialog();
			switch (msg.what) {
			case -1:
				Toast.makeText(ForgotPasswordActivity.getInstance(), "服务器异常或访问超时！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(ForgotPasswordActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ForgotPasswordActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putString("phoneNum", phoneNum);
				UiManager.getInstance().changeView(Forgot_SecondStepView.class,bundle,true);
				break;
			}
		};
	};

}
