/*
 * Starts push registration. init checks for Google Play services, and register hands the SNS
 * settings from AppSetup to FcmRegistrationIntentService, which does the network work. register is
 * also reached when Firebase issues a new token.
 */
package co.evrato.fancompanion.services.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.config.Config;
import co.evrato.mercury.tools.PlayServicesTools;

public class FcmClient {

    public static void init(Activity activity, Config.LViS.Project project) {
        // Firebase messaging needs Play services, so without them no registration service is
        // started.
        if (PlayServicesTools.isPlayServicesInstalled(activity)) {
            register(activity);
        }
    }

    /**
     * Starts the registration service with the SNS settings; also when FCM hands a new token.
     */
    public static void register(Context context) {
        String awsAccessKeyId = AppSetup.getString("aws_access_key_id");
        String awsSecretAccessKey = AppSetup.getString("aws_secret_access_key");
        String awsRegion = AppSetup.getString("aws_region");

        String snsAndroidPlatformApplicationArn = AppSetup.getString("sns_android_application_arn");
        String snsAndroidTopicArn = AppSetup.getString("sns_android_topic_arn");

        // Settings are passed on unchecked; an empty or missing value makes the service stop
        // before it contacts SNS.
        Intent intent = new Intent(context, FcmRegistrationIntentService.class);
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_KEY, awsAccessKeyId);
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_SECRET, awsSecretAccessKey);
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_REGION, awsRegion);
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_APP, snsAndroidPlatformApplicationArn);
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_TOPIC, snsAndroidTopicArn);
        context.startService(intent);
    }
}
