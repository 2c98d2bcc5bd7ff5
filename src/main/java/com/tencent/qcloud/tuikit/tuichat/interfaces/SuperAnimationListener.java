/*
 * Single-method callback that hands a non-null ApngDrawable to its implementer.
 */
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import com.linecorp.apng.ApngDrawable;

import androidx.annotation.NonNull;

public interface SuperAnimationListener {
    void onListener(@NonNull ApngDrawable drawable);
}
