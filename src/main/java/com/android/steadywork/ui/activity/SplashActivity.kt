/*
 * Decides where the app goes on launch. onCreate first copies whatever the launching intent
 * carries (call accept, share, OAuth return, push payload) into App-level statics and finishes
 * early when this is not the task root. lazyLoadData then takes one of two paths. If the session
 * is fully cached, it restores it and opens MainActivity without network. Otherwise it runs a
 * chain: config request, privacy and update dialogs, resource download, and auto-login through
 * getAllMe, getEnterprise, getEnterpriseApp and the IM login. Each step is started from the
 * observer of the previous step's LiveData, and configResponse, isJumpToLogin and isAutoLoginError
 * coordinate the steps and the retry button.
 */
package com.android.steadywork.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import com.android.steadywork.BuildConfig
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.config.UrlConfig
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.ext.jumpLogin
import com.android.steadywork.app.ext.loginIMToMain
import com.android.steadywork.app.ext.showAppUpdateDialog
import com.android.steadywork.app.ext.showPrivacyAgreementDialog
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.onesignal.CallInAction
import com.android.steadywork.app.push.PushUtil
import com.android.steadywork.app.telecom.CallTelecomHelper
import com.android.steadywork.app.util.ApkDownloadManager
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.CountryUtil
import com.android.steadywork.app.util.EmojiUtil
import com.android.steadywork.app.util.NavigationBarUtils
import com.android.steadywork.app.util.PackageUtil
import com.android.steadywork.app.util.StatusBarUtil
import com.android.steadywork.data.model.bean.ConfigResponse
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.req.LoginByOauthReq
import com.android.steadywork.data.model.bean.resp.EnterpriseAppBean
import com.android.steadywork.data.model.enums.LoginType
import com.android.steadywork.data.model.enums.RegisterChannelType
import com.android.steadywork.data.model.enums.ResDownloadStatusType
import com.android.steadywork.data.model.enums.SystemStyleType
import com.android.steadywork.databinding.ActivitySplashBinding
import com.android.steadywork.ui.dialog.SwitchConfigUrlPopup
import com.lxj.xpopup.XPopup
import com.android.steadywork.ui.fragment.login.ChooseCompanyFragment
import com.android.steadywork.ui.fragment.upgrade.IMUpgradeFragment
import com.android.steadywork.viewmodel.request.RequestConfigViewModel
import com.android.steadywork.viewmodel.request.RequestLoginRegisterViewModel
import com.android.steadywork.viewmodel.request.RequestUserViewModel
import com.im.imsdk.appExt.NotificationApplicationManager
import com.im.imsdk.common.IMContext
import com.im.imsdk.db.WCDBEncryptHelper
import com.im.imsdk.manger.BaseManager
import com.im.imsdk.mapping.TenantImUserIdMapping
import com.im.imsdk.push.PushMessageParser
import com.tencent.qcloud.tuicore.util.FileUtil
import com.tencent.qcloud.tuikit.tuichat.component.face.FaceManager
import com.xiaomi.mipush.sdk.MiPushMessage
import com.yz.fastimage.FastImageView
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.parseStateAndRequestAttachedParameters
import me.hgj.jetpackmvvm.ext.util.getScreenHeight
import me.hgj.jetpackmvvm.ext.util.getScreenWidth
import me.hgj.jetpackmvvm.ext.util.getNotificationManager
import me.hgj.jetpackmvvm.network.Error
import me.hgj.jetpackmvvm.network.NetworkUtil
import me.hgj.jetpackmvvm.network.manager.NetState
import me.jessyan.autosize.AutoSizeConfig
import org.json.JSONObject
import com.bumptech.glide.load.engine.GlideException
import u7.CrashReport
import u7.ThemeUtil
import u7.LogUtil
import u7.ThreadUtil
import org.greenrobot.eventbus.EventBus

/**
 * 启动界面
 */
class SplashActivity : BaseActivity<BaseViewModel, ActivitySplashBinding>() {
    private var apkDownloadRequestId: Long = 0
    /**
     * Config accepted for this launch. Null means no reply has been accepted yet. Most observers
     * ignore events until it is set, and the config success handler keeps only the first reply.
     */
    private var configResponse: ConfigResponse? = null
    private val requestConfigViewModel: RequestConfigViewModel by viewModels()
    private val requestLoginRegisterViewModel: RequestLoginRegisterViewModel by viewModels()
    private val requestUserViewModel: RequestUserViewModel by viewModels()
    /**
     * Set when a step of the login chain fails with a code at or above Error.UNKNOWN.code. The
     * retry button then reruns autoLogin instead of refetching the config.
     */
    private var isAutoLoginError = false
    private var permissionsNever = false

