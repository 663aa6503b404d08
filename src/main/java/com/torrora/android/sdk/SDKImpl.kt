package com.torrora.android.sdk

import android.content.Context
import android.util.Log
import app.switchaccount.SwitchAccountTracker
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.model.QGUserHolder
import config.SdkConfig
import core.InitDataHolder
import network.ApiClient
import network.ParamUtils
import org.json.JSONObject
import storage.AccountStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's state: the app context, the product code, the game's callback and the settings.
 */
class SDKImpl private constructor() {
    private var context: Context? = null
    var productCode: String = ""
        private set
    var callback: QuickGameManager.SDKCallback? = null

    val config: SdkConfig
        get() = SdkConfig.getInstance()

    /** Runs the SDK's server calls off the main thread. */
    val worker: ExecutorService = Executors.newCachedThreadPool()

    fun getContext(): Context = checkNotNull(context) { "QuickGameManager.init was not called" }

    /** Keeps the context, product code and callback, and fetches the init data from the server. */
    fun init(context: Context, productCode: String, callback: QuickGameManager.SDKCallback?) {
        this.context = context.applicationContext
        this.productCode = productCode
        this.callback = callback
        worker.execute {
            val data = dataOf(ApiClient.getInstance().post("/v1/auth/init", ParamUtils.build(emptyMap<String, Any>())))
            if (data != null) {
                InitDataHolder.setInitData(InitData.fromJson(data))
            } else {
                Log.w("QGSDKImpl", "init failed")
            }
        }
    }

    fun getInitData(): InitData = InitDataHolder.getInitData() ?: InitData()

    /** Hands a login's outcome to the game: with stateCode 1, the current account. */
    fun setUserHolder(holder: QGUserHolder) {
        SwitchAccountTracker.onLoginResult(holder.stateCode)
        val account = if (holder.stateCode == 1) AccountStore.getInstance().getCurrent() else null
        callback?.onLoginResult(holder, account)
    }

    companion object {
        private val instance = SDKImpl()

        @JvmStatic
        fun getInstance(): SDKImpl = instance
    }
}

/** The data of a server answer with code 0, or null for a refusal, no answer or an unreadable one. */
internal fun dataOf(body: String?): JSONObject? = try {
    JSONObject(body ?: "").takeIf { it.optInt("code", -1) == 0 }?.let { it.optJSONObject("data") ?: JSONObject() }
} catch (e: Exception) {
    null
}
