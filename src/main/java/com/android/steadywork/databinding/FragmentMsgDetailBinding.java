/*
 * Wraps a collected message's child page: one column that holds the message.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.steadywork.R;

public final class FragmentMsgDetailBinding implements ViewBinding {
  @NonNull
  public final LinearLayout msgContainer;

  private FragmentMsgDetailBinding(@NonNull LinearLayout msgContainer) {
    this.msgContainer = msgContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return msgContainer;
  }

  @NonNull
  public static FragmentMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentMsgDetailBinding((LinearLayout) root);
  }
}