    /**
     * Created by startCountdown. It is cancelled when any config result arrives, on config error,
     * and in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Counts one-second ticks since the countdown started. The config success handler compares it
     * with the server timeout to decide whether the network hint stays visible.
     */
    private var timeIndex = 0
    /**
     * Last network state reported by onNetworkStateChanged. It starts true, so updateResource
     * downloads resources even before any state callback arrives.
     */
    private var netWorkIsSuccess = true
    /**
     * Cleared when the user taps the network hint to open the URL switch dialog. A config reply
     * that arrives while the dialog is open is then dropped once, and the flag goes back to true.
     * Confirming the dialog calls getConfig, which sets it true again before new requests go out.
     */
    private var isJumpToLogin = true

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // Every observer is bound to this activity's lifecycle. Several of them also check
        // isDestroyed, because they touch the view binding.
        super.createObserver()
        // Progress is shown only after a config has been accepted. Before that the bar stays
        // hidden.
        requestConfigViewModel.resDownloadProgress.observe(this) {
            if (configResponse != null && !this.isDestroyed) {
                mDatabind.seekBar.progress = it
                mDatabind.tvProgress.text = "$it%"
            }
        }
        requestConfigViewModel.resDownloadStatus.observe(this) {
            if (configResponse != null && !this.isDestroyed) {
                // Download states drive the page. While downloading, the progress views appear.
                // When finished, the login stage starts through openPage. On a download or unzip
                // error, retry appears. Retry then calls getConfig, unless an auto-login error was
                // recorded earlier.
                if (it == ResDownloadStatusType.RES_DOWNLOADING.type) {
                    mDatabind.seekBar.visibility = View.VISIBLE
                    mDatabind.tvProgress.visibility = View.VISIBLE
                } else if (it == ResDownloadStatusType.RES_DOWNLOAD_FINISH.type) {
                    openPage()
                } else if (it == ResDownloadStatusType.RES_DOWNLOAD_ERROR.type || it == ResDownloadStatusType.RES_UNZIP_ERROR.type) {
                    mDatabind.btnRetry.visibility = View.VISIBLE
                }
            }
        }
        requestConfigViewModel.getConfigResult.observe(this) { resultState ->
            countDownTimer?.cancel()
            if (this.isDestroyed) {
                return@observe
            }
            parseStateAndRequestAttachedParameters(
                resultState,
                onSuccess = { result, url ->
                    if (!isJumpToLogin) {
                        isJumpToLogin = true
                        return@parseStateAndRequestAttachedParameters
                    }
                    if (configResponse != null) {
                        return@parseStateAndRequestAttachedParameters
                    }

                    if (timeIndex >= CacheUtil.getTimeOutServerTime()) {
                        mDatabind.netWorkTv.visibility = View.VISIBLE
                    } else {
                        mDatabind.netWorkTv.visibility = View.GONE
                    }
                    configResponse = result
                    mDatabind.btnRetry.visibility = View.INVISIBLE
                    url?.let {
                        // The address that answered becomes the base URL for later requests.
                        CacheUtil.setBaseUrl(it.toString())
                    }
                    if (TextUtils.isEmpty(CacheUtil.getConfigCountryCode())) {
                        if (url == AppConfig.CONFIG_URL_CN) {
                            CacheUtil.setConfigCountryCode("CN")
                        } else {
                            CacheUtil.setConfigCountryCode(AppConfig.defaultCountryCode)
                        }
                    }

                    configResponse?.let {
                        // Stored under the current version name. lazyLoadData's cached path
                        // requires a config saved for the same version.
                        AppConfig.saveConfigResponse(BuildConfig.VERSION_NAME, it)
                        requestLoginRegisterViewModel.getCountryList()
                        //服务器返回国家列表
                        if (!CacheUtil.getPrivacyAgreementStatus()) {
                            showPrivacyAgreementDialog(this@SplashActivity) {
                                CacheUtil.setPrivacyAgreementStatus(true)
                                handlerConfigResponse(it)
                            }
                        } else {
                            handlerConfigResponse(it)
                        }
                    }
                },
                onError = { _, _ ->
                    // With both addresses asked, the other one's config may already have come.
                    if (configResponse != null) {
                        return@parseStateAndRequestAttachedParameters
                    }
                    mDatabind.btnRetry.visibility = View.VISIBLE
                    countDownTimer?.cancel()
                    isJumpToLogin = true
                },
            )
        }

