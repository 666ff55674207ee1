/*
 * Binds an email for an account without a verified one, asking only for the new address and
 * showing a clear icon while the field has text. The bind button goes through testing (non-empty
 * check) into bindEmail. bindEmail checks the network, builds a bind_email request without a
 * password, shows a progress dialog and calls Net.setLogin_Register on a background thread. The
 * reply is posted to handler on the main thread, which on status 1 saves the email in Logininfo
 * and opens Setting_EmailValidSuccessActivity, then dismisses the dialog. A receiver for
 * com.email.valid.action, kept from initView to onDestroy, finishes this screen when the success
 * screen broadcasts it.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.PassInfo;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import org.json.JSONObject;

import java.util.List;

// 邮箱未验证界面
public class Setting_EmailValidExtrActivity extends Activity implements
        View.OnClickListener {
    private ImageView imView_back;// 返回按钮
    ImageView iv_delete;// 删除按钮
    private Logininfo logininfo;

    private Button btn_bind;
    private EditText eText_newEmail;// 新邮箱
    ProgressDialog pd;// 进度条
    /**
     * Registered in initView and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private EmailBroadCast eCast;// 监听退出该页面的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_email_valid_extr);
        // initView must come first because it looks up the views that initEvent then attaches
        // listeners to.
        initView();
        initEvent();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        imView_back.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        logininfo = new Logininfo(this);
        eText_newEmail = (EditText) findViewById(R.id.edittext_setting_email_validExtr_newEmail);
        imView_back = (ImageView) findViewById(R.id.imageview_setting_email_validExtr_back);
        btn_bind = (Button) findViewById(R.id.btn_setting_email_validExtr_bind);
        iv_delete = (ImageView) findViewById(R.id.imageview_setting_emailvalidExtr_delete);
        eText_newEmail.addTextChangedListener(watcher);

        eCast = new EmailBroadCast();
        IntentFilter filter = new IntentFilter("com.email.valid.action");
        registerReceiver(eCast, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(eCast);
    }

    /**
     * 绑定邮箱
     *
     * @param newEmail 新邮箱
     */
    private void bindEmail(final String newEmail) {

        // The network check sits here rather than in testing, so an empty email is reported first.
        // For example, an empty field with no network shows only the email prompt.
        if (Tools.IsNetWork(this) == 0) {
            Toast.makeText(this, getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
        } else {
            // 用户输入经 JSON 转义后拼入请求
            String jsonPrames = "{\"key\":\"bind_email\","
                    + "\"condition\":{\"mid\":\"" + logininfo.getMid()
                    + "\",\"email\":" + JSONObject.quote(newEmail) + "},\"limit\":\"1\"}";
            // Shown before the thread starts; handler dismisses it after every result, and each
            // branch of run posts one message.
            showDialog("请稍候……");
            new Thread() {
                @Override
                public void run() {
                    String jsonstr = Net.setLogin_Register(
                            Setting_EmailValidExtrActivity.this, jsonPrames);
                    if (jsonstr == null) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        // Brackets turn the single response object into an array for getLists;
                        // only the first element is read.
                        List<PassInfo> passInfos = ParseJsonToObject
                                .getLists("["+jsonstr+"]");
                        if (passInfos != null) {
                            PassInfo info = passInfos.get(0);
                            Message msg = Message.obtain();
                            msg.obj = info;
                            // Status "0" and "1" map to what 0 and 1; the PassInfo rides in obj so
                            // handler can show its message.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_setting_emailvalidExtr_delete:
                // Clearing the text also fires the watcher, which hides the icon again on its own.
                iv_delete.setVisibility(View.GONE);
                eText_newEmail.setText("");
                break;
            case R.id.imageview_setting_email_validExtr_back:
                finish();
                break;
            case R.id.btn_setting_email_validExtr_bind:
                String newEmail = eText_newEmail.getEditableText().toString();
                if (testing(newEmail)) {// 判断邮箱地址
                    // 调用绑定方法
                    bindEmail(newEmail);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 判断邮箱地址是否为空
     *
     * @param newEmail
     * @return
     */
    private boolean testing(String newEmail) {
        if (TextUtils.isEmpty(newEmail)) {
            Toast.makeText(this, "请输入新邮箱！",
                    Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Runs on the main thread because it is created along with the activity. Messages with what -1
     * come from sendEmptyMessage and carry no obj, so only cases 1 and 0 read info. The dialog is
     * dismissed after the toast in every case.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PassInfo info = (PassInfo) msg.obj;
            switch (msg.what) {
                case 1:
                    Toast.makeText(Setting_EmailValidExtrActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                    // 绑定成功后保存新邮箱
                    logininfo.setEmail(eText_newEmail.getEditableText().toString());
                    Intent intent = new Intent(Setting_EmailValidExtrActivity.this, Setting_EmailValidSuccessActivity.class);
                    startActivity(intent);
                    break;
                case 0:
                    Toast.makeText(Setting_EmailValidExtrActivity.this, info.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(Setting_EmailValidExtrActivity.this, "服务器异常或访问超时！", Toast.LENGTH_SHORT).show();
                    break;
            }
            cancelDialog();
        }
    };
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (TextUtils.isEmpty(eText_newEmail.getEditableText().toString())) {
                iv_delete.setVisibility(View.GONE);
            } else {
                iv_delete.setVisibility(View.VISIBLE);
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
     * Reused while pd is set; cancelDialog nulls pd so a later call builds a new dialog. Because
     * it is cancelable, back can dismiss it without stopping the thread.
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

    /**
     * 广播接收
     *
     */
    class EmailBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Setting_EmailValidExtrActivity.this.finish();
        }
    }
}
