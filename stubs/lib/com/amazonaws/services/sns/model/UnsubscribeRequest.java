// Stand-in for the AWS Android SDK's SNS UnsubscribeRequest (aws-android-sdk-sns is not served).
package com.amazonaws.services.sns.model;

public class UnsubscribeRequest {

    private final String mSubscriptionArn;

    public UnsubscribeRequest(String subscriptionArn) {
        mSubscriptionArn = subscriptionArn;
    }

    public String getSubscriptionArn() {
        return mSubscriptionArn;
    }
}
