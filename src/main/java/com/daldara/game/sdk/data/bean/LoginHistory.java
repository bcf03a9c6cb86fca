/*
 * An immutable saved login; historyId is the row's _id that LoginHistoryService.delete(int) takes.
 */
package com.daldara.game.sdk.data.bean;

/**
 * One saved login.
 */
public class LoginHistory {

    /**
     * This is the row _id from the table, and a higher id means a later save.
     */
    private int historyId;
    private String account;
    private String password;

    public LoginHistory(int historyId, String account, String password) {
        this.historyId = historyId;
        this.account = account;
        this.password = password;
    }

    public int getHistoryId() {
        return historyId;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
