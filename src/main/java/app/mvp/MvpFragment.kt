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
        // A new presenter is made on each onCreateView. onDestroy assumes one was set, or the
        // lateinit access throws.
        mPresenter = createPresenter()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

}
