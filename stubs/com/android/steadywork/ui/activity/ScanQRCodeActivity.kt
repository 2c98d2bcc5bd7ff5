// Stand-in for the app's camera QR scanner (a device): a plain screen that takes the scanned code
// in a field and hands it on as a PC's QR log-in code (its clientId) to WebServerLoginActivity.
package com.android.steadywork.ui.activity

import android.content.Intent
import android.os.Bundle
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.databinding.ActivityScanQrCodeBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** The scanner: it stays open until eventViewModel.finishActivity names it. */
class ScanQRCodeActivity : BaseActivity<BaseViewModel, ActivityScanQrCodeBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.btnScan.setOnClickListener {
            val code = mDatabind.etCode.text.toString().trim()
            if (code.isNotEmpty()) {
                startActivity(Intent(this, WebServerLoginActivity::class.java).putExtra("clientId", code))
            }
        }
    }

    override fun createObserver() {
        super.createObserver()
        eventViewModel.finishActivity.observe(this) {
            if (it == javaClass.simpleName) finish()
        }
    }
}
