package com.android.steadywork.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.android.steadywork.R
import com.android.steadywork.app.config.AppConfig
import com.android.steadywork.app.util.CacheUtil
import com.android.steadywork.databinding.PopupSwitchConfigUrlBinding
import com.lxj.xpopup.core.BasePopupView

/**
 * Lets the user pick which server config to start from: AppConfig.CONFIG_URL or
 * AppConfig.CONFIG_URL_CN, the one in use checked. Confirming stores the choice as the config
 * country code ("CN" for CONFIG_URL_CN, else the default code) and calls [CallBack.onConfirm].
 */
class SwitchConfigUrlPopup(context: Context, private val callBack: CallBack) : BasePopupView(context) {

    interface CallBack {
        fun onConfirm()
    }

    private val binding = PopupSwitchConfigUrlBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.rbConfigUrl.text = AppConfig.CONFIG_URL
        binding.rbConfigUrlCn.text = AppConfig.CONFIG_URL_CN
        binding.rgConfigUrl.check(
            if (CacheUtil.getConfigCountryCode() == "CN") R.id.rb_config_url_cn else R.id.rb_config_url
        )
        binding.btnCancel.setOnClickListener {
            dismiss()
        }
        binding.btnConfirm.setOnClickListener {
            if (binding.rgConfigUrl.checkedRadioButtonId == R.id.rb_config_url_cn) {
                CacheUtil.setConfigCountryCode("CN")
            } else {
                CacheUtil.setConfigCountryCode(AppConfig.defaultCountryCode)
            }
            dismiss()
            callBack.onConfirm()
        }
    }
}
