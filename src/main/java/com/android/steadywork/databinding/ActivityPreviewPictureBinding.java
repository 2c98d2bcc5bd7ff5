/*
 * Wraps the picture preview screen layout: one frame for the page fragment.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.steadywork.R;

/**
 * Wraps the preview layout, whose root frame is also the only bound view.
 */
public final class ActivityPreviewPictureBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The root frame itself, not a child. bind passes the same view for both fields, so anything
   * added to previewContainer is added to getRoot().
   */
  @NonNull
  public final FrameLayout previewContainer;

  private ActivityPreviewPictureBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout previewContainer) {
    this.rootView = rootView;
    this.previewContainer = previewContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflated frame, not parent, reaches bind. It is then added
    // to parent by hand when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_preview_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No child lookup is done. The null check stops a null root here, since casting null does not
   * throw and would leave both fields null.
   */
  @NonNull
  public static ActivityPreviewPictureBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityPreviewPictureBinding((FrameLayout) rootView, (FrameLayout) rootView);
  }
}
