package u7

import android.content.Context
import android.content.res.Configuration

/** The context's theme: dark (night) when its configuration's uiMode has the night bit. */
object ThemeUtils {
    @JvmStatic
    fun isDarkMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun isNightMode(context: Context): Boolean = isDarkMode(context)
}
