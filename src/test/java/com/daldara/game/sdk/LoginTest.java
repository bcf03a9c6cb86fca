/*
 * Tests login flows through the real dialogs: visitor login, the trumpet account list, wrong
 * passwords, saved-login auto login and switching, the simple visitor login, the bulletin, logout,
 * age checks, phone binding and platform-plugin login. The local helpers click views found by
 * resource name and then wait until a count, a text or a callback changes, so each assertion reads
 * the state a player would see. Init's callback comes first in the game's list, so most results
 * checked here sit at index 1.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.demo.DemoGameActivity;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.plugin.RecordingPlatformSdk;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.view.center.BindPhoneView;
import com.daldara.game.sdk.view.center.LoginHomeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LoginTest extends SdkTestCase {

    /**
     * Finds a view inside a list row by resource name.
     */
    private static View in(View row, String id) {
        return row.findViewById(UtilResources.getId(id));
    }

    /**
     * Adds one trumpet with the given remark and returns once the list has exactly one more row.
     */
    private static void addTrumpet(Dialog trumpets, String remark) {
        int before = ((ListView) find(trumpets, "trumpetLoginAccounts")).getAdapter().getCount();
        find(trumpets, "trumpetLoginAdd").performClick();
        ((EditText) find(trumpets, "trumpetLoginInput")).setText(remark);
        find(trumpets, "trumpetLoginRegister").performClick();
        idleUntil(() -> ((ListView) find(trumpets, "trumpetLoginAccounts")).getAdapter().getCount() == before + 1);
    }

    private static Dialog openTrumpets(Activity game) {
        openStarted(game);
        Dialog trumpets = latestDialog();
        // The label keeps its loading text until the list request answers, then shows an
        // empty-list text, a failure text or gives way to rows.
        idleUntil(() -> !"加载中".contentEquals(((TextView) find(trumpets, "trumpetLoginLoading")).getText()));
        return trumpets;
    }

    @Test
    public void visitorLoginThenTrumpetAccountReachesTheGame() throws Exception {
        DemoGameActivity game = loggedInGame();
        String account = UserCookies.getInstance(game).getAccount();
        // A logged-in demo game has a visitor account and two floating items.
        assertTrue(account.startsWith("visitor"));
        assertEquals(2, LoginDataContainer.getInstance().getFloatingItemList().size());

        Dialog trumpets = openTrumpets(game);
        // The trumpet dialog shows the current account as its user name.
        assertEquals(account, ((TextView) find(trumpets, "trumpetLoginUsername")).getText().toString());
        addTrumpet(trumpets, "小号1");
        ListView list = (ListView) find(trumpets, "trumpetLoginAccounts");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The adapter's row view is fetched directly so its pen, input, submit and name views can
        // be used.
        View row = list.getAdapter().getView(0, null, list);
        in(row, "itemUserTrumpetPen").performClick();
        ((EditText) in(row, "itemUserTrumpetInput")).setText("大号2");
        View submit = in(row, "itemUserTrumpetSubmit");
        submit.performClick();
        // Submit is disabled after the click, so waiting for it to be enabled waits for the
        // rename's answer.
        idleUntil(submit::isEnabled);
        assertEquals("大号2", ((TextView) in(row, "itemUserTrumpetName")).getText().toString());
        in(row, "itemUserTrumpetLogin").performClick();
        idleUntil(() -> game.callbacks.size() == 2);

        // The login callback's text after "login 210 " is JSON, the trumpet's user ID ends in _1,
        // and the dialog has closed.
        JSONObject login = new JSONObject(game.callbacks.get(1).substring("login 210 ".length()));
        assertTrue(login.getString("userId").endsWith("_1"));
        assertFalse(trumpets.isShowing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        DemoGameActivity game = startGame();
        openStarted(game);
        Dialog login = latestDialog();
        find(login, "tv_loginUser").performClick();
        ((EditText) find(login, "edit_account")).setText("nobody");
        ((EditText) find(login, "edit_password")).setText("secret");
        find(login, "btn_login").performClick();
        // The toast carries the server's wrong-password message, and the account screen stays up.
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertNotNull(find(login, "edit_account"));
    }

    @Test
    public void savedLoginLogsInAutomaticallyOrSwitches() throws Exception {
        DemoGameActivity game = loggedInGame();
        String token = UserCookies.getInstance(game).getToken();
        shadowOf(game).clearNextStartedActivities();

        // With a saved login, login opens the auto-login dialog, and its switch link leads back to
        // the login choices.
        SdkManager.defaultSDK().login(game, game.printer("login"));
        openStarted(game);
        Dialog auto = latestDialog();
        find(auto, "tv_switchAccount").performClick();
        assertNotNull(find(auto, "tv_loginRegister"));

        SdkManager.defaultSDK().login(game, game.printer("login"));
        openStarted(game);
        // The second time nothing is tapped: after three seconds the auto login goes on, starts
        // the SDK activity at position 5 and keeps the saved token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(5, shadowOf(game).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));
        assertEquals(token, LoginDataContainer.getInstance().getUserToken());
    }

    @Test
    public void loginSimpleWithoutSavedLoginMakesAVisitorWithoutAScreen() throws Exception {
        DemoGameActivity game = startGame();
        shadowOf(game).clearNextStartedActivities();
        // loginSimple with no saved login shows no login home dialog and ends with a visitor
        // account.
        SdkManager.defaultSDK().loginSimple(game, game.printer("login"));
        openStarted(game);
        assertFalse(latestDialog() instanceof LoginHomeDialog);
        idleUntil(() -> UserCookies.getInstance(game).isLogin());
        assertTrue(UserCookies.getInstance(game).getAccount().startsWith("visitor"));
    }

    @Test
    public void bulletinComesFirstAndLoginGoesOnWhenItCloses() {
        server.bulletinUrl = server.getBase() + "/page/bulletin";
        DemoGameActivity game = startGame();
        // The bulletin dialog comes up first and no activity starts until it is closed; then
        // position 1 opens.
        Dialog bulletin = latestDialog();
        assertNull(shadowOf(game).peekNextStartedActivity());
        find(bulletin, "br_cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("KEY_POSITION", 0));
    }

    @Test
    public void loginAfterAFailedInitGives211() throws Exception {
        // With the server down init fails with 102, and login answers 211 straight away, without
        // any idling.
        server.stop();
        DemoGameActivity game = startGame();
        assertTrue(game.callbacks.get(0).startsWith("init 102"));
        SdkManager.defaultSDK().login(game, game.printer("login"));
        assertEquals("login 211 未初始化SDK！", game.callbacks.get(1));
    }

    @Test
    public void trumpetRules() {
        DemoGameActivity game = loggedInGame();
        String token = LoginDataContainer.getInstance().getUserToken();
        // An expired token makes the trumpet request fail and the label offers a retry; a tap on
        // it with the real token back gives the empty-list text.
        LoginDataContainer.getInstance().setUserToken("expired");
        Dialog trumpets = openTrumpets(game);
        TextView state = (TextView) find(trumpets, "trumpetLoginLoading");
        assertEquals("获取失败，点击重试", state.getText().toString());
        LoginDataContainer.getInstance().setUserToken(token);
        state.performClick();
        idleUntil(() -> "没有相关小号".contentEquals(state.getText()));

        find(trumpets, "trumpetLoginAdd").performClick();
        ((EditText) find(trumpets, "trumpetLoginInput")).setText("a b");
        // A remark with a space is refused by the letters, digits and Chinese characters rule.
        find(trumpets, "trumpetLoginRegister").performClick();
        assertEquals("小号只能由字母、数字、汉字组成", ShadowToast.getTextOfLatestToast());
        find(trumpets, "trumpetLoginAdd").performClick();
        // Ten trumpets reach the limit: the next add shows the limit toast and keeps the register
        // layout hidden.
        for (int i = 0; i < 10; i++) {
            addTrumpet(trumpets, "t" + i);
        }
        find(trumpets, "trumpetLoginAdd").performClick();
        assertEquals("小号数量已达10个，无法继续创建", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, find(trumpets, "trumpetLoginRegLayout").getVisibility());

        // Switch closes the trumpet dialog and opens the login choices.
        find(trumpets, "trumpetLoginSwitch").performClick();
        assertFalse(trumpets.isShowing());
        assertNotNull(find(latestDialog(), "tv_loginRegister"));
    }

    @Test
    public void logoutClearsTheSavedLogin() throws Exception {
        DemoGameActivity game = loggedInGame();
        // Logout answers 271 at once and clears the saved login; an age check afterwards gets the
        // account error toast, and login shows the login choices again.
        SdkManager.defaultSDK().logoutSDK(game, game.printer("logout"));
        assertEquals("logout 271 SDK登出成功", game.callbacks.get(1));
        assertFalse(UserCookies.getInstance(game).isLogin());
        SdkManager.defaultSDK().checkAge(game, game.printer("age"));
        ((EditText) find(latestDialog(), "edit_realName")).setText("张三");
        ((EditText) find(latestDialog(), "edit_certificationNumber")).setText("11010519491231002X");
        find(latestDialog(), "btn_confirm").performClick();
        assertEquals("账号异常，请退出游戏后重试", ShadowToast.getTextOfLatestToast());
        shadowOf(game).clearNextStartedActivities();
        SdkManager.defaultSDK().login(game, game.printer("login"));
        openStarted(game);
        assertNotNull(find(latestDialog(), "tv_loginRegister"));
    }

    @Test
    public void checkAgeVerifiesTheIdAndRefusesABadOne() throws Exception {
        DemoGameActivity game = loggedInGame();
        SdkManager.defaultSDK().checkAge(game, game.printer("age"));
        Dialog identify = latestDialog();
        ((EditText) find(identify, "edit_realName")).setText("张三");
        ((EditText) find(identify, "edit_certificationNumber")).setText("110105194912310021");
        // An ID number the format check refuses gets a toast, and the dialog stays for another
        // try.
        find(identify, "btn_confirm").performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) find(identify, "edit_certificationNumber")).setText("11010519491231002X");
        find(identify, "btn_confirm").performClick();
        idleUntil(() -> game.callbacks.size() == 2);
        // The accepted check answers code 10 with the age message, here an age in the seventies
        // with adult true, and closes the dialog.
        assertTrue(game.callbacks.get(1), game.callbacks.get(1).matches("age 10 \\{\"age\":7\\d,\"adult\":true\\}"));
        assertFalse(identify.isShowing());
    }

    @Test
    public void bindPhoneWithTheTextedCode() {
        DemoGameActivity game = loggedInGame();
        final List<Integer> statuses = new ArrayList<>();
        // The view reports its progress through statuses, and BIND_CONFIRM appears once the texted
        // code is accepted.
        BindPhoneView bind = new BindPhoneView(game, LoginDataContainer.getInstance().getUserToken(), statuses::add);
        ((EditText) bind.findViewById(UtilResources.getId("edit_account"))).setText("13800138000");
        bind.findViewById(UtilResources.getId("btn_sendVerifyCode")).performClick();
        // The code the server sent to the number is read back from the server and typed in.
        idleUntil(() -> server.getSentCode("13800138000") != null);
        ((EditText) bind.findViewById(UtilResources.getId("edit_verifyCode"))).setText(server.getSentCode("13800138000"));
        bind.findViewById(UtilResources.getId("btn_confirm")).performClick();
        idleUntil(() -> statuses.contains(BindPhoneView.BIND_CONFIRM));
    }

    @Test
    public void platformLoginGoesThroughThePlugin() {
        loadPlugins();
        DemoGameActivity game = startGame();
        RecordingPlatformSdk platform = RecordingPlatformSdk.last;
        assertTrue(platform.calls.contains("login"));
        // Code 5 from the platform listener is a channel login failure, passed to the game as 211
        // with the plugin's message.
        platform.listener.callBack(5, "渠道登录失败", false);
        assertEquals("login 211 渠道登录失败", game.callbacks.get(1));
        // Code 3 logs in, and the account becomes the channel name, an underscore and the channel
        // user ID.
        platform.listener.callBack(3, "channel-user-9", false);
        idleUntil(() -> UserCookies.getInstance(game).isLogin());
        assertEquals("testplatform_channel-user-9", UserCookies.getInstance(game).getAccount());
    }
}
