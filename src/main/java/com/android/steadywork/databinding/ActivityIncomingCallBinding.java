/*
 * Wraps the incoming-call screen layout and hands callers typed references to its accept and
 * decline images and its caller-name and call-content texts. Both inflate overloads inflate the
 * layout and pass the root to bind. bind looks up every required child and builds the instance
 * only if all four exist.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.steadywork.R;

public final class ActivityIncomingCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnAccept;

  @NonNull
  public final ImageView btnDecline;

  @NonNull
  public final TextView tvCallContent;

  @NonNull
  public final TextView tvCallerName;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityIncomingCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnAccept, @NonNull ImageView btnDecline, @NonNull TextView tvCallContent,
      @NonNull TextView tvCallerName) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnDecline = btnDecline;
    this.tvCallContent = tvCallContent;
    this.tvCallerName = tvCallerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIncomingCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, so the parent only supplies layout params. The view is
    // then added by hand, which means parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_incoming_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIncomingCallBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its resource name.
    int id;
    // A labeled block: each failed lookup breaks out with id still holding the resource that was
    // not found, so the error names the exact missing view.
    missingId: {
      id = R.id.btn_accept;
      ImageView btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_decline;
      ImageView btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.tv_call_content;
      TextView tvCallContent = ViewBindings.findChildViewById(rootView, id);
      if (tvCallContent == null) {
        break missingId;
      }

      id = R.id.tv_caller_name;
      TextView tvCallerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCallerName == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityIncomingCallBinding((ConstraintLayout) rootView, btnAccept, btnDecline,
          tvCallContent, tvCallerName);
    }
    // getResourceName turns the numeric id into its "package:type/entry" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
