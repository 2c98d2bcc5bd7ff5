// Stand-in for the Xiaomi push SDK (not served by any registry): the push message handed to the
// launcher activity as a Serializable extra; the app reads its (URL-encoded) content.
package com.xiaomi.mipush.sdk

import java.io.Serializable

class MiPushMessage : Serializable {
    var content: String? = null
}
