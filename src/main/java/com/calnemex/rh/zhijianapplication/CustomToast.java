/*
 * Builds and shows short toasts whose view is made in code: an icon beside a message in a
 * horizontal bar near the bottom of the screen. showToast does all the layout work. The two exit
 * helpers only fix the message, which asks the user to press back again to leave the app, along
 * with the launcher icon and a text colour.
 */
package com.calnemex.rh.zhijianapplication;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cysatix.fx.R;

public class CustomToast {
    public static void showToast(Context context, String message,int textColor,Drawable icon) {
        LinearLayout toastLayout = new LinearLayout(context);
        toastLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding, icon size and margins are raw pixels, not dp, so they look smaller on denser
        // screens.
        toastLayout.setPadding(18, 18, 18, 18);
        toastLayout.setBackgroundResource(android.R.drawable.toast_frame);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(icon);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(66, 66);
        imageViewParams.setMargins(0, 0, 16, 0);
        imageView.setLayoutParams(imageViewParams);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(context.getResources().getColor(android.R.color.white));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewParams);
        // A textColor of 0 means white, and the colour set above is overwritten either way. Any
        // other int, such as Color.BLACK, is applied as given. Because 0 is also fully transparent
        // black, transparent text cannot be requested.
        if(textColor==0){
            textView.setTextColor(android.graphics.Color.WHITE);
        }else{
            textView.setTextColor(textColor);
        }
        toastLayout.addView(imageView);
        toastLayout.addView(textView);

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        // The y offset of 100 pixels lifts the toast above the bottom edge.
        toast.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 100);
        toast.show();
    }

    public static void showExitToast(Activity context) {
       showToast(context,"再次點擊返回鍵退出應用", 0, ContextCompat.getDrawable(context,R.drawable.ic_launcher));
    }
    public static void showExitToastBlack(Activity context) {
        showToast(context,"再次點擊返回鍵退出應用", android.graphics.Color.BLACK, ContextCompat.getDrawable(context,R.drawable.ic_launcher));
    }
}
