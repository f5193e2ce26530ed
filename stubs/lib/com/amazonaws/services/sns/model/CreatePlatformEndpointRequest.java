// Stand-in for the AWS Android SDK's SNS CreatePlatformEndpointRequest (aws-android-sdk-sns is not served).
package com.amazonaws.services.sns.model;

/**
 * Unlike the AWS SDK class, this stub keeps no custom user data or attributes.
 */
public class CreatePlatformEndpointRequest {

    private String mPlatformApplicationArn;
    private String mToken;

    public CreatePlatformEndpointRequest withPlatformApplicationArn(String platformApplicationArn) {
        mPlatformApplicationArn = platformApplicationArn;
        return this;
    }

    public CreatePlatformEndpointRequest withToken(String token) {
        mToken = token;
        return this;
    }

    public String getPlatformApplicationArn() {
        return mPlatformApplicationArn;
    }

    public String getToken() {
        return mToken;
    }
}
