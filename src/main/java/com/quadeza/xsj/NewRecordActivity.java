/*
 * Lets the user write a text record, prefilled when the activity is opened by a plain-text share,
 * and saves it when back is pressed. onCreate starts the CheckClipBoard service, caches the
 * logged-in user's contact and sets up the editor. onBackPressed reads the trimmed text, stores it
 * through DBRecordOperator_records and then calls RecordManager to sync. The usercontact and
 * text_content fields carry state from onCreate to onBackPressed.
 */
package com.quadeza.xsj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.service.CheckClipBoard;
import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.RecordManager;
import com.quadeza.xsj.util.Utils;

import java.util.Date;

public class NewRecordActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.layout_catch_focus)
    LinearLayout mLayoutCatchFocus;
    private String content;
    /**
     * Contact of the logged-in user, attached to newly inserted records; stays empty when no user
     * is stored.
     */
    private String usercontact = "";
    private EditText text_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);
        ButterKnife.bind(this);
        setupToolBar(mToolbar, "记录向上记", true);

        // The service gets param set to "noparam" in its extras.
        Intent startServiceIntent = new Intent(this, CheckClipBoard.class);
        Bundle bundle = new Bundle();
        bundle.putString("param","noparam");
        startServiceIntent.putExtras(bundle);
        startService(startServiceIntent);

        //当前的登录用户
        UserInfo userinfo = LocalUserInfo.getUserInfo();
        if(userinfo == null) {usercontact = "";}
        else{ Log.i("LOGCAT","登录账户 is:"+ userinfo.getName()); usercontact= userinfo.getContact();}

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Reset so that a normal launch, or a share whose text extra is null, starts with an empty
        // editor.
        content  = "";
        //接收来自外部的分享请求
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    // Update UI to reflect text being shared
                    content = sharedText;
                }
            }
        }
         text_content = findViewById(R.id.text_content);
        text_content.setText(content);
        // An empty editor shows the cursor and the keyboard at once; shared text hides the cursor
        // until the user taps.
        if(TextUtils.isEmpty(content)) {
            text_content.setCursorVisible(true);
            Utils.showSoftKeyboard(this,text_content);
        }
        else{
            text_content.setCursorVisible(false);
        }
        //点击时将光标设置为可见
         text_content.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 text_content.setCursorVisible(true);
                 // Removing the listener means only the first tap has an effect.
                 text_content.setOnClickListener(null);
             }
         });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //储存到数据库
        content = text_content.getText().toString().trim();
        if(!TextUtils.isEmpty(content)) {
            // When checkcontent is true, no new row is inserted: if the biggest top value is 5,
            // this content gets 6, and then all top values are reset.
            if(DBRecordOperator_records.getInstance().checkcontent(content)) {
                int lasttopvalue = DBRecordOperator_records.getInstance().biggesttopitemvalue();
                DBRecordOperator_records.getInstance().settop_content(lasttopvalue+1,content);
                Log.i("LOGCAT","lasttopvalue:"+ lasttopvalue);
                DBRecordOperator_records.getInstance().resetalltopvalue();
                DBRecordOperator_records.getInstance().updateEditTime(content);//将内容相同的项的时间更新
            }else{
                // The new record is stamped with the current time in milliseconds.
                DBRecordOperator_records.getInstance().insert(content, "", "", usercontact, new Date().getTime(), "", 0);
            }
            // Sync runs only after something was stored.
            RecordManager.getInstance().syncRecords(null);
        }
    }

}
