// Stand-in for Umeng social sign-in (not served): a plain stand-in, no OAuth. It answers at once
// with a user made from the platform name and an id created once per install.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    public static final int ACTION_GET_INFO = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        SharedPreferences prefs = context.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("install_id", id).commit();
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", platform.name() + id);
        data.put("screen_name", "user" + id.substring(0, 6));
        data.put("profile_image_url", "");
        listener.onComplete(platform, ACTION_GET_INFO, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getPlatformInfo answers at once, so the stand-in never has a pending sign-in to finish here.
    }
}
