package com.quadeza.xsj;

import android.os.Bundle;
import android.widget.TextView;

/**
 * About the product: 关于产品 with its text.
 */
public class AboutProductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        setupToolBar(findViewById(R.id.toolbar), "关于产品", true);
        ((TextView) findViewById(R.id.text_info)).setText(R.string.about_product);
    }
}
