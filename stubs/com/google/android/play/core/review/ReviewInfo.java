// Stand-in for Play's in-app review ReviewInfo: the token a review request hands back.
package com.google.android.play.core.review;

public class ReviewInfo {
}
