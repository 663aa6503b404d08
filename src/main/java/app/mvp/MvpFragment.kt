package app.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torrora.android.sdk.base.BaseFragment

abstract class MvpFragment<V, P : BasePresenter<V>> : BaseFragment() {

    protected lateinit var mPresenter: P

    protected abstract fun createPresenter(): P

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new presenter is made on each onCreateView, and the one it replaces is destroyed.
        // onDestroy skips a fragment whose view was never made.
        if (::mPresenter.isInitialized) mPresenter.onDestroy()
        mPresenter = createPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::mPresenter.isInitialized) mPresenter.onDestroy()
    }

}
