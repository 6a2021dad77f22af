package com.common.lib.sdk;

/**
 * Server paths, relative to DataStore's base URL, and the web entry.
 */
public class Constant {

    // 激活
    public static final String DATA_ACTIVE = "sdk/active";
    // 账号登录
    public static final String DATA_SDK_LOGIN = "sdk/login";
    // 账号注册
    public static final String DATA_SDK_REGISTER = "sdk/register";
    // 图形验证码
    public static final String DATA_GENERATE_VCODE = "sdk/vcode";
    // Google / Facebook 登录
    public static final String DATA_APP_LOGIN = "sdk/app_login";
    // 刷新token
    public static final String DATA_GAME_REFRESH_TOKEN = "sdk/refresh_token";
    // 注销
    public static final String DATA_LOGOUT = "sdk/logout";
    // 区服列表
    public static final String DATA_GAME_GET_SERVERLIST = "sdk/server_list";
    // 支付 developer payload
    public static final String DATA_PAY_TOKEN = "sdk/pay_token";
    // 校验Google订单并发货
    public static final String DATA_PURCHASE_VERIFY = "sdk/purchase_verify";
    // 渠道统计: 进入游戏
    public static final String DATA_GAME_LOGIN = "sdk/game_login";
    // 渠道统计: 退出游戏
    public static final String DATA_GAME_EXIT = "sdk/game_exit";
    // 绑定邮箱
    public static final String DATA_BIND_EMAIL = "sdk/bind_email";

    // Web entry; UrlUtil adds token, name and redirect_uri
    public static final String WAPURL = "https://m.game-portal.example/sdk/wap";
}
