// Stand-in for the AWS Android SDK's SNS CreatePlatformEndpointResult (aws-android-sdk-sns is not served).
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {

    private final String mEndpointArn;

    public CreatePlatformEndpointResult(String endpointArn) {
        mEndpointArn = endpointArn;
    }

    public String getEndpointArn() {
        return mEndpointArn;
    }
}
