/*
 * Wraps the server choice popup layout: the two config URLs to pick from and the buttons.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.steadywork.R;

public final class PopupSwitchConfigUrlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final RadioButton rbConfigUrl;

  @NonNull
  public final RadioButton rbConfigUrlCn;

  @NonNull
  public final RadioGroup rgConfigUrl;

  @NonNull
  public final TextView tvTitle;

  private PopupSwitchConfigUrlBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull RadioButton rbConfigUrl,
      @NonNull RadioButton rbConfigUrlCn, @NonNull RadioGroup rgConfigUrl,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.rbConfigUrl = rbConfigUrl;
    this.rbConfigUrlCn = rbConfigUrlCn;
    this.rgConfigUrl = rgConfigUrl;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSwitchConfigUrlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSwitchConfigUrlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_switch_config_url, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSwitchConfigUrlBinding bind(@NonNull View rootView) {
    // The first view not found is named in the error.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.rb_config_url;
      RadioButton rbConfigUrl = ViewBindings.findChildViewById(rootView, id);
      if (rbConfigUrl == null) {
        break missingId;
      }

      id = R.id.rb_config_url_cn;
      RadioButton rbConfigUrlCn = ViewBindings.findChildViewById(rootView, id);
      if (rbConfigUrlCn == null) {
        break missingId;
      }

      id = R.id.rg_config_url;
      RadioGroup rgConfigUrl = ViewBindings.findChildViewById(rootView, id);
      if (rgConfigUrl == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PopupSwitchConfigUrlBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          rbConfigUrl, rbConfigUrlCn, rgConfigUrl, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
