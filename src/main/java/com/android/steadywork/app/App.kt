/*
 * Sets itself up as the process-wide App.instance, hands itself to the IM SDK and registers a
 * handler for the SDK's connection status. It creates the two app-wide view models from its own
 * ViewModelStore and registers one network receiver. Activity lifecycle callbacks keep a list of
 * live activities and count the started ones, so the foreground flag is updated both in the
 * companion and in AppViewModel. The top-level appViewModel and eventViewModel read through
 * App.instance, so they work only after onCreate has filled both lateinit fields.
 */
package com.android.steadywork.app

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.android.steadywork.app.event.AppViewModel
import com.android.steadywork.app.event.EventViewModel
import com.android.steadywork.app.onesignal.CallInAction
import com.android.steadywork.app.receiver.NetworkStateReceiver
import com.android.steadywork.app.util.InternalDeviceInfo
import com.android.steadywork.data.model.bean.req.LoginByOauthReq
import com.im.imsdk.common.IMContext
import com.im.imsdk.event.ConnectStatusEvent
import com.im.imsdk.event.IMEventManager
import com.im.imsdk.push.PushBean

/** The application: owns the app-wide view models and knows the running activities. */
class App : Application(), ViewModelStoreOwner {
    /**
     * The view models kept here last as long as the process, because the Application owns this
     * store.
     */
    private val appViewModelStore = ViewModelStore()
    private val activityList = mutableListOf<Activity>()
    /**
     * The number of activities that are started and not yet stopped; 0 means the app is in the
     * background.
     */
    private var startedCount = 0
    lateinit var appViewModelInstance: AppViewModel
    lateinit var eventViewModelInstance: EventViewModel

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    override fun onCreate() {
        super.onCreate()
        // Set first, because App.instance is read by the top-level view model getters and by the
        // utilities.
        instance = this
        IMContext.getInstance().applicationContext = this
        IMEventManager.register(ImConnectStatusHandler())
        // The provider is backed by this app's own store, so every lookup of AppViewModel or
        // EventViewModel through it returns the same shared instance.
        val provider = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this))
        appViewModelInstance = provider[AppViewModel::class.java]
        eventViewModelInstance = provider[EventViewModel::class.java]
        // One receiver for the app's life, so that it remembers a lost network until it comes back.
        ContextCompat.registerReceiver(this, NetworkStateReceiver(),
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityList.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // Post-increment means only the change from 0 to 1 marks the app as foreground.
                // When screen A opens screen B, B starts before A stops, so the count goes 1, 2, 1
                // and the flag does not flip.
                if (startedCount++ == 0) setForeground(true)
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Pre-decrement means the app goes to the background only when the last started
                // activity stops.
                if (--startedCount == 0) setForeground(false)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }
        })
    }

    private fun setForeground(foreground: Boolean) {
        isCurrentRunningForegrounded = foreground
        // The same state is also kept in the plain companion field, so code can read it without
        // observing LiveData.
        appViewModelInstance.isCurrentRunningForegrounded.value = foreground
    }

    /**
     * Returns the backing list itself, so it reflects activities created or destroyed later.
     */
    fun getActivityList(): List<Activity> = activityList

    /** Keeps the app-wide IM socket status as the IM SDK reports it. */
    class ImConnectStatusHandler {
        fun onEvent(event: ConnectStatusEvent) {
            // This goes through appViewModel, so it depends on onCreate having created the view
            // models.
            appViewModel.imWebSocketConnectStatus.value = event.connected
        }
    }

    /** A pad: the smallest screen side is at least 600dp. */
    fun isPadDevice(): Boolean =
        resources.configuration.smallestScreenWidthDp >= 600 ||
            (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Process-wide state that screens share, read and written directly.
     */
    companion object {
        @JvmStatic
        lateinit var instance: App

        /** The launcher started as the task's root: the app is alive. */
        var appLive = false
        var openedPushBean: PushBean? = null
        var callInAction: CallInAction? = null
        var shareUri: Uri? = null
        var shareUriType: String? = null
        var shareUriSize: Long = 0
        var shareUriPath: String? = null
        var empowerLogin = false
        var uri: Uri? = null
        var loginByOauthReq: LoginByOauthReq? = null
        var statusBarHeight = 0
        var pushType = 0
        var pushId = ""
        var nowGroupId = ""
        var isCurrentRunningForegrounded = false

        /** The server's clock as last heard, or this device's. */
        val serverTime: Long
            get() = System.currentTimeMillis()

        @JvmStatic
        fun isFoldable(): Boolean = InternalDeviceInfo.isFoldable
    }
}

/**
 * Before App.onCreate assigns the lateinit field, reading this throws
 * UninitializedPropertyAccessException.
 */
val appViewModel: AppViewModel
    get() = App.instance.appViewModelInstance

val eventViewModel: EventViewModel
    get() = App.instance.eventViewModelInstance
