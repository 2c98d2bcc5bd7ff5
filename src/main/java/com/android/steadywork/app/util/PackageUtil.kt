package com.android.steadywork.app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.android.steadywork.app.App

object PackageUtil {
    private const val GOOGLE_PLAY = "com.android.vending"

    /** Whether an app market can show this app's page, as pingAppMarket last found. */
    @Volatile
    var isAppMarketAvailable: Boolean = false
        private set

    /** Looks for an app market that can open this app's page (market://details). */
    fun pingAppMarket() {
        val context = App.instance
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        isAppMarketAvailable = context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
    }

    /** Google Play is installed and enabled. */
    fun isInstalledGooglePlay(context: Context): Boolean =
        try {
            context.packageManager.getApplicationInfo(GOOGLE_PLAY, 0).enabled
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
}
