package com.android.steadywork.data.model.bean

/** One PC device the user is signed in on; the main drawer shows the PC mark while there is any. */
class ContactInfoBean
