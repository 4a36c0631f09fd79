package com.games.sdk.util.screen;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Fits the application's display density so that the screen width measures designWidth dp.
 */
public class ScreenAdapter {
    private final Application application;
    private final float designWidth;

    public ScreenAdapter(Application application, float designWidth) {
        this.application = application;
        this.designWidth = designWidth;
    }

    public void apply() {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // Text keeps the user's font scale on top of the new density.
        float fontScale = metrics.scaledDensity / metrics.density;
        metrics.density = metrics.widthPixels / designWidth;
        metrics.scaledDensity = metrics.density * fontScale;
        metrics.densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
