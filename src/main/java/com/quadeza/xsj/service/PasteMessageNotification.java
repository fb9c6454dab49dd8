package com.quadeza.xsj.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.iamhabib.easy_preference.EasyPreference;
import com.quadeza.xsj.MainActivity;
import com.quadeza.xsj.R;

/**
 * The ongoing notification that tells the clipboard is being saved.
 */
public class PasteMessageNotification {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "paste_message";

    /**
     * Posts the notification while "notification_switch" (default on) is on, otherwise removes it.
     * Tapping it opens MainActivity with from_notification=true.
     */
    public static void notify(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!EasyPreference.with(context).getBoolean("notification_switch", true)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "向上记", NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("from_notification", true);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.face)
                .setContentTitle("向上记")
                .setContentText("复制文字即可自动保存")
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
