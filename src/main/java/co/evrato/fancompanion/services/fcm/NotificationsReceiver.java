/*
 * Turns incoming push data into messages the user sees. Each data message reaches showMessage,
 * which reads the title, body and target. When the app is in the background it posts a system
 * notification that opens SplashActivity with those values as extras. Otherwise it sends them in a
 * local ACTION_RECEIVE_MESSAGE broadcast for the running screens.
 */
package co.evrato.fancompanion.services.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.SplashActivity;
import co.evrato.mercury.tools.AppTools;

import java.util.HashMap;

public class NotificationsReceiver extends FcmMessageHandler {

    /**
     * One fixed id, so a new notification replaces the one still shown instead of stacking.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 256;
    public final static String ACTION_RECEIVE_MESSAGE = "ACTION_RECEIVE_MESSAGE";
    /**
     * Extra keys used by both the notification intent and the local broadcast, so receivers can
     * read both paths alike.
     */
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_MESSAGE = "body";
    public final static String EXTRA_TARGET = "target";

    @Override
    public void onNotification(HashMap<String, String> map) {
        showMessage(map);
    }

    public final void showMessage(HashMap<String, String> data) {
        String title;
        String body;
        String target;
        try {
            // A missing key gives null, which is passed on unchanged.
            title = data.get("title");
            body = data.get("body");
            target = data.get("target");
        } catch (Exception e) {
            return;
        }
        if (AppTools.isApplicationInBackground(this)) {
            Intent pushNotificationIntent = new Intent(this, SplashActivity.class);
            pushNotificationIntent.putExtra(EXTRA_MESSAGE, body);
            pushNotificationIntent.putExtra(EXTRA_TARGET, target);
            pushNotificationIntent.putExtra(EXTRA_TITLE, title);
            // A distinct action for each notification stops PendingIntent from matching an earlier
            // intent. Otherwise, with request code 0 and FLAG_UPDATE_CURRENT, the earlier intent
            // would just have its extras overwritten.
            pushNotificationIntent.setAction(Long.toString(System.currentTimeMillis()));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, pushNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The channel id must equal the one created below for API 26 and later, or the
            // notification is not shown there.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "This Morning")
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
            // The dedicated push icon is used from Lollipop on; older versions fall back to the
            // launcher icon.
            notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_push : R.mipmap.ic_launcher_round);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists adds no second channel, so this can
                // run for each message.
                NotificationChannel notificationChannel = new NotificationChannel("This Morning", "This Morning", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(MESSAGE_NOTIFICATION_ID, notificationBuilder.build());
        } else {
            // In the foreground no notification is posted; the app's receivers for this action
            // decide how to show the message.
            Intent localBroadcastIntent = new Intent(ACTION_RECEIVE_MESSAGE);
            localBroadcastIntent.putExtra(EXTRA_MESSAGE, body);
            localBroadcastIntent.putExtra(EXTRA_TARGET, target);
            localBroadcastIntent.putExtra(EXTRA_TITLE, title);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcastIntent);
        }
    }

}
