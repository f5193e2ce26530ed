// Stand-in for the AWS Android SDK's SNS SubscribeResult (aws-android-sdk-sns is not served).
package com.amazonaws.services.sns.model;

public class SubscribeResult {

    private final String mSubscriptionArn;

    public SubscribeResult(String subscriptionArn) {
        mSubscriptionArn = subscriptionArn;
    }

    public String getSubscriptionArn() {
        return mSubscriptionArn;
    }
}
