// Stand-in for Umeng's WeChat callback screen (not served): there is no WeChat reply to handle,
// so it closes as soon as it is created.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
