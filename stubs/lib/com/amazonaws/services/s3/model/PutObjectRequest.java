// Stand-in for the AWS Android SDK's S3 PutObjectRequest (aws-android-sdk-s3 is not served).
package com.amazonaws.services.s3.model;

import java.io.InputStream;

public class PutObjectRequest {

    private final String mBucketName;
    private final String mKey;
    private final InputStream mInputStream;
    private final ObjectMetadata mMetadata;

    public PutObjectRequest(String bucketName, String key, InputStream input, ObjectMetadata metadata) {
        mBucketName = bucketName;
        mKey = key;
        mInputStream = input;
        mMetadata = metadata;
    }

    /**
     * A file in the app's files dir has no access list: the canned one is not kept.
     */
    public void setCannedAcl(CannedAccessControlList cannedAcl) {
    }

    public String getBucketName() {
        return mBucketName;
    }

    public String getKey() {
        return mKey;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public ObjectMetadata getMetadata() {
        return mMetadata;
    }
}
