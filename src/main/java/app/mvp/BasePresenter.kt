package app.mvp

/** Holds its view until onDestroy. */
open class BasePresenter<V>(view: V) {
    protected var view: V? = view

    open fun onDestroy() {
        view = null
    }
}
