/*
 * Shows a short toast of a string or string resource with the application context: at once on the
 * main thread, else posted to it.
 */
package com.android.steadywork.app.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.android.steadywork.app.App

/** Short toasts from any thread. */
object ToastUtil {
    private val handler = Handler(Looper.getMainLooper())

    fun showToast(@StringRes resId: Int) {
        showToast(App.instance.getString(resId))
    }

    fun showToast(text: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()
        } else {
            // Making a toast on a thread without a looper throws, so other threads hand it to the
            // main looper.
            handler.post { Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show() }
        }
    }
}
