/*
 * Wraps the main screen layout: the drawer layout around the main content (the fragment
 * containers) and the left drawer with the user's card, mood, companies, PC sign-in mark and
 * settings.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.steadywork.R;
import com.yz.fastimage.FastImageView;

/**
 * Holds direct references to every view of the main layout that callers need. They are looked up
 * once in bind, so screens never call findViewById again. The constructor is private, so instances
 * come only from the two inflate methods or from bind.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, returned by getRoot. bind sets it to the same object as
   * drawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ConstraintLayout clUserInfo;

  /**
   * Not a child view. bind passes the root itself here, so opening or closing the drawer through
   * this field acts on getRoot().
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final FastImageView ivHeader;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final FastImageView ivStatus;

  @NonNull
  public final LinearLayout left;

  @NonNull
  public final LinearLayout llStatus;

  @NonNull
  public final ImageView pcLogo;

  @NonNull
  public final TextView pcText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvMoodTime;

  @NonNull
  public final TextView tvNickName;

  @NonNull
  public final TextView tvPosition;

  @NonNull
  public final TextView tvStatus;

  /**
   * The root arrives twice, as rootView and as drawerLayout. The parameter order differs from the
   * field order, so a new view must be added at the matching position in the call at the end of
   * bind.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull ConstraintLayout clUserInfo, @NonNull FragmentContainerView fragmentContainer,
      @NonNull FastImageView ivHeader, @NonNull ImageView ivQrCode, @NonNull ImageView ivSetting,
      @NonNull FastImageView ivStatus, @NonNull LinearLayout left, @NonNull LinearLayout llStatus,
      @NonNull ImageView pcLogo, @NonNull TextView pcText, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvMoodTime, @NonNull TextView tvNickName, @NonNull TextView tvPosition,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.clUserInfo = clUserInfo;
    this.fragmentContainer = fragmentContainer;
    this.ivHeader = ivHeader;
    this.ivQrCode = ivQrCode;
    this.ivSetting = ivSetting;
    this.ivStatus = ivStatus;
    this.left = left;
    this.llStatus = llStatus;
    this.pcLogo = pcLogo;
    this.pcText = pcText;
    this.recyclerView = recyclerView;
    this.tvMoodTime = tvMoodTime;
    this.tvNickName = tvNickName;
    this.tvPosition = tvPosition;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater drops the layout params written on the XML root, so whoever
    // attaches getRoot() supplies them.
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only so it can build layout params for the root. When
   * attachToParent is true, the root is added to parent afterwards, and then the children are
   * looked up.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own top view. With true, it
    // would return parent instead, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up fifteen required children by id in a fixed order. rootView must be a DrawerLayout, or
   * the casts at the end throw ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first view not found is named in the error.
    int id;
    // Each failed lookup leaves the labeled block with break, and id still holds the id that
    // failed. For example, if iv_header is absent, the block exits with id equal to
    // R.id.iv_header, and the error code below reports that view.
    missingId: {
      id = R.id.cl_user_info;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // id.
      ConstraintLayout clUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (clUserInfo == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.iv_header;
      FastImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.iv_qr_code;
      ImageView ivQrCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrCode == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_status;
      FastImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.left;
      LinearLayout left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.ll_status;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      id = R.id.pc_logo;
      ImageView pcLogo = ViewBindings.findChildViewById(rootView, id);
      if (pcLogo == null) {
        break missingId;
      }

      id = R.id.pc_text;
      TextView pcText = ViewBindings.findChildViewById(rootView, id);
      if (pcText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_mood_time;
      TextView tvMoodTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMoodTime == null) {
        break missingId;
      }

      id = R.id.tv_nick_name;
      TextView tvNickName = ViewBindings.findChildViewById(rootView, id);
      if (tvNickName == null) {
        break missingId;
      }

      id = R.id.tv_position;
      TextView tvPosition = ViewBindings.findChildViewById(rootView, id);
      if (tvPosition == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. drawerLayout is never looked up because
      // it is rootView cast.
      return new ActivityMainBinding((DrawerLayout) rootView, (DrawerLayout) rootView, clUserInfo,
          fragmentContainer, ivHeader, ivQrCode, ivSetting, ivStatus, left, llStatus, pcLogo,
          pcText, recyclerView, tvMoodTime, tvNickName, tvPosition, tvStatus);
    }
    // getResourceName turns the int id into its full package:id/entry name, so the message names
    // the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
