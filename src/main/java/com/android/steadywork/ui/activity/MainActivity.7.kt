package com.android.steadywork.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import c8.e_2

import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.config.UrlConfig
import com.android.steadywork.app.event.AppViewModel
import com.android.steadywork.app.ext.isPadDevice
import com.android.steadywork.app.ext.showCommonAlertDialog
import com.android.steadywork.app.getAppViewModel
import com.android.steadywork.app.getEventViewModel
import com.android.steadywork.app.manger.CallManager
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.PreviewZoomMediaLoader
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.FragmentBean
import com.android.steadywork.data.model.bean.me.PreviewPictureInfo
import com.android.steadywork.data.model.enums.ApplicationType
import com.android.steadywork.data.model.enums.CallStatusType
import com.android.steadywork.data.model.enums.UpdateAvatarType
import com.android.steadywork.data.model.enums.UserInfoDisplayEnum
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.activity.h5.WebCloudActivity
import com.android.steadywork.ui.activity.h5.WebH5Activity
import com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
import com.android.steadywork.ui.fragment.me.PreviewPictureFragment
import com.android.steadywork.ui.fragment.me.SettingFragment
import com.android.steadywork.ui.fragment.pc.PcLoginListFragment
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.bean.resp.UserCallStatusBean
import com.im.imsdk.message.MessageCenter
import com.im.imsdk.v1.V2TIMConversationListener
import com.im.imsdk.v1.V2TIMManager

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    companion object {
        /**
         * Shared by every instance. It is set only by the drawer listener below.
         */
        var isDrawerOpen =
            false // 用来判断抽屉是否展开
    }

    private var preSwitchEnterpriseInfo: EnterpriseInfo? = null

    private lateinit var drawerCompanyAdapter: DrawerCompanyAdapter

    private fun initDrawLayout() {
        mDatabind.tvNickName.text = getAppViewModel().getMyUserInfo()?.nickName
        mDatabind.ivHeader.setImageHeaderUrl(getAppViewModel().getMyUserInfo()?.avatar)

        // INVISIBLE keeps the view's layout space. The position stays hidden unless the current
        // tenant's display keys include Post.
        mDatabind.tvPosition.visibility = View.INVISIBLE
        // With no current tenant, 0 is used as the map key.
        getAppViewModel().archOrgMap[getAppViewModel().currentTenantId.value ?: 0]?.let {

            // 设置组织架构基本信息内（岗位、工号）展示字段们
            it.internallyUserBaseInfoDisplayKeys?.forEach { key ->
                if (key.toInt() == UserInfoDisplayEnum.Post.value) {
                    mDatabind.tvPosition.visibility = View.VISIBLE
                    mDatabind.tvPosition.text =
                        getAppViewModel().getMyUserInfo()?.postName
                }
            }
        }

        mDatabind.left.setOnClickListener {
        }
        mDatabind.llStatus.setOnClickListener {
        }
        drawerCompanyAdapter = DrawerCompanyAdapter()
        mDatabind.recyclerView.layoutManager = LinearLayoutManager(this)
        mDatabind.recyclerView.adapter = drawerCompanyAdapter
        // Only entries with a positive tenantId are listed.
        drawerCompanyAdapter.setList(CacheUtil.getEnterpriseList()
            .filter { it.tenantId > 0 })
        drawerCompanyAdapter.setOnItemClickListener { _, _, position ->
            // 切换企业
            if (drawerCompanyAdapter.data[position].tenantId == getAppViewModel().currentTenantId.value
            ) {
                return@setOnItemClickListener
            }

            // A null status and NOTHING both count as no call, and both go straight to the switch
            // below.
            if (getEventViewModel().callPhoneStatus.value != null && getEventViewModel().callPhoneStatus.value != CallStatusType.NOTHING.type) {
                // 企业切换时, 如果电话在运行, 弹框提示
                showCommonAlertDialog(
                    getString(R.string.switch_company),
                    getString(R.string.calling_1),
                    rightClick = {
                        if (CallManager.checkIsCalling(false)) { // 正在通话
                            GroupVoiceCallManger.getInstance().stopCall(); // 结束通话
                        }
                        MessageCenter.getInstance().cancelAllMessage()
                        Handler(Looper.getMainLooper()).postDelayed({
                            showLoading()
                            // The chosen enterprise is stored before the request is sent.
                            preSwitchEnterpriseInfo = drawerCompanyAdapter.data[position]
                            getRequestLoginRegisterViewModel().selectEnterprise(
                                drawerCompanyAdapter.data[position].tenantId,
                                false
                            )
                        }, 1000)
                    },
                    leftClick = {

                    },
                    colorId = R.color.text_color_327edc
                )
            } else {
                showLoading()
                preSwitchEnterpriseInfo = drawerCompanyAdapter.data[position]
                getRequestLoginRegisterViewModel().selectEnterprise(
                    drawerCompanyAdapter.data[position].tenantId,
                    false
                )
            }
        }

        // 点击我的基础信息 去H5我的页面
        mDatabind.clUserInfo.setOnClickListener {
            mDatabind.drawerLayout.close()
            // The drawer closes even when there is no current tenant, but then no page opens.
            getAppViewModel().currentTenantId.value?.let {
                WebH5Activity.openActivity(
                    this,
                    it,
                    "myInfoEnter",
                    true
                )
            }
        }
        // 打开设置
        mDatabind.ivSetting.setOnClickListener {
            // Tablets swap in a fragment through the event model, and phones open a separate
            // container screen.
            if (App.instance.isPadDevice()) { // 平板
                getEventViewModel().selectFragment.postValue(FragmentBean(R.navigation.nav_setting, null))
            } else {
                startContainerActivity(SettingFragment::class.java.canonicalName)
            }
            mDatabind.drawerLayout.close()
        }
        // PC登录列表
        mDatabind.pcLogo.setOnClickListener {
            mDatabind.drawerLayout.close()
            if (App.instance.isPadDevice()) { // 平板
                getEventViewModel().selectFragment.postValue(FragmentBean(R.navigation.nav_pc_loginlist, null))
            } else {
                startContainerActivity(PcLoginListFragment::class.java.canonicalName)
            }
        }
        mDatabind.pcText.setOnClickListener {
            mDatabind.drawerLayout.close()
            if (App.instance.isPadDevice()) { // 平板
                getEventViewModel().selectFragment.postValue(FragmentBean(R.navigation.nav_pc_loginlist, null))
            } else {
                startContainerActivity(PcLoginListFragment::class.java.canonicalName)
            }
        }
        mDatabind.ivQrCode.setOnClickListener {
            startActivity(Intent(this@MainActivity, MyQRCodeActivity::class.java))
        }

        // 点击头像查看大图
        mDatabind.ivHeader.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("from", UpdateAvatarType.MeAvatar.type)
            // myTenantId is added only when user info is present.
            getAppViewModel().getMyUserInfo()?.let { myUserInfo ->
                bundle.putInt("myTenantId", myUserInfo.myTenantId)
            }

            (mp.a_2.a().b() as PreviewZoomMediaLoader).setDefultHeader(R.drawable.default_avatar)

            val wholeAvatar =
                UrlConfig.avatarUrl + getAppViewModel().getMyUserInfo()?.avatar
            com.previewlibrary.a_2.a(this@MainActivity)
                .t<PreviewPictureActivity?>(
                    PreviewPictureActivity::class.java,
                    bundle
                )
                .m(
                    PreviewPictureInfo(wholeAvatar)
                )
                .q(
                    PreviewPictureFragment::class.java
                )
                .o(false)
                .e(0)
                .k(false)
                .c(true)
                .p(com.previewlibrary.a_2.a_3.Dot)
                .r()
        }

        // 抽屉开关监听
        mDatabind.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Each time the drawer opens, the enterprise list, own user info and PC login list are
            // requested again.
            override fun onDrawerOpened(drawerView: View) {
                getEventViewModel().mainDrawerIsOpenEvent.postValue(true)
                isDrawerOpen = true
                getRequestLoginRegisterViewModel().getEnterprise(false) // 点击展开抽屉重新刷新企业数据
                getRequestLoginRegisterViewModel().getAllMe(false) // 点击展开抽屉重新刷新我的个人信息
                getRequestManageDeviceViewModel().getPcLoginList() // 点击展开抽屉重新获取pc
            }

            override fun onDrawerClosed(drawerView: View) {
                getEventViewModel().mainDrawerIsOpenEvent.postValue(false)
                isDrawerOpen = false
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })
    }

    private fun initIMListener() {
        V2TIMManager.getConversationManager().addConversationListener(v2TIMConversationListener)
    }

    private val v2TIMConversationListener: V2TIMConversationListener =
        object : V2TIMConversationListener() {

        }

    /**
     * 当通话时间更新时，更新UI显示
     */
    private fun onCallTimeUpdated(time: String) {
        // The value is always assigned on the UI thread, whatever thread reports the time.
        runOnUiThread {
            getEventViewModel().callFloatWindowText.value = time
        }
    }

    /**
     * 打开云盘
     */
    private fun openCloudDriveIfShared(activity: MainActivity) {
        val sharedContent = e_2.g()
        // A null or empty result skips everything below.
        if (!TextUtils.isEmpty(sharedContent)) {
            val isContainsDomain = UrlConfig.isUrlContainsAnyDomain(
                sharedContent!!,
                UrlConfig.internalShareDomains
            ) // 是否是内部链接
            // The link opens only when it matches an internal share domain and the tenant has
            // Cloud Drive enabled. Tenant 0 is checked when none is set.
            if (isContainsDomain != null && AppViewModel.isEnterpriseAppEnable(
                    getAppViewModel().currentTenantId.value ?: 0,
                    ApplicationType.CloudDrive
                )
            ) { // 如果是且公司开启了对应权限通过WebView打开对应地址
                // Called only when the link is about to open.
                e_2.a()
                WebCloudActivity.openActivity(
                    activity,
                    getAppViewModel().currentTenantId.value ?: 0,
                    sharedContent,
                    isContainsDomain
                )
            }
        }
    }

    /**
     * 提醒刷新
     */
    private fun refreshReminders(activity: MainActivity) {
        // Activity未销毁时才刷新
        if (!activity.isDestroyed) {
            // Both requests are skipped once the activity is destroyed.
            activity.getRequestCalendarViewModel().getTodoReminder() // 获取待办提醒
            activity.getRequestCalendarViewModel().getScheduleReminder() // 获取日程提醒
        }
    }

    /**
     * 合并相同通话的状态列表
     */
    private fun mergeUserCallStatusBean(callStatusList: List<UserCallStatusBean>): List<UserCallStatusBean> {
        // Collapses entries that share channelName, callTime, userId and externalUserId into one
        // bean whose receiverIdList holds every receiverId. For example, three entries for the
        // same channel, time and users with receivers 7, 8 and 9 become one bean with [7, 8, 9].
        // The kept bean is the first one seen, and input beans are changed in place.
        val resultList = mutableMapOf<String, UserCallStatusBean>()

        callStatusList.forEach { bean ->
            // channelName、callTime、userId和externalUserId都相同时合并
            val key = "${bean.channelName}_${bean.callTime}_${bean.userId}_${bean.externalUserId}"

            if (resultList.containsKey(key)) {
                // 存在相同key，将receiverId添加到receiverIdList
                val existingBean = resultList[key]
                existingBean?.receiverIdList?.add(bean.receiverId)
            } else {
                // 不存在，初始化receiverIdList
                bean.receiverIdList = mutableListOf(bean.receiverId)
                resultList[key] = bean
            }
        }

        // mutableMapOf keeps insertion order, so the result follows the order in which each key
        // first appears. An empty input gives an empty list.
        return resultList.values.toMutableList()
    }
}
