/*
 * Receives push messages and keeps the device's push token registered with the app's server. A
 * token comes either from logToken, started by the Context constructor, or from onNewToken when
 * the messaging library issues a new one. Both paths go through register, which stores the token
 * in Databall and posts it on a background thread. Data messages become a local notification, the
 * latest titled one is saved to UserInfo.ini, and for a logged-in user the memo is refreshed and a
 * local broadcast asks the UI to reload. The no-argument constructor lets the system create the
 * service.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainActivity;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.dradetor.mobile.register.common.libary.v2.Databall;
import com.dradetor.mobile.register.common.libary.v2.MemberHelper;
import com.dradetor.mobile.register.common.libary.v2.data.UserItem;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMHelper extends FirebaseMessagingService {

    private static final String TAG = "FCMHelper";
    /**
     * The last token this instance has seen, set by logToken, onNewToken or setDeviceToken.
     */
    private String deviceToken;

    public FCMHelper() {
    }

    /**
     * Initializes Firebase for this context before asking for a token, then starts the
     * asynchronous token fetch.
     */
    public FCMHelper(Context context) {
        // 初始化 Firebase
        FirebaseApp.initializeApp(context);
        logToken(context);
    }

    // 獲取並記錄當前的 FCM Token
    public void logToken(final Context context) {
        // The token arrives asynchronously on the main thread. There is no failure listener, so a
        // failed fetch leaves deviceToken unchanged and registers nothing.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        deviceToken = token;
                        if (deviceToken != null) {
                            // 保存 Token
                            if (context != null) {
                                // Stored under "token" in the RemindPlst preferences. A null
                                // context skips saving, but the token is still registered.
                                SharedPreferences sharedPreferences = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
                                sharedPreferences.edit().putString("token", deviceToken).apply();
                            }
                            // 註冊 Token
                            register(deviceToken);
                            Log.d("token", "token received");
                        }
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token");

        deviceToken = token;
        Databall.Share().setTokenString(token);
        register(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a data payload are handled; a message without one does nothing here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(this, "UserInfo.ini");
            // "HH" is a 24-hour clock.
            String pattern = "yyyy/MM/dd HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.TAIWAN);
            String date = simpleDateFormat.format(new Date());
            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            // With a title, the record date#message#title is saved under "notification" and the
            // title becomes the notification text. Without a title, the message text is shown and
            // nothing is saved.
            if (title != null) {
                sharedPerferenceHelper.saveItTo("notification", date + "#" + message + "#" + title);
                sendNotification(title);
            } else {
                sendNotification(message);
            }

            // The memo refresh runs only for a logged-in user, and only a successful refresh
            // triggers the UI broadcast.
            if (Databall.Share().memberHelper.isLogin()) {
                UserItem userItem = Databall.Share().memberHelper.getLoginUserItem();
                JSONObject params = new JSONObject();
                try {
                    params.put("patientNo", userItem.getNo());
                } catch (JSONException e) {
                    // A JSONException here is rethrown unchecked, which stops the handler before
                    // the refresh.
                    throw new RuntimeException(e);
                }
                Databall.Share().memberHelper.updateMemo(params, new MemberHelper.MemberCallback() {
                    @Override
                    public void DidFinish(boolean success, String message) {
                        if (success) {
                            sendUpdateBroadcast("reload Memo");
                        }
                    }
                });
            }
        }
    }


    /**
     * LocalBroadcastManager delivers only inside this app, to receivers registered for
     * com.dradetor.afty.UPDATE_UI; the text travels in the "data" extra.
     */
    private void sendUpdateBroadcast(String param) {
        Intent intent = new Intent("com.dradetor.afty.UPDATE_UI");
        intent.putExtra("data", param);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Builds a notification titled 提醒您 with messageBody as its text. Tapping it opens MainActivity
     * and clears the activities above it. Because the id passed to notify is fixed, each new
     * message replaces the one still shown.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final int flags;
        // From VERSION_CODES.S on, a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE.
        // Earlier versions get a one-shot immutable intent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        // This id must match the channel created below, or the notification does not appear on
        // VERSION_CODES.O and later.
        String channelId = "default_notification_channel_id";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name) // 確保圖標為白色或單色
                        .setContentTitle("提醒您")
                        .setContentText(messageBody)
                        .setAutoCancel(true)  // 點擊通知後自動取消
                        .setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L})
                        .setSound(defaultSoundUri)  // 設置默認提示音
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 為 Android Oreo 及以上版本配置通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the user's settings for it, so
            // doing this on every message leaves those settings as they are.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);  // 啟用震動
            channel.enableLights(true);  // 啟用燈光
            notificationManager.createNotificationChannel(channel);
        }

        // 通知發送，固定使用 ID 0
        notificationManager.notify(0, notificationBuilder.build());
    }

    // 在 register 方法中處理新 Token
    public void register(String newToken) {
        // 確保此Token會被發送到伺服器
        Databall.Share().setTokenString(newToken);

        // Sends the token with fixed name and type fields. The post runs on another thread, so
        // register returns before it completes and the outcome is only logged.
        Log.d("a", "register");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", newToken);
        params.put("name", "afty");
        params.put("type", "3");
        PostTokenToServer(params);
    }



    // 打印日誌
    public void nslog(String message) {
        if (message != null) {
            Log.d(this.getClass().getSimpleName(), message);
        }
    }

    // 取得設備 Token
    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void PostTokenToServer(final HashMap<String, String> params) {
        // Each call creates its own single-thread executor. Calling shutdown right after execute
        // lets the queued post finish and then the thread ends, so nothing has to be closed later.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString("https://app.hospital.example:8899/register");
                taskParams.setTag(101);
                taskParams.setParams(params);

                try {
                    // A non-200 response or an exception is only logged; nothing here retries the
                    // registration.
                    TaskReturn taskReturn = NetworkHelper.posts(taskParams);
                    if (taskReturn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        Log.d("FCMHelper", taskReturn.getResponseMessage());
                    } else {
                        Log.d("FCMHelper", "Post To Server Failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();
    }

}
