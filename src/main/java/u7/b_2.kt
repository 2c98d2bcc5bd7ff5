package u7

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

/** Night mode: a.a shows the activity light, a.b dark. */
object b_2 {
    object a {
        @JvmStatic
        fun a(activity: Activity) = set(activity, AppCompatDelegate.MODE_NIGHT_NO)

        @JvmStatic
        fun b(activity: Activity) = set(activity, AppCompatDelegate.MODE_NIGHT_YES)

        private fun set(activity: Activity, mode: Int) {
            (activity as? AppCompatActivity)?.delegate?.localNightMode = mode
        }
    }
}
