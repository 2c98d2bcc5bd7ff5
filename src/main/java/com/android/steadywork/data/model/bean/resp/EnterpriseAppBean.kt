package com.android.steadywork.data.model.bean.resp

/** An application a company has opened (ApplicationType type), with the IM group its notices come in. */
class EnterpriseAppBean {
    var tenantId: Int = 0
    var applicationType: Int = 0
    var imGroupID: String = ""

    companion object {
        /** Application types this app leaves out of its app list. */
        val ignoreEnterpriseAppList: MutableList<Int> = ArrayList()

        /** The image name (FastImageView) of an application type's icon. */
        @JvmStatic
        fun getIcon(applicationType: Int): String = "app_icon_$applicationType.png"
    }
}
