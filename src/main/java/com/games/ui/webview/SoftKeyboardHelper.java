/*
 * Single shared helper that, on every layout change, resizes a root view to end at the bottom of
 * the window's visible frame, so the soft keyboard does not cover content in a fullscreen window.
 * getInstance binds it to the view passed on first use; later calls return that instance and
 * ignore their argument until detach clears it.
 */
package com.games.ui.webview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.games.sdk.ui.login.LoginManager;

/**
 * Deal with the Android full screen soft keyboard not squeezing the bottom of the screen you need.
 */
public class SoftKeyboardHelper {
    private static SoftKeyboardHelper instance;
    private ViewGroup.LayoutParams rootLayoutParams;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastHeight;
    private View rootView;

    private SoftKeyboardHelper(View view) {
        if (view != null) {
            this.rootView = view;
            // The listener and layout params are captured once; a null view yields a helper with
            // nothing attached.
            this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            this.rootLayoutParams = this.rootView.getLayoutParams();
        }
    }

    public static SoftKeyboardHelper getInstance(View view) {
        if (instance == null) {
            // Checked again under a lock on LoginManager.class, so simultaneous first calls still
            // build a single instance.
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new SoftKeyboardHelper(view);
                }
            }
        }
        return instance;
    }

    private void adjustHeight() {

        int newHeight = computeVisibleHeight();
        if (newHeight != this.lastHeight) {
            // With the keyboard covering the lower 800 px of a 2000 px screen, rect.bottom is 1200
            // and the root view becomes 1200 px high.
            this.rootLayoutParams.height = newHeight;
            this.rootView.requestLayout();
            this.lastHeight = newHeight;
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            SoftKeyboardHelper.this.adjustHeight();
        }
    };

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    public void detach() {
        // Clearing the static lets the next getInstance bind to a new view.
        this.instance = null;
        if (this.rootView != null) {
            this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
    }


}
