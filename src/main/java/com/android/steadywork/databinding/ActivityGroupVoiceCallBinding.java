/*
 * Wraps the voice call screen layout: a title, the caller and its answer and hang-up buttons.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.steadywork.R;

/**
 * Holds the voice call layout's root and its four named views, each found once in bind; both
 * inflate overloads end in bind.
 */
public final class ActivityGroupVoiceCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAnswer;

  @NonNull
  public final Button btnHangUp;

  @NonNull
  public final TextView tvCaller;

  @NonNull
  public final TextView tvTitle;

  private ActivityGroupVoiceCallBinding(@NonNull LinearLayout rootView, @NonNull Button btnAnswer,
      @NonNull Button btnHangUp, @NonNull TextView tvCaller, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAnswer = btnAnswer;
    this.btnHangUp = btnHangUp;
    this.tvCaller = tvCaller;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupVoiceCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupVoiceCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only lends its layout params; attaching follows only when
    // asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_group_voice_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupVoiceCallBinding bind(@NonNull View rootView) {
    // The first view not found is named in the error.
    int id;
    // A labelled block: each failed lookup breaks out with id still holding that view's id, which
    // skips the return and reaches the throw.
    missingId: {
      id = R.id.btn_answer;
      // Looks for the id among the root's descendants; null when the layout lacks it.
      Button btnAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btnAnswer == null) {
        break missingId;
      }

      id = R.id.btn_hang_up;
      Button btnHangUp = ViewBindings.findChildViewById(rootView, id);
      if (btnHangUp == null) {
        break missingId;
      }

      id = R.id.tv_caller;
      TextView tvCaller = ViewBindings.findChildViewById(rootView, id);
      if (tvCaller == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casts the root, so a root that is not a LinearLayout throws ClassCastException.
      return new ActivityGroupVoiceCallBinding((LinearLayout) rootView, btnAnswer, btnHangUp,
          tvCaller, tvTitle);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
