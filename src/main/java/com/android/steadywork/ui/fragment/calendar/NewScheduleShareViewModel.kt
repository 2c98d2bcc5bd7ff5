package com.android.steadywork.ui.fragment.calendar

import androidx.lifecycle.ViewModel

/** State shared by the pages that share a message on (a collected one's detail). */
class NewScheduleShareViewModel : ViewModel()
