// Stand-in for the AWS Android SDK's S3 CannedAccessControlList (aws-android-sdk-s3 is not served).
package com.amazonaws.services.s3.model;

/**
 * Only PublicRead exists here; the SDK's enum has more values.
 */
public enum CannedAccessControlList {
    PublicRead
}
