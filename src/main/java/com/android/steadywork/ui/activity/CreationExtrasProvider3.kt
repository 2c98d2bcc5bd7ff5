/*
 * Supplies CreationExtras on demand from an optional producer.
 */
package com.android.steadywork.ui.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider3(
  private val extrasProducer: (() -> CreationExtras)?,
  private val activity: ComponentActivity
) : Function0<CreationExtras> {
  /**
   * The activity defaults apply only when the producer is null, because a producer's result is
   * never null.
   */
  override fun invoke(): CreationExtras {
    return (extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras)
  }
}
