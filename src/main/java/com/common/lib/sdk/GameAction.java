package com.common.lib.sdk;

/**
 * Role events the game reports through submitUserInfo.
 */
public enum GameAction {
    // 创建角色
    CREATE_ROLE,
    // 进入区服
    ENTER_SERVER,
    // 角色升级, the event name carries the role level
    LEVEL_ACHEVIED,
    LEVEL_ACHEVIED_65,
    LEVEL_ACHEVIED_100,
    LEVEL_ACHEVIED_150
}
