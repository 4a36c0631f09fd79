/*
 * Serializable user record; isQLUser is true only when userName ends with .QL, matched
 * case-sensitively, and false for a null name.
 */
package com.games.sdk.model;

import java.io.Serializable;

public class RT20181121SDKUserModel implements Serializable{
    public String uid;   //用户ID
    public String userName;  //用户姓名
    public String token;  //凭证
    public String psd;  //密码
    public String cookie;  //cookie
    public boolean isBindEmail;  //是否绑定邮箱
    public String logintype;  //登录方式

    public boolean isQLUser() {
        return userName != null && userName.endsWith(".QL");
    }
}
