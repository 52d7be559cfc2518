/*
 * Tests sending an invitation by code from InvitationActivity, with the partner's side played
 * through MainActivityTest's helpers for accounts, sign-in and relay messages. A test opens the
 * screen from the home menu or directly, enters a code in the input dialog, and checks the waiting
 * dialog. It then checks what the partner receives over the relay and how the screen reacts to a
 * refusal, an answer, a back press or an unknown code. Controllers created with open are destroyed
 * after every test by closeAll, which hands the work to MainActivityTest.
 */
package com.syraro.android.ui.home;

import static com.syraro.android.ui.home.MainActivityTest.newAccount;
import static com.syraro.android.ui.home.MainActivityTest.open;
import static com.syraro.android.ui.home.MainActivityTest.relayNext;
import static com.syraro.android.ui.home.MainActivityTest.relaySend;
import static com.syraro.android.ui.home.MainActivityTest.signIn;
import static com.syraro.android.ui.home.MainActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syraro.android.App;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.ctrl.CtrlActivityV2;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.jessyan.autosize.utils.AutoSizeUtils;

/** Inviting a partner by code from the home menu; the partner is played through the IM relay. */
public class InvitationActivityTest extends AppTest {

    @After
    public void closeAll() {
        // A fresh MainActivityTest is enough here because its screens list is static: the
        // controllers this class opened are destroyed, the list is cleared and the IM client is
        // logged out.
        new MainActivityTest().closeAll();
    }

    @Test
    public void inviteByCodeReachesThePartnerWhoseRefusalAndAnswerComeBack() {
        UserInfo partner = newAccount("Bee");
        UserInfo me = signIn("Ay");
        InvitationActivity invitation = openFromHomeMenu();

        inviteByCode(invitation, partner.account.inviteCode);
        assertEquals("Bee", ((TextView) invitation.dialog.findViewById(R.id.tvUsername)).getText().toString());
        // The first message the partner gets is the invite itself, carrying its fields in "ext".
        JsonObject invite = relayNext(partner);
        JsonObject ext = invite.getAsJsonObject("ext");
        assertEquals("VoiceInviter", ext.get("ChatStatus").getAsString());
        String channel = me.account.uid + "#" + partner.account.uid;
        assertEquals(channel, ext.get("IChannelID").getAsString());
        // InviterInfo is a JSON string inside ext, so it is parsed a second time before its uid is
        // read.
        assertEquals(me.account.uid, JsonParser.parseString(ext.get("InviterInfo").getAsString()).getAsJsonObject().get("uid").getAsString());

        // The refusal goes from the partner's side back to the signed-in inviter.
        relaySend(partner, me, "VoiceInviterRefuse", "拒绝了你的远程互动邀请");
        // The notice is recognised by its tvFinish button; the waiting dialog must have closed by
        // then.
        Dialog notice = waitForDialog(R.id.tvFinish);
        assertFalse(invitation.dialog.isShowing());
        assertEquals(invitation.getString(R.string.invitation_rejected), ((TextView) notice.findViewById(R.id.tvMsg)).getText().toString());

        // The same activity must accept a new invite after a refusal; this one is only drained
        // from the relay before the answer is sent.
        inviteByCode(invitation, partner.account.inviteCode);
        relayNext(partner);
        relaySend(partner, me, "VoiceInviterAnswer", "accepted", "IChannelID", channel, "IConversationID", channel,
                "InviterInfo", new Gson().toJson(partner.account), "HardwareConnect", "yes");
        // The control screen is started after the relay message is handled, so the start is polled
        // with peek, which leaves it queued, before it is taken.
        waitFor(() -> shadowOf(invitation).peekNextStartedActivity() != null);
        Intent control = shadowOf(invitation).getNextStartedActivity();
        assertEquals(CtrlActivityV2.class.getName(), control.getComponent().getClassName());
        assertEquals(channel, control.getStringExtra("EXTRA_STRING"));
        assertEquals(partner.account.uid, ((UserInfo.AccountBean) control.getSerializableExtra("EXTRA_OBJECT")).uid);
        // The invitation screen finishes once it has handed over to the control screen.
        assertTrue(invitation.isFinishing());
    }

    @Test
    public void inviteClosedWithBackLeavesTheNextInviteWaiting() {
        UserInfo first = newAccount("Dee");
        UserInfo second = newAccount("Eve");
        signIn("Eff");
        InvitationActivity invitation = open(InvitationActivity.class, null).get();
        inviteByCode(invitation, first.account.inviteCode);
        relayNext(first);
        invitation.dialog.onBackPressed(); // closed with the back key
        // idleFor moves the main looper's clock on and runs the tasks that come due, such as
        // timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        inviteByCode(invitation, second.account.inviteCode);
        relayNext(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the first invite's 30 s are over
        assertTrue(invitation.dialog.isShowing()); // the second invite still waits for its answer
    }

    @Test
    public void unknownCodeShowsTheServersMessage() {
        signIn("Cee");
        InvitationActivity invitation = open(InvitationActivity.class, null).get();
        invitation.findViewById(R.id.sbTextInput).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edtInvitationCode)).setText("000000");
        input.findViewById(R.id.sbSearch).performClick();
        waitFor(() -> !input.isShowing());
        assertEquals("No user has this invitation code", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
        // A null dialog field shows the waiting dialog was never created for the failed lookup.
        assertNull(invitation.dialog);
    }

    /** A tap on the home screen's invitation area (left side of the menu picture). */
    private static InvitationActivity openFromHomeMenu() {
        MainActivity home = open(MainActivity.class, null).get();
        // The positions are given in mm and converted with AutoSizeUtils, so the tap lands on the
        // same part of the picture at any screen density.
        int x = AutoSizeUtils.mm2px(home, 40), y = AutoSizeUtils.mm2px(home, 300);
        long t = SystemClock.uptimeMillis();
        // Only a down event is dispatched, so the layout must start the invitation screen on the
        // press itself.
        home.clickPathLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The start is read from the App context's shadow, because that is where the home layout's
        // start is recorded.
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is replayed into a new controller, so the screen gets the same
        // extras it would in the app.
        return open(InvitationActivity.class, intent).get();
    }

    /**
     * Opens the code dialog, types the code and taps search. It then waits for the input dialog to
     * close, which happens after the server lookup. Finally it asserts the waiting dialog shows
     * "awaiting response". It can be called again on the same screen, as the tests do.
     */
    private static void inviteByCode(InvitationActivity invitation, String code) {
        invitation.findViewById(R.id.sbTextInput).performClick();
        // The input dialog is taken as the newest dialog right after the click.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edtInvitationCode)).setText(code);
        input.findViewById(R.id.sbSearch).performClick();
        waitFor(() -> !input.isShowing());
        assertTrue(invitation.dialog.isShowing());
        assertEquals(invitation.getString(R.string.awaiting_response), ((TextView) invitation.dialog.findViewById(R.id.tvWaitStatus)).getText().toString());
    }
}
