package com.android.steadywork.ui.activity.h5

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import com.android.steadywork.app.base.BaseActivity
import com.android.steadywork.databinding.ActivityWebBinding
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * A web page of the company's H5 pages (e.g. "myInfoEnter", the user's own info), opened for a
 * company. The title shows the page, then the loaded page's title; a page given as a URL is loaded
 * in the web view.
 */
class WebH5Activity : BaseActivity<BaseViewModel, ActivityWebBinding>() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        val page = intent.getStringExtra("page").orEmpty()
        mDatabind.tvTitle.text = page
        mDatabind.tvTitle.isVisible = intent.getBooleanExtra("isShowTitle", true)
        mDatabind.webView.settings.javaScriptEnabled = true
        mDatabind.webView.webViewClient = WebViewClient()
        mDatabind.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                if (!title.isNullOrEmpty()) {
                    mDatabind.tvTitle.text = title
                }
            }
        }
        if (Uri.parse(page).scheme != null) {
            mDatabind.webView.loadUrl(page)
        }
    }

    companion object {
        fun openActivity(context: Context, tenantId: Int, page: String, isShowTitle: Boolean) {
            context.startActivity(
                Intent(context, WebH5Activity::class.java)
                    .putExtra("tenantId", tenantId)
                    .putExtra("page", page)
                    .putExtra("isShowTitle", isShowTitle)
            )
        }
    }
}
