package com.android.steadywork.app.event

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.steadywork.data.model.bean.FragmentBean
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.android.steadywork.data.model.bean.req.Net138CodeBean
import com.android.steadywork.data.model.enums.CallStatusType
import com.im.imsdk.bean.message.SystemMessageBean
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData

/**
 * App-wide events between screens. Events are UnPeekLiveData: an observer added later does not
 * get an old event again. The call state is plain LiveData: it is read as it stands.
 */
class EventViewModel : ViewModel() {
    val callPhoneStatus = MutableLiveData(CallStatusType.NOTHING.type)
    val callFloatWindowText = MutableLiveData<String>()
    val callRemoteUser = MutableLiveData<ContactUserBean?>()
    val callRemoteUserId = MutableLiveData<String>()
    val callIsMinimized = MutableLiveData<Boolean>()
    val callChannel = MutableLiveData<String>()
    val drawerLayoutWidth = MutableLiveData<Int>()

    val mainDrawerOpenEvent = UnPeekLiveData<Boolean>()
    val mainDrawerIsOpenEvent = UnPeekLiveData<Boolean>()
    val mainDrawerLockEvent = UnPeekLiveData<Boolean>()
    val selectFragment = UnPeekLiveData<FragmentBean?>()
    /** The page PadFullScreenActivity shows across the pad's screen. */
    val selectPadMainFullScreen = UnPeekLiveData<FragmentBean?>()
    val showScheduleReminderDialog = UnPeekLiveData<Boolean>()
    val showTodoReminderDialog = UnPeekLiveData<Boolean>()
    val changeMainTabBarIndex = UnPeekLiveData<Int>()
    val refreshEmailFragmentEvent = UnPeekLiveData<Boolean>()
    val openPageBySchemeEvent = UnPeekLiveData<Uri>()
    val nowClickChatMessage = UnPeekLiveData<Any?>()
    val contactLoadCompletedEvent = UnPeekLiveData<Boolean>()
    val net138CodeEvent = UnPeekLiveData<Net138CodeBean>()
    val switchCompanySuccess = UnPeekLiveData<Boolean>()
    /** The IM SDK deleted the messages of the IM server's deletion notice. */
    val groupMessageDelete = UnPeekLiveData<SystemMessageBean>()

    /** The simple name of an activity that is to finish. */
    val finishActivity = UnPeekLiveData<String>()
}
