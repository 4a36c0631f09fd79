/*
 * Hides the soft keyboard for an activity's focused view, either when asked or each time a given
 * view gets a touch-down.
 */
package com.games.util.keyboard;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hand to the input method manager, so
        // nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void hideKeyboardOnTouch(final Activity activity, final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (activity.getCurrentFocus() != null) {
                        if (activity.getCurrentFocus().getWindowToken() != null) {
                            hideKeyboard(activity);
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so the view's own touch handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });
    }

}
