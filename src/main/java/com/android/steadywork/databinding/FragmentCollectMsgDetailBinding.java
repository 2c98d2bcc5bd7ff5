/*
 * Wraps a collected message's page: the title bar over the frame of the message's child page.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.steadywork.R;

public final class FragmentCollectMsgDetailBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LayoutTitleBinding titleLayout;

  private FragmentCollectMsgDetailBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.titleLayout = LayoutTitleBinding.bind(rootView.findViewById(R.id.title_layout));
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectMsgDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_collect_msg_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentCollectMsgDetailBinding(root);
  }
}
