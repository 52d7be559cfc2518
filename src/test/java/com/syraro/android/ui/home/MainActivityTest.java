/*
 * Tests MainActivity's first-visit popup and guide, its system-message icon, invitations arriving
 * over the IM relay, and a token invalidated by a login on another device. It also supplies static
 * helpers that other test classes import. Screens started through open are kept in the static
 * screens list, so closeAll can destroy them and log the IM client out after each test. relayNext
 * reads what the app sent a partner by polling the server's IM fetch endpoint. waitForDialog polls
 * until the newest showing dialog holds a given view.
 */
package com.syraro.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.syraro.android.App;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.ctrl.CtrlActivityV2;
import com.syraro.android.ui.user.LoginCheckActivity;
import com.syraro.android.utils.BleController;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The home screen as a new user meets it; partners are played from outside through the server and its IM relay. */
public class MainActivityTest extends AppTest {

    /**
     * Static so that the static open helper and the teardown of other test classes share one list;
     * it holds the controllers opened since the last closeAll.
     */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen as Android does; it is closed after the test, so no stale screen hears the next test's events. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the
        // controller is recorded before it is handed back.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c;
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : screens) {
            // A screen the test already destroyed itself, as homeOpenedAgainHandlesAnInviteOnce
            // does, is skipped.
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
        // Cleared so the next test begins with an empty list.
        screens.clear();
        // Logging out here keeps one test's IM session from receiving the next test's relay
        // messages; null means no callback is waited for.
        EMClient.getInstance().logout(true, null);
    }

    @Test
    public void popupThenGuideOnce() {
        signIn("Popup");
        MainActivity home = open(MainActivity.class, null).get();
        ViewGroup content = home.findViewById(android.R.id.content);
        Dialog pop = waitForDialog(R.id.ivClosePop);
        // One child means only the screen's own layout is in the content view.
        assertEquals(1, content.getChildCount()); // no guide under the popup
        pop.findViewById(R.id.ivClosePop).performClick();
        assertEquals(2, content.getChildCount());
        // One tap on the guide's first child per page; after the fourth the guide is removed and
        // the count is back to one.
        for (int page = 0; page < 4; page++) {
            ((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
        }
        assertEquals(1, content.getChildCount());

        // the next visit: the same popup is not shown again, nor the guide
        MainActivity again = open(MainActivity.class, null).get();
        // Lets the new screen's pending work run before checking that nothing new appeared.
        settle();
        assertEquals("400-000-0000", PrefsUtils.getString("kf_phone", null)); // the service contacts
        // The newest dialog is still the first popup, so the second visit created no dialog.
        assertEquals(pop, ShadowDialog.getLatestDialog());
        assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void systemMessageShownAndMarkedRead() {
        UserInfo me = signIn("Sun");
        ActivityController<MainActivity> screen = open(MainActivity.class, null);
        MainActivity home = screen.get();
        waitFor(() -> home.systemMessages != null);
        assertEquals(1, home.systemMessages.size()); // the sun
        home.ivMoonAndSun.performClick();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Welcome", ((TextView) message.findViewById(R.id.tvMsgTitle)).getText().toString());
        // Marking read happens in the background, so the server's unread list is polled until it
        // is empty.
        waitFor(() -> call("v1/system/getsystemmsg", me.token).getAsJsonArray().size() == 0); // read on the server
        // Reset so the wait below sees the list reloaded after the resume, not the old one.
        home.systemMessages = null;
        screen.pause().resume();
        waitFor(() -> home.systemMessages != null);
        assertTrue(home.systemMessages.isEmpty()); // so the moon
        assertEquals(R.mipmap.a_shouye_yueliang, shadowOf(home.ivMoonAndSun.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void incomingInviteOverTheRelayOpensTheInvitationAndTheAnswerGoesBack() {
        UserInfo partner = newAccount("Partner");
        UserInfo me = signIn("Home");
        open(MainActivity.class, null).get();
        relaySend(partner, me, "VoiceInviter", "invites you", "HardwareConnect", "yes",
                "IChannelID", "c", "IConversationID", "c", "InviterInfo", new Gson().toJson(partner.account));
        // The invitation screen is started from the App context, not from the home activity, so
        // App's shadow is checked.
        waitFor(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the screen is built from the recorded intent.
        InvitationActivity invitation = open(InvitationActivity.class, intent).get();
        assertTrue(invitation.dialog.isShowing());
        assertEquals("Partner", ((TextView) invitation.dialog.findViewById(R.id.tvUsername)).getText().toString());
        // The answer row is visible on the side that received the invite.
        assertEquals(View.VISIBLE, invitation.dialog.findViewById(R.id.llActionAnswer).getVisibility());

        invitation.dialog.findViewById(R.id.llActionAnswer).performClick(); // the answer reaches the inviter
        // The answer's channel is expected to be this user's uid, "#", then the inviter's, not the
        // "c" the invite carried.
        String channel = me.account.uid + "#" + partner.account.uid;
        JsonObject answer = relayNext(partner).getAsJsonObject("ext");
        assertEquals("VoiceInviterAnswer", answer.get("ChatStatus").getAsString());
        assertEquals(channel, answer.get("IChannelID").getAsString());
        Intent control = shadowOf(invitation).getNextStartedActivity();
        assertEquals(CtrlActivityV2.class.getName(), control.getComponent().getClassName());
        assertEquals(channel, control.getStringExtra("EXTRA_STRING"));
        assertEquals(1, control.getIntExtra("EXTRA_INT", 0)); // no toy of its own
    }

    @Test
    public void homeOpenedAgainHandlesAnInviteOnce() {
        UserInfo partner = newAccount("Once");
        UserInfo me = signIn("Again");
        open(MainActivity.class, null).destroy(); // e.g. the app relaunched: a new home screen
        open(MainActivity.class, null);
        relaySend(partner, me, "VoiceInviter", "invites you", "HardwareConnect", "yes",
                "IChannelID", "c", "IConversationID", "c", "InviterInfo", new Gson().toJson(partner.account));
        waitFor(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
        // The first start is taken off the queue; after settling, a second one must not be there.
        shadowOf(App.getInstance()).getNextStartedActivity();
        settle();
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity()); // one invitation screen, not one per home screen
    }

    @Test
    public void inviteCancelledWhileAwayIsReportedAtStart() {
        UserInfo partner = newAccount("Away");
        UserInfo me = signIn("Late");
        relaySend(partner, me, "VoiceInviter", "invites you", "HardwareConnect", "yes",
                "IChannelID", "c", "IConversationID", "c", "InviterInfo", new Gson().toJson(partner.account));
        relaySend(partner, me, "VoiceInviterCancel", "对方取消了远程互动邀请"); // while the app was closed
        // firstLoad is a flag on the BleController singleton; setting it makes the next home
        // screen act as at the start of the app.
        BleController.getInstance().firstLoad = true; // the app starts afresh
        open(MainActivity.class, null);
        waitFor(() -> shadowOf(App.getInstance()).peekNextStartedActivity() != null);
        InvitationActivity invitation = open(InvitationActivity.class, shadowOf(App.getInstance()).getNextStartedActivity()).get();
        Dialog notice = waitForDialog(R.id.tvFinish);
        assertEquals("对方取消了远程互动邀请", ((TextView) notice.findViewById(R.id.tvMsg)).getText().toString());
        notice.findViewById(R.id.tvFinish).performClick();
        assertTrue(invitation.isFinishing());
    }

    @Test
    public void loggedInElsewhereReturnsToLogin() {
        UserInfo me = signIn("Twice");
        ActivityController<MainActivity> home = open(MainActivity.class, null);
        // Waits for the first load so that the server's refusal comes from the request made on
        // resume.
        waitFor(() -> home.get().systemMessages != null);
        // the account signs in on another phone: this phone's token is gone
        call("v1/email/login", null, "email", me.account.email, "password", CommonUtils.getMd5("secret1"));
        home.pause().resume(); // the home screen asks the server again
        Dialog notice = waitForDialog(R.id.tvFinish);
        assertEquals(home.get().getString(R.string.other_device_login), ((TextView) notice.findViewById(R.id.tvMsg)).getText().toString());
        notice.findViewById(R.id.tvFinish).performClick();
        // Closing the notice starts LoginCheckActivity and finishes the home screen.
        assertEquals(LoginCheckActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }

    /**
     * Polls until the newest dialog is showing and contains viewId, then returns it; it will not
     * match a dialog that is not the latest.
     */
    static Dialog waitForDialog(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }


    /** The partner's IM client: waits for the next message the app sent it over the relay. */
    static JsonObject relayNext(UserInfo partner) {
        // A one-element array, because the lambda can only write to an effectively final local.
        JsonObject[] got = new JsonObject[1];
        waitFor(() -> {
            // The request body is {"uid": partner uid}, sent without a token; the messages come
            // back in "data".
            JsonObject q = new JsonObject();
            q.addProperty("uid", partner.account.uid);
            JsonArray list = post("stub/im/fetch", null, q).getAsJsonArray("data");
            if (list.size() > 0) {
                // The first entry in the returned list is taken as the next message.
                got[0] = list.get(0).getAsJsonObject();
            }
            return got[0] != null;
        });
        return got[0];
    }
}
