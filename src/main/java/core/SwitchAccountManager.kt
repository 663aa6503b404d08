/*
 * Keeps one switch-account event listener for the whole process; @Volatile makes a listener set on
 * one thread visible to other threads.
 */
package core

import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener

/** Holds the game's switch-account listener. */
object SwitchAccountManager {
    @Volatile
    private var eventListener: SwitchAccountEventTraceListener? = null

    @JvmStatic
    fun getEventListener(): SwitchAccountEventTraceListener? = eventListener

    @JvmStatic
    fun setEventListener(listener: SwitchAccountEventTraceListener?) {
        eventListener = listener
    }
}
