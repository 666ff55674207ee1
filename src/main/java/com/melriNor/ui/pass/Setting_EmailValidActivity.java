/*
 * Shows the account's stored email with a verification state, plus a form that binds a new email
 * once the network, password and email checks pass. onClick sends the bind button through testing
 * into bindEmail. bindEmail builds a bind_email JSON request, shows a progress dialog and calls
 * Net.setLogin_Register on a background thread. The result comes back as a Message to handler on
 * the main thread, which dismisses the dialog and, on status 1, saves the new email and opens
 * Setting_EmailValidSuccessActivity. A receiver registered in initView and removed in onDestroy
 * finishes this screen when the com.email.valid.action broadcast arrives; the success screen sends
 * that broadcast.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

import org.json.JSONObject;

import java.util.List;

/**
 * 邮箱验证页面
 *
 */
public class Setting_EmailValidActivity extends Activity implements
        View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListener {
    private ImageView imView_back;// 返回按钮
    private ImageView iView_delete;// 删除按钮
    private ImageView iView_visible;// 是否可见
    private Logininfo logininfo;

    private Button btn_bind;// 绑定按钮
    private TextView tv_confirmState;// 验证状态
    private TextView tv_email;// 邮箱地址

    private EditText eText_loginPw;// 登录密码
    private EditText eText_newEmail;// 新邮箱
    ProgressDialog pd;
    /**
     * Created and registered in initView and unregistered in onDestroy, so it listens for the
     * whole life of the activity.
     */
    BroadcastReceiver eReceiver;// 收到广播后关闭该页面

    /**
     * True while the password field masks its text; onClick flips it on each tap of the eye icon.
     */
    private boolean flag = true;// 登录密码眼睛的标识
    /**
     * Built in the field initializer with this activity; onSizeChange reads getDegreeOfMobile from
     * it to pick the padding.
     */
    private GetMobileDensityType type = new GetMobileDensityType(this);
    InputMethodRelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_email_valid);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up; swapping the calls would use null fields.
        initView();
        initEvent();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        imView_back.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        iView_delete.setOnClickListener(this);
        iView_visible.setOnClickListener(this);
        eText_newEmail.addTextChangedListener(watcher_newEmail);
        layout.setOnSizeChangedListener(this);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        logininfo = new Logininfo(this);
        layout = (InputMethodRelativeLayout) findViewById(R.id.layout_setting_email_valid);
        tv_confirmState = (TextView) findViewById(R.id.textview_setting_email_valid_confirmState);
        eText_loginPw = (EditText) findViewById(R.id.edittext_setting_email_valid_loginPw);
        eText_newEmail = (EditText) findViewById(R.id.edittext_setting_email_valid_newEmail);
        imView_back = (ImageView) findViewById(R.id.imageview_setting_email_valid_back);
        btn_bind = (Button) findViewById(R.id.btn_setting_email_valid_bind);
        tv_email = (TextView) findViewById(R.id.textview_setting_email_valid_email);
        // Shows the email stored in Logininfo at the time the screen is created.
        tv_email.setText(logininfo.getEmail());
        iView_delete = (ImageView) findViewById(R.id.imageview_email_valid_email_delete);
        iView_visible = (ImageView) findViewById(R.id.imageview_email_valid_passord_visible);

        Intent intent = getIntent();
        // Only an extra "flag" equal to "change" marks the address as unverified in red; a missing
        // extra or any other value shows it as verified in green.
        if (intent != null && "change".equals(intent.getStringExtra("flag"))) {
            tv_confirmState.setText("未验证");
            tv_confirmState.setTextColor(getResources().getColor(
                    R.color.pass_red));
        } else {
            tv_confirmState.setText("已验证");
            tv_confirmState.setTextColor(getResources().getColor(
                    R.color.pass_gree));
        }

        // 注册广播
        eReceiver = new EmailBroadCast();
        // Setting_EmailValidSuccessActivity sends this same action from its return button, so that
        // tap also closes this screen.
        IntentFilter filter = new IntentFilter("com.email.valid.action");
        registerReceiver(eReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除注册
        unregisterReceiver(eReceiver);
    }

    /**
     * 绑定邮箱
     *
     * @param newEmail 新邮箱
     * @param loginpw 登录密码
     */
    private void bindEmail(final String newEmail, final String loginpw) {
        // 用户输入经 JSON 转义后拼入请求
        String jsonPrames = "{\"key\":\"bind_email\","
                + "\"condition\":{\"mid\":\""
                + logininfo.getMid()
                + "\",\"email\":"
                + JSONObject.quote(newEmail)
                + ",\"password\":"
                + JSONObject.quote(loginpw) + "},\"limit\":\"1\"}";

        // The dialog is shown before the thread starts and is dismissed by handler when a result
        // arrives, so each branch of run posts one message.
        showDialog("请稍候……");

        new Thread() {
            @Override
            public void run() {
                // Runs the blocking network call off the main thread; a null return is treated as
                // a server error or timeout and posted as -1.
                String jsonstr = Net.setLogin_Register(
                        Setting_EmailValidActivity.this, jsonPrames);
                if (jsonstr == null) {
                    handler.sendEmptyMessage(-1);
                } else {
                    // The response is wrapped in square brackets so getLists receives a JSON
                    // array; only the first PassInfo is used.
                    List<PassInfo> passInfos = ParseJsonToObject
                            .getLists("[" + jsonstr + "]");
                    // When parsing yields null, -1 is posted.
                    if (passInfos != null) {
                        PassInfo info = passInfos.get(0);
                        Message msg = Message.obtain();
                        msg.obj = info;
                        // Status "0" maps to what 0, where handler shows the server's message, and
                        // "1" maps to what 1, the success path; the PassInfo travels in obj so
                        // handler can read its message.
                        if ("0".equals(info.getStatus())) {
                            msg.what = 0;
                        } else if ("1".equals(info.getStatus())) {
                            msg.what = 1;
                        }
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_email_valid_email_delete:// 删除按钮
                iView_delete.setVisibility(View.VISIBLE);
                eText_newEmail.setText("");
                break;
            case R.id.imageview_email_valid_passord_visible:// 是否可见
                // With flag true the text is masked, so the first tap switches to
                // HideReturnsTransformationMethod to show plain text with the open-eye icon, and
                // the next tap restores PasswordTransformationMethod. Each branch then moves the
                // cursor to the end, because replacing the transformation method can reset the
                // cursor position.
                if (flag) {
                    eText_loginPw
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    iView_visible
                            .setImageResource(R.drawable.icon_login_eye_visible);
                    eText_loginPw.setSelection(eText_loginPw.getEditableText()
                            .toString().length());
                    flag = false;
                } else {
                    eText_loginPw
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    iView_visible
                            .setImageResource(R.drawable.icon_login_eye_invisible);
                    eText_loginPw.setSelection(eText_loginPw.getEditableText()
                            .toString().length());
                    flag = true;
                }
                break;
            case R.id.imageview_setting_email_valid_back:// 返回按钮
                finish();
                break;
            case R.id.btn_setting_email_valid_bind:// 绑定按钮
                // Both values are read at tap time; bindEmail runs only when testing passes all
                // its checks.
                String loginPw = eText_loginPw.getEditableText().toString();
                String newEmail = eText_newEmail.getEditableText().toString();
                if (testing(loginPw, newEmail)) {
                    // 调用绑定方法
                    bindEmail(newEmail, loginPw);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 测试方法，判断网络状态,登录密码, 邮箱地址
     *
     * @param loginPw
     * @param newEmail
     * @return
     */
    private boolean testing(String loginPw, String newEmail) {

        // Checks run in the order network, password, email, and only the first failure is
        // reported. For example, with no network and both fields empty, the user sees only the
        // network message.
        if (Tools.IsNetWork(this) == 0) {
            Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(loginPw)) {
            Toast.makeText(this, "请输入登录密码！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newEmail)) {
            Toast.makeText(this, "请输入新邮箱！",
                    Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Created as a field on the main thread, so it handles messages there and may touch views.
     * Messages 1 and 0 carry a PassInfo in obj, while -1 comes from sendEmptyMessage with no obj,
     * which is why only cases 1 and 0 read info.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PassInfo info = (PassInfo) msg.obj;
            cancelDialog();
            switch (msg.what) {
                case 1:
                    Toast.makeText(Setting_EmailValidActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                    // 绑定成功后保存新邮箱
                    logininfo.setEmail(eText_newEmail.getEditableText().toString());
                    Intent intent = new Intent(Setting_EmailValidActivity.this, Setting_EmailValidSuccessActivity.class);
                    startActivity(intent);
                    break;
                case 0:
                    Toast.makeText(Setting_EmailValidActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(Setting_EmailValidActivity.this, "服务器异常或访问超时！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Shows the clear icon only while the new-email field has text, and hides it whenever the
     * field becomes empty.
     */
    private TextWatcher watcher_newEmail = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (TextUtils.isEmpty(eText_newEmail.getEditableText().toString())) {
                iView_delete.setVisibility(View.GONE);
            } else {
                iView_delete.setVisibility(View.VISIBLE);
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
     * An existing dialog is reused and keeps the message it was built with; cancelDialog nulls pd
     * so the next call creates a fresh dialog. Because the dialog is cancelable, back can dismiss
     * it while the request thread keeps running.
     */
    private void showDialog(String message) {
        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setMessage(message);
            pd.setCancelable(true);
        }
        pd.show();
    }

    private void cancelDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    @Override
    public void onSizeChange(boolean flag) {
        // When the listener reports true and getDegreeOfMobile returns 1, the top padding becomes
        // -60 pixels, shifting the content up. Every other degree value, and every false report,
        // resets all padding to zero.
        if (flag) {
            if (type.getDegreeOfMobile() == 2) {
                layout.setPadding(0, 0, 0, 0);
            } else if (type.getDegreeOfMobile() == 1) {
                layout.setPadding(0, -60, 0, 0);
            } else {
                layout.setPadding(0, 0, 0, 0);
            }
        } else {
            layout.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * 广播接收
     *
     */
    class EmailBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the outer activity regardless of what the broadcast intent carries.
            Setting_EmailValidActivity.this.finish();
        }
    }

}
