package com.android.steadywork.ui.adapter.login

import com.android.steadywork.R
import com.android.steadywork.data.model.bean.EnterpriseInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The companies to log in to on the PC: each one's name, the one of selectedTenantId marked. */
class WebServerLoginCompanyAdapter :
    BaseQuickAdapter<EnterpriseInfo, BaseViewHolder>(R.layout.item_web_server_login_company) {
    var selectedTenantId = 0

    override fun convert(holder: BaseViewHolder, item: EnterpriseInfo) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.isSelected = item.tenantId == selectedTenantId
    }
}
