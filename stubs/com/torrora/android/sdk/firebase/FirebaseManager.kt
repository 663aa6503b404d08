/*
 * Stand-in for the SDK's Firebase analytics and messaging, which can't be had here: it keeps the
 * events it is given in memory and hands messages to the game's callback. Not Firebase.
 */
package com.torrora.android.sdk.firebase

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseManager private constructor() {
    class Event(val name: String, val params: Bundle)

    fun interface MessageCallback {
        fun onMessage(message: String)
    }

    private val events = mutableListOf<Event>()
    private var messageCallback: MessageCallback? = null

    fun logCustomEvent(name: String, bundle: Bundle) {
        Log.d("FirebaseStandIn", "event $name $bundle")
        synchronized(events) { events.add(Event(name, Bundle(bundle))) }
    }

    fun events(): List<Event> = synchronized(events) { events.toList() }

    fun setMessageCallback(callback: MessageCallback?) {
        messageCallback = callback
    }

    /** A push message arriving: handed to the game's callback. */
    fun onMessageReceived(message: String) {
        messageCallback?.onMessage(message)
    }

    companion object {
        private val instance = FirebaseManager()

        @JvmStatic
        fun getInstance(context: Context): FirebaseManager = instance
    }
}
