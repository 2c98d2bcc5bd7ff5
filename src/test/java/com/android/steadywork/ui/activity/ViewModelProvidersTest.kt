/*
 * Checks small provider objects used to build view models lazily. For an activity, the three
 * providers given to ViewModelLazy must yield the same Counter that ViewModelProvider returns for
 * that activity, and an extras producer must be passed through. For a fragment, the lambdas must
 * return their owner, and they must read the owner function on every call rather than once at
 * construction.
 */
package com.android.steadywork.ui.activity

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.android.steadywork.ui.fragment.cloud.ViewModelsFragmentLambda
import com.android.steadywork.ui.fragment.cloud.ViewModelsStoreLambda
import com.android.steadywork.ui.fragment.message.FirstFragmentProvider
import com.android.steadywork.ui.fragment.message.FirstStoreProvider
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * An empty ViewModel, used only as a key type for identity checks.
 */
class Counter : ViewModel()

@RunWith(RobolectricTestRunner::class)
class ViewModelProvidersTest {
    @Test
    fun activityProvidersGiveTheActivitysOwnViewModel() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val lazy = ViewModelLazy(Counter::class, ViewModelStoreProvider2(activity),
            ViewModelProviderFactory4(activity), CreationExtrasProvider3(null, activity))
        // Sharing one instance shows that the store and factory providers both resolve to the
        // activity's own store.
        assertSame(ViewModelProvider(activity)[Counter::class.java], lazy.value)
        val extras = MutableCreationExtras()
        // A non-null producer's extras are returned as is. The null case above instead has to
        // produce extras that still give the activity's view model.
        assertSame(extras, CreationExtrasProvider3({ extras }, activity)())
    }

    @Test
    fun fragmentProvidersReadTheOwnerAtEachCall() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        assertSame(fragment, ViewModelsFragmentLambda(fragment)())
        assertSame(fragment, FirstFragmentProvider(fragment)())
        var owner: () -> androidx.lifecycle.ViewModelStoreOwner = { fragment }
        val store = ViewModelsStoreLambda { owner() }
        val first = FirstStoreProvider { owner() }
        assertSame(fragment.viewModelStore, store())
        // Swapping the owner after both providers exist shows that each call reads the owner anew.
        // Both then return the activity's store.
        owner = { activity }
        assertSame(activity.viewModelStore, store())
        assertSame(activity.viewModelStore, first())
    }
}
