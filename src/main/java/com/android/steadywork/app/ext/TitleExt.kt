package com.android.steadywork.app.ext

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.android.steadywork.R
import com.yz.fastimage.FastImageView

/**
 * A page's title bar (layout_title): the title, the named icons left and right and what a tap on
 * each does; isWhite shows white text on the app's colour, else dark text on white.
 */
fun RelativeLayout.init(
    title: String,
    leftIcon: String,
    rightIcon: String,
    leftBlock: () -> Unit = {},
    rightBlock: () -> Unit = {},
    isWhite: Boolean = false
) {
    setBackgroundResource(if (isWhite) R.color.text_color_327edc else R.color.bg_color_FFFFFF)
    findViewById<TextView>(R.id.tv_title).apply {
        text = title
        setTextColor(ContextCompat.getColor(context, if (isWhite) R.color.bg_color_FFFFFF else R.color.ui_text_main))
    }
    findViewById<FastImageView>(R.id.iv_left).apply {
        setImageName(leftIcon)
        setOnClickListener { leftBlock() }
    }
    findViewById<FastImageView>(R.id.iv_right).apply {
        setImageName(rightIcon)
        setOnClickListener { rightBlock() }
    }
}

/** A title bar whose left icon runs [onClose] and then closes [activity]. */
fun RelativeLayout.initClose(
    activity: Activity,
    title: String,
    backgroundColor: Int,
    leftIcon: String,
    titleColor: Int,
    onClose: () -> Unit = {}
) {
    init(title, leftIcon, "", leftBlock = {
        onClose()
        activity.finish()
    })
    setBackgroundResource(backgroundColor)
    findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(activity, titleColor))
}

/** The actions on a collected message: [onAction] hears the index picked, 0 forward, 1 remove. */
fun collectActionDialog(activity: Activity, onAction: (Int) -> Unit) {
    AlertDialog.Builder(activity)
        .setItems(activity.resources.getStringArray(R.array.collect_actions)) { _, which -> onAction(which) }
        .show()
}
