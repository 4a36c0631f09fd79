package com.games.sdk.model;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class MenuConfig {
    public boolean hasBadge;  //是否显示红点
    public List<MenuItem> items = new ArrayList<MenuItem>();
    public List<MenuItem> extraItems = new ArrayList<MenuItem>();
    public boolean visible;  //是否可见
    public Rect bounds;

    MenuConfig() {
    }

    /**
     * Sets hasBadge as soon as any item shows a badge. It is false when none do, including
     * when the list is empty.
     */
    public void updateBadge() {
        int i = 0;
        for (MenuItem item : this.items) {
            if (item.showBadge) {
                this.hasBadge = true;
                return;
            }
            i++;
        }
        if (i == this.items.size()) {
            this.hasBadge = false;
        }
    }
}
