package com.android.steadywork.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.event.AppViewModel
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.ext.showToast
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.app.util.CountryUtil
import com.android.steadywork.app.util.ToastUtil
import com.android.steadywork.app.widget.watermaster.WaterMarkManager
import com.android.steadywork.data.model.bean.ContactInfoBean
import com.android.steadywork.data.model.bean.CountryRespBean
import com.android.steadywork.data.model.bean.EnterpriseAppBean
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.android.steadywork.data.model.bean.FragmentBean
import com.android.steadywork.data.model.bean.UserInfo
import com.android.steadywork.data.model.bean.config.WaterMarkBean
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.req.Net138CodeBean
import com.android.steadywork.data.model.enums.ApplicationType
import com.android.steadywork.data.model.enums.UserInfoDisplayEnum
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.activity.h5.WebCloudActivity
import com.android.steadywork.ui.adapter.me.DrawerCompanyAdapter
import com.android.steadywork.ui.fragment.calendar.MeetingDetailFragment
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.mapping.TenantImUserIdMapping
import com.meeting.data.enum_.CallType
import com.meeting.data.model.MeetingCallingTypeReq
import com.meeting.data.model.SimpleInfoBean
import java.util.Locale
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.parseStateAndRequestAttachedParameters
import me.hgj.jetpackmvvm.ext.util.toJson
import me.hgj.jetpackmvvm.state.ResultState
import u7.LogUtil

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    private lateinit var drawerCompanyAdapter: DrawerCompanyAdapter

    private var preSwitchEnterpriseInfo: EnterpriseInfo? = null

    companion object {
        var isDrawerOpen = false
    }

    private fun observeMeetingCall(activity: MainActivity, resultState: ResultState<SimpleInfoBean>) {
        activity.parseState(resultState, {
            activity.requestRealTimeViewmodel.setMeetingCallType(
                it.meetingId,
                MeetingCallingTypeReq(CallType.RejectByBusy.type, arrayListOf())
            )
        })
    }

    private fun observeFragmentNavigation(activity: MainActivity, bean: FragmentBean?) {
        if (bean?.navigationID==0){
            //将R.id.fragment_left_main_pad里面的fragment移除掉
            val fragmentManager = activity.supportFragmentManager
            val fragment = fragmentManager.findFragmentById(R.id.fragment_left_main_pad)
            if (fragment != null) {
                Log.e("TAG", "移除R.id.fragment_left_main_pad里面的fragment: $fragment")
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    private fun observeEnterpriseApps(activity: MainActivity, resultState: ResultState<MutableList<EnterpriseAppBean>>) {
        if (activity.isDestroyed)return
        activity.parseStateAndRequestAttachedParameters(resultState,{ response, param ->
            appViewModel.applyEnterpriseAppListResponse(response)
            Log.e("231123131231231", "response = $response")
            if (param is Net138CodeBean){
                Log.e("138138", "param = ${param.toJson()}")
                ToastUtil.showToast(R.string.app_no_open)
                val intent = Intent(activity, MainActivity::class.java)
                activity.startActivity(intent)
                eventViewModel.changeMainTabBarIndex.value = 0
            }
        },{ e, _ ->
            activity.showToast(e)
        })
    }

    // Reloads the enterprise apps, attaching the code bean to the request
    private fun observeNet138Code(activity: MainActivity, bean: Net138CodeBean) {
        Log.e("138138", "111111111111111")
        activity.requestUserViewModel.getEnterpriseApp(requestParam = bean)
    }

    private fun observeScreenWidth(activity: MainActivity, width: Int?) {
        activity.setLayoutHeightToScreenHeight(width!!)
    }

    private fun observePcLogoVisibility(activity: MainActivity, resultState: ResultState<MutableList<ContactInfoBean>>) {
        activity.parseState(resultState, {
            if (it.isEmpty()) {
                activity.mDatabind.pcLogo.visibility = View.GONE
                activity.mDatabind.pcText.visibility = View.GONE
            } else {
                activity.mDatabind.pcLogo.visibility = View.VISIBLE
                activity.mDatabind.pcText.visibility = View.VISIBLE
            }
        }, {
            activity.mDatabind.pcLogo.visibility = View.GONE
            activity.mDatabind.pcText.visibility = View.GONE
        })
    }

    private fun observeUserInfoList(activity: MainActivity, resultState: ResultState<MutableList<UserInfo>>) {
        activity.parseState(resultState, {
            CacheUtil.setMyUserInfoList(it)
            TenantImUserIdMapping.tenantIdImUserIdMap.clear()
            val userInfoMap = HashMap<Int, ContactUserBean>()
            it.forEach {
                userInfoMap[it.tenantId] = it
                TenantImUserIdMapping.tenantIdImUserIdMap[it.tenantId] = it.imUserId
            }
            appViewModel.userInfoMap.value = userInfoMap
            val userInfo = appViewModel.getMyUserInfo(appViewModel.currentTenantId.value ?: 0)
            userInfo?.let { activity.showDrawerUserInfo(it) }
            activity.requestLoginRegisterViewModel.getWaterMarkInfo()
        })
    }

    private fun observeDrawerLockMode(activity: MainActivity, isLocked: Boolean) {
        activity.mDatabind.drawerLayout.setDrawerLockMode(if (isLocked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    private fun observeDrawerState(activity: MainActivity, isOpen: Boolean) {
        if (isOpen && !activity.mDatabind.drawerLayout.isOpen) {
            activity.mDatabind.drawerLayout.openDrawer(GravityCompat.START)
            activity.mDatabind.tvNickName.text = appViewModel.getMyUserInfo()?.nickName
            activity.mDatabind.ivHeader.setImageHeaderUrl(appViewModel.getMyUserInfo()?.avatar)
            activity.mDatabind.tvPosition.visibility = View.INVISIBLE
            appViewModel.archOrgMap[appViewModel.currentTenantId.value ?: 0]?.internallyUserBaseInfoDisplayKeys?.let {
                it.forEach {
                    when(it.toInt()){
                        UserInfoDisplayEnum.Post.value->{
                            activity.mDatabind.tvPosition.visibility = View.VISIBLE
                            activity.mDatabind.tvPosition.text=appViewModel.getMyUserInfo()?.postName
                        }
                    }
                }
            }
        } else if (!isOpen && activity.mDatabind.drawerLayout.isOpen) {
            activity.mDatabind.drawerLayout.close()
        }
    }

    private fun observeEnterpriseList(activity: MainActivity, resultState: ResultState<MutableList<EnterpriseInfo>>) {
        activity.parseState(resultState,{
            val itr=it
            if (itr.size>1){
                itr.sortByDescending {
                    it.tenantId
                }
            }
            appViewModel.enterpriseList.value= itr
            activity.deleteConversation()
            CacheUtil.setEnterpriseList(itr)
            val currentTenantId = appViewModel.currentTenantId.value
            itr.find { it.tenantId == currentTenantId }?.let { CacheUtil.setCurrentEnterprise(it) }
            activity.drawerCompanyAdapter.setList(itr.filter { it.tenantId > 0 })
        },{
            activity.showToast(it)
        })
    }

    private fun observeSwitchUser(activity: MainActivity, resultState: ResultState<UserInfo>) {
        activity.parseState(resultState,{
            activity.dismissLoading()
            activity.preSwitchEnterpriseInfo?.run {
                appViewModel.currentTenantId.value = tenantId
                CacheUtil.setCurrentEnterprise(this)
            }
            activity.showDrawerUserInfo(it)
            WaterMarkManager.instance.init()
            activity.drawerCompanyAdapter.notifyDataSetChanged()
        },{
            activity.dismissLoading()
            activity.showToast(it)
        })
    }

    private fun observeWaterMarks(activity: MainActivity, resultState: ResultState<MutableList<WaterMarkBean>>) {
        if (activity.isDestroyed)return
        activity.parseState(resultState,{
            val list= arrayListOf<WaterMarkBean>()
            list.addAll(it)
            if (list.isNotEmpty()){
                WaterMarkManager.instance.setMarkList(list)
            }else{
                WaterMarkManager.instance.setMarkList(null)
            }
        },{
            WaterMarkManager.instance.setMarkList(null)
            activity.showToast(it)
        })
    }

    private fun observeOpenPageByScheme(activity: MainActivity, uri: Uri?) {
        if (uri==null)return
        eventViewModel.openPageBySchemeEvent.value=null
        LogUtil.d("openPageBySchemeObserver", "host:${uri.host}")
        try {
            when (uri.host?.lowercase(Locale.ROOT)) {
                "card" -> {

                }
                "cloudshare" -> {
                    val url = uri.getQueryParameter("url") ?: ""
                    if (url.isNotEmpty()) {
                        val currentTenantId = appViewModel.currentTenantId.value ?: 0
                        if (!AppViewModel.isEnterpriseAppEnable(currentTenantId, ApplicationType.CloudDrive)){
                            return
                        }
                        WebCloudActivity.openActivity(activity,currentTenantId,url)
                    }
                }
            }
            // 视讯会议
            uri.getQueryParameter("meetingNum")?.let {
                if (!CacheUtil.isEnterpriseAppEnable(ApplicationType.Meeting)) {
                    ToastUtil.showToast(R.string.app_no_open)
                    return
                }
                val bundle = Bundle()
                bundle.putString("meetingNum", it)
                activity.startContainerActivity(MeetingDetailFragment::class.java.canonicalName, bundle)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun observeCountryList(activity: MainActivity, resultState: ResultState<MutableList<CountryRespBean>>) {
        activity.parseState(resultState, {
            appViewModel.countryList.clear()
            it.forEach {
                CountryUtil.getCountry(it.countryCode)?.let {
                    appViewModel.countryList.add(it)
                }
            }
        }, {
        })
    }

    private fun saveToken(token: String?) {
        CacheUtil.setToken(token)
    }
}
