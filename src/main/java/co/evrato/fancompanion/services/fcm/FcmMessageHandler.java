package co.evrato.fancompanion.services.fcm;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.MLog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * Base push receiver that copies the message data into a HashMap and passes it to onNotification.
 */
public abstract class FcmMessageHandler extends FirebaseMessagingService {
    public final static String TAG = FcmMessageHandler.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data is copied, so subclasses can change the map without touching the RemoteMessage.
        HashMap<String, String> map = new HashMap<>(remoteMessage.getData());

        onNotification(map);
    }

    @Override
    public void onNewToken(String s) {
        MLog.d(TAG, "onNewToken token: " + s);
        // The new token gets its SNS endpoint now if the settings are loaded, else at the next start.
        if (!AppSetup.isEmpty()) {
            FcmClient.register(this);
        }
    }

    // Subclasses handle the message data
    public abstract void onNotification(HashMap<String, String> map);
}
