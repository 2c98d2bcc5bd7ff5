/*
 * Wraps the expanded incoming-call notification layout, exposing its accept and decline texts, the
 * acceptUnlock container, and the title and content texts. Inflation goes through bind, which
 * fails fast on the first missing child. The root is stored twice: privately as rootLayout,
 * returned by getRoot, and publicly as rootView. Both always refer to the same LinearLayout.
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

public final class LayoutCallInBigNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  /**
   * Typed as TextView, unlike the ImageView accept icon in the compact notification binding, so
   * code shared between the two layouts cannot treat these fields alike.
   */
  @NonNull
  public final TextView acceptBtn;

  @NonNull
  public final LinearLayout acceptUnlock;

  @NonNull
  public final TextView declineBtn;

  @NonNull
  public final TextView notificationContent;

  @NonNull
  public final TextView notificationTitle;

  @NonNull
  public final LinearLayout rootView;

  /**
   * Private; bind passes the same LinearLayout for both rootLayout and rootView.
   */
  private LayoutCallInBigNotificationBinding(@NonNull LinearLayout rootLayout,
      @NonNull TextView acceptBtn, @NonNull LinearLayout acceptUnlock, @NonNull TextView declineBtn,
      @NonNull TextView notificationContent, @NonNull TextView notificationTitle,
      @NonNull LinearLayout rootView) {
    this.rootLayout = rootLayout;
    this.acceptBtn = acceptBtn;
    this.acceptUnlock = acceptUnlock;
    this.declineBtn = declineBtn;
    this.notificationContent = notificationContent;
    this.notificationTitle = notificationTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LayoutCallInBigNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallInBigNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied manually after inflation, so a true flag with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.layout_call_in_big_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCallInBigNotificationBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its resource name.
    int id;
    // The id variable is updated before each lookup, so the code after the block reports whichever
    // view broke the chain.
    missingId: {
      id = R.id.accept_btn;
      TextView acceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (acceptBtn == null) {
        break missingId;
      }

      // The id acceptUnlock is camel-case while the others are snake_case; the field name follows
      // the id exactly.
      id = R.id.acceptUnlock;
      LinearLayout acceptUnlock = ViewBindings.findChildViewById(rootView, id);
      if (acceptUnlock == null) {
        break missingId;
      }

      id = R.id.decline_btn;
      TextView declineBtn = ViewBindings.findChildViewById(rootView, id);
      if (declineBtn == null) {
        break missingId;
      }

      id = R.id.notification_content;
      TextView notificationContent = ViewBindings.findChildViewById(rootView, id);
      if (notificationContent == null) {
        break missingId;
      }

      id = R.id.notification_title;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // A second reference to the same root, exposed through the public rootView field. The root
      // must be a LinearLayout, or both casts throw ClassCastException.
      LinearLayout rootView1 = (LinearLayout) rootView;

      return new LayoutCallInBigNotificationBinding((LinearLayout) rootView, acceptBtn, acceptUnlock,
          declineBtn, notificationContent, notificationTitle, rootView1);
    }
    // Reached only through a break, so id is always set to a looked-up resource at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
