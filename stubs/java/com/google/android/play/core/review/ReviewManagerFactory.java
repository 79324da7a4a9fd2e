/* Stand-in for Google Play Core 1.x's ReviewManagerFactory (not served). */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
