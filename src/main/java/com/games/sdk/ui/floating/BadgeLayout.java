/*
 * Badge overlay for the floating ball and its menu buttons: the layout holds two hidden indicators
 * pinned to its top-right corner. One is a 16dp circle showing the text 1 and the other a smaller
 * 8dp dot, both drawn with the same rounded drawable. setBadgeVisible switches them, and also
 * shows the numbered one whenever AppConfig reports a new reply.
 */
package com.games.sdk.ui.floating;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.a.R;
import com.games.sdk.model.AppConfig;

public class BadgeLayout extends RelativeLayout {
    private Context context;
    TextView badgeView;  // 显示数字
    ImageView dotView;   // 显示一个点的界面

    public BadgeLayout(Context context) {
        super(context);
        this.context = context;
        this.initViews();
    }

    //初始化小红点的设置
    private void initViews( ) {
        // 初始化badgeView的红点界面
        badgeView = new TextView(this.context);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Sizes go through dpToPx, so at density 2 the circle is 32 by 32 pixels.
        param.width = FloatingMenu.dpToPx(context, 16);
        param.height = FloatingMenu.dpToPx(context, 16);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeView.setBackground(this.context.getResources().getDrawable(R.drawable.gb_remind_icon_rounded));
        // Nothing in this code changes the text afterwards.
        badgeView.setText("1");
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        badgeView.setTextSize(10);
        this.addView(badgeView, param);  // 加入到当前的父界面中
        badgeView.setVisibility(View.GONE); // 设置此界面为不显示

        // 初始化dotView的红点界面
        dotView = new ImageView(this.context);
        param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.width = FloatingMenu.dpToPx(context, 8);
        param.height = FloatingMenu.dpToPx(context, 8);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The dot sits 3dp in from the top and right edges, while the circle touches the corner.
        param.setMargins(0, FloatingMenu.dpToPx(context, 3), FloatingMenu.dpToPx(context, 3), 0);
        this.addView(dotView, param);  // 将dotView添加到当前的父界面中
        dotView.setBackground(this.context.getResources().getDrawable(R.drawable.gb_remind_icon_rounded));
        dotView.setVisibility(View.GONE);  // 设置此界面为不显示的状态
    }

    //设置小红点的状态显示  visible：true/小红点显示，false/小红点不显示   showBadge：true/显示数字界面，false/显示红点界面
    public void setBadgeVisible(boolean visible, boolean showBadge) {
        if (visible) {
            // Turning one indicator on leaves the other as it was, so a dot shown earlier stays
            // visible when the circle is turned on.
            if (showBadge) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.VISIBLE);
            }
        } else {   //都不显示
            dotView.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
        }
        //有待处理的悬浮球点击时，显示badgeView
        if (showBadge && AppConfig.getInstance().hasNewReply) {
            // This check runs after the branch above, so a new reply turns the number
            // badge on even when visible is false.
            this.badgeView.setVisibility(View.VISIBLE);
        }
    }
}
