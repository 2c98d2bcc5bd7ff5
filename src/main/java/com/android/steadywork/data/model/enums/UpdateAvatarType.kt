package com.android.steadywork.data.model.enums

/** Whose avatar the picture preview shows (its "from" argument). */
enum class UpdateAvatarType(val type: Int) {
    MeAvatar(1)
}
