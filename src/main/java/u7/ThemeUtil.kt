package u7

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

/** Night mode: whether a context shows dark, and showing an activity light or dark. */
object ThemeUtil {
    /** The context shows the night (dark) theme. */
    @JvmStatic
    fun isDarkMode(context: Context): Boolean = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun setLightMode(activity: Activity) = setNightMode(activity, AppCompatDelegate.MODE_NIGHT_NO)

    @JvmStatic
    fun setDarkMode(activity: Activity) = setNightMode(activity, AppCompatDelegate.MODE_NIGHT_YES)

    private fun setNightMode(activity: Activity, mode: Int) {
        (activity as? AppCompatActivity)?.delegate?.localNightMode = mode
    }
}
