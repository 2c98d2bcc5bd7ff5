// Stand-in for the maker's meeting SDK (not served by any registry): there is no meeting server
// here, so each request that needs it fails with this error (logged with the request).
package com.meeting

import android.util.Log
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.Error

internal fun meetingServiceUnavailable(request: Any): AppException =
    AppException(Error.NETWORK_ERROR.code, "The meeting service isn't available here").also {
        Log.w("MeetingService", "${it.errorMsg}: $request")
    }
