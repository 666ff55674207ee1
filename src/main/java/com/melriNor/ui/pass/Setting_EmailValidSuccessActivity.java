/*
 * Confirms a successful bind by putting the stored email into the layout's info text and coloring
 * it red. The return button broadcasts com.email.valid.action, which finishes both email
 * validation screens, and then closes this screen; back closes only this screen.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.util.MyUtil;

/**
 * 邮箱已验证
 */
public class Setting_EmailValidSuccessActivity extends Activity implements View.OnClickListener {
    private ImageView iView_back;// 返回按钮
    private Button btn_change;// 修改按钮
    private Button btn_return;// 返回主页按钮
    private TextView tView_info;// 信息显示TextView

    private Logininfo logininfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_email_novalid_succed_layout);
        initView();
        initEvent();
    }

    private void initEvent() {
        iView_back.setOnClickListener(this);
        btn_change.setOnClickListener(this);
        btn_return.setOnClickListener(this);
    }

    private void initView() {
        logininfo = new Logininfo(this);
        iView_back = (ImageView) findViewById(R.id.imageview_setting_email_novalid_succed_back);
        btn_change = (Button) findViewById(R.id.btn_setting_email_novalid_succed_change);
        btn_return = (Button) findViewById(R.id.btn_setting_email_novalid_succed_return);
        tView_info = (TextView) findViewById(R.id.textview_setting_email_novalid_succed_info);
        String textInfo = tView_info.getText().toString();
        String textInfoChange = MyUtil.replace(textInfo, "com", " " + logininfo.getEmail() + " ");
        SpannableStringBuilder style = new SpannableStringBuilder(textInfoChange);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pass_red)), 5, logininfo.getEmail().length() + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tView_info.setText(style);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_setting_email_novalid_succed_back:
                finish();
                break;
            case R.id.btn_setting_email_novalid_succed_change:
                break;
            case R.id.btn_setting_email_novalid_succed_return:
                // Sent before finish so that the validation screens registered for this action
                // close too and do not remain behind this one.
                Intent intent = new Intent("com.email.valid.action");
                sendBroadcast(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
