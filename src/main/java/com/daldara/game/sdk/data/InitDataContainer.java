/*
 * One shared holder that PlatformInit fills after a successful init; until then initSuc is false
 * and both URLs are null.
 */
package com.daldara.game.sdk.data;

/**
 * What the SDK init gave: whether it succeeded, and the bulletin and user-terms pages.
 */
public class InitDataContainer {

    private static final InitDataContainer mInstance = new InitDataContainer();

    /**
     * Becomes true when PlatformInit gets a server status of 1, before the game hears 101.
     */
    private boolean initSuc;
    private String bulletinUrl;
    private String userClauseUrl;

    public static InitDataContainer getInstance() {
        return mInstance;
    }

    public boolean isInitSuc() {
        return initSuc;
    }

    public void setInitSuc(boolean initSuc) {
        this.initSuc = initSuc;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl;
    }

    public String getUserClauseUrl() {
        return userClauseUrl;
    }

    public void setUserClauseUrl(String userClauseUrl) {
        this.userClauseUrl = userClauseUrl;
    }
}
