/* Stand-in for Google Play Core 1.x's OnCompleteListener (not served). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
