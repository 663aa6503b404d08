/*
 * Static bridge from the game shell to QuickGameManager for the float button, Firebase messages,
 * role data, logout and purchase. The Firebase manager sits in a static field set by initFireBase,
 * so setFireBaseMsgCallback must come after it or it does nothing. A purchase reports its result
 * with a log line and a short toast on the SDK's context.
 */
package com.calnemex.rh.zhijianapplication.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.calnemex.rh.zhijianapplication.cs.a.X5CoolWView;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.SDKImpl;
import com.torrora.android.sdk.firebase.FirebaseManager;

/** The game shell's calls on the SDK. */
public class GameFreeTopUt {
    private static FirebaseManager firebaseManager;

    public static void showXuanFu(Activity activity) {
        QuickGameManager.getInstance().showFloatButton(activity);
    }

    public static void initFireBase(Activity activity) {
        firebaseManager = QuickGameManager.getInstance().getFirebaseManager(activity);
    }

    public static void setFireBaseMsgCallback() {
        if (firebaseManager == null) {
            return;
        }
        firebaseManager.setMessageCallback(new FirebaseManager.MessageCallback() {
            @Override
            public void onMessage(String message) {
                Loge.iii("firebase message:" + message);
            }
        });
    }

    public static void toSDKSubmit(String roleId, String level, String roleName, String serverName, String vip, String serverId) {
        // The uid comes from the static X5CoolWView.sdkUid, not from the caller.
        QuickGameManager.getInstance().submitRoleData(X5CoolWView.sdkUid, roleId, level, roleName, serverName, vip, serverId);
    }

    public static void dingHaoLogout(Activity activity) {
        QuickGameManager.getInstance().logout();
    }

    public static void gotoPurchase(String goodsId, String productName, String uid, String serverId, String roleId,
                                    String roleLevel, String count, String roleName, String serverName, String extras,
                                    Double amount, String extras2) {
        // The context is read once, before paying, and the callback captures it for its toasts.
        final Context context = SDKImpl.getInstance().getContext();
        QuickGameManager.getInstance().pay(goodsId, productName, uid, serverId, roleId, roleLevel, count,
                roleName, serverName, extras, amount, new QuickGameManager.PayCallback() {
                    // Both results reach this callback on the main thread, through the manager's
                    // main handler or a MAIN event subscriber, so a toast can be shown here.
                    @Override
                    public void onPaySuccess(String orderNo) {
                        GameLogUt.log("支付成功 " + orderNo);
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPayFailed(String orderNo, String msg) {
                        // orderNo is null when the server created no order.
                        GameLogUt.log("支付失败 " + orderNo + " " + msg);
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
