// Stand-in for JetpackMvvm (not served by any registry): the view model base class.
package me.hgj.jetpackmvvm.base.viewmodel

import androidx.lifecycle.ViewModel
import me.hgj.jetpackmvvm.callback.livedata.UnPeekLiveData

open class BaseViewModel : ViewModel() {
    /** Loading dialog requests: the message to show, or null to dismiss. */
    val loadingChange = UnPeekLiveData<String?>()
}
