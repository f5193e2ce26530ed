// Stand-in for Play Core's ReviewInfo (Play Core 1.x is not served): the ticket for one in-app review flow.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
