/*
 * Signs a user in either with a contact and password or through a Sina, QQ or WeChat account
 * obtained from the UMeng SDK. Both paths run a server request on a new thread, parse the first
 * object of the returned JSON array into the shared user_update field, and then send message 1
 * (failure) or 2 (success) to handler. The handler runs on the main thread. On 2 it merges
 * user_update into the stored LocalUserInfo, syncs records through RecordManager, posts the user
 * on EventBus and opens MainActivity. onActivityResult forwards results to UMShareAPI so the
 * third-party callbacks can arrive.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.HexCodec;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.ProperUtil;
import com.quadeza.xsj.util.RecordManager;
import com.quadeza.xsj.util.Utils;

import java.net.URLEncoder;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies the setupToolBar, showProgress and prograssDlgDismiss calls
 * used below.
 */
public class LoginActivity extends BaseActivity
{

    /**
     * Contact and password inputs; the worker thread reads them again when it builds the request.
     */
    private EditText Contact;
    private EditText Password;
    /**
     * Forgot-password link, which opens GetPWActivity.
     */
    private TextView ForgetId;

    /**
     * Worker threads only obtain and send messages through it, with what 1 for any failure and 2
     * for success.
     */
    private Handler handler;

    /**
     * Result of the latest login or registration, filled by a worker thread before it sends
     * message 2 and read by the handler's success case; each attempt replaces it with a new
     * UserInfo.
     */
    private UserInfo user_update;

