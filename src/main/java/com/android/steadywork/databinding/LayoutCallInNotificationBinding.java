/*
 * Wraps the compact incoming-call notification layout, a RelativeLayout holding accept and decline
 * icons, the acceptUnlock container, and the title and content texts. The inflate overloads
 * delegate to bind, which builds the instance only when all five children are present and
 * otherwise throws with the missing id's name. The root is kept as both the private rootLayout,
 * returned by getRoot, and the public rootView, the same object under two names.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.steadywork.R;

public final class LayoutCallInNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView acceptIcon;

  @NonNull
  public final LinearLayout acceptUnlock;

  @NonNull
  public final ImageView declineIcon;

  @NonNull
  public final TextView notificationContent;

  @NonNull
  public final TextView notificationTitle;

  /**
   * Same object as rootLayout; public so callers can reach the root without getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  private LayoutCallInNotificationBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView acceptIcon, @NonNull LinearLayout acceptUnlock,
      @NonNull ImageView declineIcon, @NonNull TextView notificationContent,
      @NonNull TextView notificationTitle, @NonNull RelativeLayout rootView) {
    this.rootLayout = rootLayout;
    this.acceptIcon = acceptIcon;
    this.acceptUnlock = acceptUnlock;
    this.declineIcon = declineIcon;
    this.notificationContent = notificationContent;
    this.notificationTitle = notificationTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static LayoutCallInNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCallInNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; attaching happens afterwards and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_call_in_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCallInNotificationBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its resource name.
    int id;
    // Lookups run in a fixed order, and a break skips construction, leaving id on the first child
    // that was not found.
    missingId: {
      id = R.id.accept_icon;
      ImageView acceptIcon = ViewBindings.findChildViewById(rootView, id);
      if (acceptIcon == null) {
        break missingId;
      }

      // Shares the acceptUnlock id with the big-notification layout, so code working on either
      // binding can reach that container under the same name.
      id = R.id.acceptUnlock;
      LinearLayout acceptUnlock = ViewBindings.findChildViewById(rootView, id);
      if (acceptUnlock == null) {
        break missingId;
      }

      id = R.id.decline_icon;
      ImageView declineIcon = ViewBindings.findChildViewById(rootView, id);
      if (declineIcon == null) {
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

      // Both constructor arguments for the root come from this one cast, so a root that is not a
      // RelativeLayout throws ClassCastException before construction.
      RelativeLayout rootView1 = (RelativeLayout) rootView;

      return new LayoutCallInNotificationBinding((RelativeLayout) rootView, acceptIcon,
          acceptUnlock, declineIcon, notificationContent, notificationTitle, rootView1);
    }
    // Converts the failing numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
