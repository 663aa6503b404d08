/*
 * A FragmentActivity base that MvpBaseActivity builds on; it adds nothing.
 */
package com.torrora.android.sdk.base

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity()
