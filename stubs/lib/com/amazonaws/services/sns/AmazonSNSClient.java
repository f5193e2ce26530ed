// Stand-in for the AWS Android SDK's AmazonSNSClient (aws-android-sdk-sns is not served; credentials and regions
// come from the served aws-android-sdk-core). No SNS service is reachable here, so the push endpoints and topic
// subscriptions live in a JSON file in the app's files dir (aws-sns.json), with SNS's rules: one endpoint per device
// token, one subscription per topic and endpoint, subscription ARNs made of the topic ARN and an id.
package com.amazonaws.services.sns;

import android.app.ActivityThread;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.amazonaws.services.sns.model.UnsubscribeRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class AmazonSNSClient {

    private static final Object LOCK = new Object();

    /**
     * The credentials are ignored here, whereas the SDK's client signs every request with them.
     */
    public AmazonSNSClient(AWSCredentials credentials) {
    }

    /**
     * The region is ignored, whereas the SDK's client takes its service endpoint from it.
     */
    public void setRegion(Region region) {
    }

    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        String application = request.getPlatformApplicationArn();
        String token = request.getToken();
        if (application == null || !application.contains(":app/")) {
            throw new InvalidParameterException("Invalid parameter: PlatformApplicationArn");
        }
        if (token == null || token.isEmpty()) {
            throw new InvalidParameterException("Invalid parameter: Token");
        }
        synchronized (LOCK) {
            JSONObject store = read();
            JSONObject endpoints = store.optJSONObject("endpoints");
            // Matches the token among every application's endpoints, whereas SNS looks only within
            // the requested application.
            for (Iterator<String> arns = endpoints.keys(); arns.hasNext(); ) {
                String arn = arns.next();
                if (token.equals(endpoints.optJSONObject(arn).optString("Token"))) {
                    return new CreatePlatformEndpointResult(arn);
                }
            }
            String arn = application.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
            put(endpoints, arn, object("Token", token, "Enabled", "true"));
            write(store);
            return new CreatePlatformEndpointResult(arn);
        }
    }

    public void setEndpointAttributes(SetEndpointAttributesRequest request) {
        synchronized (LOCK) {
            JSONObject store = read();
            JSONObject endpoint = store.optJSONObject("endpoints").optJSONObject(String.valueOf(request.getEndpointArn()));
            if (endpoint == null) {
                throw notFound("Endpoint does not exist");
            }
            for (Map.Entry<String, String> attribute : request.getAttributes().entrySet()) {
                put(endpoint, attribute.getKey(), attribute.getValue());
            }
            write(store);
        }
    }

    public SubscribeResult subscribe(SubscribeRequest request) {
        synchronized (LOCK) {
            JSONObject store = read();
            // The topic is never checked here; SNS refuses a topic that does not exist with a
            // NotFound error.
            if (!store.optJSONObject("endpoints").has(String.valueOf(request.getEndpoint()))) {
                throw new InvalidParameterException("Invalid parameter: Endpoint");
            }
            JSONObject subscriptions = store.optJSONObject("subscriptions");
            for (Iterator<String> arns = subscriptions.keys(); arns.hasNext(); ) {
                String arn = arns.next();
                JSONObject subscription = subscriptions.optJSONObject(arn);
                if (request.getTopicArn().equals(subscription.optString("TopicArn"))
                        && request.getEndpoint().equals(subscription.optString("Endpoint"))) {
                    return new SubscribeResult(arn);
                }
            }
            String arn = request.getTopicArn() + ":" + UUID.randomUUID();
            put(subscriptions, arn, object("TopicArn", request.getTopicArn(),
                    "Protocol", request.getProtocol(), "Endpoint", request.getEndpoint()));
            write(store);
            return new SubscribeResult(arn);
        }
    }

    public void unsubscribe(UnsubscribeRequest request) {
        synchronized (LOCK) {
            JSONObject store = read();
            if (store.optJSONObject("subscriptions").remove(String.valueOf(request.getSubscriptionArn())) == null) {
                throw notFound("Subscription does not exist");
            }
            write(store);
        }
    }

    /**
     * Gives a plain AmazonServiceException with code NotFound, whereas the SDK throws its
     * NotFoundException subclass, so a catch for that type does not see it.
     */
    private static AmazonServiceException notFound(String message) {
        AmazonServiceException e = new AmazonServiceException(message);
        e.setErrorCode("NotFound");
        e.setStatusCode(404);
        return e;
    }

    private static File file() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "aws-sns.json");
    }

    private static JSONObject read() {
        try {
            JSONObject store = new JSONObject();
            File file = file();
            if (file.exists()) {
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    byte[] bytes = new byte[(int) in.length()];
                    in.readFully(bytes);
                    store = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                }
            }
            if (!store.has("endpoints")) {
                store.put("endpoints", new JSONObject());
            }
            if (!store.has("subscriptions")) {
                store.put("subscriptions", new JSONObject());
            }
            return store;
        } catch (IOException | JSONException e) {
            throw new AmazonServiceException("Cannot read " + file() + ": " + e);
        }
    }

    /** Written whole beside the store, then renamed over it, so that a reader never sees half a file. */
    private static void write(JSONObject store) {
        File next = new File(file().getPath() + ".next");
        try (FileOutputStream out = new FileOutputStream(next)) {
            out.write(store.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonServiceException("Cannot write " + file() + ": " + e);
        }
        if (!next.renameTo(file())) {
            throw new AmazonServiceException("Cannot write " + file());
        }
    }

    private static JSONObject object(String... namesAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            put(object, namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
