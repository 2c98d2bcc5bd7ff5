/*
 * Wraps the scanner's stand-in screen: the field that takes the scanned code and its button.
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.android.steadywork.R;

/**
 * Binds the scan layout in its constructor with findViewById. There is no bind method, so inflate
 * is the only way in.
 */
public final class ActivityScanQrCodeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final Button btnScan;

  /**
   * findViewById checks the root and then its descendants for each id.
   */
  private ActivityScanQrCodeBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.etCode = rootView.findViewById(R.id.et_code);
    this.btnScan = rootView.findViewById(R.id.btn_scan);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and not attached, so the caller attaches getRoot().
    return new ActivityScanQrCodeBinding(inflater.inflate(R.layout.activity_scan_qr_code, null, false));
  }
}
