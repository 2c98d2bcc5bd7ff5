package com.android.steadywork.ui.adapter.friend

import android.widget.CheckBox
import com.android.steadywork.R
import com.android.steadywork.data.model.bean.contact.ContactUserBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Users grouped by the first letter of their names (any other first character: "#", last), a row
 * each with the name and the post. The item decorations draw each group's name above its first row
 * (isGroupHeader and getGroupName take an index into data). With picked set, each row also shows
 * whether the user is picked.
 */
open class BaseAdapter<T : ContactUserBean> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_contact_user) {
    /** imUserIds of the picked users; null for a list that picks none. */
    var picked: MutableSet<String>? = null

    open fun groupOf(item: T): String =
        item.nickName.firstOrNull()?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"

    /** The order of the rows: group by group, "#" last, by name within a group. */
    open val order: Comparator<T> = compareBy({ groupOf(it) == "#" }, { groupOf(it) }, { it.nickName })

    fun setUsers(users: List<T>) = setList(users.sortedWith(order))

    /** The second line of a row. */
    open fun info(item: T): String? = item.postName

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tv_name, item.nickName)
        holder.setText(R.id.tv_info, info(item))
        holder.setGone(R.id.cb_pick, picked == null)
        holder.getView<CheckBox>(R.id.cb_pick).isChecked = picked?.contains(item.imUserId) == true
    }

    /** The group of the row at data index position; "" past the data. */
    fun getGroupName(position: Int): String = data.getOrNull(position)?.let { groupOf(it) } ?: ""

    /** Whether the row at data index position starts its group; false past the data. */
    fun isGroupHeader(position: Int): Boolean =
        position in data.indices && (position == 0 || getGroupName(position) != getGroupName(position - 1))
}
