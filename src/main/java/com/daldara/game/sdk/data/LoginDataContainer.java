package com.daldara.game.sdk.data;

import java.util.List;

/**
 * The logged-in user's token, the entered trumpet account's token and the floating menu items.
 */
public class LoginDataContainer {

    /**
     * Process-wide; saveLogin rewrites all three fields on every successful login.
     */
    private static final LoginDataContainer mInstance = new LoginDataContainer();

    private String userToken;
    private String trumpetToken;
    private List<FloatingItem> floatingItemList;

    public static LoginDataContainer getInstance() {
        return mInstance;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getTrumpetToken() {
        return trumpetToken;
    }

    /**
     * saveLogin sets this back to null on every login.
     */
    public void setTrumpetToken(String trumpetToken) {
        this.trumpetToken = trumpetToken;
    }

    public List<FloatingItem> getFloatingItemList() {
        return floatingItemList;
    }

    /**
     * saveLogin always sets a list here, empty when the server sent no items.
     */
    public void setFloatingItemList(List<FloatingItem> floatingItemList) {
        this.floatingItemList = floatingItemList;
    }

    /**
     * One entry of the floating button's menu: its title and the page it opens.
     */
    public static class FloatingItem {
        /**
         * Either value can be the text "null" when the server left it out, since saveLogin uses
         * String.valueOf.
         */
        private final String name;
        private final String url;

        public FloatingItem(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
