package u7

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

/** Night mode: a.a shows the activity light, a.b dark; f tells whether the context is dark. */
object b_2 {
    @JvmStatic
    fun f(context: Context): Boolean = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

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
