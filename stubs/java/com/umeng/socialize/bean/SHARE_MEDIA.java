// Stand-in for Umeng social's platform enum (not served): the three sign-in platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN
}
