package com.android.steadywork.data.model.enums

/** Progress of the resource zips' download and unzip. */
enum class ResDownloadStatusType(val type: Int) {
    RES_DOWNLOADING(1),
    RES_DOWNLOAD_FINISH(2),
    RES_DOWNLOAD_ERROR(3),
    RES_UNZIP_ERROR(4)
}