        requestLoginRegisterViewModel.autoLoginResult.observe(this) { resultState ->
            if (this.isDestroyed) {
                return@observe
            }
            parseState(resultState, { result ->
                if (result.token.isNotEmpty()) {
                    CacheUtil.setToken(result.token)
                    appViewModel.token.value = result.token
                    // A tenantId of 0 sends the user to company selection and ends the splash. Any
                    // other value continues the chain with getAllMe.
                    if (result.tenantId == 0) {
                        startContainerActivity(ChooseCompanyFragment::class.java)
                        finish()
                    } else {
                        appViewModel.currentTenantId.value = result.tenantId
                        requestLoginRegisterViewModel.getAllMe(false)
                    }
                } else {
                    jumpLogin(this@SplashActivity)
                }
            }, {
                showToast(this, it)
                // Codes below Error.UNKNOWN.code send the user to login. Other failures show
                // retry, which restarts from autoLogin.
                if (it.errCode < Error.UNKNOWN.code) {
                    jumpLogin(this@SplashActivity)
                } else {
                    isAutoLoginError = true
                    mDatabind.btnRetry.visibility = View.VISIBLE
                }
            })
        }

        requestLoginRegisterViewModel.getAllMeResult.observe(this) { resultState ->
            parseState(resultState, { result ->
                CacheUtil.setMyUserInfoList(result)

                // Cleared first so that tenants missing from this reply do not keep old IM user
                // ids. When tenantIds repeat in the list, the last entry wins in both maps.
                TenantImUserIdMapping.tenantIdImUserIdMap.clear()
                val map: MutableMap<Int, ContactUserBean> = HashMap()
                result.forEach {
                    map[it.tenantId] = it
                    TenantImUserIdMapping.tenantIdImUserIdMap[it.tenantId] = it.imUserId
                }
                appViewModel.userInfoMap.value = map
                // Next step of the chain: the enterprise list.
                requestLoginRegisterViewModel.getEnterprise(false)
            }, {
                showToast(this, it)
                if (it.errCode < Error.UNKNOWN.code) {
                    jumpLogin(this)
                } else {
                    isAutoLoginError = true
                    mDatabind.btnRetry.visibility = View.VISIBLE
                }
            })
        }

        requestLoginRegisterViewModel.getEnterpriseResult.observe(this) { resultState ->
            if (this.isDestroyed) {
                return@observe
            }
            parseState(resultState, {
                // Sorted only when there is something to order, using EnterpriseSortComparator.
                if (it.size > 1) {
                    it.sortWith(EnterpriseSortComparator())
                }
                appViewModel.enterpriseList.value = it
                CacheUtil.setEnterpriseList(it)

                //如果本地已经登录过，更新group名称
                CacheUtil.getCurrentEnterprise()?.let { old ->
                    it.find { info -> info.tenantId == old.tenantId }?.let { new ->
                        CacheUtil.setCurrentEnterprise(new)
                    }
                }
                requestUserViewModel.getEnterpriseApp()
            }, {
                showToast(this, it)
                if (it.errCode < Error.UNKNOWN.code) {
                    jumpLogin(this)
                } else {
                    isAutoLoginError = true
                    mDatabind.btnRetry.visibility = View.VISIBLE
                }
            })
        }

        requestUserViewModel.getEnterpriseAppResult.observe(this) { resultState ->
            if (this.isDestroyed) {
                return@observe
            }
            parseState(resultState, { result ->
                val list = ArrayList<EnterpriseAppBean>()
                // Application types listed in ignoreEnterpriseAppList are dropped before anything
                // else sees the list.
                for (e in result) {
                    if (EnterpriseAppBean.ignoreEnterpriseAppList.contains(e.applicationType)) {
                        continue
                    }
                    list.add(e)
                }
                // With no remaining apps, the app list and tab visibility keep their previous
                // values. Each app that is kept is registered for notifications by tenant, type
                // and IM group.
                if (list.isNotEmpty()) {
                    appViewModel.enterpriseAppList.value = list.toMutableList()
                    appViewModel.updateMainTabVisibilityByApps(list)
                    for (info in list) {
                        NotificationApplicationManager.addApplication(
                            info.tenantId,
                            info.applicationType,
                            info.imGroupID
                        )
                    }
                }
                // The IM login runs even when the app list is empty. Its failure marks an
                // auto-login error, so retry restarts from autoLogin.
                loginIMToMain(true) { success ->
                    if (!success) {
                        isAutoLoginError = true
                        mDatabind.btnRetry.visibility = View.VISIBLE
                    }
                }
            }, {
                showToast(this, it)
                isAutoLoginError = true
                mDatabind.btnRetry.visibility = View.VISIBLE
            })
        }

