package com.android.steadywork.data.model.enums

/** The app's light/dark setting; FollowSystem is the default (0). */
enum class SystemStyleType(val type: Int) {
    FollowSystem(0),
    Dark(1),
    Light(2)
}
