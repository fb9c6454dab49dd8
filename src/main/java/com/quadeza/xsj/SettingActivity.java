/*
 * Shows app settings: three checkboxes mirror boolean preferences stored with EasyPreference, and
 * several rows open other screens. Each checkbox is first set from its stored value, which
 * defaults to true if it was never saved. Only then does it get a listener that writes every
 * change straight back. The personal settings row opens AccountActivity when a local user exists
 * and LoginActivity otherwise.
 */
package com.quadeza.xsj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.iamhabib.easy_preference.EasyPreference;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.service.PasteMessageNotification;
import com.quadeza.xsj.util.LocalUserInfo;

/***
 * 设置界面
 */

public class SettingActivity extends BaseActivity {


    /**
     * All five annotated fields are filled by ButterKnife.bind in onCreate, which runs after
     * setContentView.
     */
    @BindView(R.id.checkbox_overlay)
    AppCompatCheckBox mCheckboxOverlay;
    @BindView(R.id.checkbox_prompt)
    AppCompatCheckBox mCheckboxPrompt;
    @BindView(R.id.layout_overlay)
    RelativeLayout mLayoutOverlay;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.checkbox_notification)
    AppCompatCheckBox mCheckboxNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);

        setupToolBar(mToolbar, "应用设置", true);

        // The saved state is applied before the listener is attached, so loading it does not
        // trigger a write or, for the notification box, a notify call.
        mCheckboxOverlay.setChecked(EasyPreference.with(this).getBoolean("overlay_switch", true));
        mCheckboxOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved immediately under overlay_switch, the same key read above.
                EasyPreference.with(SettingActivity.this).addBoolean("overlay_switch",isChecked).save();

            }
        });

        mCheckboxPrompt.setChecked(EasyPreference.with(this).getBoolean("prompt_switch", true));
        mCheckboxPrompt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EasyPreference.with(SettingActivity.this).addBoolean("prompt_switch",isChecked).save();
            }
        });

        mCheckboxNotification.setChecked(EasyPreference.with(this).getBoolean("notification_switch", true));
        mCheckboxNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EasyPreference.with(SettingActivity.this).addBoolean("notification_switch",isChecked).save();
                // Called after save, so it runs with the new notification_switch value already
                // stored.
                PasteMessageNotification.notify(SettingActivity.this);
            }
        });
    }


    /**
     * One method serves three rows and picks the target screen by view id; the user guide row has
     * its own method below.
     */
    @OnClick({R.id.layout_about_us,R.id.layout_about_product,R.id.layout_person_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_about_us:
                Intent intent = new Intent();
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_about_product:
                Intent intent1 = new Intent();
                intent1.setClass(this, AboutProductActivity.class);
                startActivity(intent1);
                break;
            case R.id.layout_person_setting:
                //判断有没有登陆
                UserInfo userinfo = LocalUserInfo.getUserInfo();
                if (userinfo == null) {
                    Intent intent3 = new Intent();
                    intent3.setClass(this, LoginActivity.class);
                    startActivity(intent3);
                } else {
                    Intent intent2 = new Intent();
                    intent2.setClass(this, AccountActivity.class);
                    startActivity(intent2);
                }
                break;

        }
    }

    @OnClick(R.id.layout_user_guide)
    public void onViewClicked() {
        Intent intent = new Intent();
        intent.setClass(this, UserGuideActivity.class);
        startActivity(intent);
    }


}