        appViewModel.isCurrentRunningForegrounded.observe(this) {
            // Re-checks resources when the app returns to the foreground, but only once a config
            // is held and permissionsNever is set.
            if (it == true && permissionsNever && configResponse != null) {
                updateResource()
            }
        }

        requestLoginRegisterViewModel.getCountryListResult.observe(this) { resultState ->
            parseState(resultState, { result ->
                if (result.isNotEmpty()) {
                    appViewModel.countryList.clear()
                    for (countryRespBean in result) {
                        val countryBean = CountryUtil.getCountry(countryRespBean.countryCode)
                        countryBean?.let {
                            appViewModel.countryList.add(it)
                        }
                    }
                }
            })
        }
    }

    /**
     * 获取服务器配置以及相关信息
     */
    private fun getConfig() {
        // Ensures the next reply is processed rather than swallowed.
        isJumpToLogin = true
        if (CacheUtil.isNetworkSwitch()) {
            // The timeout is stored in seconds. For example, 8 becomes an 8000 ms countdown with
            // one tick per second.
            startCountdown(CacheUtil.getTimeOutServerTime().toLong() * 1000)
            // With a known country code, exactly one URL is asked: CN for "CN", the other URL for
            // any other code.
            if (CacheUtil.getConfigCountryCode().isNotEmpty()) {
                if (CacheUtil.getConfigCountryCode() == "CN") {
                    requestConfigViewModel.getConfig(AppConfig.CONFIG_URL_CN)
                } else {
                    requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
                }
            } else {
                // The comparison ignores case. If both constants name the same address, it is
                // asked only once.
                if (AppConfig.CONFIG_URL.equals(AppConfig.CONFIG_URL_CN, true)) {
                    requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
                } else {
                    // When the country is unknown, both addresses are asked and race. The first
                    // success sets configResponse and the other reply is ignored.
                    if (!TextUtils.isEmpty(AppConfig.CONFIG_URL)) {
                        requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
                    }
                    if (!TextUtils.isEmpty(AppConfig.CONFIG_URL_CN)) {
                        requestConfigViewModel.getConfig(AppConfig.CONFIG_URL_CN)
                    }
                }
            }
        } else {
            // Without network switching there is no countdown, and only CONFIG_URL is asked.
            requestConfigViewModel.getConfig(AppConfig.CONFIG_URL)
        }
        // Clears any previously accepted config so the success handler accepts the next reply.
        configResponse = null
    }

    private fun getXiaoMiPushMessage() {
        // The Xiaomi push content arrives URL-encoded. It is decoded as UTF-8 before parsing, and
        // the result replaces any push bean set earlier in onCreate.
        if (intent.hasExtra("key_message")) {
            val message =
                intent.getSerializableExtra("key_message") as MiPushMessage

            val raw = URLDecoder.decode(message.content, StandardCharsets.UTF_8.name())
            App.openedPushBean = PushMessageParser.parse(raw)
        }
    }

    private fun handlerConfigResponse(resp: ConfigResponse) {
        // The maintenance check reads the stored configResponse rather than resp. From the
        // observer, both refer to the same object. Under maintenance, MaintainActivity opens and
        // the splash finishes.
        if (configResponse != null && configResponse?.maintenance != null && configResponse?.maintenance!!.isMaintenance) {
            val intent = Intent(this, MaintainActivity::class.java)
            intent.putExtra("data", configResponse?.maintenance)
            startActivity(intent)
            finish()
            return
        }
        // isUpdate 2 always prompts. isUpdate 1 prompts unless the user has ignored this exact
        // version. Any other value skips the prompt. For example, isUpdate 1 with a newAppVersion
        // equal to the ignored version goes straight to updateResource.
        if (resp.newAppVersion == null
            || resp.newAppVersion.isEmpty()
            || (resp.isUpdate != 2 && (resp.isUpdate != 1 || CacheUtil.getIgnoreNewAppVersion() == resp.newAppVersion))
        ) {
            updateResource()
            return
        }

        ThreadUtil.runInBackground(PingAppMarketRunnable())

        // On confirm, MY and CN builds download the APK in-app with ApkDownloadManager. Other
        // builds open the store link when Google Play is installed and the web link otherwise.
        showAppUpdateDialog(this, "", resp.updateContent, resp.isUpdate, {
            val isCN = BuildConfig.isCN
            if (BuildConfig.isMY || isCN) {
                ApkDownloadManager.downloadApk(
                    this,
                    resp.appWebDownloadUrl,
                    ApkDownloadCallback(this)
                )
            } else {
                if (isCN) {
                    openBrowser(resp.appWebDownloadUrl)
                } else {
                    if (PackageUtil.isInstalledGooglePlay(this)) {
                        openBrowser(resp.appDownloadUrl)
                    } else {
                        openBrowser(resp.appWebDownloadUrl)
                    }
                }
            }
        }, {
            // Ignoring records the version, so isUpdate 1 no longer prompts for it, and startup
            // continues.
            CacheUtil.setIgnoreNewAppVersion(resp.newAppVersion)
            updateResource()
        })
    }

    /**
     * Runs on both paths: from openPage after resources, and in the cached path of lazyLoadData.
     */
    private fun initThirdSDK(context: Context) {
        //初始化推送
        PushUtil.init(context)
        //初始化BUGLY
        CrashReport.install(context, AppConfig.BUGLY_APP_ID, BuildConfig.VERSION_NAME)
    }

    private fun startCountdown(millisInFuture: Long) {
        // Resets the tick counter and hides the hint. Any earlier timer is cancelled, so only one
        // countdown runs at a time.
        timeIndex = 0
        mDatabind.netWorkTv.visibility = View.GONE
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeIndex++
            }

            // When time runs out, the network hint appears. Tapping it opens the URL switch
            // dialog.
            override fun onFinish() {
                mDatabind.netWorkTv.visibility = View.VISIBLE
            }
        }.start()
    }

    private fun openBrowser(url: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            // Any failure here is only logged, for example when no app can handle the URL.
            startActivity(Intent.createChooser(intent, ""))
        } catch (e: Exception) {
            LogUtil.e("openBrowser", e.toString())
        }
    }

    /**
     * Reached once all resources are present. Resources are ready before login starts.
     */
    private fun openPage() {
        initThirdSDK(App.instance)
        // Deprecated emoji are left out. Keys lose one pair of surrounding brackets, so "[smile]"
        // becomes "smile". A key without both brackets stays unchanged.
        FaceManager.setEmojiMap(EmojiUtil.getEmoji2().filter { !it.isDeprecated }
            .onEach { it.key = it.key.removeSurrounding("[", "]") }
            .associateBy({ it.key }, { it })
        )
        // A stored token starts the auto-login chain. Without one, the login screen opens.
        if (!CacheUtil.getToken().isNullOrEmpty()) {
            requestLoginRegisterViewModel.autoLogin()
        } else {
            jumpLogin(this)
        }
    }

    private fun resolveCallInAction(intent: Intent): CallInAction? {
        // The accept intent is preferred. Otherwise the action is rebuilt from the group call that
        // is currently active. With neither, it returns null.
        val fromIntent = CallInAction.fromAcceptIntent(intent)
        if (fromIntent != null) {
            return fromIntent
        }

        if (!TextUtils.isEmpty(GroupVoiceCallManger.instance.channel)) {
            return CallInAction(
                intent.action,
                CallManager.mBusinessID,
                GroupVoiceCallManger.instance.channel,
                GroupVoiceCallManger.instance.myImUserId,
                GroupVoiceCallManger.instance.fromImUserId
            )
        }
        return null
    }

    private fun showAppLogo() {
        // The logo uses the shorter screen side as its width and a fixed ratio for its height. For
        // example, a width of 1080 gives a height of 374.
        val width = minOf(getScreenWidth(this), getScreenHeight(this))
        mDatabind.ivLogo.layoutParams.width = width
        mDatabind.ivLogo.layoutParams.height = (width * 0.3466666666666667).toInt()
        CacheUtil.getCurrentEnterprise()?.let {
            // An empty or default logo URL falls back to the bundled logo and shows the company
            // name.
            if (TextUtils.isEmpty(it.logoUrl) || it.logoUrl == "default_avatar.png") {
                mDatabind.ivLogo.setImageName("login_logo.png")
                mDatabind.tvCompanyName.text = it.name
                mDatabind.tvCompanyName.visibility = View.VISIBLE
                mDatabind.line.visibility = View.VISIBLE
            } else {
                UrlConfig.avatarUrl = CacheUtil.getAvatarBaseUrl()
                FastImageView.setSteadyImageHeaderUrl(UrlConfig.avatarUrl)
                val url: String = UrlConfig.avatarUrl.plus(it.logoUrl)
                com.bumptech.glide.Glide.with(this)
                    .load(url)
                    .addListener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            mDatabind.ivLogo.setImageName("login_logo.png")
                            mDatabind.tvCompanyName.text = it.name
                            mDatabind.tvCompanyName.visibility = View.VISIBLE
                            mDatabind.line.visibility = View.VISIBLE
                            // Returning true means this listener handles the failure, so Glide
                            // does not set any error drawable on the view.
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: com.bumptech.glide.load.DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            mDatabind.tvCompanyName.text = it.name
                            mDatabind.tvCompanyName.visibility = View.VISIBLE
                            mDatabind.line.visibility = View.VISIBLE
                            // Returning false lets Glide put the loaded drawable into the view.
                            return false
                        }
                    })
                    .into(mDatabind.ivLogo)
            }
        } ?: run {
            // With no cached enterprise, only the bundled logo is shown and no name appears.
            mDatabind.ivLogo.setImageName("login_logo.png")
        }
    }

    private fun updateResource() {
        // Also reached from dialog callbacks and the foreground observer. This guard skips work
        // once the activity is closing.
        if (isFinishing) {
            return
        }
        configResponse?.let {
            rr.ResourceTrace.logChecking()
            val file = File(AppConfig.UNZIP_PATH)
            val resourcesNeedUpdate = ArrayList<ConfigResponse.ResourcesBean>()
            // If the unzip folder is missing, every resource is fetched. Otherwise only those that
            // CacheUtil.getResUpdate reports as changed for their name and hash are fetched.
            if (!file.exists()) {
                resourcesNeedUpdate.addAll(it.resources)
            } else {
                for (resources in it.resources) {
                    if (
                        !CacheUtil.getResUpdate(
                            resources.resourceName,
                            resources.resourceHash
                        )
                    ) {
                        continue
                    }
                    resourcesNeedUpdate.add(resources)
                }
            }
            if (resourcesNeedUpdate.isNotEmpty()) {
                // The emoji cache is cleared before new files arrive. Without network, the
                // download is not started and retry is shown instead.
                EmojiUtil.clearCache()
                if (netWorkIsSuccess) {
                    // The download starts from index 0 of the list. Progress and the finish or
                    // error states return through the resDownload observers.
                    requestConfigViewModel.updateResource(resourcesNeedUpdate, 0)
                } else {
                    mDatabind.btnRetry.visibility = View.VISIBLE
                }
            } else {
                // Nothing to download, so countries load from the unzipped files and login begins
                // directly.
                CountryUtil.init("country.json", AppConfig.UNZIP_PATH)
                openPage()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // A launch that only brings an existing task to the front finishes here, unless it is a
        // share. The running instance then carries on.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (Intent.ACTION_SEND != intent.action) {
                finish()
                return
            }
        }

        mDatabind.btnRetry.setOnClickListener {
            mDatabind.btnRetry.visibility = View.INVISIBLE
            // The retry button is reused for every step. The flag decides whether to restart the
            // login chain or the whole config fetch.
            if (isAutoLoginError) {
                requestLoginRegisterViewModel.autoLogin()
            } else {
                getConfig()
            }
        }

        mDatabind.netWorkTv.setOnClickListener {
            isJumpToLogin = false
            showSwitchConfigUrlDialog()
        }
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        val me = CacheUtil.getMyUserInfoList()
        // The cached path needs all of the following for this version: a saved config, a token, a
        // user list, tab bar settings for the first user, and an enterprise list. If any is
        // missing, the config is fetched from the network.
        if (CacheUtil.getConfigResponse(BuildConfig.VERSION_NAME) != null
            && !CacheUtil.getToken().isNullOrEmpty()
            && me != null && me.isNotEmpty()
            && !CacheUtil.getTabBarSettings(me[0].steadyWorkId).isNullOrEmpty()
            && CacheUtil.getEnterpriseList().isNotEmpty()
        ) {
            appViewModel.networkConnectStatus.value = NetworkUtil.isNetworkAvailable(this)

            initThirdSDK(this)
            appViewModel.token.value = CacheUtil.getToken()
            val userInfoMap: MutableMap<Int, ContactUserBean> = HashMap()
            // currentTenantId is replaced only while it is exactly 0. The first bean therefore
            // sets it, and later beans keep that value, unless the first tenantId is itself 0.
            CacheUtil.getMyUserInfoList()?.onEach { bean ->
                if (appViewModel.currentTenantId.value != null && appViewModel.currentTenantId.value == 0) {
                    appViewModel.currentTenantId.value = bean.tenantId
                }
                appViewModel.userInfoMap.value?.put(bean.tenantId, bean)
                userInfoMap[bean.tenantId] = bean
                TenantImUserIdMapping.tenantIdImUserIdMap[bean.tenantId] = bean.imUserId
            }
            appViewModel.userInfoMap.value = userInfoMap
            appViewModel.getMyUserInfo()?.let {
                // The IM database name is derived from the current user's steadyWorkId.
                BaseManager.dbName = "im_${it.steadyWorkId}"
            }
            //初始化企业列表数据
            CacheUtil.getEnterpriseList(false).also {
                appViewModel.enterpriseList.value = it
            }
            //初始化企业端应用列表数据
            appViewModel.enterpriseList.value?.let {
                val tenantArray = ArrayList<Int>()
                for (info in it) {
                    tenantArray.add(info.tenantId)
                }
                // Apps are looked up for every cached tenant id and registered for notifications,
                // as in the network path.
                CacheUtil.getEnterpriseAppList(tenantArray.toIntArray()).also { list ->
                    appViewModel.enterpriseAppList.value = list
                    for (info in list) {
                        NotificationApplicationManager.addApplication(
                            info.tenantId,
                            info.applicationType,
                            info.imGroupID
                        )
                    }
                }
            }
            CacheUtil.getConfigResponse(BuildConfig.VERSION_NAME)?.let {
                AppConfig.saveConfigResponse(BuildConfig.VERSION_NAME, it)
            }
            appViewModel.loginStatus.value = true

            FaceManager.setEmojiMap(EmojiUtil.getEmoji2()
                .onEach { it.key = it.key.removeSurrounding("[", "]") }
                .associateBy({ it.key }, { it })
            )

            CountryUtil.init("country.json", AppConfig.UNZIP_PATH)
            appViewModel.getMyUserInfo()?.let {
                val steadyWorkId = it.steadyWorkId
                steadyWorkId?.let {
                    // Files that need importing into the IM database send the user to the upgrade
                    // screen with their paths. Otherwise MainActivity opens after 500 ms, unless
                    // the activity has been destroyed by then.
                    val importList = WCDBEncryptHelper.checkIMUpgrade(this, steadyWorkId)
                    if (importList != null && importList.isNotEmpty()) {
                        val bundle = Bundle()
                        val listPath: ArrayList<String> = ArrayList()
                        for (file in importList) {
                            listPath.add(file.path)
                        }
                        bundle.putStringArrayList("data", ArrayList(listPath))
                        startContainerActivity(IMUpgradeFragment::class.java, bundle)
                        finish()
                    } else {
                        mainHandler.postDelayed({
                            if (this.isDestroyed) {
                                return@postDelayed
                            }
                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        }, 500)
                    }
                }
            }
        } else {
            getConfig()
        }
    }

    fun getApkUri(context: Context, apkFile: File): Uri {
        // The authority is the package name plus ".fileprovider". It has to match the provider
        // declared for this app, or FileProvider throws.
        return FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            apkFile
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that onFinish no longer touches this activity's views.
        countDownTimer?.cancel()
    }

    override fun onBackPressed() {
        // Back sends the task to the background instead of finishing the splash mid-startup.
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (isTaskRoot) {
            // The app is marked alive only when this activity starts a new task.
            App.appLive = true
        }
        StatusBarUtil.setTranslucent(this)
        // The launcher theme is set before super.onCreate, so the window is created with it.
        setTheme(R.style.Launcher)
        super.onCreate(savedInstanceState)

        intent?.let {
            // Accepting a call from a notification stores the call action. It sets the business id
            // and group channel when present, answers and ends the telecom incoming call, and
            // clears all notifications.
            if (it.action == CallInAction.ACTION_ACCEPT) {
                val action = resolveCallInAction(it)
                action?.let {
                    App.callInAction = action
                    if (!TextUtils.isEmpty(action.businessId)) {
                        CallManager.mBusinessID = action.businessId
                    }
                    if (!TextUtils.isEmpty(action.groupId)) {
                        GroupVoiceCallManger.instance.setChannel(
                            action.groupId,
                            action.myImUserId ?: ""
                        )
                        GroupVoiceCallManger.instance.fromImUserId = action.fromId
                    }
                }
                CallTelecomHelper.acceptIncomingCall()
                CallTelecomHelper.endIncomingCall(this)
                getNotificationManager(this)?.cancelAll()
            } else if (Intent.ACTION_SEND == it.action) {
                val type = it.type
                // A share without a MIME type is ignored. Otherwise the stream URI, type, size and
                // path are stored on App for later screens.
                if (type != null) {
                    App.shareUri = it.getParcelableExtra(Intent.EXTRA_STREAM)
                    App.shareUriType = type
                    App.shareUriSize = FileUtil.getFileSize(
                        IMContext.getInstance().applicationContext,
                        App.shareUri
                    )
                    App.shareUriPath = FileUtil.getPathFromUri(App.shareUri)
                    LogUtil.e(
                        TAG,
                        "App.shareUri${App.shareUri}" +
                                "  App.shareUriType${App.shareUriType}" +
                                "  App.shareUriSize${App.shareUriSize}" +
                                "   App.shareUriPath${App.shareUriPath}"
                    )
                }
            } else {
                App.empowerLogin = it.getBooleanExtra("isEmpowerLogin", false)
                // isCancel defaults to true, so the OAuth request is built only when the caller
                // sends false explicitly.
                if (!it.getBooleanExtra("isCancel", true)) {
                    App.uri = intent.data
                    val phone = it.getStringExtra("phone")
                    val oauthId = it.getStringExtra("openId")
                    val areaCode = it.getStringExtra("areaCode")
                    App.loginByOauthReq = LoginByOauthReq(
                        oauthId.toString(),
                        phone.toString(),
                        areaCode.toString(),
                        LoginType.Steady.type,
                        RegisterChannelType.Steady.type
                    )
                } else {
                    App.empowerLogin = false
                }
            }
        }

        // With follow-system set, a stored phone UI mode of 17 selects light and any other value
        // selects dark. Explicit dark or light settings apply directly.
        if (CacheUtil.getDarkMode() == SystemStyleType.FollowSystem.type) {
            if (CacheUtil.getPhoneUiMode() == 17) {
                ThemeUtil.setLightMode(this)
            } else {
                ThemeUtil.setDarkMode(this)
            }
        } else if (CacheUtil.getDarkMode() == SystemStyleType.Dark.type) {
            ThemeUtil.setDarkMode(this)
        } else if (CacheUtil.getDarkMode() == SystemStyleType.Light.type) {
            ThemeUtil.setLightMode(this)
        }

        // A deep-link URI is passed on through the event view model for the page that opens later.
        intent?.data?.let {
            eventViewModel.openPageBySchemeEvent.value = it
        }

        Log.d(TAG, "jMessageExtra  ${intent?.extras?.getString("JMessageExtra")}")

        val content = intent?.extras?.getString("JMessageExtra", "")

        if (!TextUtils.isEmpty(content)) {
            try {
                // The push payload is JSON whose "n_extras" string is parsed. Malformed content is
                // only logged.
                val extrasJson = JSONObject(content)
                val extras = extrasJson.getString("n_extras")
                App.openedPushBean = PushMessageParser.parse(extras)
            } catch (e: Exception) {
                LogUtil.e(TAG, e.message)
            }
        }

        // A bundle containing "PushType" is parsed whole. Each later source overwrites
        // App.openedPushBean, so the Xiaomi message takes precedence when present.
        if (intent?.hasExtra("PushType") == true) {
            intent?.extras?.let {
                App.openedPushBean = PushMessageParser.parse(it)
            }
        }

        getXiaoMiPushMessage()

        // When the app is already running, the push bean is posted over EventBus to the live
        // screens and this extra splash finishes without showing anything.
        if (!isTaskRoot) {
            if (App.openedPushBean != null) {
                EventBus.getDefault().post(App.openedPushBean!!)
            }
            finish()
            return
        }

        AutoSizeConfig.getInstance().stop(this)
        AutoSizeConfig.getInstance().restart()

        mDatabind.splashRoot.setBackgroundResource(R.color.bg_color_FFFFFF)
        // Status bar height is stored for other screens.
        App.statusBarHeight = StatusBarUtil.getStatusBarHeight(this)

        showAppLogo()
    }

    override fun onNetworkStateChanged(netState: NetState) {
        super.onNetworkStateChanged(netState)
        // Read by updateResource to decide between downloading and showing retry.
        netWorkIsSuccess = netState.isSuccess
    }

    fun showSwitchConfigUrlDialog() {
        if (NavigationBarUtils.isNavigationBarShown(this)) {
            NavigationBarUtils.getNavigationBarHeight(this, windowManager.defaultDisplay)
        }
        // Confirming clears the accepted config and fetches again. getConfig resets isJumpToLogin,
        // so the new reply is processed.
        XPopup.Builder(this).j0(false).Z(true)
            .I(false).R(false)
            .asCustom(SwitchConfigUrlPopup(this, object : SwitchConfigUrlPopup.CallBack {
                override fun onConfirm() {
                    configResponse = null
                    getConfig()
                }
            }))
            .show()
    }
}
