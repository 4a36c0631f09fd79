/*
 * Turns the menu config into a visible floating ball: init starts one download thread per menu
 * item for its icon. When the icon map has an entry per item, onIconsLoaded builds the ball and
 * buttons on the UI thread. setPosition takes a dp position and applies it only once icons are
 * loaded, replaying one that came earlier. The remaining methods forward hiding, showing, removal
 * and badge refreshes to FloatingMenu, and submitUid hands the uid and gameId to UpdateScheduler.
 */
package com.games.sdk.ui.floating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.games.sdk.model.AppConfig;
import com.games.sdk.model.MenuConfig;
import com.games.sdk.model.MenuItem;
import com.games.sdk.net.task.UpdateScheduler;
import com.games.sdk.ui.login.LoginManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameStateManager {
    private static GameStateManager instance;
    private Activity activity;
    private List<MenuItem> floatItems;
    private Map<String, Drawable> iconMap;
    private int posX, posY;
    private boolean iconsLoaded = false;
    private boolean pendingShow = false;
    /**
     * Set by setPosition and cleared by hide; show, suspend, removeFromWindow, submitUid and
     * refreshBadge do nothing while it is false.
     */
    public boolean shown;
    private MenuConfig menuConfig;

    public static GameStateManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new GameStateManager();
                }
            }
        }
        return instance;
    }

    // 下载icon
    private void loadIcon(String url, String fileName) {
        // The subclass reads the url and fileName fields that the setters below fill before the
        // thread starts.
        DownloadTask task = new DownloadTask() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    // url、fileName为DownloadTask的字段
                    InputStream imageStream = url.openConnection().getInputStream();
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                // A failed download still stores a drawable, with a null bitmap, so the count can
                // reach the total and the ball still appears without that icon.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                // Icons are keyed by item name, and the download that fills the last slot triggers
                // onIconsLoaded. The downloads finish on their own threads, so they take turns.
                synchronized (GameStateManager.this) {
                    // Items sharing a name share one key, so the map then never reaches the list's
                    // size and onIconsLoaded never runs.
                    iconMap.put(fileName, bitmapDrawable);
                    if (iconMap.size() == floatItems.size()) {
                        onIconsLoaded();
                    }
                }
            }
        };
        task.setUrl(url);
        task.setFileName(fileName);
        Thread thread = new Thread(task);
        thread.start();
    }

    // icon就绪
    private void onIconsLoaded() {
        // 切换到主线程
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ball is attached but left hidden; it first appears when setPosition moves
                // it.
                FloatingMenu.getInstance().show(activity, posX, posY);
                FloatingMenu.getInstance().createItems(floatItems, iconMap);
                iconsLoaded = true;
                // A setPosition that arrived before the icons left pendingShow set; it is replayed
                // with the stored dp position.
                if (pendingShow) {
                    GameStateManager.this.setPosition(posX, posY);
                }
            }
        });
    }

    // 显示小球
    public void setPosition(int x, int y) {
        // x and y are in dp. Until icons are loaded, the call only records the position; once
        // they are, every call moves the ball.
        shown = true;
        pendingShow = true;
        posX = x;
        posY = y;
        if (iconsLoaded) {
            pendingShow = false;
            // At density 3, x of 10dp becomes 10 times 3 plus 0.5, truncated to 30 pixels.
            int pixelX = FloatingMenu.dpToPx(activity, x);
            int pixelY = FloatingMenu.dpToPx(activity, y);
            // hasBadge is passed as isClicked: when true, refresh recomputes it and returns early
            // if no item is flagged; when false, the ball's badges are applied as off.
            refresh(menuConfig.hasBadge);
            FloatingMenu.getInstance().moveTo(pixelX, pixelY);
            submitUid();
        }
    }

    /**
     * Must run before setPosition, which reads activity and menuConfig. An empty item list starts
     * no downloads, so onIconsLoaded never runs and the ball never appears.
     */
    public void init(Activity activity, MenuConfig menuConfig) {
        this.menuConfig = menuConfig;
        this.activity = activity;
        floatItems = menuConfig.items;
        iconMap = new HashMap<String, Drawable>();
        for (int i = 0; i < floatItems.size(); i++) {
            MenuItem item = floatItems.get(i);
            //加载小球图标
            loadIcon(item.iconUrl, item.name);
        }
    }

    public void refresh(boolean isClicked) {
        // When true, hasBadge is recomputed from the items first, and with no flagged item the
        // ball's indicators are left untouched.
        if (isClicked) {
            menuConfig.updateBadge();
            //如果没有红点，直接返回
            if (!menuConfig.hasBadge) return;
        }
        //更新悬浮球的红点显示
        BadgeLayout badgeLayout = (BadgeLayout) FloatingMenu.getInstance().ballView;
        badgeLayout.setBadgeVisible(menuConfig.hasBadge, true);
    }

    /**
     * 提交用户uid和gameId
     */
    public void submitUid() {
        String uid = AppConfig.getInstance().user == null ? null : AppConfig.getInstance().user.uid;
        // Nothing is sent without a logged-in user with a non-empty uid, or before setPosition has
        // run.
        if (shown && uid != null && uid.length() > 0) {
            UpdateScheduler scheduler = new UpdateScheduler();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            AppConfig appConfig = AppConfig.getInstance();
            map.put("gameId", appConfig.gameId);
            scheduler.start(activity, map);
        }
    }

    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatingMenu.getInstance().hideMenu();
                // shown is cleared inside the UI task, so show() afterwards does nothing until
                // setPosition runs again.
                shown = false;
            }
        });
    }

    public void show() {
        // Only unhides a ball placed earlier; it does not move it.
        if (shown) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatingMenu.getInstance().showBall();
                }
            });
        }
    }

    //隐藏可见的悬浮球和菜单
    public void suspend() {
        // Unlike hide, this leaves shown true, so show() can bring the ball back.
        if (shown && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatingMenu.getInstance().hideMenu();
                }
            });
        }
    }

    //从窗口中移除悬浮球和菜单
    public void removeFromWindow() {
        // removeFromWindow clears the ball's layout params, so show has to run again before the
        // ball can move: a position set now waits for the icons of the next login.
        if (shown && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatingMenu.getInstance().removeFromWindow();
                    iconsLoaded = false;
                }
            });
        }
    }

    // 刷新红点
    public void refreshBadge() {
        if (shown) {
            BadgeLayout layout = (BadgeLayout) FloatingMenu.getInstance().ballView;
            // Returns when the ball does not exist yet; unlike refresh(true), hasBadge is applied
            // without being recomputed.
            if (layout == null) return;
            layout.setBadgeVisible(menuConfig.hasBadge, true);
        }
    }
}
