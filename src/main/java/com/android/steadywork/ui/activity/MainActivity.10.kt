package com.android.steadywork.ui.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.doOnLayout
import androidx.core.view.doOnNextLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.WindowInfoTracker
import com.android.steadywork.R
import com.android.steadywork.app.App
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.constant.Constants
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.ext.isPadDevice
import com.android.steadywork.databinding.ActivityMainBinding
import com.android.steadywork.ui.fragment.MainFragment
import com.android.steadywork.ui.fragment.PadMainFragment
import com.android.steadywork.viewmodel.state.MainViewModel
import com.im.imsdk.event.IMEventManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import w60.c_2

class MainActivity : BaseActivity<MainViewModel, ActivityMainBinding>() {

    companion object {
        var isDrawerOpen = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (App.instance.isPadDevice()) {
            lifecycleScope.launch {
                // 等待布局根据新配置重新测量后再读取宽度
                delay(100)
                // Runs at once if the container is laid out with no pending layout, otherwise
                // after the next pass, so the posted width matches the new configuration.
                mDatabind.fragmentContainer.doOnLayout {
                    // postValue hands the width to observers on the main thread; if several posts
                    // land before delivery, only the last is seen.
                    eventViewModel.drawerLayoutWidth.postValue(it.width)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e("TAG", "MainActivity: onCreate  ${this}")
        lifecycleScope.launch {
            WindowInfoTracker.getOrCreate(this@MainActivity)
                .windowLayoutInfo(this@MainActivity)
                .collect { newLayoutInfo ->
                    uiState.foldDeviceState.value = newLayoutInfo.isTableTopPosture
                }
            uu.k_2.A(
                WindowInfoTracker.getOrCreate(this@MainActivity)
                    .windowLayoutInfo(this@MainActivity)
            ) { newLayoutInfo ->
                Log.e("TAG", "windowLayoutInfo: $newLayoutInfo")
            }
        }
        if (App.isFoldable() && App.instance.isPadDevice()) {
            findViewById<Guideline>(R.id.guideline).setGuidelinePercent(Constants.PAD_MAIN_RATIO) //设置分割线的位置
            findViewById<View>(R.id.guidelineview).layoutParams.width = 1 //设置分割线的宽度
            val frameLayout = findViewById<FrameLayout>(R.id.fragment_left_main_pad)
            val params = frameLayout.layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = 0 //设置右侧fragment左侧的间距
        }

        val displayMetrics: DisplayMetrics = resources.displayMetrics
        // Pixels divided by density give dp, e.g. 1600 px at density 2.0 is 800 dp.
        val dpWidth: Float = displayMetrics.widthPixels / displayMetrics.density
        val dpHeight: Float = displayMetrics.heightPixels / displayMetrics.density
        val dpMin = dpWidth.coerceAtMost(dpHeight)
        val mContext: Context = this
        if (mContext.isPadDevice()) { //当前是PAD模式
            Log.e("TAG", "当前PAD模式")

            val fragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            // Fragments restored after recreation are already in their containers, so each one is
            // added only when its container is empty; otherwise a second copy would stack on top.
            if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                Log.e("TAG", "左侧加载: MainFragment")
                fragmentTransaction.add(R.id.fragment_container, MainFragment()) //左侧用手机的MainFragment
            }
            if (fragmentManager.findFragmentById(R.id.fragment_left_main_pad) == null) {
                Log.e("TAG", "右侧侧加载: PadMainFragment")
                fragmentTransaction.add(R.id.fragment_left_main_pad, PadMainFragment()) //右侧使用PAD版MainFragment
            }
            fragmentTransaction.commit()

            val fragmentContainerLayout = mDatabind.fragmentContainer
            // 监听布局绘制完毕的回调
            if (fragmentContainerLayout.isLaidOut && !fragmentContainerLayout.isLayoutRequested) {
                eventViewModel.drawerLayoutWidth.postValue(fragmentContainerLayout.width)
            } else {
                fragmentContainerLayout.doOnNextLayout {
                    eventViewModel.drawerLayoutWidth.postValue(it.width)
                }//监听页面布局
            }

        } else { //当前是PHONE模式
            Log.e("TAG", "当前Phone模式")
        }
        c_2.f().v(this)
        IMEventManager.register(this)
        registerNetWorkChangeReceiver()

        // onCreateLambda6 runs on a separate thread, so any view work it does must be posted back
        // to the main thread.
        Thread { onCreateLambda6() }.start()
    }
}
