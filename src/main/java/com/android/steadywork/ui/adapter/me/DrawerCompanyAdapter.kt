package com.android.steadywork.ui.adapter.me

import com.android.steadywork.R
import com.android.steadywork.app.appViewModel
import com.android.steadywork.app.config.UrlConfig
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.yz.fastimage.FastImageView

/**
 * The user's companies, as the main drawer lists them: each one's logo and name, the current
 * company (appViewModel.currentTenantId) marked.
 */
class DrawerCompanyAdapter :
    BaseQuickAdapter<EnterpriseInfo, BaseViewHolder>(R.layout.item_drawer_company) {

    override fun convert(holder: BaseViewHolder, item: EnterpriseInfo) {
        holder.setText(R.id.tv_company_name, item.name)
        // A company without a logo of its own shows the default one.
        val logoUrl = item.logoUrl
        holder.getView<FastImageView>(R.id.iv_company_logo).setImageName(
            if (logoUrl.isNullOrEmpty() || logoUrl == "default_avatar.png") "default_avatar.png"
            else UrlConfig.avatarUrl + logoUrl
        )
        holder.setGone(R.id.iv_current, item.tenantId != appViewModel.currentTenantId.value)
    }
}
