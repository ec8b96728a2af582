/*
 * Posts a local notification that opens an activity through an implicit intent, after logging a
 * report event with the title and content. The intent's action is the package name plus
 * GAME_ACTION. The time argument serves as both the PendingIntent request code and the
 * notification id, so a repeated value replaces the earlier notification and updates its intent
 * extras. On Android 8.0 and later the high-importance channel is created on every call; creating
 * it again with the same id does not add a second channel.
 */
package com.ralbevik.balls.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralbevik.balls.R;
import com.ralbevik.balls.manager.Report;
import com.ralbevik.balls.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class Notification {
    private static final String TAG = Notification.class.getSimpleName();
    private static String CHANEL_ID = "notification_chanel";
    private static String CHANEL_NAME = "Game";
    public static final String GAME_ACTION = ".NOTIFICATION";

    public static void sendNotification(Context context, String title, String content, int time) {
        Map<String, Object> param = new HashMap<>();
        param.put("title", title);
        param.put("content", content);
        // The report's time entry is always the constant 1, not the time argument.
        param.put("time", 1);
        Report.sendNormal(context,"NX_notify_push",param);
        LOG.D("WakeupReceiver", "send");
        String toActivity = context.getPackageName() + GAME_ACTION;
        Intent intent = new Intent();
        intent.setAction(toActivity);

        intent.putExtra("from", "notification");

        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("id", time);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras
        // with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANEL_ID, CHANEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.nofitication_money, null))
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(content)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Priority applies on devices before 8.0; from 8.0 on, the channel's high importance
        // decides how the notification is shown.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        android.app.Notification notification = builder.build();
        notificationManager.notify(time, notification);
    }


}
