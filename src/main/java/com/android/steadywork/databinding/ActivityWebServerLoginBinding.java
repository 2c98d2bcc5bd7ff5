/*
 * Wraps the PC QR log-in page: the title bar, the list of companies, and the cancel and log-in
 * buttons, which call the page's click handler (setClick).
 */
package com.android.steadywork.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.android.steadywork.R;
import com.android.steadywork.ui.activity.WebServerLoginActivity;
import com.android.steadywork.viewmodel.state.WebServerLoginViewModel;

/**
 * Binds the PC log-in layout in its constructor and also holds a view model and a click handler
 * supplied by callers. Button wiring happens in setClick, not at construction.
 */
public final class ActivityWebServerLoginBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LayoutTitleBinding titleLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @Nullable
  private WebServerLoginViewModel mViewModel;

  @Nullable
  private WebServerLoginActivity.ProxyClick mClick;

  private ActivityWebServerLoginBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // The title bar is an included layout found by the id title_layout. That view is handed to
    // LayoutTitleBinding.bind as its root.
    this.titleLayout = LayoutTitleBinding.bind(rootView.findViewById(R.id.title_layout));
    this.recyclerView = rootView.findViewById(R.id.recycler_view);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @Nullable
  public WebServerLoginViewModel getViewModel() {
    return mViewModel;
  }

  public void setViewModel(@Nullable WebServerLoginViewModel viewModel) {
    mViewModel = viewModel;
  }

  @Nullable
  public WebServerLoginActivity.ProxyClick getClick() {
    return mClick;
  }

  /**
   * Stores click and sets listeners on btn_cancel and btn_login that call it. Since
   * setOnClickListener replaces any earlier listener, a later call switches both buttons to the
   * new handler.
   */
  public void setClick(@Nullable WebServerLoginActivity.ProxyClick click) {
    mClick = click;
    rootView.findViewById(R.id.btn_cancel).setOnClickListener(v -> click.loginCancel());
    rootView.findViewById(R.id.btn_login).setOnClickListener(v -> click.loginWeb());
  }

  @NonNull
  public static ActivityWebServerLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and not attached, so the caller adds getRoot() to the screen.
    return new ActivityWebServerLoginBinding(inflater.inflate(R.layout.activity_web_server_login, null, false));
  }
}
