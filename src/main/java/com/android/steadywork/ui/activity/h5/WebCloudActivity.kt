package com.android.steadywork.ui.activity.h5

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.databinding.ActivityWebBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * A cloud drive web page (e.g. a shared cloud link), opened for a company. The web view loads the
 * URL; the title shows the URL, then the loaded page's title, and the subtitle the internal share
 * domain the link was found to belong to, when one is given.
 */
class WebCloudActivity : BaseActivity<BaseViewModel, ActivityWebBinding>() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        val url = intent.getStringExtra("url").orEmpty()
        val domain = intent.getStringExtra("domain").orEmpty()
        mDatabind.tvTitle.text = url
        mDatabind.tvSubtitle.text = domain
        mDatabind.tvSubtitle.isVisible = domain.isNotEmpty()
        mDatabind.webView.settings.javaScriptEnabled = true
        mDatabind.webView.webViewClient = WebViewClient()
        mDatabind.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                if (!title.isNullOrEmpty()) {
                    mDatabind.tvTitle.text = title
                }
            }
        }
        mDatabind.webView.loadUrl(url)
    }

    companion object {
        fun openActivity(context: Context, tenantId: Int, url: String, domain: String = "") {
            context.startActivity(
                Intent(context, WebCloudActivity::class.java)
                    .putExtra("tenantId", tenantId)
                    .putExtra("url", url)
                    .putExtra("domain", domain)
            )
        }
    }
}
