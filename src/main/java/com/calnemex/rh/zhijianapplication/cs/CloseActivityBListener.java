package com.calnemex.rh.zhijianapplication.cs;

/** Told when the game page is to be closed. */
public interface CloseActivityBListener {
    void onCloseActivityB();
}
