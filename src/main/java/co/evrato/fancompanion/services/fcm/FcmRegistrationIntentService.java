/*
 * Registers the device's Firebase token with Amazon SNS on a background worker. For each start
 * intent it reads the SNS settings from the extras and waits for the Firebase instance token. It
 * then creates or reuses the SNS platform endpoint for that token, stores its ARN, enables it, and
 * subscribes it first to the main topic and then to the user's time-zone topics. The SNS client it
 * builds is kept in the static RMApplication.sAmazonSNSClient, and injection in onCreate must
 * happen before any intent is handled.
 */
package co.evrato.fancompanion.services.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.topics.TimeZonesHelper;
import co.evrato.fancompanion.ui.topics.model.Topic;
import co.evrato.mercury.MLog;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class FcmRegistrationIntentService extends IntentService {
    public static final String TAG = FcmRegistrationIntentService.class.getSimpleName();

    /**
     * Extra keys shared with FcmClient.register, which fills them.
     */
    public static final String KEY_SNS_KEY = "key_sns_key";
    public static final String KEY_SNS_SECRET = "key_sns_secret";
    public static final String KEY_SNS_REGION = "key_sns_region";
    public static final String KEY_SNS_APP = "key_sns_app";
    public static final String KEY_SNS_TOPIC = "key_sns_topic";

    /**
     * Set by injection in onCreate; null before that.
     */
    @Inject
    public FcmSNSManager fcmSNSManager;

    @Inject
    public TimeZonesHelper timeZonesHelper;

    public FcmRegistrationIntentService() {
        // The name labels the worker thread that runs onHandleIntent.
        super(FcmRegistrationIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must happen here because onHandleIntent uses the injected helpers, and
        // IntentService calls it only after onCreate.
        RMApplication.daggerComponentFactory.initAppComponent().inject(this);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        MLog.d(TAG, "onHandleIntent intent=" + intent);

        // getting parameters
        String awsAccessKeyId = intent.getStringExtra(KEY_SNS_KEY);
        String awsSecretAccessKey = intent.getStringExtra(KEY_SNS_SECRET);
        String awsRegion = intent.getStringExtra(KEY_SNS_REGION);
        String snsAndroidPlatformApplicationArn = intent.getStringExtra(KEY_SNS_APP);
        String snsAndroidTopicArn = intent.getStringExtra(KEY_SNS_TOPIC);



        // The token is fetched asynchronously, so the SNS work runs in the success listener,
        // possibly after onHandleIntent has returned. Runnable::run executes the listener directly
        // on the thread that completes the task. If the task fails, no listener runs and nothing
        // is registered.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(Runnable::run, instanceIdResult -> {
                    // The Instance ID token here.
                    String deviceToken = instanceIdResult.getToken();

                    try {
                        // check parameters
                        if (TextUtils.isEmpty(awsAccessKeyId)
                                || TextUtils.isEmpty(awsSecretAccessKey)
                                || TextUtils.isEmpty(awsRegion)
                                || TextUtils.isEmpty(snsAndroidPlatformApplicationArn)
                                || TextUtils.isEmpty(snsAndroidTopicArn)) {
                            // Returns from the listener only; unless every setting is present, no
                            // SNS call is made.
                            return;
                        }

                        // Each registration run replaces the shared client with a new one.
                        RMApplication.sAmazonSNSClient = new AmazonSNSClient(
                                new BasicAWSCredentials(awsAccessKeyId, awsSecretAccessKey));
                        // An unknown region name throws here and ends the run in the outer catch.
                        RMApplication.sAmazonSNSClient.setRegion(Region.getRegion(Regions.fromName(awsRegion)));

                        //<editor-fold desc="Register in sns">
                        // Step 1: Obtaining an endpoint ARN
                        String endpointArn;
                        try {
                            CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest()
                                    .withPlatformApplicationArn(snsAndroidPlatformApplicationArn)
                                    .withToken(deviceToken);
                            CreatePlatformEndpointResult platformEndpointResult =
                                    RMApplication.sAmazonSNSClient.createPlatformEndpoint(platformEndpointRequest);
                            endpointArn = platformEndpointResult.getEndpointArn();
                        } catch (InvalidParameterException e) {
                            String message = e.getErrorMessage();
                            // If SNS rejects the request because an endpoint for this token
                            // already exists, its message names that endpoint, and group 1
                            // captures the ARN up to the next space so that endpoint is reused.
                            // Any other invalid-parameter error propagates to the outer catch and
                            // skips steps 2 and 3.
                            Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists " +
                                    "with the same token.*");
                            Matcher m = p.matcher(message);
                            if (m.matches()) {
                                // The Arn already exists
                                endpointArn = m.group(1);
                            } else {
                                // It's not the already exists exception let it go up
                                throw e;
                            }
                        }

                        // Step 2: Storing the endpoint ARN
                        fcmSNSManager.getFcmSNSDataStorage().addStringToStorage("endpoint_arn", endpointArn);

                        // Step 3: Enabling the endpoint and subscribing it to the topic
                        Map<String, String> attribs = new HashMap<>();
                        // Writing the current token and Enabled=true makes a reused or earlier
                        // disabled endpoint deliverable to this device again.
                        attribs.put("Token", deviceToken);
                        attribs.put("Enabled", "true");

                        SetEndpointAttributesRequest setEndpointRequest = new SetEndpointAttributesRequest()
                                .withEndpointArn(endpointArn)
                                .withAttributes(attribs);
                        RMApplication.sAmazonSNSClient.setEndpointAttributes(setEndpointRequest);

                        // The application protocol delivers topic messages to the mobile endpoint.
                        SubscribeRequest subscribeRequest = new SubscribeRequest(snsAndroidTopicArn, "application", endpointArn);
                        RMApplication.sAmazonSNSClient.subscribe(subscribeRequest);

                        MLog.d(TAG, "Registered in sns");

                        //</editor-fold>

                        //<editor-fold desc="Custom topic subscription">

                        try {
                            // Has its own catch, so a failing time-zone subscription leaves the
                            // main registration in place but skips the remaining topics.
                            List<Topic> subscribedTimeZoneTopics = timeZonesHelper.getSubscribedTimeZoneTopics();
                            for (Topic topic : subscribedTimeZoneTopics) {
                                if (topic != null) {
                                    String topicHref = fcmSNSManager.getSNSTopic(topic);
                                    // Topics without an SNS topic address are skipped.
                                    if (!TextUtils.isEmpty(topicHref)) {
                                        SubscribeRequest subscribeTopicRequest = new SubscribeRequest(topicHref, "application", endpointArn);
                                        SubscribeResult subscribeTopicResult = RMApplication.sAmazonSNSClient.subscribe(subscribeTopicRequest);

                                        // Only non-empty subscription ARNs are recorded in the
                                        // topics_subscriptions storage.
                                        if (subscribeTopicResult != null && !TextUtils.isEmpty(subscribeTopicResult.getSubscriptionArn())) {
                                            fcmSNSManager.getFcmSNSDataStorage().addStringAsSetToStorage("topics_subscriptions", subscribeTopicResult.getSubscriptionArn());
                                            MLog.d(TAG, "Subscribed to custom topic");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MLog.d(TAG, "SNS custom subscription error. Subscribe: " + e);
                        }
                        //</editor-fold>

                    } catch (Exception e) {
                        // Any failure in the earlier steps ends the run here with only a stack
                        // trace; this service does not retry.
                        e.printStackTrace();
                    }
                });
    }
}
