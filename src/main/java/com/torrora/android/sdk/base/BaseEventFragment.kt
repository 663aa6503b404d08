package com.torrora.android.sdk.base

import event.EventBus

/** Receives EventBus events in its @Subscribe methods while started. */
open class BaseEventFragment : BaseFragment() {
    override fun onStart() {
        super.onStart()
        EventBus.getInstance().register(this)
    }

    override fun onStop() {
        EventBus.getInstance().unregister(this)
        super.onStop()
    }
}
