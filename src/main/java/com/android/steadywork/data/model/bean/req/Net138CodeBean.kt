package com.android.steadywork.data.model.bean.req

/** Posted when the server answers 138 (the company's application is not open): the apps are reloaded with it attached. */
class Net138CodeBean
