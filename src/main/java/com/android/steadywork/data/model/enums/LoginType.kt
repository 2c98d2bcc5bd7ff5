package com.android.steadywork.data.model.enums

/** How the user signs in. */
enum class LoginType(val type: Int) {
    Steady(1)
}
