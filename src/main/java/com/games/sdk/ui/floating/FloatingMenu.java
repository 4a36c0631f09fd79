/*
 * Shows a draggable floating ball over the activity with a row of menu buttons, each a separate
 * panel window in the activity's WindowManager. show attaches the ball and installs its touch
 * handler, and createItems then adds one hidden button window per MenuItem. A tap on the ball
 * expands or collapses the row, or opens the feedback button when a reply is waiting. A tap on a
 * button opens its url in a web view and clears its badge. After a drag the ball snaps to the
 * nearer screen edge, recorded in side for laying out the row, and while collapsed each
 * scheduleFade call blurs it four seconds later.
 */
package com.games.sdk.ui.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.games.a.R;
import com.games.a.RT20181121SDKListener;
import com.games.sdk.util.UserStorage;
import com.games.sdk.model.AppConfig;
import com.games.sdk.model.MenuItem;
import com.games.ui.webview.TipsWebViewController;
import com.games.ui.webview.WebViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FloatingMenu {
    private static FloatingMenu instance;
    private Activity activity;
    private WindowManager windowManager;

    public RelativeLayout ballView;  //悬浮球界面
    public RelativeLayout feedbackView;  //悬浮菜单中的反馈按钮

    /**
     * Window params of the ball; items copy its y, and moveTo and the drag handler edit x and y in
     * place. removeFromWindow sets it to null, so show has to run again before any of those.
     */
    WindowManager.LayoutParams layoutParams;
    /**
     * Parallel to itemViews by index, and each view's tag holds that index as a string.
     */
    private List<MenuItem> items; //这个是小球中那几个按钮的资料
    private boolean expanded;  //是否展开悬浮菜单
    private int side; // 1: left, 2: right
    /**
     * Pixels, not dp: it is added directly to dpToPx results.
     */
    private int itemSpacing = 20;
    private int animDuration = 200; //动画时长
    private Handler fadeHandler;  //动画处理
    private Runnable fadeRunnable;  //动画执行
    /**
     * show reads this to choose updateViewLayout over addView, since the window manager rejects
     * adding a view that is already added.
     */
    private boolean attached = false;  //悬浮球是否已添加到窗口

    List<RelativeLayout> itemViews;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus
     * 0.5 gives 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static FloatingMenu getInstance() {
        if (instance == null) {
            instance = new FloatingMenu();
        }
        return instance;
    }

    //点击悬浮菜单之后的事件
    private void onItemClick(View view, MenuItem item) {
        // clickListener refreshes the badges after a successful page; the view's tag is the index
        // createItems stored, parsed back to mark that item read.
        WebViewController.getInstance().showUrlWithListener(activity, item.url, clickListener);
        markItemRead(Integer.parseInt((String) view.getTag()));
    }

    //更新悬浮球的位置（是靠近左边还是靠近右边）
    private void updateSide(int x) {
        // left side
        if (x <= activity.getResources().getDisplayMetrics().widthPixels / 2) {
            // Ties go left: on a 1080-pixel-wide screen x 540 gives side 1 and x 541 gives side 2.
            side = 1;  // 靠近左边
        } else {  //靠近右边
            side = 2;
        }
    }

    //收起悬浮菜单
    private void collapseMenu(int animDuration) {
        // expanded is cleared first, so updateBadges() below takes the not-expanded branch and
        // scheduleFade arms the fade timer. The zero-delay Handler binds to the calling thread's
        // looper and hides the items after the current event finishes.
        expanded = false;
        for (int i = 0; i < itemViews.size(); i++) {
            RelativeLayout itemView = itemViews.get(i);
            // Gravity, size and y are edited in place on each item's params; the items are hidden
            // below, and expand lays them out again before showing them.
            WindowManager.LayoutParams itemLayout = (WindowManager.LayoutParams) itemView.getLayoutParams();
            // 设定选单的布局参数
            if (side == 2) {
                itemLayout.gravity = Gravity.RIGHT | Gravity.TOP;
            } else if (side == 1) {
                itemLayout.gravity = Gravity.LEFT | Gravity.TOP;
            }
            itemLayout.width = dpToPx(activity, 40);
            itemLayout.height = dpToPx(activity, 40);

            itemLayout.y = layoutParams.y;
        }

        // 隐藏所有选单
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < itemViews.size(); i++) {
                    RelativeLayout itemView = itemViews.get(i);
                    itemView.setVisibility(View.GONE);
                }
                updateBadges();
                scheduleFade();
            }
        }, 0);
    }

    //展开悬浮菜单
    private void expand() {
        expanded = true;
        // accY grows by one button plus spacing per item, so at density 2 with 40dp buttons the
        // offsets are 100, 200 and 300 pixels.
        int accY = 0;   // 累积
        for (int i = 0; i < itemViews.size(); i++) {
            RelativeLayout itemView = itemViews.get(i);
            itemView.setVisibility(View.VISIBLE); // 显示菜单按钮
            WindowManager.LayoutParams itemLayoutParam = (WindowManager.LayoutParams) itemView.getLayoutParams();

            //悬浮球在屏幕最右边，悬浮菜单基于屏幕最右边展开
            if (side == 2) {
                itemLayoutParam.gravity = Gravity.RIGHT | Gravity.TOP;
            } else if (side == 1) {  //悬浮球在屏幕最左边，悬浮菜单基于屏幕最左边展开
                itemLayoutParam.gravity = Gravity.LEFT | Gravity.TOP;
            }
            itemLayoutParam.width = dpToPx(activity, 40);
            itemLayoutParam.height = dpToPx(activity, 40);
            accY += (dpToPx(activity, 40) + itemSpacing);

            itemLayoutParam.y = this.layoutParams.y;
            //悬浮球在屏幕最右边，悬浮菜单从屏幕最右边往左展示
            if (this.side == 2) {
                // With RIGHT gravity x counts from the right edge, so on the right side the row
                // runs leftward from the edge without using the ball's x.
                itemLayoutParam.x = accY;
            } else {   //悬浮球在屏幕最左边，悬浮菜单从屏幕最左边往右展示
                itemLayoutParam.x = layoutParams.x + accY;
            }

            this.windowManager.updateViewLayout(itemView, itemLayoutParam);
        }

        updateBadges(); // 更新红点
        // Restores the opaque ball and drops any pending fade, so the ball does not blur while
        // open.
        cancelFade();
    }

    //更新悬浮球和菜单的红点显示
    private void updateBadges() {
        // 如果展开选单，需要隐藏掉小红点
        if (expanded) {
            // While open, the ball's indicators are hidden and each flagged item shows a dot;
            // items whose flag is off are left unchanged here.
            BadgeLayout ball = (BadgeLayout) ballView;
            ball.setBadgeVisible(false, false);
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = items.get(i);
                RelativeLayout itemView = itemViews.get(i);
                if (item.showBadge) {
                    BadgeLayout badgeLayout = (BadgeLayout) itemView;
                    badgeLayout.setBadgeVisible(true, false);
                }
            }

        } else {   // 如果未展开选单，需要重新配置MenuConfig中红点的设置
            // When collapsed, hasBadge is recomputed and the ball shows the numbered badge if any
            // item is flagged; with none, both hide unless a new reply is waiting.
            AppConfig.getInstance().menuConfig.updateBadge();
            BadgeLayout ball = (BadgeLayout) ballView;
            ball.setBadgeVisible(AppConfig.getInstance().menuConfig.hasBadge, true);
        }
    }

    private void scheduleFade() {
        // 判断是否展开
        if (expanded) {
            // When open, the ball goes opaque straight away and no fade is scheduled.
            this.ballView.setBackground(this.activity.getResources().getDrawable(R.drawable.gb_float_btn));
        } else {
            if (fadeHandler == null) {
                // Created once; new Handler binds to the calling thread's looper, so the first
                // collapsed call must come from a thread that has one, such as the UI thread.
                fadeHandler = new Handler();
                fadeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        fadeBall();
                    }
                };
            }
            // Each call queues another run without removing earlier ones; fadeBall rechecks
            // expanded when it fires, so a fade landing while the menu is open does nothing.
            fadeHandler.postDelayed(fadeRunnable, 4000);
        }
    }

    private void fadeBall() {
        if (!expanded) {
            ballView.setBackground(activity.getResources().getDrawable(R.drawable.gb_float_btn_blur));
        }
    }

    private void cancelFade() {
        Drawable background = ballView.getBackground();
        Drawable opaque = activity.getResources().getDrawable(R.drawable.gb_float_btn);
        if (background != opaque) {
            ballView.setBackground(activity.getResources().getDrawable(R.drawable.gb_float_btn));
        }

        if (fadeHandler != null && fadeRunnable != null) {
            // removeCallbacks drops every queued run of this runnable, including repeats from
            // scheduleFade.
            fadeHandler.removeCallbacks(fadeRunnable);
        }
    }

    /**
     * position is the index from the item's tag. The badge is cleared and item.time is saved
     * under item.name.
     */
    public void markItemRead(int position) {
        RelativeLayout itemView = itemViews.get(position);
        MenuItem item = items.get(position);
        item.showBadge = false;
        UserStorage.saveItemState(this.activity, item.name, item.time);
        BadgeLayout badgeLayout = (BadgeLayout) itemView;
        // Hides both the dot and the number on this item's view.
        badgeLayout.setBadgeVisible(false, false);
    }

    /**
     * x and y are pixels; show must have run first, since this writes layoutParams and calls the
     * window manager.
     */
    protected void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;

        if (windowManager != null && ballView != null && !ballView.isShown()) {
            ballView.setVisibility(View.VISIBLE);
        }

        windowManager.updateViewLayout(ballView, layoutParams);
        scheduleFade();
        // 网页正在显示时隐藏悬浮球
        if (TipsWebViewController.isShowing) {
            // Runs after the move and fade scheduling, so the ball is placed but stays hidden
            // while a tips page is open.
            hideMenu();
        }
    }

    //显示小球在游戏上的位置
    public void show(Activity activity, final int defaultX, int defaultY) {
        this.activity = activity;
        // Reuses an existing ball and params on repeated calls; only the activity and window
        // manager are replaced.
        this.windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);

        if (this.ballView == null) {
            this.ballView = new BadgeLayout(activity);
        }
        this.ballView.setBackground(this.activity.getResources().getDrawable(R.drawable.gb_float_btn));

        if (this.layoutParams == null) {
            this.layoutParams = new WindowManager.LayoutParams();
        }

        // A panel window sits over the activity's window; not-focusable plus not-touch-modal let
        // touches outside the 40dp ball reach the game.
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.layoutParams.width = dpToPx(this.activity, 40);
        this.layoutParams.height = dpToPx(this.activity, 40);

        this.layoutParams.x = defaultX;
        this.layoutParams.y = defaultY;
        this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;

        // The width is captured once here; the drag handler snaps with this value, so a later
        // rotation keeps using it.
        int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;

        this.ballView.setVisibility(View.VISIBLE);

        if (this.attached) {
            this.windowManager.updateViewLayout(this.ballView, this.layoutParams);
        } else {
            this.windowManager.addView(this.ballView, this.layoutParams);
        }

        // 根据小球x轴位置，判断ballView距离左右边界的距离
        updateSide(defaultX);

        // 将小球界面设置为不可见
        ballView.setVisibility(View.GONE);

        // 设置ball的touch监听器
        ballView.setOnTouchListener(new View.OnTouchListener() {
            // These fields live in the listener and persist between gestures; moved is 1 once a
            // MOVE has shifted the ball.
            float downX, downY;
            int startX, startY;
            int moved = 0;

            // 拖动手势
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                float moveX = event.getX();
                float moveY = event.getY();
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Until a move happens, start is re-read on every event, so it holds the position
                // from before the drag; a tap with no MOVE leaves start and end equal.
                if (moved == 0) {
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    // While expanded no drag starts. The ball is the root of its window, which still
                    // hands it the UP, so a tap folds the menu.
                    if (expanded) return false;
                    downX = moveX;
                    downY = moveY;
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Dividing by 3 damps the drag: a finger 60 pixels right of the down point
                    // moves the ball 20 pixels on that event.
                    if (expanded) return false;
                    // 更新小球的位置，偏移量除以3以减小拖动幅度
                    layoutParams.x += (int) (moveX - downX) / 3;
                    layoutParams.y += (int) (moveY - downY) / 3;
                    moved = 1;
                    // 进行View的位置绑定
                    windowManager.updateViewLayout(ballView, layoutParams);
                    cancelFade();
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    int endX = layoutParams.x;
                    int endY = layoutParams.y;
                    // 偏移量不超过20时视为点击
                    if (Math.abs(startX - endX) <= 20 && Math.abs(startY - endY) <= 20) {
                        // Movement within 20px on both axes counts as a tap, which ends the gesture.
                        moved = 0;
                        onBallClick();  //点击球体
                        return true;
                    } else {  //展开菜单的情况下不可以拖动
                        if (expanded) return false;
                        moved = 0;
                        // The edge is chosen from the finger's screen x against half the width
                        // captured at show time.
                        int orientation = rawX > (screenWidth / 2) ? 2 : 1;
                        // 修改ballView的位置，贴靠到最近的屏幕边缘
                        if (orientation == 1) {//左
                            layoutParams.x = 0;
                            side = 1;
                        } else { //右
                            layoutParams.x = screenWidth;
                            side = 2;
                        }
                        windowManager.updateViewLayout(ballView, layoutParams);
                        scheduleFade();
                    }
                    return true;
                }
                return true;
            }
        });



        // Marks the ball as added, so a later show updates its layout instead of adding it again.
        this.attached = true;

    }

    /**
     * Must run after show, because it uses the activity, the window manager and the ball's y.
     * Earlier item windows that are still attached are removed from the window manager.
     */
    public void createItems(List<MenuItem> items, Map<String, Drawable> iconMap) {
        if (this.itemViews == null) {
            this.itemViews = new ArrayList<RelativeLayout>();
        } else {
            for (RelativeLayout itemView : this.itemViews) {
                if (itemView.isAttachedToWindow()) {
                    windowManager.removeView(itemView);
                }
            }
            this.itemViews.clear();
        }

        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            // Icons are looked up by item name; a missing entry leaves the button without a
            // background.
            Drawable bitmapDrawable = iconMap.get(item.name);
            RelativeLayout baseLayout = new BadgeLayout(activity);
            baseLayout.setBackground(bitmapDrawable);
            // The index stored as a string tag is what onItemClick parses back.
            baseLayout.setTag("" + i);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.width = dpToPx(activity, 40);
            layoutParams.height = dpToPx(activity, 40);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Starts at the same offsets expand uses, one button plus spacing per step from the
            // left edge.
            layoutParams.x = (layoutParams.width + itemSpacing) * (i + 1);
            layoutParams.y = this.layoutParams.y;
            baseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(view, item);
                }
            });
            // 如果这个是用户反馈界面
            if (item.name.equalsIgnoreCase("feedback")) {
                // Matching ignores case, and if several items match, the last one becomes
                // feedbackView.
                feedbackView = baseLayout;
            }
            windowManager.addView(baseLayout, layoutParams);
            baseLayout.setVisibility(View.GONE);
            this.itemViews.add(baseLayout);
        }
    }

    /**
     * 点击悬浮球的事件
     */
    protected void onBallClick() {
        // While expanded, a tap collapses the menu. Otherwise a new reply opens the
        // feedback item instead of expanding.
        if (expanded) { //如果已经展开，则直接折叠
            collapseMenu(animDuration);
        } else {
            if (AppConfig.getInstance().hasNewReply) {
                // With a reply waiting but no feedback item, the tap does nothing and hasNewReply
                // stays set.
                if (this.feedbackView != null) {
                    this.feedbackView.performClick();
                    AppConfig.getInstance().hasNewReply = false;
                }
            } else {
                expand();
            }
        }
    }

    protected void hideMenu() {
        // Acts only while the ball is shown; the collapse also hides the items through its posted
        // task.
        if (windowManager != null && ballView != null && ballView.isShown()) {
            collapseMenu(0);
            ballView.setVisibility(View.GONE);
        }
    }

    /**
     * Also removes every item window, whether the ball shows or is hidden. It needs itemViews from
     * createItems.
     */
    protected void removeFromWindow() {
        if (windowManager != null && ballView != null && attached) {
            collapseMenu(0);
            ballView.setVisibility(View.GONE);
            for (int i = 0; i < itemViews.size(); i++) {
                windowManager.removeView(itemViews.get(i));
            }
            windowManager.removeView(ballView);
            // Clearing params and attached makes the next show build new params and add the ball
            // again; itemViews keeps the removed views, which createItems skips because they are
            // no longer attached.
            layoutParams = null;
            attached = false;
        }
    }

    protected void showBall() {
        if (windowManager != null && ballView != null && !ballView.isShown()) {
            ballView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A successful web-view result refreshes the badges through updateBadges.
     */
    private RT20181121SDKListener clickListener = new RT20181121SDKListener() {
        @Override
        public void message(boolean success) {
            super.message(success);
            if (success) {
                updateBadges();
            }
        }
    };
}
