package com.android.steadywork.data.model.enums

/** The user's role in a company (the member's userType). */
enum class UserType(val type: Int) {
    Employee(2)
}
