package com.games.sdk.util;

import android.view.View;

/**
 * Click listener base of the SDK's panels: every click on a view the panel listens to reaches
 * onViewClick.
 */
public abstract class BasePanel implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
