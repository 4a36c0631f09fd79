/*
 * Shared constants: the SDK version string, string keys and market names, the language codes
 * documented on RT20181121_setLanguage, and the request code that RT20181121_onActivityResult
 * matches for purchase results.
 */
package com.games.a;

public class RT20181121SDKConstant {

    /**
     * SDK版本号标识
     */
    public final static  String SDKVersion="6.0.73";
    /**
     * 货币类型标识(游戏币)
     *
     */
    public final static String GAME_COIN="gameCoin";

    /**
     * 充值金额
     *
     */
    public final static String TOPUP_MONEY="topupMoney";

    /**
     * 服务器id标识
     */
    public final static String   SERVER_ID="serverId";

    /**
     * 角色id标识
     */
    public final static String   ROLE_ID="roleId";

    /**
     * 角色等级标识
     */
    public final static String   ROLE_LEVEL="roleLevel";

    /**
     * 角色昵称标识
     */
    public final static String   ROLE_NAME="roleName";

    /**
     * 游戏渠道标识(TapTap)
     */
    public final static String MARKET_TAPTAP="TapTap";

    /**
     * 游戏渠道标识(GooglePlay)
     */
    public final static String MARKET_DEFAULT="GooglePlay";

    /**
     * 游戏渠道标识
     */
    public final static String MARKET_GAMEBEGIN="GameBegin";

    /**
     * Codes accepted by RT20181121_setLanguage as documented there; the code given is also stored
     * in AppConfig.language unchanged.
     */
    public final static String LANG_ZH_CN = "zh-cn";
    public final static String LANG_ZH_HK = "zh-hk";
    public final static String LANG_EN = "en";
    public final static String LANG_DEFAULT = "default";

    public final static String LANG_JA = "ja";
    public final static String LANG_VI = "vi";
    public final static String LANG_TH = "th";
    public final static String LANG_DE = "de";
    public final static String LANG_ID = "id";

    /**
     * RT20181121_onActivityResult forwards only results carrying this code to GoogleIapManager.
     */
    public final static int GOOGLE_IAP_REQUEST_CODE = 18;
}
