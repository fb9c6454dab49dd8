/*
 * Registers a new account from a contact (a phone number or email) and a password, then signs the
 * user in locally and pushes local records to the server. The click listener checks the input on
 * the UI thread, sends the request on a new worker thread, and reports the outcome to the handler
 * as a message code. The handler runs on the main thread, where toasts and navigation happen. Code
 * 1 means the contact is already taken, 2 means success and 3 means the server could not be
 * reached or its reply could not be read. On success the handler saves the account locally, syncs
 * records, then opens MainActivity.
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
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.HexCodec;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.ProperUtil;
import com.quadeza.xsj.util.RecordManager;
import com.quadeza.xsj.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.net.URLEncoder;

public class RegisterActivity extends BaseActivity {

    private Toolbar mToolbar;
    private EditText Contact;
    private EditText Password;
    /**
     * Created in onCreate on the main thread without an explicit Looper, so it is bound to the
     * main looper and the worker thread's messages are handled on the main thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mToolbar = findViewById(R.id.toolbar);
        setupToolBar(mToolbar, "注册向上记", true);
        Contact = findViewById(R.id.id_text);
        Password = findViewById(R.id.pd_text);
        Button Reg = findViewById(R.id.ButtonReg);
        Reg.setOnClickListener(new View.OnClickListener() {
            // The checks run in order: empty fields, then format, then network. Each failure shows
            // its own toast and stops, and only input that passes all three starts a request.
            @Override
            public void onClick(View v) {
                //点击注册后判断用户名是否被注册
                if (Contact.getText().toString().equals("") || Contact.getText().toString() == null
                        || Password.getText().toString() == null || Password.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The contact must pass Utils.isValidPhone or Utils.isValidEmail, and the
                    // password must also pass Utils.isValidPassword; failing either side gives the
                    // same format toast.
                    if (!(Utils.isValidPhone(Contact.getText().toString()) || Utils.isValidEmail(Contact.getText().toString())) || !Utils.isValidPassword(Password.getText().toString())) {
                        Toast.makeText(RegisterActivity.this, "用户名或密码格式不正确", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!Utils.isNetworkAvailable(RegisterActivity.this)) {
                            Toast.makeText(RegisterActivity.this, "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                        } else {
                            // This try covers only creating and starting the thread; errors during
                            // the request happen later inside run and are reported there as code
                            // 3.
                            try {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String text_contact = Contact.getText().toString();
                                            text_contact = text_contact.trim();
                                            // Only the HexCodec.getMD5 result of the password goes
                                            // to the server, and it is appended to the query
                                            // without URL encoding.
                                            String text_password = HexCodec.getMD5(Password.getText().toString());

                                            Operationresults op_results = new Operationresults();

                                            //取得服务器地址
                                            String serverurl = ProperUtil.getProperties(getApplicationContext()).getProperty("serverUrl");

                                            String path = serverurl + "/register?" + "contact=" + URLEncoder.encode(text_contact, "UTF-8") + "&password=" + text_password;
                                            GetJSONReturn getjsondata = new GetJSONReturn();
                                            String jsondata = getjsondata.get(path);
                                            // The reply must be a JSON array whose first element
                                            // holds a boolean "result". An empty array, a missing
                                            // key or a non-JSON body throws, and the catch below
                                            // turns that into code 3.
                                            JSONArray json = new JSONArray(jsondata);

                                            op_results.setResult(json.getJSONObject(0).getBoolean("result"));
                                            if (op_results.getResult()) {//注册正常
                                                Log.i("LOGCAT", "注册正常");
                                                // obtainMessage returns a Message already targeted
                                                // at this handler; the value in what selects the
                                                // branch in handleMessage.
                                                Message message = handler.obtainMessage();
                                                message.what = 2;
                                                handler.sendMessage(message);
                                            } else {//用户名已被注册
                                                Log.i("LOGCAT", "注册失败");
                                                Message message = handler.obtainMessage();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                            Message message = handler.obtainMessage();
                                            message.what = 3;
                                            handler.sendMessage(message);
                                        }
                                    }
                                }).start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });



        // Assigned later in onCreate than the listener, but still before any click can start a
        // worker thread that sends to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://用户名已注册
                        Toast.makeText(RegisterActivity.this, "用户名已被注册", Toast.LENGTH_SHORT).show();
                        break;
                    case 2://注册成功
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        // An existing local UserInfo is reused and overwritten, so its other
                        // fields keep their old values; if none is stored, a new one is created.
                        // Contact and password are read from the fields again here, so they hold
                        // what the fields contain when the reply arrives.
                        UserInfo userinfo = LocalUserInfo.getUserInfo();
                        if (userinfo==null){
                            userinfo = new UserInfo();
                        }
                        userinfo.setName("");
                        userinfo.setSex("");
                        userinfo.setPassword(HexCodec.getMD5(Password.getText().toString()));
                        userinfo.setLocation("");
                        userinfo.setContact(Contact.getText().toString());
                        LocalUserInfo.setUserInfo(userinfo);
                        //sync local to server
                        RecordManager.getInstance().syncRecords(new RecordManager.CallBack() {

                            @Override
                            public void preExecute() {
                                showProgress();
                            }

                            @Override
                            public void afterExecute(boolean result) {
                                // Whether or not the sync succeeded, the user info is posted on
                                // the EventBus and MainActivity is opened; a failed sync only adds
                                // a long toast.
                                prograssDlgDismiss();
                                if(!result)
                                    Toast.makeText(RegisterActivity.this, "同步失败", Toast.LENGTH_LONG).show();
                                EventBus.getDefault().post(LocalUserInfo.getUserInfo());
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                // CLEAR_TOP closes any activities above an existing MainActivity
                                // in the task, so the registration screens leave the back stack
                                // when MainActivity is already there.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 3://服务器无法访问或返回有误
                        Toast.makeText(RegisterActivity.this, "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }}
