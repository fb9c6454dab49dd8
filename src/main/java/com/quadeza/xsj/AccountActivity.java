package com.quadeza.xsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.LocalUserInfo;

/**
 * 帐号设置: the logged-in user's contact, name and sex; change sex, reset password, log out.
 */
public class AccountActivity extends BaseActivity {

    private TextView mTextContact;
    private TextView mTextName;
    private TextView mTextSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setupToolBar(findViewById(R.id.toolbar), "帐号设置", true);
        mTextContact = findViewById(R.id.text_contact);
        mTextName = findViewById(R.id.text_name);
        mTextSex = findViewById(R.id.text_sex);

        findViewById(R.id.layout_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, ChangeSEXActivity.class));
            }
        });
        findViewById(R.id.layout_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, GetPWActivity.class));
            }
        });
        Button logout = findViewById(R.id.button_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalUserInfo.setUserInfo(null);
                Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Read again on every resume: ChangeSEXActivity changes the stored sex.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userinfo = LocalUserInfo.getUserInfo();
        mTextContact.setText(userinfo.getContact());
        mTextName.setText(userinfo.getName());
        mTextSex.setText(userinfo.getSex());
    }
}
