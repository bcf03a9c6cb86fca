/*
 * A mutable holder for one payment request, passed to IPlatformSdk.payPlatformSdk. money stays 0
 * until set, and the string fields stay null until set.
 */
package com.daldara.game.sdk.platform;

/**
 * One payment the game asks for, and the SDK's order number once there is one.
 */
public class PayData {

    /**
     * As a float, an amount like 6.0 is exact, but 0.1 is stored as the nearest binary value, so
     * converting to smaller units needs rounding.
     */
    private float money;
    private String productName;
    private String extInfo;
    private String serverId;
    private String roleId;
    private String roleName;
    private String boRanOrderNum;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getBoRanOrderNum() {
        return boRanOrderNum;
    }

    public void setBoRanOrderNum(String boRanOrderNum) {
        this.boRanOrderNum = boRanOrderNum;
    }
}
