/*
 * Posts a notification for a device that offers two buttons, one firing a broadcast with the given
 * action and one firing DeviceListActivity.ACTION_SKIP_NOTI. The constructor registers the channel
 * first, and each issueNoti call then builds both PendingIntents, picks the text from the action
 * and posts the notification. Every call uses mNotiId and then increments it, so each notification
 * gets its own id. The receivers get that same id through the "notiId" extra.
 */
package com.zenrodor.smartatiot.noti;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrodor.smartatiot.DeviceListActivity;
import com.zenrodor.smartatiot.R;

public class GeoLocationNoti {
    static final String CID_GEOLOC = "cid_geolocation";

    private Context mContext;
    private NotificationCompat.Builder mNotiBuilder;
    /**
     * Notification id and PendingIntent request code for the next notification. It starts at 1 for
     * each instance and grows by one with every issueNoti call.
     */
    private int mNotiId = 1;

    public GeoLocationNoti(Context context) {
        mContext = context;
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions the builder runs without
        // a registered channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getString(R.string.noti_ch_name);
            String description = mContext.getString(R.string.noti_ch_desc);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CID_GEOLOC, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void issueNoti(String devId, int currPeriod, String action) {
        String okString = mContext.getString(R.string.ok);
        String skipString = mContext.getString(R.string.noti_skip);

        Intent intent = new Intent(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("notiId", mNotiId);
        intent.putExtra("devId", devId);
        intent.putExtra("currPeriod", currPeriod);
        // Both PendingIntents share request code mNotiId but differ in action, so they do not
        // replace each other. FLAG_UPDATE_CURRENT refreshes the extras if a matching one already
        // exists.
        PendingIntent pending = PendingIntent.getBroadcast(mContext.getApplicationContext(), mNotiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent it = new Intent(DeviceListActivity.ACTION_SKIP_NOTI);
        it.setPackage(mContext.getPackageName());
        it.putExtra("notiId", mNotiId);
        PendingIntent skipIt = PendingIntent.getBroadcast(mContext.getApplicationContext(), mNotiId, it, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotiBuilder = new NotificationCompat.Builder(mContext, CID_GEOLOC)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(mContext.getString(R.string.notice))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .addAction(0, okString, pending)
                .addAction(0, skipString, skipIt);

        // Only ACTION_EARLY_LEAVE selects the leave text. Any other action, including a return
        // action, gets the return text.
        int noticeResId = R.string.return_early_notice;
        if (DeviceListActivity.ACTION_EARLY_LEAVE.equals(action)) {
            noticeResId = R.string.leave_early_notice;
        }
        CharSequence noticeText = mContext.getString(noticeResId);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        mNotiBuilder.setContentText(noticeText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(noticeText));
        // Post-increment posts under the current id and advances it. For example, the first call
        // posts id 1 with notiId 1 in both intents, and the next call uses 2.
        notificationManager.notify(mNotiId++, mNotiBuilder.build());
    }

}
