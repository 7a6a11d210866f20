/*
 * Posts one reminder notification built from the text and channel id carried by the launching
 * intent, then closes at once, so the activity exists only to post it. onCreate reads both extras,
 * keeps itself as the context, calls show, and then calls finish.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Remind;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;

public class RemindNotification extends Activity {

    private NotificationManager mNotificationManager;
    private Context context;
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Both values come from the launching intent's extras under these exact keys; the channel
        // id may be absent, and show handles that case.
        String message = getIntent().getExtras().getString("notification content");
        String channelID = getIntent().getExtras().getString("notification id");
        Log.d("aaa", message + channelID);
        context = this;
        show(message, channelID);

        finish();
    }


    private void show(String message, String channelID) {
        // A missing id falls back to one fixed channel, so the builder and the channel below
        // always get the same non-null id.
        if(channelID==null)channelID="default_notification_channel_id";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),channelID);

        // Big-text style lets a long reminder expand in full instead of being cut to the single
        // line that setContentText shows.
        NotificationCompat.BigTextStyle bigTextStyle=new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        builder.setSmallIcon(R.drawable.ic_stat_name); //  設定狀態列的小圖示
        builder.setContentTitle(context.getString(R.string.app_name)); //  設置下拉清單裡的標題
        builder.setContentText(message); //  設置上下文內容
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        builder.setStyle(bigTextStyle);


        //  發送該通知
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every call; creating one whose id already exists keeps that
        // channel's original importance.
        NotificationChannel notificationChannel = new NotificationChannel(channelID,"提醒訊息",NotificationManager.IMPORTANCE_HIGH);
        mNotificationManager.createNotificationChannel(notificationChannel);
        builder.setChannelId(channelID);
        // Fixed id 0 means each new reminder replaces the one still showing instead of stacking.
        mNotificationManager.notify(0, builder.build());
    }
}
