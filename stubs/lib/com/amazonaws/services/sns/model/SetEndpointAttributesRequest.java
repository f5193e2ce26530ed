// Stand-in for the AWS Android SDK's SNS SetEndpointAttributesRequest (aws-android-sdk-sns is not served).
package com.amazonaws.services.sns.model;

import java.util.Map;

/**
 * Unlike the AWS SDK class, this stub has no addAttributesEntry or clearAttributesEntries.
 */
public class SetEndpointAttributesRequest {

    private String mEndpointArn;
    private Map<String, String> mAttributes;

    public SetEndpointAttributesRequest withEndpointArn(String endpointArn) {
        mEndpointArn = endpointArn;
        return this;
    }

    public SetEndpointAttributesRequest withAttributes(Map<String, String> attributes) {
        mAttributes = attributes;
        return this;
    }

    public String getEndpointArn() {
        return mEndpointArn;
    }

    public Map<String, String> getAttributes() {
        return mAttributes;
    }
}
