package com.games.util.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.games.a.R;

/**
 * One shared loading spinner. dialog holds the instance, and cancelled stops a showDelayed that is
 * still pending.
 */
public class LoadingDialog {

    public static Dialog dialog = null;

    public static boolean cancelled = false;

    /**
     * cancelled is set first so a posted showDelayed that has not run yet does nothing. dialog is
     * cleared even when the back key has already hidden it, so the next show builds one for its
     * own screen.
     */
    public static void dismiss() {
        cancelled = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void show(final Context context) {
        // Reuses the existing instance, so the context passed now is ignored until dismiss clears
        // it.
        if (dialog != null) {
            dialog.show();
        } else {
            //填充对话框的布局
            View inflate = LayoutInflater.from(context).inflate(R.layout.gb_dialog_loading, null);
            //初始化控件
            RelativeLayout layout = inflate.findViewById(R.id.gb_dialog_view);
            ImageView imageView = inflate.findViewById(R.id.gb_dialog_img);

            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.gb_dialog_rotate_animation);
            imageView.startAnimation(rotateAnimation);

            //创建自定义样式dialog
            Dialog newDialog = new Dialog(context, R.style.GBTransDialogStyle);
            newDialog.setContentView(layout);//设置布局
            newDialog.setCancelable(true);//可以用“返回键”取消
            newDialog.setCanceledOnTouchOutside(false);//不可以用“点击外部”取消

            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            Window dialogWindow = newDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width; // 宽度
            lp.height = height; // 高度
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
// 设置窗口进入和退出动画效果
            dialogWindow.setWindowAnimations(R.style.GBPopWindowAnimStyle);

            newDialog.show();
            dialog = newDialog;
        }
    }

    // The dialog shows after delayTime milliseconds unless dismiss comes first.
    public static void showDelayed(final Context context, long delayTime) {
        // The reset here means a dismiss made before this call does not block it; only a dismiss
        // after posting does. new Handler() binds to the calling thread's Looper.
        cancelled = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!cancelled) {
                    LoadingDialog.show(context);
                }
            }
        }, delayTime);
    }
}
