/*
 * Wraps the start screen layout: the company logo and name, the resource download progress, the
 * retry button and the hint that opens the server choice.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.steadywork.R;
import com.yz.fastimage.FastImageView;

/**
 * Keeps the views of the start screen: the logo, the company name, the progress bar and text, the
 * retry button and the network hint. Instances come only from inflate or bind.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final FastImageView ivLogo;

  /**
   * A plain View, not a widget subclass. It is looked up only so callers can show, hide or size
   * it.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView netWorkTv;

  @NonNull
  public final SeekBar seekBar;

  /**
   * The root itself, not a child. bind passes rootView for both this field and rootView, so
   * changes to splashRoot apply to the whole screen.
   */
  @NonNull
  public final ConstraintLayout splashRoot;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvProgress;

  /**
   * The root comes twice, as rootView and as splashRoot, followed by the children in the same
   * order bind looks them up.
   */
  private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout splashRoot, @NonNull Button btnRetry, @NonNull FastImageView ivLogo,
      @NonNull View line, @NonNull TextView netWorkTv, @NonNull SeekBar seekBar,
      @NonNull TextView tvCompanyName, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.splashRoot = splashRoot;
    this.btnRetry = btnRetry;
    this.ivLogo = ivLogo;
    this.line = line;
    this.netWorkTv = netWorkTv;
    this.seekBar = seekBar;
    this.tvCompanyName = tvCompanyName;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the caller attaches the root and the XML root's layout params
    // are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * parent only lends layout params during inflation. The root is added to it afterwards if
   * attachToParent is true, and bind then searches that root.
   */
  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up seven required children, from btn_retry through tv_progress. If, say, seek_bar is
   * missing, the block exits there with id equal to R.id.seek_bar, and tv_company_name and
   * tv_progress are never searched.
   */
  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // The first view not found is named in the error.
    int id;
    missingId: {
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      FastImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.net_work_tv;
      TextView netWorkTv = ViewBindings.findChildViewById(rootView, id);
      if (netWorkTv == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tv_company_name;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or both casts throw ClassCastException.
      return new ActivitySplashBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView,
          btnRetry, ivLogo, line, netWorkTv, seekBar, tvCompanyName, tvProgress);
    }
    // The leftover id becomes its resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
