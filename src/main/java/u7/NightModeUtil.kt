package u7

import android.content.Context
import android.content.res.Configuration

/** Whether the context shows in night mode (the night bit of its configuration's uiMode). */
object NightModeUtil {
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
