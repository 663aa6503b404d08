package com.torrora.android.sdk.pay

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import event.EventBus
import model.NamedData
import network.ApiClient
import network.ParamUtils
import org.json.JSONObject

/**
 * Polls the order status off the main thread and posts a success or cancel event on the EventBus.
 */
class CheckOrderStatusService : Service() {
    private lateinit var serviceLooper: Looper
    private lateinit var serviceHandler: ServiceHandler
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // A sticky restart delivers no intent
            (msg.obj as? Intent)?.let { handleIntent(it) }
            // Stops the service only if this is the latest start ID, so a newer request keeps it
            // alive.
            stopSelf(msg.arg1)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        // Start up the thread running the service, at background priority.
        HandlerThread("CheckOrderStatus", Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()

            // Get the HandlerThread's Looper and use it for our Handler
            serviceLooper = looper
            serviceHandler = ServiceHandler(serviceLooper)
        }
    }

    override fun onDestroy() {
        Log.d("QGCkOrderStatusService","service done")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("QGCkOrderStatusService","service starting")
        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the job
        serviceHandler.obtainMessage().also { msg ->
            msg.arg1 = startId
            // Null after a sticky restart; handleMessage skips it.
            msg.obj = intent
            serviceHandler.sendMessage(msg)
        }

        // If we get killed, after returning from here, restart
        return START_STICKY
    }

    private fun handleIntent(intent:Intent) {
        // An intent without an order number is ignored.
        val orderNo = intent.getStringExtra(ORDER_NUMBER) ?: return
        val handler = Handler(serviceLooper)
        handler.post(object:Runnable {
            // Query budget. If every query reports pending, the queries run at 0, 1.5 and 3
            // seconds, and the third falls through to post the cancel event.
            private var times: Int = CHECK_ORDER_TIMES

            override fun run() {
                if (times > 0) {
                    --times
                    // Blocking network call on the service's looper thread.
                    val code = queryOrderStatus(orderNo)
                    if (code == RESULT_CODE_ID_SUCCESS) {
                        Log.d( "QGCkOrderStatusService","Order completed")
                        EventBus.getInstance().post(NamedData(CHECK_PAY_SUCCESS_EVENT,orderNo))
                    } else if (code == RESULT_CODE_ID_PENDING && times > 0){
                        val delayTime = 1500
                        handler.postDelayed(this , delayTime.toLong())
                    } else {
                        // A missing order is only logged. Any other code, including the -1 parse
                        // error, posts the cancel event without retrying.
                        val msg = when(code) {
                            RESULT_CODE_ID_NO_ORDER ->  "Order information not found, $orderNo"
                            else -> {
                                EventBus.getInstance().post(NamedData(CHECK_PAY_CANCEL_EVENT,orderNo))
                                "Order check failed after ${CHECK_ORDER_TIMES} attempts"
                            }
                        }
                        Log.d("QGCkOrderStatusService",msg)
                    }
                }
            }
        })
    }

    /**
     * Returns data.resultCode, or -1 when the body is null, unparsable or has no "data" field. For
     * example, {"data":{"resultCode":202}} gives 202, and a "data" object without resultCode gives
     * 0.
     */
    private fun queryOrderStatus(orderNo: String):Int {
        val params = mutableMapOf<String,Any?>(
            "orderNo" to orderNo
        )
        val data = ApiClient.getInstance().post("/v1/auth/queryOrder", ParamUtils.build(params))
        var code = RESULT_CODE_ID_ERROR
        try {
            // A null response becomes "", which JSONObject rejects, so the code stays -1.
            JSONObject(data?.toString()?:"").let {
                if (it.has("data")) {
                    code = it.optJSONObject("data")?.optInt("resultCode") ?: RESULT_CODE_ID_ERROR
                }
            }
        } catch (e: Exception) {
            Log.w("QGCkOrderStatusService","checkOrder $data")
        }
        return code
    }

    companion object {
        private const val ORDER_NUMBER = "order_number"
        private const val CHECK_PAY_SUCCESS_EVENT = "action.check_pay_success"
        private const val CHECK_PAY_CANCEL_EVENT = "action.check_pay_cancel"
        private const val CHECK_ORDER_TIMES = 3
        private const val RESULT_CODE_ID_ERROR = -1
        private const val RESULT_CODE_ID_SUCCESS = 200
        private const val RESULT_CODE_ID_NO_ORDER = 201
        private const val RESULT_CODE_ID_PENDING = 202
    }
}
