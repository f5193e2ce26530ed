// Stand-in for the AWS Android SDK's SNS InvalidParameterException (aws-android-sdk-sns is not served): a request
// SNS refuses for one of its values. The base class comes from the served aws-android-sdk-core.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonServiceException;

public class InvalidParameterException extends AmazonServiceException {

    public InvalidParameterException(String message) {
        super(message);
        setErrorCode("InvalidParameter");
        setStatusCode(400);
    }
}
