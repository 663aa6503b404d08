package util

import android.app.Activity
import android.app.AlertDialog

/** A plain message dialog with an OK button; shows nothing once the activity is gone. */
object AgreementDialog {
    fun show(activity: Activity?, msg: String?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
