/*
 * Single object behind the game's SDK calls: init, login, logout, role data, float button,
 * analytics and payment. Network work runs on SDKImpl's worker. Callbacks to the game are posted
 * to the main handler or delivered by a MAIN event subscriber. Payment is a chain: create a server
 * order, buy it through BillingStandIn, report the token, then wait for CheckOrderStatusService's
 * event for that order.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import app.switchaccount.SwitchAccountTracker
import billing.BillingStandIn
import com.qg.eventbus.Subscribe
import com.qg.eventbus.ThreadMode
import com.torrora.android.sdk.firebase.FirebaseManager
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener
import com.torrora.android.sdk.login.HWLoginActivity
import com.torrora.android.sdk.model.QGUserHolder
import com.torrora.android.sdk.pay.CheckOrderStatusService
import core.SwitchAccountManager
import event.EventBus
import model.NamedData
import network.ApiClient
import network.ParamUtils
import storage.Account
import storage.AccountStore

/** The calls that the game makes on the SDK. */
class QuickGameManager private constructor() {

    interface SDKCallback {
        /** A login's outcome; with stateCode 1, the logged-in account. */
        fun onLoginResult(holder: QGUserHolder, account: Account?)
        fun onLogout()
    }

    interface PayCallback {
        fun onPaySuccess(orderNo: String)
        fun onPayFailed(orderNo: String?, msg: String)
    }

    /**
     * Main-looper handler that worker code uses to hand callbacks and EventBus registration back
     * to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun init(activity: Activity, productCode: String, callback: SDKCallback) {
        SDKImpl.getInstance().init(activity, productCode, callback)
    }

    /** Opens the login screen, which first tries the saved account. */
    fun login(activity: Activity) {
        HWLoginActivity.start(activity, true)
    }

    fun logout() {
        // The store is cleared before the game hears onLogout, so the callback sees no current
        // account. The call is skipped when SDKImpl holds no callback.
        AccountStore.getInstance().clearCurrent()
        mainHandler.post { SDKImpl.getInstance().callback?.onLogout() }
    }

    fun submitRoleData(uid: String, roleId: String, level: String, roleName: String, serverName: String, vip: String, serverId: String) {
        val params = mapOf("uid" to uid, "roleId" to roleId, "level" to level, "roleName" to roleName,
            "serverName" to serverName, "vip" to vip, "serverId" to serverId)
        // The response is ignored, and no callback reports success or failure.
        SDKImpl.getInstance().worker.execute { ApiClient.getInstance().post("/v1/role/submit", ParamUtils.build(params)) }
    }

    /** A small button over the game whose click starts a switch of account. */
    fun showFloatButton(activity: Activity) {
        val button = Button(activity)
        button.setText(R.string.qg_switch_account)
        // The tracker marks the switch, logs the click and opens the login screen.
        button.setOnClickListener { SwitchAccountTracker.startSwitch(activity) }
        // Placed over the activity's content at the right edge, vertically centred. Each call adds
        // another button.
        activity.addContentView(button, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun getFirebaseManager(context: Context): FirebaseManager = FirebaseManager.getInstance(context)

    fun setSwitchAccountEventTraceListener(listener: SwitchAccountEventTraceListener?) {
        SwitchAccountManager.setEventListener(listener)
    }

    /**
     * Creates the order on the server, buys it through billing, reports the purchase, and lets
     * CheckOrderStatusService confirm it: its event for this order is the pay result.
     */
    fun pay(goodsId: String, productName: String, uid: String, serverId: String, roleId: String,
            roleLevel: String, count: String, roleName: String, serverName: String, extras: String, amount: Double,
            callback: PayCallback) {
        val context = SDKImpl.getInstance().getContext()
        // amount is sent as its toString text, so 4.99 goes as "4.99".
        val params = mapOf("uid" to uid, "goodsId" to goodsId, "productName" to productName, "amount" to amount.toString(),
            "serverId" to serverId, "roleId" to roleId, "roleLevel" to roleLevel, "count" to count,
            "roleName" to roleName, "serverName" to serverName, "extras" to extras)
        SDKImpl.getInstance().worker.execute {
            val orderNo = dataOf(ApiClient.getInstance().post("/v1/pay/createOrder", ParamUtils.build(params)))?.optString("orderNo")
            // No purchase is tried without an order number. The failure carries a null orderNo
            // because none exists.
            if (orderNo.isNullOrEmpty()) {
                mainHandler.post { callback.onPayFailed(null, "order not created") }
                return@execute
            }
            val purchaseToken = BillingStandIn.purchase(goodsId, orderNo)
            val report = mapOf("orderNo" to orderNo, "purchaseToken" to purchaseToken)
            // A null token or a null report result counts as not paid. When the token is null, ||
            // skips the report call.
            if (purchaseToken == null || dataOf(ApiClient.getInstance().post("/v1/pay/report", ParamUtils.build(report))) == null) {
                mainHandler.post { callback.onPayFailed(orderNo, "not paid") }
                return@execute
            }
            // The listener is registered before the service starts, so an event the service posts
            // for this order finds it.
            mainHandler.post {
                EventBus.getInstance().register(OrderResult(orderNo, callback))
                context.startService(Intent(context, CheckOrderStatusService::class.java).putExtra("order_number", orderNo))
            }
        }
    }

    // Turns CheckOrderStatusService's event for one order into the game's pay result.
    private class OrderResult(private val orderNo: String, private val callback: PayCallback) {
        /**
         * There is one OrderResult per order. Events for other orders or with other names are
         * ignored, so several payments can wait at once.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: NamedData) {
            if (event.data != orderNo || event.name !in setOf("action.check_pay_success", "action.check_pay_cancel")) {
                return
            }
            // Unregistering before the callback means each order yields at most one result.
            EventBus.getInstance().unregister(this)
            if (event.name == "action.check_pay_success") {
                callback.onPaySuccess(orderNo)
            } else {
                // Only the cancel name reaches here, and it is reported as a failure with the
                // order number.
                callback.onPayFailed(orderNo, "pay cancelled")
            }
        }
    }

    companion object {
        private val instance = QuickGameManager()

        @JvmStatic
        fun getInstance(): QuickGameManager = instance
    }
}
