package core

import com.torrora.android.sdk.http.bean.InitData

/** The init data that the server answered when the SDK was initialised. */
object InitDataHolder {
    @Volatile
    private var initData: InitData? = null

    @JvmStatic
    fun getInitData(): InitData? = initData

    @JvmStatic
    fun setInitData(data: InitData?) {
        initData = data
    }
}
