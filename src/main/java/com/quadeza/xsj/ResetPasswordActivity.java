/*
 * Resets the password of the account whose contact arrives as the "contact" intent extra, using a
 * verification code and a new password typed twice. The click listener checks the input on the UI
 * thread and stores the code and the MD5 of the new password in fields. A worker thread then sends
 * them to the server and reports to the handler: code 3 means the reset succeeded, and code 2
 * means the server refused or the request failed. On success the handler updates the stored
 * password if a user is saved locally and opens AccountActivity, or opens LoginActivity when no
 * local user exists. Either way, this screen then finishes.
 */
package com.quadeza.xsj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadeza.xsj.bean.Operationresults;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.HexCodec;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.ProperUtil;
import com.quadeza.xsj.util.Utils;

import org.json.JSONArray;

import java.net.URLEncoder;

public class ResetPasswordActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ImageButton Back_img;
    private Button ButtonCF;
    private EditText psw;
    private EditText pswagain;
    private Handler handler;
    /**
     * Set once in onCreate from the intent and read by the worker thread; it is null if the extra
     * was not supplied.
     */
    String text_contact;
    /**
     * Written on the UI thread before the worker starts, and read again by the handler on success,
     * so the locally stored password matches the one sent.
     */
    String text_password;
    /**
     * Like text_password, this is set before Thread.start, which makes the value visible to the
     * worker thread.
     */
    String text_code;
    /**
     * Filled by ButterKnife.bind in onCreate, which runs after setContentView so the view exists;
     * the other views are looked up with findViewById.
     */
    @BindView(R.id.id_code)
    EditText mIdCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);

        mToolbar = findViewById(R.id.toolbar);
        setupToolBar(mToolbar, "重置密码", true);
        text_contact = getIntent().getStringExtra("contact");
        psw = findViewById(R.id.id_text);
        pswagain = findViewById(R.id.id_text2);
        ButtonCF = findViewById(R.id.ButtonCF);
        ButtonCF.setOnClickListener(new View.OnClickListener() {
            // The checks run in order: code not empty, both passwords not empty, passwords equal,
            // then network. Each failure shows a toast and sends no request.
            @Override
            public void onClick(View v) {

                if (mIdCode.getText().toString()!=null&&!mIdCode.getText().toString().equals("")){
                    if(!psw.getText().toString().equals("")&&psw.getText().toString()!=null
                            &&!pswagain.getText().toString().equals("")&&pswagain.getText().toString()!=null){
                        // The texts are compared exactly as typed, so "abc" and "abc " count as
                        // different.
                        if(!psw.getText().toString().equals(pswagain.getText().toString())){
                            Toast.makeText(ResetPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                        }

                        else {
                            //重置密码
                            text_code = mIdCode.getText().toString();
                            // Hashed once here on the UI thread, so the worker and the handler
                            // both use this same value.
                            text_password = HexCodec.getMD5(psw.getText().toString());

                            if (!Utils.isNetworkAvailable(ResetPasswordActivity.this)) {
                                Toast.makeText(ResetPasswordActivity.this, "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                            }else{
                                // This try guards only starting the thread; request errors are
                                // caught inside run.
                                try {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Operationresults op_results = new Operationresults();

                                                //从properties中取得服务器地址
                                                String serverurl = ProperUtil.getProperties(getApplicationContext()).getProperty("serverUrl");

                                                String path = serverurl + "/reset_psw?" + "contact=" + URLEncoder.encode(String.valueOf(text_contact), "UTF-8")
                                                        + "&code=" + URLEncoder.encode(text_code, "UTF-8") + "&newpassword=" + text_password;
                                                GetJSONReturn getjsondata = new GetJSONReturn();
                                                String jsondata = getjsondata.get(path);
                                                JSONArray json = new JSONArray(jsondata);

                                                // The reply must be a JSON array whose first object
                                                // holds a boolean "result"; any other shape throws
                                                // and is reported as code 2.
                                                op_results.setResult(json.getJSONObject(0).getBoolean("result"));
                                                if (op_results.getResult()) {//密码修改成功
                                                    Message message = handler.obtainMessage();
                                                    message.what = 3;
                                                    handler.sendMessage(message);
                                                } else {//密码修改失败
                                                    Log.i("LOGCAT", "密码修改失败");
                                                    Message message = handler.obtainMessage();
                                                    message.what = 2;
                                                    handler.sendMessage(message);
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                Message message = handler.obtainMessage();
                                                message.what = 2;
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }).start();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    else {
                        Toast.makeText(ResetPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ResetPasswordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://用户名未注册
                        Toast.makeText(ResetPasswordActivity.this, "帐号未注册，请先注册帐号", Toast.LENGTH_SHORT).show();
                        break;
                    case 2://密码修改失败
                        Toast.makeText(ResetPasswordActivity.this, "密码重置失败，请检查验证码是否正确", Toast.LENGTH_SHORT).show();
                        break;
                    case 3://密码重置成功
                        Toast.makeText(ResetPasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                        // The branch depends only on whether a user is stored locally, not on
                        // which contact was reset.
                        UserInfo userinfo = LocalUserInfo.getUserInfo();
                        if (userinfo==null){
                            Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                            // CLEAR_TOP together with finish removes this screen; if the target
                            // activity is already in the task, the activities above it are closed
                            // as well.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else {
                            // Saves the new hash into the local UserInfo so the stored credentials
                            // match the reset that the server just accepted.
                            userinfo.setPassword(text_password);
                            LocalUserInfo.setUserInfo(userinfo);
                            Intent intent = new Intent(ResetPasswordActivity.this, AccountActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            }
        };
    }
}
