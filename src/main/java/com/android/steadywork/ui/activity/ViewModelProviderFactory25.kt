/*
 * Supplies the activity's default ViewModelProvider.Factory on demand as a no-argument function.
 */
package com.android.steadywork.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelProviderFactory25(
  private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
  /**
   * The factory is read at each call, not captured at construction.
   */
  override fun invoke(): ViewModelProvider.Factory {
    return activity.defaultViewModelProviderFactory
  }
}
