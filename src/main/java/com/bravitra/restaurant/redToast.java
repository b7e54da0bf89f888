/*
 * Shows a message as a long toast, centered vertically, using the red_toast layout. It inflates
 * that layout against the activity's toast_layout_root view, puts the string in toast_text and
 * attaches the view to a toast built on the application context.
 */
package com.bravitra.restaurant;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class redToast {
    public static void show(Activity context,String s) {
        LayoutInflater inflater = context.getLayoutInflater();

        View layout = inflater.inflate(R.layout.red_toast,
                (ViewGroup) context.findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(s);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
