// Stand-in for the AWS Android SDK's AmazonS3Client (aws-android-sdk-s3 is not served; credentials and regions come
// from the served aws-android-sdk-core). No S3 service is reachable here, so an upload is kept in the app's files
// dir as aws-s3/<bucket>/<key>, with the content length the metadata gives.
package com.amazonaws.services.s3;

import android.app.ActivityThread;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmazonS3Client implements AmazonS3 {

    /**
     * The credentials are ignored here, whereas the SDK's client signs each request with them.
     */
    public AmazonS3Client(AWSCredentials credentials) {
    }

    @Override
    public void setRegion(Region region) {
    }

    @Override
    public void putObject(PutObjectRequest request) {
        if (request.getBucketName() == null || request.getKey() == null) {
            throw new IllegalArgumentException("The bucket name and key must be specified when uploading an object");
        }
        File bucket = new File(new File(ActivityThread.currentApplication().getFilesDir(), "aws-s3"), request.getBucketName());
        File object = new File(bucket, request.getKey());
        long length = request.getMetadata() != null ? request.getMetadata().getContentLength() : -1;
        object.getParentFile().mkdirs();
        try (InputStream in = request.getInputStream(); OutputStream out = new FileOutputStream(object)) {
            byte[] buffer = new byte[8192];
            long left = length >= 0 ? length : Long.MAX_VALUE;
            int read;
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, read);
                left -= read;
            }
        } catch (IOException e) {
            throw new AmazonClientException("Unable to upload " + request.getKey() + ": " + e, e);
        }
    }
}
