/*
 * Starts a password reset for an account identified by a phone number or email. The button checks
 * that the input is non-empty and a valid phone or email. If the same contact was successfully
 * requested less than a minute ago, it skips the request. Otherwise, when the network is
 * available, it calls the getpsd endpoint on a background thread and reads a boolean result from
 * the first object of the returned JSON array. Outcomes reach handler as code 1 (rejected), 2
 * (sent) or 3 (error), shown as toasts, and code 2 also opens ResetPasswordActivity with the
 * contact as the "contact" extra.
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
import android.widget.Toast;

import com.quadeza.xsj.bean.Operationresults;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.ProperUtil;
import com.quadeza.xsj.util.Utils;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPWActivity extends BaseActivity {
    private Toolbar mToolbar;
    private EditText Contact;
    /**
     * Static, so the last successful contact and its time outlive this activity and throttle
     * repeat requests across new instances in the same process.
     */
    private static String lastGetContact;
    /**
     * Epoch milliseconds of the last successful request; 0 means no request has succeeded yet.
     */
    private static long lastGetTime;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getpassword);
        mToolbar = findViewById(R.id.toolbar);
        setupToolBar(mToolbar, "重置密码", true);
        Contact = findViewById(R.id.id_text);
        Button LogButton = findViewById(R.id.ButtonLog);
        LogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Contact.getText().toString().equals("") || Contact.getText().toString() == null) {
                    Toast.makeText(GetPWActivity.this, "帐号不能为空", Toast.LENGTH_SHORT).show();
                }else if (!Utils.isValidPhone(Contact.getText().toString())&&!Utils.isValidEmail(Contact.getText().toString())) {
                    Toast.makeText(GetPWActivity.this, "用户名格式不正确", Toast.LENGTH_SHORT).show();
                } else if (lastGetContact != null && lastGetTime>0
                        && lastGetContact.equals(Contact.getText().toString())
                        && (new Date().getTime() - lastGetTime < 1*60*1000)){//不足一分钟新请求，直接显示查收
                    // Example: a success at time t followed by a tap with the same text at t+45000
                    // ms gives a difference of 45000, which is below 60000. No request is sent,
                    // and code 2 still opens the reset screen.
                    Message message=handler.obtainMessage();
                    message.what=2;
                    handler.sendMessage(message);
                }else if (Utils.isNetworkAvailable(GetPWActivity.this)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String text_contact = Contact.getText().toString();
                                // Only the trimmed value is sent to the server.
                                text_contact = text_contact.trim();
                                Operationresults op_results = new Operationresults();
                                Properties p = ProperUtil.getProperties(getApplicationContext());
                                String serverurl = p.getProperty("serverUrl");
                                // Encoding keeps characters such as @ and + in an email intact. An
                                // unencoded + would be read as a space.
                                String path = serverurl + "/getpsd" + "?contact="+ URLEncoder.encode(text_contact, "UTF-8");
                                Log.i("LOGCAT","path is:"+path);
                                GetJSONReturn getjsondata=new GetJSONReturn();
                                String jsondata=getjsondata.get(path);
                                Log.i("LOGCAT","jsondata is:"+jsondata);
                                JSONArray array=new JSONArray(jsondata);
                                JSONObject obj=array.getJSONObject(0);
                                op_results.setResult(obj.getBoolean("result"));
                                if (op_results.getResult()) {
                                    Log.i("LOGCAT", "登录密码已经发送您的注册帐号，请注意查收");
                                    Message message = handler.obtainMessage();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                    //记录请求的联系方式以及时间在静态变量，以作重复请求判断
                                    lastGetContact = Contact.getText().toString();
                                    lastGetTime = new Date().getTime();

                                } else {
                                    Log.i("LOGCAT", "帐号错误");
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }

                            } catch (Exception e) {
                                // Config, network and JSON parsing failures all land here and are
                                // reported as code 3.
                                e.printStackTrace();
                                Message message = handler.obtainMessage();
                                message.what = 3;
                                handler.sendMessage(message);
                            }
                        }
                    }).start();

                } else {
                    Toast.makeText(GetPWActivity.this, "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Bound to the main thread's looper, so the toasts and the activity start run on the UI
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Toast.makeText(GetPWActivity.this, "帐号错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(GetPWActivity.this, "验证码已经发送，请查收", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(GetPWActivity.this,ResetPasswordActivity.class);
                        // Passes the field's current text at the time the message is handled, not
                        // the trimmed value that was sent.
                        intent.putExtra("contact",Contact.getText().toString());
                        startActivity(intent);
                        break;
                    case 3://服务器无法访问或返回有误
                        Toast.makeText(GetPWActivity.this, "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }
}
