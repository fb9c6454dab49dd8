/*
 * Subclasses WXCallbackActivity from the Umeng WeChat library without adding members, so all
 * behaviour is inherited.
 */
package com.quadeza.xsj.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
