package com.android.steadywork.ui.activity

import com.android.steadywork.app.util.PackageUtil

/** Run off the main thread while the update dialog shows: checks that the app market answers. */
class PingAppMarketRunnable : Runnable {
    override fun run() {
        PackageUtil.pingAppMarket()
    }
}
