package com.android.steadywork.data.model.enums

/** Where an account was registered from. */
enum class RegisterChannelType(val type: Int) {
    Steady(1)
}
