/*
 * Holds role data for submission: a game role id and an int doType; doType is write-only here.
 */
package com.elrevan.init.common.bean;

/**
 * 角色数据, submitted through ElrevanSDK.submitRoleData.
 */
public class ThirdInitBean {
    private String gameRoleId;
    private int doType;

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }
}
