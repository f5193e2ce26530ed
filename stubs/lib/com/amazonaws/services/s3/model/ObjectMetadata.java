// Stand-in for the AWS Android SDK's S3 ObjectMetadata (aws-android-sdk-s3 is not served).
package com.amazonaws.services.s3.model;

public class ObjectMetadata {

    /**
     * An unset length reads -1 here, whereas the SDK's ObjectMetadata returns 0.
     */
    private long mContentLength = -1;

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public long getContentLength() {
        return mContentLength;
    }

    /**
     * A file in the app's files dir has no content type: it is not kept.
     */
    public void setContentType(String contentType) {
    }
}
