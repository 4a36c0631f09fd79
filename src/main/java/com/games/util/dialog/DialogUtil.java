/*
 * Builds modal dialogs in the device-default light theme and sends each button click to one
 * RT20181121SDKListener. The listener gets the DialogInterface button constant, so it can tell
 * which button was pressed. showAlert offers up to three buttons and cannot be dismissed except by
 * a button. showConfirmDialog offers up to two buttons and can be cancelled.
 * showSingleButtonDialog reports its one button but leaves the dialog on screen.
 */
package com.games.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.games.a.RT20181121SDKListener;

public class DialogUtil {

    /**
     * Two-button form: it passes a null middle label, so no neutral button is added.
     */
    public static void showAlert(
            final Context context,
            String title,
            String msg,
            String yesStr,
            String noStr,
            final RT20181121SDKListener RT20181121SDKListener
    ){
        showAlert(context, title, msg, yesStr, noStr, null, RT20181121SDKListener);
    }

    public static void showAlert(
            final Context context,
            String title,
            String msg,
            String yesStr,
            String noStr,
            String midStr,
            final RT20181121SDKListener RT20181121SDKListener
    ){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // The back key does not close this dialog, so it only goes away through a button press,
        // and each button press reaches the listener.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(yesStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is DialogInterface.BUTTON_POSITIVE here and BUTTON_NEGATIVE or
                // BUTTON_NEUTRAL in the handlers below, so one listener can tell the buttons
                // apart.
                RT20181121SDKListener.message(which);
            }
        });
        // A null label leaves that button out.
        if (noStr != null) {
            builder.setNegativeButton(noStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RT20181121SDKListener.message(i);
                }
            });
        }
        if (midStr != null) {
            builder.setNeutralButton(midStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RT20181121SDKListener.message(i);
                }
            });
        }
        builder.show();
    }

    public static void showSingleButtonDialog(
            Context context,
            String title,
            String msg,
            String btnMsg,
            boolean canLoadFirstPage,
            final RT20181121SDKListener RT20181121SDKListener
    ){

        final AlertDialog alert = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setMessage(msg);
        // The empty handler exists only so the dialog creates a positive button; onShow then
        // replaces what its click does.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, btnMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only after the dialog has been shown, which is why
                // this runs in the show listener.
                Button btnPositive = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                // Setting the button view's own click listener bypasses AlertDialog's
                // dismiss-after-click, so a press reports BUTTON_POSITIVE and the dialog stays
                // open.
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RT20181121SDKListener.message(AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        alert.show();
    }

    public static void showConfirmDialog(final Context context,
                                         String title,
                                         String msg,
                                         String yesStr,
                                         String noStr,
                                         final RT20181121SDKListener RT20181121SDKListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Cancelable, so the back key closes it without any call to the listener.
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(yesStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RT20181121SDKListener.message(i);
            }
        });
        if(noStr != null){
            builder.setNegativeButton(noStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    RT20181121SDKListener.message(i);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
