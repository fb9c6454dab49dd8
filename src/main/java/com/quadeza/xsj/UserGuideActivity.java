package com.quadeza.xsj;

import android.os.Bundle;
import android.widget.TextView;

/**
 * User guide: 使用说明 with its text.
 */
public class UserGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setupToolBar(findViewById(R.id.toolbar), "使用说明", true);
        ((TextView) findViewById(R.id.text_info)).setText(R.string.user_guide);
    }
}
