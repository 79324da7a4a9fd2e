/* Stand-in for Google Play Core 1.x's ReviewInfo (not served): the token of one review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
