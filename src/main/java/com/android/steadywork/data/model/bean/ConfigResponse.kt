package com.android.steadywork.data.model.bean

import java.io.Serializable

/**
 * The app's server config, fetched from the config URL at start and again when the app comes back
 * to the foreground: where the IM server and the avatars are, the offered app version, maintenance
 * and the resource zips (emoji, country list …) to keep up to date.
 */
class ConfigResponse {
    /** The IM server's WebSocket address (ws://…). */
    var connectorDomain: String? = null
    /** Prefix of every avatar and logo path. */
    var avatarBaseUrl: String? = null
    var customConfig: CustomConfigBean? = null
    /** Set while the server is under maintenance; then the app opens the maintenance screen. */
    var maintenance: MaintenanceBean? = null
    /** The newest app version; null or empty when none is offered. */
    val newAppVersion: String? = null
    /** 0 no update, 1 optional update (can be ignored), 2 forced update. */
    var isUpdate: Int = 0
    var updateContent: String? = null
    /** The APK download page. */
    var appWebDownloadUrl: String = ""
    /** The app market page. */
    var appDownloadUrl: String = ""
    var resources: List<ResourcesBean> = ArrayList()

    /** One resource zip; a new hash means the zip must be downloaded and unzipped again. */
    class ResourcesBean {
        var resourceName: String = ""
        var resourceHash: String = ""
        var resourceUrl: String = ""
    }

    class CustomConfigBean {
        /** Approvals are opened from the app's local pages rather than the server's. */
        var isApproveLocal: Boolean = false
    }

    /** Handed to the maintenance screen as the Intent extra "data". */
    class MaintenanceBean : Serializable {
        var isMaintenance: Boolean = false
    }
}
