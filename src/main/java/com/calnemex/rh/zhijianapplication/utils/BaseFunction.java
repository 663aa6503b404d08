/*
 * Keeps one ProgressDialog per instance, created on the first show and reused after that. Show and
 * hide both move to the given activity's UI thread, so callers may be on any thread.
 */
package com.calnemex.rh.zhijianapplication.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/** The page's loading dialog: safe from any thread, and a no-op once the activity is gone. */
public class BaseFunction {
    private ProgressDialog progressDialog;

    public void showProgressDialog(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The dialog stays bound to the activity of the first show. Later calls that pass
                // another activity reuse that dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        });
    }

    public void hideProgressDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        Loge.eee(e.getMessage());
                    }
                }
            }
        });
    }
}