    private Toolbar mToolbar;
    /**
     * Receives the outcome of UMShareAPI.getPlatformInfo started in onClick; only onComplete goes
     * on to the server, onError just toasts the SDK's message, and onStart and onCancel do
     * nothing.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            // Joins every key and value of the SDK's map, one entry per line, for the debug log.
            String temp = "";
            for (String key : data.keySet()) {
                temp += key + " : " + data.get(key) + "\n";
            }
            Log.d("third_party", temp);

            // The platform uid becomes the account contact; the image URL is passed through
            // HexCodec.toHexString before it goes into the query string, while screen_name is
            // URL-encoded below.
            final String uid = data.get("uid");
            final String profile_image_url = HexCodec.toHexString(data.get("profile_image_url"));
            final String screen_name = data.get("screen_name");
            // Chooses a fixed password per platform: SINA gives "sina", WEIXIN gives "weixin", and
            // any other platform, which from onClick can only be QQ, gives "qq". The same value is
            // reported to MobclickAgent as the sign-in provider.
            final String pw;

            if (platform == SHARE_MEDIA.SINA)
            {
                pw = "sina";
            }
            else if (platform == SHARE_MEDIA.WEIXIN)
            {
                pw = "weixin";
            }
            else
            {
                pw = "qq";
            }
            // 此处需要登录并注册
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // Network and parsing run off the main thread; any exception, such as a
                        // response that is not a JSON array, an empty array or a missing key, ends
                        // in the catch and message 1.
                        user_update = new UserInfo();
                        String serverurl = ProperUtil.getProperties(LoginActivity.this.getApplicationContext()).getProperty("serverUrl");
                        // Every third-party login calls the register endpoint, so registering and
                        // signing in are one request; the server base URL comes from the app
                        // properties under serverUrl.
                        String path = serverurl + "/register?contact=" + uid + "&password=" + pw + "&name=" + URLEncoder.encode(screen_name, "UTF-8") + "&profile_image_url=" + profile_image_url;
                        GetJSONReturn getjsondata = new GetJSONReturn();
                        //服务器返回的JSON字符串
                        String jsondata = getjsondata.get(path);
                        JSONArray ay = new JSONArray(jsondata);
                        // Only the first element of the returned array is read.
                        JSONObject person = ay.getJSONObject(0);
                        // This path also stores the profile image URL and treats any response that
                        // parses as a success.
                        user_update.setPassword(pw);
                        user_update.setContact(person.getString("contact"));
                        user_update.setName(person.getString("name"));
                        user_update.setLocation(person.getString("location"));
                        user_update.setSex(person.getString("sex"));
                        user_update.setInterest(person.getString("interest"));
                        user_update.setArticle(person.getString("article"));
                        user_update.setProfile_image_url(person.getString("profile_image_url"));

                        Log.i("LOGCAT", "注册正常");
                        // 统计第三方登录
                        MobclickAgent.onProfileSignIn(pw, user_update.getContact());
                        // Message 2 makes the handler save user_update and start the record sync.
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.i("LOGCAT", "注册失败");

                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }).start();

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding wires the @OnClick method below to the six Sina, QQ and WeChat views.
        ButterKnife.bind(this);
        mToolbar = findViewById(R.id.toolbar);
        setupToolBar(mToolbar, "登录向上记", true);
        Contact = findViewById(R.id.id_text);
        Password = findViewById(R.id.pd_text);
        // The forgot-password text and the register text below each just start another activity.
        ForgetId = findViewById(R.id.kuanTextView1);
        ForgetId.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, GetPWActivity.class);
                startActivity(intent);
            }
        });

        //注册按钮
        TextView RegButton = findViewById(R.id.ButtonReg);
        RegButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        //登录按钮
        Button LogButton = findViewById(R.id.ButtonLog);
        LogButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //判断是否为手机号、邮箱，密码是否合法
                if (Contact.getText().toString().equals("") || Contact.getText().toString() == null
                        || Password.getText().toString() == null || Password.getText().toString().equals(""))
                {
                    // Empty fields stop here, before any format check.
                    Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The contact must pass the phone or the email check and the password must
                    // pass Utils.isValidPassword; these checks see the untrimmed text, while the
                    // request trims the contact.
                    if ((Utils.isValidPhone(Contact.getText().toString()) || Utils.isValidEmail(Contact.getText().toString())) && Utils.isValidPassword(Password.getText().toString()))
                    {
                        // Without a network the request is never started.
                        if (!Utils.isNetworkAvailable(LoginActivity.this))
                        {
                            Toast.makeText(LoginActivity.this, "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // This try covers only creating and starting the thread; errors inside
                            // the worker are caught by its own try.
                            try
                            {
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // The contact is trimmed and then URL-encoded before
                                            // it goes into the query.
                                            String text_contact = Contact.getText().toString();
                                            text_contact = text_contact.trim();
                                            String text_password = Password.getText().toString();
                                            // The typed password is replaced by HexCodec.getMD5's
                                            // result before sending, and that same value, not the
                                            // typed text, is what gets stored in UserInfo.
                                            text_password = HexCodec.getMD5(text_password);
                                            user_update = new UserInfo();
                                            String serverurl = ProperUtil.getProperties(LoginActivity.this.getApplicationContext()).getProperty("serverUrl");
                                            String path = serverurl + "/login?contact=" + URLEncoder.encode(text_contact, "UTF-8") + "&password=" + text_password;
                                            GetJSONReturn getjsondata = new GetJSONReturn();
                                            //服务器返回的JSON字符串
                                            String jsondata = getjsondata.get(path);
                                            Log.i("LOGCAT", "jsondata is:" + jsondata);
                                            // A response that is not an array, an empty array, or
                                            // an object missing any of the six keys read below
                                            // throws and is reported as message 1.
                                            JSONArray ay = new JSONArray(jsondata);
                                            JSONObject person = ay.getJSONObject(0);
                                            user_update.setPassword(text_password);
                                            user_update.setContact(person.getString("contact"));
                                            user_update.setName(person.getString("name"));
                                            user_update.setLocation(person.getString("location"));
                                            user_update.setSex(person.getString("sex"));
                                            user_update.setInterest(person.getString("interest"));
                                            user_update.setArticle(person.getString("article"));

                                            // The server signals wrong credentials with an empty
                                            // contact; that case sends message 1 just as an
                                            // exception does.
                                            if (!user_update.getContact().equals(""))
                                            {
                                                // 统计成功正常登录
                                                MobclickAgent.onProfileSignIn(user_update.getContact());
                                                Log.i("LOGCAT", "登录正常");
                                                Message message = handler.obtainMessage();
                                                message.what = 2;
                                                handler.sendMessage(message);
                                            }
                                            else
                                            {
                                                Log.i("LOGCAT", "帐号密码错误");
                                                Message message = handler.obtainMessage();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            Message message = handler.obtainMessage();
                                            message.what = 1;
                                            handler.sendMessage(message);
                                        }
                                    }
                                }).start();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this, "用户名或密码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The no-argument Handler attaches to the looper of the thread that creates it, here the
        // main thread, so the toasts and startActivity in handleMessage run on the UI thread. It
        // is assigned after the listeners, which works because no click is handled before onCreate
        // returns.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 1:
                        // Message 1 covers every failure of both login paths, including network
                        // and parse errors, and always shows the same wrong-credentials toast.
                        Toast.makeText(LoginActivity.this, "用户名或密码不正确", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // Merges into the stored user instead of replacing it, starting from a
                        // fresh UserInfo when none is stored. Only name, sex, password, location,
                        // contact and image URL are copied, so stored interest and article stay as
                        // they were.
                        UserInfo userinfo = LocalUserInfo.getUserInfo();
                        if (userinfo == null)
                        {
                            userinfo = new UserInfo();
                        }
                        userinfo.setName(user_update.getName());
                        userinfo.setSex(user_update.getSex());
                        userinfo.setPassword(user_update.getPassword());
                        userinfo.setLocation(user_update.getLocation());
                        userinfo.setContact(user_update.getContact());
                        userinfo.setProfile_image_url(user_update.getProfile_image_url());
                        // Saved before syncRecords starts; the EventBus post reads it back once
                        // the sync ends.
                        LocalUserInfo.setUserInfo(userinfo);

                        //同步数据
                        RecordManager.getInstance().syncRecords(new RecordManager.CallBack() {
                            @Override
                            public void preExecute() {
                                showProgress();
                            }

                            @Override
                            public void afterExecute(boolean result) {
                                // The progress dialog is dismissed on both outcomes, and
                                // MainActivity opens even when the sync fails; a failure only adds
                                // a long toast.
                                prograssDlgDismiss();
                                if(!result)
                                {
                                    Toast.makeText(LoginActivity.this, "同步失败", Toast.LENGTH_LONG).show();
                                }
                                // Subscribers receive the UserInfo as LocalUserInfo returns it
                                // after the merge above.
                                EventBus.getDefault().post(LocalUserInfo.getUserInfo());
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // If MainActivity is already in the task, every activity above it,
                                // this one included, is closed.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each of the six views starts the UMeng authorization for its platform; the image and text
     * views of one platform share a case.
     */
    @OnClick({R.id.image_sina, R.id.image_qq, R.id.image_weixin,

            R.id.text_sina, R.id.text_qq, R.id.text_weixin})
    public void onClick(View view) {
        // Without a network no authorization is started.
        if (!Utils.isNetworkAvailable(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, "哎呀，网络不给力~", Toast.LENGTH_SHORT).show();
        }
        else {
            switch (view.getId()) {
                case R.id.text_sina:
                case R.id.image_sina:
                    // The result comes back through authListener, which then registers the account
                    // with the server.
                    UMShareAPI.get(LoginActivity.this)
                            .getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, authListener);
                    break;
                case R.id.text_qq:
                case R.id.image_qq:
                    UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                    break;
                case R.id.text_weixin:
                case R.id.image_weixin:
                    UMShareAPI.get(LoginActivity.this)
                            .getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards every activity result to UMShareAPI so the SDK can finish the authorization it
     * launched and call authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(LoginActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
