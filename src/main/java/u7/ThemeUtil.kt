package u7

import android.content.Context
import android.content.res.Configuration

object ThemeUtil {
    /** The context shows the night (dark) theme. */
    @JvmStatic
    fun isDarkTheme(context: Context): Boolean = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun isDarkMode(context: Context): Boolean = isDarkTheme(context)
}
