/*
 * Wraps the PC unlock request screen layout: a title and the PC's name.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.steadywork.R;

/**
 * Keeps the device name and title text views of the PC unlock layout. Instances come only from
 * inflate or bind.
 */
public final class ActivityPcToPhoneUnlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvTitle;

  private ActivityPcToPhoneUnlockBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDeviceName, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvDeviceName = tvDeviceName;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPcToPhoneUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the layout params on the XML root are not
    // applied.
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only for layout params. When attachToParent is true the root is
   * added afterwards, so inflate still returns the layout's own root for bind to search.
   */
  @NonNull
  public static ActivityPcToPhoneUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pc_to_phone_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires tv_device_name and then tv_title among the descendants of rootView. The first one
   * missing is reported.
   */
  @NonNull
  public static ActivityPcToPhoneUnlockBinding bind(@NonNull View rootView) {
    // The first view not found is named in the error.
    int id;
    missingId: {
      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Both lookups succeeded. The root is cast to LinearLayout, which throws ClassCastException
      // if the layout's top view is of another type.
      return new ActivityPcToPhoneUnlockBinding((LinearLayout) rootView, tvDeviceName, tvTitle);
    }
    // The id left over from the failed step is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
