/*
 * Wraps the pad's full-screen page layout: one frame for its fragment.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.steadywork.R;

/**
 * Holds only the root frame of the pad full-screen layout. No child views are bound and there is
 * no bind method, so inflate is the only way to get an instance.
 */
public final class ActivityPadFullScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityPadFullScreenBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPadFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and not attached, so the caller adds the root itself. The root must
    // be a FrameLayout, or the cast throws ClassCastException.
    View root = inflater.inflate(R.layout.activity_pad_full_screen, null, false);
    return new ActivityPadFullScreenBinding((FrameLayout) root);
  }
}
