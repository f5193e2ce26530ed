// Stand-in for the AWS Android SDK's AmazonS3 interface (aws-android-sdk-s3 is not served).
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

public interface AmazonS3 {

    void setRegion(Region region);

    /**
     * This stub's putObject returns nothing, whereas the SDK's returns a PutObjectResult.
     */
    void putObject(PutObjectRequest putObjectRequest);
}
