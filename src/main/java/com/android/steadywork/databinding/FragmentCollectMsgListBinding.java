/*
 * Wraps the collected messages' page: the title bar over the list.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.steadywork.R;

public final class FragmentCollectMsgListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LayoutTitleBinding titleLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentCollectMsgListBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.titleLayout = LayoutTitleBinding.bind(rootView.findViewById(R.id.title_layout));
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectMsgListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_collect_msg_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentCollectMsgListBinding(root);
  }
}
