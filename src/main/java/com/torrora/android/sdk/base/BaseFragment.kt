package com.torrora.android.sdk.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    /** Back on this page: true when the page handled it. */
    open fun onBackPressed(): Boolean = false
}
