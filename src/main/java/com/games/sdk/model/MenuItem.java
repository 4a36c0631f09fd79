package com.games.sdk.model;

/**
 * One entry of the floating menu, as MenuLoader reads it from the menu list of service-init.api.
 */
public class MenuItem {
    public String name;  //菜单key, 如 user / feedback
    public String title;  //标题
    public String iconUrl;  //图标地址
    public String url;  //打开的网页地址
    public String time;  //更新时间, 保存后红点消失
    public String langs;
    public String tmsEffect;
    public String tmsExpire;
    public boolean showBadge;  //是否显示红点
}
