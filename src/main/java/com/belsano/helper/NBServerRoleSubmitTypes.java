/*
 * Steps of the server and role flow that the game reports to the SDK.
 */
package com.belsano.helper;

/**
 * 区服角色上报类型
 */
public enum NBServerRoleSubmitTypes {
    SELECT_SERVER,
    CREATE_ROLE,
    ENTER_GAME,
    ROLE_LEVELUP,
    EXIT_GAME
}
