package com.torrora.android.sdk.model

/** A login's outcome for the game: stateCode 1 success, 2 cancel, 3 failure. */
class QGUserHolder {
    var stateCode: Int = 0
}
