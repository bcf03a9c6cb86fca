/*
 * Drives payment end to end against the local test server. A logged-in game calls SdkManager.pay,
 * the SDK starts an SDKActivity, and each test builds that activity from the started intent. It
 * then acts on the cashier page, the amount dialog or the channel listener. Results are read from
 * the game's callback list, whose entry 0 is the init answer, so the first pay result sits at
 * index 1.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.daldara.game.demo.DemoGameActivity;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.autosdf.AdsSdkPlugin;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.plugin.RecordingAdsSdk;
import com.daldara.game.sdk.plugin.RecordingPlatformSdk;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.view.pay.PayWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestCase {

    /**
     * Only the amount varies between orders; an amount of 0 makes the SDK ask the player for one.
     */
    private static PayData payData(float money) {
        PayData data = new PayData();
        data.setMoney(money);
        data.setProductName("60钻石");
        data.setServerId("s1");
        data.setRoleId("r1");
        data.setRoleName("role");
        data.setExtInfo("ext");
        return data;
    }

    /** Pays from a logged-in game and opens the cashier screen the SDK starts. */
    private ActivityController<SDKActivity> cashier(DemoGameActivity game, float money) throws Exception {
        // Cleared first so the wait below only matches an activity this pay call starts.
        shadowOf(game).clearNextStartedActivities();
        SdkManager.defaultSDK().pay(game, payData(money), game.printer("pay"));
        // pay answers after a server round trip, so the looper runs until the screen is started;
        // setup then takes it through create, start and resume.
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SDKActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static PayWebView page(Activity activity) {
        return (PayWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void cashierPagePaidGives223WithTheOrder() throws Exception {
        // Initialised so an ads plugin exists to record the paid event checked last.
        AdsSdkPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        DemoGameActivity game = loggedInGame();
        SDKActivity activity = cashier(game, 6).get();
        String url = shadowOf(page(activity)).getLastLoadedUrl();
        // Keeps the orderNum value up to the next ampersand, e.g. a URL ending orderNum=DR5&x=1
        // gives DR5; a URL without orderNum would come back whole.
        String orderNum = url.replaceAll(".*orderNum=([^&]+).*", "$1");
        assertEquals("6.0", server.getOrder(orderNum).money);

        ((PayWebView.PayBridge) shadowOf(page(activity)).getJavascriptInterface("DaldaRaPay")).paySuccess(orderNum);
        idleUntil(activity::isFinishing);
        assertEquals("pay 223 " + orderNum, game.callbacks.get(1));
        assertTrue(RecordingAdsSdk.last.events.contains("paid " + orderNum));
    }

    @Test
    public void leavingTheCashierWithBackGives221() throws Exception {
        DemoGameActivity game = loggedInGame();
        ActivityController<SDKActivity> controller = cashier(game, 6);
        // The 221 cancel result is checked only once the screen has been paused, stopped and
        // destroyed.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals("pay 221 支付已取消", game.callbacks.get(1));
    }

    @Test
    public void noAmountAsksForOneAndPaysThat() throws Exception {
        DemoGameActivity game = loggedInGame();
        SDKActivity entry = cashier(game, 0).get();
        EditText money = (EditText) find(latestDialog(), "edit_money");
        // An empty amount is refused with a toast before the valid amount is typed.
        find(latestDialog(), "btn_confirm").performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        money.setText("12");
        find(latestDialog(), "btn_confirm").performClick();
        // A valid amount closes the entry screen and starts the cashier: 12 arrives as the float
        // extra 12.0 and in the pay URL as money=12.0.
        assertTrue(entry.isFinishing());
        idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(12f, next.getFloatExtra("KEY_MONEY", 0), 0);
        assertTrue(next.getStringExtra("KEY_PAY_URL").contains("money=12.0"));
    }

    @Test
    public void platformPayResultsAreMapped() throws Exception {
        AdsSdkPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        com.daldara.game.sdk.autosdf.AutoSdkPlugin.getInstance().init(RuntimeEnvironment.getApplication());
        // With payMode 2 the order goes to the channel plugin's payPlatformSdk, which the wait
        // below looks for.
        server.payMode = 2;
        DemoGameActivity game = startGame();
        RecordingPlatformSdk platform = RecordingPlatformSdk.last;
        // Answers the channel login with code 3 and a channel user id, which logs the player in.
        platform.listener.callBack(3, "channel-user", false);
        idleUntil(() -> UserCookies.getInstance(game).isLogin());
        SdkManager.defaultSDK().pay(game, payData(30), game.printer("pay"));
        // Once the channel has been asked to pay a DR order, the stored listener belongs to this
        // payment.
        idleUntil(() -> platform.calls.get(platform.calls.size() - 1).startsWith("pay DR"));
        // Channel codes 7, 8 and 9 become game results 221, 222 and 223 in that order.
        platform.listener.callBack(7, "", false);
        platform.listener.callBack(8, "", false);
        platform.listener.callBack(9, "", false);
        assertEquals("pay 221 支付已取消", game.callbacks.get(1));
        assertEquals("pay 222 支付失败", game.callbacks.get(2));
        assertEquals("pay 223 支付完成，等待结果", game.callbacks.get(3));
    }

    @Test
    public void payNeedsALoggedInPlayerTheServerKnows() throws Exception {
        DemoGameActivity game = startGame();
        // With no player logged in the result arrives at once, so it is checked without idling.
        SdkManager.defaultSDK().pay(game, payData(6), game.printer("pay"));
        assertEquals("pay 222 玩家未登录", game.callbacks.get(1));

        // A session the server never issued: this time the answer needs the server, which refuses
        // it with 222 and a toast.
        UserCookies.getInstance(game).setUserInfo("ghost", "unknown-token");
        Thread.sleep(3000);
        SdkManager.defaultSDK().pay(game, payData(6), game.printer("pay"));
        idleUntil(() -> game.callbacks.size() == 3);
        assertEquals("pay 222 请先登录", game.callbacks.get(2));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageHandsTheChosenFileBack() {
        // Position 4 with a URL makes SDKActivity show that page in a plain WebView.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKActivity.class)
                .putExtra("KEY_POSITION", 4).putExtra(SDKActivity.INTENT_KEY_WEB_VIEW_URL, server.getBase() + "/page/upload");
        SDKActivity activity = Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.getBase() + "/page/upload", shadowOf(web).getLastLoadedUrl());
        final Uri[][] chosen = {null};
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The chooser starts the picker for a result; returning RESULT_OK with a content URI hands
        // that URI to the page's callback as its first element.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        assertEquals(Uri.parse("content://photos/1"), chosen[0][0]);
    }
}
