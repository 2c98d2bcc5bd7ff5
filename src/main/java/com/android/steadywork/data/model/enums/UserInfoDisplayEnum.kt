package com.android.steadywork.data.model.enums

/** A field of the user card a company shows (its internallyUserBaseInfoDisplayKeys). */
enum class UserInfoDisplayEnum(val value: Int) {
    Post(1)
}
