package com.quadeza.xsj.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.iamhabib.easy_preference.EasyPreference;
import com.quadeza.xsj.Event.NewRecord;
import com.quadeza.xsj.MainActivity;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.RecordManager;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Saves each new copied text as a record while it runs, and keeps the notification posted.
 */
public class CheckClipBoard extends Service {
    private ClipboardManager clipboardManager;
    private final ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            saveClip();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PasteMessageNotification.notify(this);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Trimmed, non-blank text that is no live record yet is stored for the logged-in user (or ""
     * when nobody is), counted on the home badge, announced and synced.
     */
    private void saveClip() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        String content = clip.getItemAt(0).coerceToText(this).toString().trim();
        if (TextUtils.isEmpty(content) || DBRecordOperator_records.getInstance().checkcontent(content)) {
            return;
        }
        UserInfo userInfo = LocalUserInfo.getUserInfo();
        String author = userInfo == null ? "" : userInfo.getContact();
        DBRecordOperator_records.getInstance().insert(content, "", "", author, new Date().getTime(), "", 0);
        int newRecords = EasyPreference.with(this).getInt(MainActivity.NEW_RECORD, 0);
        EasyPreference.with(this).addInt(MainActivity.NEW_RECORD, newRecords + 1).save();
        EventBus.getDefault().post(new NewRecord());
        RecordManager.getInstance().syncRecords(null);
        if (EasyPreference.with(this).getBoolean("overlay_switch", true)) {
            Toast.makeText(this, "已保存到向上记", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
