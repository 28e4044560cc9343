// Stand-in for Play Core in-app updates: there is no store here, so it always answers that no
// update is available.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
