/*
 * Builds single SDK views and dialogs directly on a bare Robolectric activity, without going
 * through SdkManager. Each test checks what a view reports through the callback it is given, or
 * what it enables, loads or deletes. The main looper is advanced by hand where a view uses timed
 * or posted work. Views are found by resource name, as in the pay tests.
 */
package com.daldara.game.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkTestCase;
import com.daldara.game.sdk.adapter.SelectHistoriesListAdapter;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.view.center.AutoLoginView;
import com.daldara.game.sdk.view.center.BindIdentifyView;
import com.daldara.game.sdk.view.center.BindPhoneTipsView;
import com.daldara.game.sdk.view.center.BindPhoneView;
import com.daldara.game.sdk.view.center.UserClauseDialog;
import com.daldara.game.sdk.view.user.BindTipsDialog;
import com.daldara.game.sdk.view.user.ChooseLoginView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends SdkTestCase {

    /**
     * A plain activity, enough to host a view that needs only a context.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View view(View root, String id) {
        return root.findViewById(UtilResources.getId(id));
    }

    @Test
    public void chooseLoginViewReportsTheTypesItIsWrittenToReport() {
        final List<Integer> types = new ArrayList<>();
        ChooseLoginView choose = new ChooseLoginView(activity(), types::add);
        view(choose, "tv_loginUser").performClick();
        view(choose, "tv_loginPhone").performClick();
        view(choose, "tv_loginRegister").performClick();
        // User login reports 3, phone login 2 and register 1.
        assertEquals(List.of(3, 2, 1), types);
    }

    @Test
    public void autoLoginCallsBackAfterThreeSecondsOnlyOnce() {
        final int[] autoLogins = {0, 0};
        // Two views share one counter array: slot 0 counts the untouched view's automatic entry
        // and slot 1 counts the tapped one.
        AutoLoginView waiting = new AutoLoginView(activity(), () -> autoLogins[0]++, () -> { });
        assertEquals("进入游戏(3)", ((Button) view(waiting, "btn_switchLoginAccountSubmit")).getText().toString());
        AutoLoginView tapped = new AutoLoginView(activity(), () -> autoLogins[1]++, () -> { });
        view(tapped, "btn_switchLoginAccountSubmit").performClick();
        // At 2.5 s the untouched view has not fired; by 3.5 s it has fired exactly once, while the
        // tapped view still shows one call, so the countdown added no second call after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, autoLogins[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, autoLogins[0]);
        assertEquals(1, autoLogins[1]);
        final boolean[] switched = {false};
        // The view of the same name in the user package routes its switch-account link to the
        // second callback.
        com.daldara.game.sdk.view.user.AutoLoginView other = new com.daldara.game.sdk.view.user.AutoLoginView(activity(), () -> { }, () -> switched[0] = true);
        view(other, "tv_switchAccount").performClick();
        assertTrue(switched[0]);
    }

    @Test
    public void bindPhoneEnablesSendCodeOnlyAtElevenDigits() {
        BindPhoneView bind = new BindPhoneView(activity(), "token", status -> { });
        EditText phone = (EditText) view(bind, "edit_account");
        View send = view(bind, "btn_sendVerifyCode");
        // The button follows the field's length on each edit: ten digits keep it off, eleven turn
        // it on, twelve turn it off again.
        assertFalse(send.isEnabled());
        phone.setText("1380013800");
        assertFalse(send.isEnabled());
        phone.setText("13800138000");
        assertTrue(send.isEnabled());
        phone.setText("138001380001");
        assertFalse(send.isEnabled());
    }

    @Test
    public void deletingASavedLoginRemovesTheRowAndTheRecord() {
        Activity activity = activity();
        LoginHistoryService service = new LoginHistoryService(activity);
        service.save("first", "p1");
        service.save("second", "p2");
        SelectHistoriesListAdapter adapter = new SelectHistoriesListAdapter(activity, service.list(), true);
        ListView list = new ListView(activity);
        // Row 0 holds second, the account saved last, so deleting it leaves first in both the
        // adapter and the stored list.
        View row = adapter.getView(0, null, list);
        view(row, "ll_delete").performClick();
        assertEquals(1, adapter.getCount());
        assertEquals(1, service.list().size());
        assertEquals("first", service.list().get(0).getAccount());
    }

    @Test
    public void termsDialogLoadsTheInitTermsPage() {
        // The dialog takes its URL from InitDataContainer, so the URL is set before the dialog is
        // built.
        InitDataContainer.getInstance().setUserClauseUrl(server.getBase() + "/page/terms");
        UserClauseDialog dialog = new UserClauseDialog(activity());
        dialog.show();
        WebView page = dialog.findViewById(UtilResources.getId("br_clause_web_view"));
        assertEquals(server.getBase() + "/page/terms", shadowOf(page).getLastLoadedUrl());
        dialog.findViewById(UtilResources.getId("br_cancel")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindPromptsOpenAndAnswer() {
        Activity game = startGame();
        final List<Integer> statuses = new ArrayList<>();
        BindPhoneTipsView tips = new BindPhoneTipsView(game, "url", statuses::add);
        view(tips, "btn_bind").performClick();
        BindIdentifyView identify = new BindIdentifyView(game, "token", statuses::add);
        view(identify, "br_cancel").performClick();
        assertEquals(List.of(BindPhoneTipsView.BIND_PHONE, BindIdentifyView.BIND_CANCEL), statuses);

        // The bind button opens the given URL in a new activity under the intent_key_web_view_url
        // extra. Close runs the dialog's callback only once the looper idles, which appends 0 as
        // the third status.
        BindTipsDialog dialog = new BindTipsDialog(game, 1, "", "", server.getBase() + "/page/bind", true, () -> statuses.add(0));
        dialog.show();
        dialog.findViewById(UtilResources.getId("btn_bindSub")).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(server.getBase() + "/page/bind", page.getStringExtra("intent_key_web_view_url"));
        dialog.findViewById(UtilResources.getId("iv_close")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(0), statuses.get(2));
    }
}
