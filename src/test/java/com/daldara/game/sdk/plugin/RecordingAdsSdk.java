/*
 * Acts as an ads plugin for tests. It appends a short text line to events for each SDK event, in
 * call order, and exposes the most recently constructed instance through last so a test can read
 * what the SDK reported.
 */
package com.daldara.game.sdk.plugin;

import android.app.Activity;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.advertising.IAdvertisingSdk;
import com.daldara.game.sdk.advertising.IAdvertisingSdkLifecycle;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;

import java.util.ArrayList;
import java.util.List;

/**
 * An ads plugin as an integrator would name it in assets: records the events the SDK reports.
 */
public class RecordingAdsSdk implements IAdvertisingSdk {

    /**
     * Set by each constructor, so it points at the instance created last; tests read it after the
     * plugins are initialised.
     */
    public static RecordingAdsSdk last;
    public final List<String> events = new ArrayList<>();

    public RecordingAdsSdk() {
        last = this;
    }

    @Override
    public IAdvertisingSdkLifecycle getLifecycle() {
        // Offers no lifecycle, so only the event methods below record anything.
        return null;
    }

    @Override
    public String getAdsPlatform() {
        return "testads";
    }

    @Override
    public void adsInitialized(Activity activity, DaldaRaSdkSetting config) {
        events.add("initialized");
    }

    @Override
    public void userLogged(Activity activity, String account) {
        events.add("logged");
    }

    @Override
    public void userPaid(Activity activity, PayData data) {
        // Records the order number, e.g. paid DR5, which PayTest matches against the cashier URL.
        events.add("paid " + data.getBoRanOrderNum());
    }

    @Override
    public void userRegistered(Activity activity, String account) {
        events.add("registered " + account);
    }

    @Override
    public void roleEvent(Activity activity, GameRoleInfo roleInfo) {
        events.add("role " + roleInfo.getRoleName());
    }

    @Override
    public void userLogout(Activity activity) {
        events.add("logout");
    }

    @Override
    public void gameHasQuit(Activity activity) {
        events.add("quit");
    }
}
