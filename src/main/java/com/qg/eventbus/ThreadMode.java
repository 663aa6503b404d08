package com.qg.eventbus;

public enum ThreadMode
{
    /** On the thread that posts the event. */
    POSTING,
    /** On the main thread: posted there when the event is posted elsewhere. */
    MAIN
}
