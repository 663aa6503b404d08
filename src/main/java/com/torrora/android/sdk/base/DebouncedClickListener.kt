package com.torrora.android.sdk.base

import android.os.SystemClock
import android.view.View

/** Ignores a click that comes within 800 ms of the last one it let through. */
class DebouncedClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < 800L) {
            return
        }
        lastClick = now
        onClick.invoke(v)
    }
}
