/*
 * Lets a user with a locally stored account change its sex to 男 or 女 on the server and on the
 * device. The radio group listener keeps the current choice in sexselect. The confirm button
 * checks that a choice exists, then reads the local UserInfo on a background thread and calls the
 * change_sex endpoint under the configured serverUrl with the encoded sex, contact and password.
 * It takes a boolean result from the first object of the returned JSON array. The thread reports
 * to handler with code 1 (no local user), 2 (false result or any exception) or 3 (success), and
 * the handler shows the error text or leaves the screen.
 */
package com.quadeza.xsj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadeza.xsj.bean.Operationresults;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.ProperUtil;

import java.net.URLEncoder;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeSEXActivity extends BaseActivity {

    private Toolbar mToolbar;
    private ImageButton Back_img;
    private Button ButtonCF;
    private TextView Erroinfo;

    /**
     * Filled on the worker thread from the stored UserInfo just before the request is built.
     */
    String text_contact;
    String text_password;

    /**
     * Created at the end of onCreate; it is the only path by which the worker thread's outcome
     * reaches the views.
     */
    private Handler handler;

    private RadioGroup sex = null;
    private RadioButton male = null;
    private RadioButton female = null;


    /**
     * Stays null until the radio group reports a checked button, either from a tap or from the
     * check call in onResume.
     */
    String sexselect = null;//记录当前性别选择
    // 记录点击返回键次数
    private int backclicktime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changesex);


        mToolbar = findViewById(R.id.toolbar);
        setupToolBar(mToolbar, "修改密码", true);


        sex = findViewById(R.id.sex);
        male = findViewById(R.id.male);
        female = findViewById(R.id.female);
        // The listener is attached before onResume runs, so preselecting the stored value there
        // also fills sexselect.
        sex.setOnCheckedChangeListener(new ChangeSEXActivity.OnCheckedChangeListenerImp());

        Erroinfo = findViewById(R.id.erroinfo);

        //确认按键
        ButtonCF = findViewById(R.id.ButtonCF);
        ButtonCF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only happens when there is no stored user and nothing has been tapped.
                if (sexselect == null) {
                    Erroinfo.setText("性别选择不能为空");
                    Erroinfo.setVisibility(View.VISIBLE);
                } else {
                    //发出请求，实现性别修改。
                    try {
                        // The request runs off the main thread, and its outcome is posted to
                        // handler instead of touching views here.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    UserInfo userinfo = LocalUserInfo.getUserInfo();
                                    // With no stored account there is nothing to send, so code 1
                                    // shows the not-registered message.
                                    if (userinfo == null) {
                                        Message message = handler.obtainMessage();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    } else {
                                        text_contact = userinfo.getContact();
                                        text_password = userinfo.getPassword();
                                        Operationresults op_results = new Operationresults();
                                        Properties p = ProperUtil.getProperties(getApplicationContext());
                                        String serverurl = p.getProperty("serverUrl");

                                        //必须对中文编码
                                        String text_sex = URLEncoder.encode(sexselect,"utf-8");
                                        // Contact and password are encoded too, so characters such
                                        // as & or + cannot break the query string.
                                        String path = serverurl + "/change_sex" + "?sex=" + text_sex + "&contact=" + URLEncoder.encode(text_contact, "utf-8") + "&password=" + URLEncoder.encode(text_password, "utf-8");
                                        GetJSONReturn getjsondata = new GetJSONReturn();
                                        String jsondata = getjsondata.get(path);
                                        // A body that is not an array, an empty array or a missing
                                        // result key throws, which lands in the catch and reports
                                        // code 2.
                                        JSONArray array = new JSONArray(jsondata);
                                        JSONObject obj = array.getJSONObject(0);
                                        op_results.setResult(obj.getBoolean("result"));
                                        if (op_results.getResult()) {
                                            Log.i("LOGCAT", "昵称修改成功");
                                            // The local copy changes only after the server returns
                                            // true, so a failed call leaves the stored sex as it
                                            // was.
                                            userinfo.setSex(sexselect);
                                            LocalUserInfo.setUserInfo(userinfo);
                                            //发出用户信息修改消息
                                            EventBus.getDefault().post(userinfo);
                                            // The EventBus post happens before code 3 is queued.
                                            Message message = handler.obtainMessage();
                                            message.what = 3;
                                            handler.sendMessage(message);

                                        } else {
                                            Log.i("LOGCAT", "性别修改失败");
                                            Message message = handler.obtainMessage();
                                            message.what = 2;
                                            handler.sendMessage(message);
                                        }

                                    }
                                } catch (Exception e) {
                                    // Any exception is reported the same way as a false result,
                                    // with code 2.
                                    e.printStackTrace();
                                    Message message = handler.obtainMessage();
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            }
                        }).start();


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        });

        // The no-argument Handler binds to the looper of the thread creating it, here the main
        // thread. Assigning it after the click listener is fine because no tap can arrive before
        // onCreate returns.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Erroinfo.setText("帐号未注册，请先注册帐号！");
                        Erroinfo.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        Erroinfo.setText("性别修改失败，请检查网络设置以及登录帐号密码是否正确！");
                        Erroinfo.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // On success the screen closes through the normal back path.
                        onBackPressed();
                        break;
                }
            }
        };
    }


    /**
     * Any stored value other than 男 checks the female button, so an unexpected value shows as 女.
     */
    @Override
    protected void onResume() {//显示当前性别
        UserInfo userinfo=LocalUserInfo.getUserInfo();
        if(userinfo != null) {
            if (userinfo.getSex().toString().equals("男")) {
                sex.check(R.id.male);
            } else {
                sex.check(R.id.female);
            }

        }
        super.onResume();
    }

    /**
     * Maps the checked button id to the stored string. An id matching neither button leaves
     * sexselect unchanged.
     */
    private class OnCheckedChangeListenerImp implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(male.getId() == checkedId){
                sexselect="男";
            } else if(female.getId() == checkedId){
                sexselect="女";
            }
        }
    }
}
