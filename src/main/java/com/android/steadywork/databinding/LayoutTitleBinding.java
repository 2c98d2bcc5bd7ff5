/*
 * Wraps the title bar layout (layout_title) included in a page: its root, the bar itself.
 */
package com.android.steadywork.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutTitleBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout titleLayout;

  private LayoutTitleBinding(@NonNull RelativeLayout titleLayout) {
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return titleLayout;
  }

  @NonNull
  public static LayoutTitleBinding bind(@NonNull View rootView) {
    return new LayoutTitleBinding((RelativeLayout) rootView);
  }
}
