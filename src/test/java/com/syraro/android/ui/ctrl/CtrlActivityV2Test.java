/*
 * Drives the control screen end to end under Robolectric and checks two outputs: the bytes written
 * to the simulated toy, read from BleManager.TOY_WRITES, and the messages the app sent to the
 * partner, fetched from the relay stub into inbox. The screen under test plays the controller. The
 * controlled side is played by reopening the app as the partner and posting captured messages back
 * through stub/im/send. Every wait goes through until, which advances the main looper in 16 ms
 * steps and gives up after ten seconds of wall time. The static screens and inbox lists are shared
 * by all helpers and emptied in closeAll.
 */
package com.syraro.android.ui.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.syraro.android.App;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.ui.home.MainActivity;
import com.syraro.android.ui.other.WebJsActivity;
import com.syraro.android.ui.voice.VoiceActivity;
import com.syraro.android.utils.BleController;
import com.syraro.android.views.ScaleImageLoadingButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import me.jessyan.autosize.utils.AutoSizeUtils;

/** The control screen with the simulated toy; the partner is played through the server's IM relay. */
public class CtrlActivityV2Test extends AppTest {

    /**
     * Every activity opened through open, kept so closeAll can finish and destroy those still
     * alive; static because the static helpers add to it.
     */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * The recorded toy writes are static and outlive a test, so they are emptied first; otherwise
     * writes() would show bytes from an earlier test.
     */
    @Before
    public void quiet() {
        BleManager.TOY_WRITES.clear();
    }

    /**
     * Also called by controlledSide in the middle of a test to switch to the partner's phone, so
     * it must leave nothing behind that a fresh sign-in would trip over.
     */
    @After
    public void closeAll() {
        for (ActivityController<?> c : screens) {
            // Tests that destroy a screen themselves leave it here; skipping those keeps its
            // lifecycle from being driven a second time.
            if (!c.get().isDestroyed()) {
                c.get().finish();
                c.destroy(); // the home screen lets go of the toys
            }
        }
        screens.clear();
        // Messages fetched but never matched would otherwise be matched by the next test's
        // relayUntil.
        inbox.clear();
        EMClient.getInstance().logout(true, null);
        // The delayed drop has to run on the looper before the next test starts, hence the real
        // wait followed by run(0).
        pause(); // the toy drops 100 ms after the home screen let it go
        run(0);
    }

    @Test
    public void localStrokeAndModeSwipeReachTheToy() {
        // A lone account with no partner, so the screen drives the connected toy directly and
        // nothing goes over the relay.
        signIn("Solo");
        MainActivity home = open(MainActivity.class, null).get();
        connect("SyraRo_Peachu", "AA:BB:CC:DD:EE:02");
        CtrlActivityV2 ctrl = openFromHome(home);
        assertEquals(View.VISIBLE, ctrl.findViewById(R.id.flGuide).getVisibility()); // first use: the guide

        // The writes made while connecting and opening are cleared, and the pause spaces the
        // stroke's write far enough from them that the toy does not ignore it.
        BleManager.TOY_WRITES.clear();
        pause();
        // Drags from strength 0 to strength 50 on the control panel.
        stroke(ctrl.ctrlPanel, 0, 50);
        until(() -> !BleManager.TOY_WRITES.isEmpty());
        assertEquals(List.of("9,69"), writes()); // type 9 scales 1..100 into 39..100

        BleManager.TOY_WRITES.clear();
        pause();
        // A 300 px drag to the left.
        swipe(ctrl.ctrlPanel, -300); // to the next mode, the jelly fish
        until(() -> !BleManager.TOY_WRITES.isEmpty());
        assertEquals(List.of("7,3"), writes()); // its mode byte, strength in five steps
        Dialog achievement = waitForDialog();
        assertEquals("Fourth mode", ((TextView) achievement.findViewById(R.id.tvTitle)).getText().toString());

        // Reopening from the same home screen shows the guide hidden, so the first-use flag
        // outlives the screen.
        ctrl.findViewById(R.id.ivBack).performClick();
        assertTrue(ctrl.isFinishing());
        assertEquals(View.GONE, openFromHome(home).findViewById(R.id.flGuide).getVisibility()); // the guide only once
    }

    @Test
    public void controllersStrokeDrivesThePartnersToyAndExitEndsBothSides() {
        UserInfo partner = newAccount("Peer");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        stroke(ctrl.ctrlPanel, 0, 50);
        // Strength 50 of 100 goes to the partner as the fraction 0.5; the message is kept so it
        // can be posted to the partner's phone later.
        JsonObject strokeMessage = relayUntil(partner, m -> progress(m).equals("0.5"));
        assertEquals("300000", strokeMessage.get("message").getAsString()); // the peach's general mode

        // The partner's toy is not touched here; the bye message is captured and replayed below.
        ctrl.findViewById(R.id.ivBack).performClick(); // leave: confirm, the partner is told, the achievement closes the screen
        waitForDialog().findViewById(R.id.tvDetermine).performClick();
        JsonObject bye = relayUntil(partner, m -> ext(m, "ChatStatus").equals("VoiceInviterDisconnect"));
        Dialog achievement = waitForDialog();
        assertEquals("Remote controller", ((TextView) achievement.findViewById(R.id.tvTitle)).getText().toString());
        achievement.findViewById(R.id.sbDetermine).performClick();
        assertTrue(ctrl.isFinishing());

        // controlledSide closes every open screen, ctrl included, so ctrl's finishing state is
        // checked before this call.
        CtrlActivityV2 controlled = controlledSide(partner, me);
        // The exact JSON the controller sent, so the partner's side decodes what the controller
        // produced.
        post("stub/im/send", null, strokeMessage); // the relay hands it to the partner's phone
        until(() -> !BleManager.TOY_WRITES.isEmpty());
        assertEquals(List.of("9,69"), writes());

        post("stub/im/send", null, bye);
        // The partner's phone first shows a disconnect dialog with a finish button, and only then
        // the achievement.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvFinish) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFinish).performClick();
        until(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)) != null);
        assertEquals("Remote partner", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.sbDetermine).performClick();
        assertTrue(controlled.isFinishing());
    }

    @Test
    public void actScriptAndFlashDriveStrengthOverTime() throws Exception {
        UserInfo partner = newAccount("Act");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        // Consumes the first message the screen sent after opening, so later matches begin with
        // the act's messages.
        relayUntil(partner, m -> true);
        RecyclerView acts = ctrl.findViewById(R.id.actRecyclerView);
        // The list has no size until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without it.
        layout(acts);
        acts.findViewHolderForAdapterPosition(2).itemView.performClick(); // the heart: 30 at 0 s, 70 at 2 s, 0 at 4 s
        JsonObject act = relayUntil(partner, m -> true);
        assertEquals("sendActivityVibration", ext(act, "ChatStatus"));
        // strengths takes the next message in arrival order once per simulated second, not the
        // message sent for that second.
        assertEquals(List.of("0.3", "0.7", "0.7", "0.0", "0.0"), strengths(partner, 5));

        acts.findViewHolderForAdapterPosition(0).itemView.performClick(); // the rain: a web page
        // Robolectric records the started intent without launching it, so the test opens the page
        // itself.
        Intent web = shadowOf(ctrl).getNextStartedActivity();
        assertEquals(WebJsActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("EXTRA_VALUE").endsWith("static/act_rain.html"));
        WebJsActivity page = open(WebJsActivity.class, web).get();
        // The page's bridge is the object registered with the WebView under the name android.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
        // Called by reflection because the bridge's type is not visible here; setAccessible makes
        // the call independent of that type's access.
        Method shock = bridge.getClass().getMethod("shock");
        shock.setAccessible(true);
        shock.invoke(bridge); // as the page's button does: the act goes on to the partner, its script drives the strength
        relayUntil(partner, m -> ext(m, "ChatStatus").equals("sendActivityVibration"));
        assertEquals(List.of("0.2", "0.2", "0.6", "0.6"), strengths(partner, 4)); // 20 at 0 s, 60 at 3 s, read from the second one on
        // Lets the rest of the script play out before the flash, so the script's messages do not
        // mix with the flash's.
        run(3000);

        ctrl.lavFlash.performClick(); // the flash: a pause, then full strength two seconds later
        // String.valueOf handles HardwareConnectExt whether it arrives as a string, as an object,
        // or is missing (it yields "null"); it still expects the ext object to be present.
        assertEquals("0.0", progress(relayUntil(partner, m -> String.valueOf(m.getAsJsonObject("ext").get("HardwareConnectExt")).contains("200008"))));
        run(2000);
        assertEquals("1.0", progress(relayUntil(partner, m -> String.valueOf(m.getAsJsonObject("ext").get("HardwareConnectExt")).contains("200007"))));
    }

    @Test
    public void chatReachesThePartnerAndBackAndReportIsFiled() {
        UserInfo partner = newAccount("Chat");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        relayUntil(partner, m -> true);
        // Opens the chat layout, which holds the input field and the send button.
        ctrl.findViewById(R.id.ivAudioRightAction).performClick();
        assertEquals(View.VISIBLE, ctrl.chatLayout.getVisibility());
        ((EditText) ctrl.findViewById(R.id.edtInput)).setText("hello");
        ctrl.findViewById(R.id.tvSendMsg).performClick();
        JsonObject chat = relayUntil(partner, m -> ext(m, "ChatStatus").equals("ChatMessage"));
        assertEquals("hello", chat.get("message").getAsString());

        // The partner's reply goes to me through the relay; the screen shows it in sbMessageText.
        relaySend(partner, me, "ChatMessage", "hi there");
        until(() -> "hi there".equals(ctrl.sbMessageText.getText()));

        ctrl.findViewById(R.id.sbReport).performClick();
        waitForDialog().findViewById(R.id.tvDetermine).performClick();
        // The report is filed only when the dialog's message reads the review notice.
        until(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString().equals(ctrl.getString(R.string.will_review)));
    }

    @Test
    public void voiceCallJoinsAndEnds() {
        UserInfo partner = newAccount("Voice");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        relayUntil(partner, m -> true);
        // Without the granted permission, starting a call would first ask for the microphone.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScaleImageLoadingButton start = ctrl.findViewById(R.id.sbStartVoice);
        start.performClick();
        JsonObject invite = relayUntil(partner, m -> ext(m, "ChatStatus").equals("AudioInvite"));
        assertEquals("SendAudioInvitate", ext(invite, "ChatInfoStatus"));

        // The answer must carry the same channel the screen was opened with, here me#partner.
        relaySend(partner, me, "AudioInvite", "accepted", "ChatInfoStatus", "ReceivedAudioAnswerInviter", "IChannelID", channel(me, partner));
        until(() -> ctrl.findViewById(R.id.ivAudio).getVisibility() == View.VISIBLE); // in the call
        assertEquals(ctrl.getString(R.string.voice_off), start.getText());

        // Ending the call asks for confirmation first; the close message then goes to the partner
        // and the button label returns to starting a call.
        start.performClick();
        waitForDialog().findViewById(R.id.tvDetermine).performClick();
        JsonObject close = relayUntil(partner, m -> ext(m, "ChatStatus").equals("AudioInvite"));
        assertEquals("CloseAudioInviter", ext(close, "ChatInfoStatus"));
        assertEquals(ctrl.getString(R.string.audiochat), start.getText());
    }

    @Test
    public void voiceTestScreenSendsItsMessageOverTheRelay() {
        UserInfo me = signIn("Tester");
        // No partner extras: the test message is addressed to the signed-in account, so it is read
        // from that account's own relay queue.
        open(VoiceActivity.class, null); // addressed to the signed-in account
        assertEquals("10", progress(relayUntil(me, m -> ext(m, "ChatStatus").equals("ChatHardware"))));
    }

    @Test
    public void audioGameTurnsLoudnessIntoThePartnersStrength() {
        // The game's animations never finish, so frames are tied to the simulated clock; otherwise
        // idling the looper would never end.
        pausedFrames();
        UserInfo partner = newAccount("Loud");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric's microphone hears nothing of itself: it is given a steady tone of amplitude 10000 (80 dB)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 10000);
                return size;
            }
        });
        // The game screen is started from the control screen but not launched by Robolectric, so
        // the test opens it from the recorded intent.
        ctrl.findViewById(R.id.llRedVoice).performClick();
        until(() -> shadowOf(ctrl).peekNextStartedActivity() != null);
        open(AudioActivity.class, shadowOf(ctrl).getNextStartedActivity());
        JsonObject opened = relayUntil(partner, m -> ext(m, "ChatStatus").equals("ChatMultiplayerModeAudioGames"));
        // Status 1 tells the partner the game opened; status 3 messages below carry the level.
        assertEquals("1", ext(opened, "status"));
        // the level, smoothed over the readings, is 77 dB, then 78.75 dB: shown as 79, progress 0.52
        JsonObject loud = relayUntil(partner, m -> ext(m, "status").equals("3") && ext(m, "dbValue").equals("79"));
        // Compared with a tolerance of 0.001 because the progress is a float written as text.
        assertEquals(0.523f, Float.parseFloat(ext(loud, "progress")), 0.001f);
        // The source is static, so it is cleared before other screens or tests read the
        // microphone.
        ShadowAudioRecord.clearSource();

        CtrlActivityV2 controlled = controlledSide(partner, me);
        // The captured game-opened message makes the partner's phone start its own game screen.
        post("stub/im/send", null, opened); // the partner's phone opens the game too
        until(() -> shadowOf(controlled).peekNextStartedActivity() != null);
        open(AudioActivity.class, shadowOf(controlled).getNextStartedActivity());
        pause();
        post("stub/im/send", null, loud);
        // The partner's toy gets the captured loud message, and the wait checks only the resulting
        // byte pair.
        until(() -> writes().contains("9,70")); // strength 52 on the partner's toy
    }

    @Test
    public void mindGameTurnsClosenessIntoStrength() {
        pausedFrames();
        UserInfo partner = newAccount("Mind");
        UserInfo me = signIn("Heart");
        CtrlActivityV2 controlled = controlledSide(me, partner);
        // Status 3 from the partner starts the game on my phone.
        relaySend(partner, me, "ChatMultiplayerModeMindGames", "5", "status", "3"); // the partner starts the game
        until(() -> shadowOf(controlled).peekNextStartedActivity() != null);
        MindActivity mind = open(MindActivity.class, shadowOf(controlled).getNextStartedActivity()).get();
        // Gives the game screen half a second of frames so both hearts are placed before their
        // positions are read.
        run(500);
        View left = mind.findViewById(R.id.leftHeart), right = mind.findViewById(R.id.rightHeart);
        // Horizontal distance between the hearts' left edges; moving the left heart by half of it
        // halves the distance.
        int gap = right.getLeft() - left.getLeft();
        long t = SystemClock.uptimeMillis();
        // The touch lands at (10, 10), inside the left heart, and tells the partner status 1.
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("1", ext(relayUntil(partner, m -> ext(m, "ChatStatus").equals("ChatMultiplayerModeMindGames")), "status"));
        pause();
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + gap * 0.5f, 10, 0));
        // half the distance: strength 20 on the own toy
        until(() -> writes().contains("9,51"));
        // Lifting the finger ends the drag and tells the partner status 2.
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + gap * 0.5f, 10, 0));
        assertEquals("2", ext(relayUntil(partner, m -> ext(m, "ChatStatus").equals("ChatMultiplayerModeMindGames")), "status"));
    }

    @Test
    public void replayedActReplacesTheRunningScript() throws Exception {
        UserInfo partner = newAccount("Replay");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        relayUntil(partner, m -> true);
        RecyclerView acts = ctrl.findViewById(R.id.actRecyclerView);
        layout(acts);
        acts.findViewHolderForAdapterPosition(0).itemView.performClick(); // the rain: a web page with a script of 7 s
        WebJsActivity page = open(WebJsActivity.class, shadowOf(ctrl).getNextStartedActivity()).get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
        Method shock = bridge.getClass().getMethod("shock");
        shock.setAccessible(true);
        shock.invoke(bridge);
        // One second into the first seven-second script.
        run(1000);
        shock.invoke(bridge); // again while the first script runs: the second one takes its place
        relayUntil(partner, m -> ext(m, "ChatStatus").equals("sendActivityVibration"));
        // Both act messages are consumed, so whatever remains can only be strengths or later
        // messages.
        relayUntil(partner, m -> ext(m, "ChatStatus").equals("sendActivityVibration"));
        stroke(ctrl.ctrlPanel, 0, 50); // a stroke stops the script
        // Drops everything sent so far, the stroke's own message included, so that only later
        // sends count.
        sentSoFar(partner);
        // Longer than the seven-second script, so a surviving script would have sent more
        // strengths.
        run(8000);
        assertEquals(List.of(), sentSoFar(partner)); // no script is left to send strengths
    }

    @Test
    public void leavingTheScreenEndsTheScriptAndTheFlash() {
        UserInfo partner = newAccount("Leave");
        UserInfo me = controller(partner);
        ActivityController<CtrlActivityV2> screen = controlling(me, partner);
        relayUntil(partner, m -> true);
        RecyclerView acts = screen.get().findViewById(R.id.actRecyclerView);
        layout(acts);
        acts.findViewHolderForAdapterPosition(1).itemView.performClick(); // the star: a script of 5 s that loops
        relayUntil(partner, m -> ext(m, "ChatStatus").equals("sendActivityVibration"));
        run(1000);
        // Finishing and destroying the screen one second into the loop must stop it.
        screen.get().finish();
        screen.destroy();
        // Drops what came before the screen closed, including the zero sent on leaving.
        sentSoFar(partner);
        run(12000); // the loop would start again after 5 s
        assertEquals(List.of(), sentSoFar(partner));

        // A fresh control screen for the same pair, to test the flash on its own.
        screen = controlling(me, partner);
        screen.get().lavFlash.performClick(); // the flash: full strength after 2 s, the saved one after 4 s
        // The flash's first message carries 200008 and comes at once; its later steps must never
        // arrive.
        relayUntil(partner, m -> String.valueOf(m.getAsJsonObject("ext").get("HardwareConnectExt")).contains("200008"));
        screen.get().finish();
        screen.destroy();
        sentSoFar(partner);
        run(5000);
        assertEquals(List.of(), sentSoFar(partner)); // the toy stays at the zero sent on leaving
    }

    @Test
    public void flashKeepsTheRandomResult() {
        UserInfo boss = newAccount("Random");
        UserInfo me = signIn("Toy");
        controlledSide(me, boss);
        // Mode 100007 at strength 0.5, with 1000013 as the attach status.
        relaySend(boss, me, "ChatHardware", "100007", "ChatHardwareProgress", "0.5", "HardwareConnectExt", "{\"AttachStatus\":1000013}");
        until(() -> !BleManager.TOY_WRITES.isEmpty()); // the random machine's jelly fish: its mode byte 7
        assertEquals("7", writes().get(writes().size() - 1).split(",")[0]);
        pause();
        BleManager.TOY_WRITES.clear();
        // The flash's pause, strength 0.0 with 200008, must keep the random machine's mode byte
        // rather than fall back to another mode.
        relaySend(boss, me, "ChatHardware", "100007", "ChatHardwareProgress", "0.0", "HardwareConnectExt", "{\"AttachStatus\":200008}");
        until(() -> !BleManager.TOY_WRITES.isEmpty());
        pause();
        // Lets any writes still queued run before they are checked.
        run(100);
        // Every write, not only the last, must keep mode byte 7; the failure message lists them.
        assertTrue(writes().toString(), writes().stream().allMatch(w -> w.startsWith("7,")));
    }

    @Test
    public void exitWithoutANewAchievementClosesTheScreen() {
        UserInfo partner = newAccount("Again");
        UserInfo me = controller(partner);
        for (int i = 0; i < 2; i++) { // the second time the server has no achievement left to give
            CtrlActivityV2 ctrl = controlling(me, partner).get();
            ctrl.findViewById(R.id.ivBack).performClick();
            waitForDialog().findViewById(R.id.tvDetermine).performClick();
            // More than one achievement dialog can be showing, so every showing one with a close
            // button is pressed until the screen finishes.
            until(() -> { // the first time the exit's achievement closes it (the mode's one may come later)
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(R.id.sbDetermine) != null) {
                        d.findViewById(R.id.sbDetermine).performClick();
                    }
                }
                return ctrl.isFinishing();
            });
        }
    }

    @Test
    public void failedBlockGivesTheButtonBackAndSaysWhy() {
        UserInfo partner = newAccount("Block");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        // The block button sits in the layout this action opens.
        ctrl.findViewById(R.id.ivAudioRightAction).performClick();
        String host = ApiConfig.getInstance().getBaseUrl();
        ApiConfig.getInstance().setHost(DOWN); // the network is down
        // The host is restored in finally, so a failed check here does not leave later requests
        // pointed at an unreachable host.
        try {
            ScaleImageLoadingButton block = ctrl.findViewById(R.id.sbPullBlack);
            block.performClick();
            waitForDialog().findViewById(R.id.tvDetermine).performClick();
            until(() -> ShadowToast.getLatestToast() != null);
            // After the failure the button shows its label again instead of its loading ring, and
            // the toast says why.
            assertTrue(labelShown(block));
            assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().length() > 0);
        } finally {
            ApiConfig.getInstance().setHost(host);
        }
    }

    @Test
    public void micStartsOverWithEachCall() {
        UserInfo partner = newAccount("Mic");
        UserInfo me = controller(partner);
        CtrlActivityV2 ctrl = controlling(me, partner).get();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScaleImageLoadingButton start = ctrl.findViewById(R.id.sbStartVoice);
        View mic = ctrl.findViewById(R.id.ivAudio);
        start.performClick();
        relaySend(partner, me, "AudioInvite", "accepted", "ChatInfoStatus", "ReceivedAudioAnswerInviter", "IChannelID", channel(me, partner));
        until(() -> mic.getVisibility() == View.VISIBLE);
        // The muted icon is told apart by the resource the background was loaded from.
        mic.performClick(); // muted
        assertEquals(R.mipmap.a_liaotian_mac_c, shadowOf(mic.getBackground()).getCreatedFromResId());
        // Ends the first call; the mic state must not carry over into the next one.
        start.performClick();
        waitForDialog().findViewById(R.id.tvDetermine).performClick();

        start.performClick(); // the next call starts unmuted, and a tap mutes it
        relaySend(partner, me, "AudioInvite", "accepted", "ChatInfoStatus", "ReceivedAudioAnswerInviter", "IChannelID", channel(me, partner));
        until(() -> mic.getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.a_liaotian_mac, shadowOf(mic.getBackground()).getCreatedFromResId());
        mic.performClick();
        assertEquals(R.mipmap.a_liaotian_mac_c, shadowOf(mic.getBackground()).getCreatedFromResId());
    }

    @Test
    public void audioGameVoiceBarAfterARefusalAndAReattach() {
        pausedFrames();
        UserInfo partner = newAccount("Bar");
        UserInfo me = controller(partner);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Opens the audio game directly as the controlled side (mode 2), reusing remote's extras
        // with the class switched to AudioActivity.
        AudioActivity game = open(AudioActivity.class, remote(account(me, partner), 2, channel(me, partner))
                .setClass(App.getInstance(), AudioActivity.class)).get();
        // One second of frames, so the game screen is set up before its button is pressed.
        run(1000);
        ScaleImageLoadingButton start = game.findViewById(R.id.sbStartVoice);
        start.performClick();
        relayUntil(partner, m -> ext(m, "ChatInfoStatus").equals("SendAudioInvitate"));
        relaySend(partner, me, "AudioInvite", "refused", "ChatInfoStatus", "ReceivedAudioRefuseInviter", "IChannelID", channel(me, partner));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        // Runs 31 seconds past the refusal; a timeout dialog appearing later would replace the
        // refusal as the latest dialog.
        run(31000); // past the invitation's time limit: the refusal stays the last word
        assertEquals(refused, ShadowDialog.getLatestDialog());
        refused.findViewById(R.id.tvFinish).performClick();

        // The bar is removed from its parent and put back at the same index, so it detaches from
        // and reattaches to the window.
        View bar = game.audioLayout; // the bar leaves the window and comes back
        android.view.ViewGroup parent = (android.view.ViewGroup) bar.getParent();
        int index = parent.indexOfChild(bar);
        parent.removeView(bar);
        parent.addView(bar, index);
        start.performClick();
        relayUntil(partner, m -> ext(m, "ChatInfoStatus").equals("SendAudioInvitate"));
        relaySend(partner, me, "AudioInvite", "accepted", "ChatInfoStatus", "ReceivedAudioAnswerInviter", "IChannelID", channel(me, partner));
        until(() -> game.findViewById(R.id.ivAudio).getVisibility() == View.VISIBLE); // in the call
        assertEquals(game.getString(R.string.voice_off), start.getText());
    }

    @Test
    public void loudnessMonitorRestartedAtOnceKeepsOneReader() throws Exception {
        // A steady amplitude of 1000 so each read yields a level and calls the listener.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        // The listener runs on the monitor's reader threads while the test thread reads the list,
        // so access is synchronized.
        List<Thread> readers = java.util.Collections.synchronizedList(new ArrayList<>());
        AudioPowerMonitor monitor = new AudioPowerMonitor();
        // Records which thread delivered each level.
        monitor.setListener(db -> readers.add(Thread.currentThread()));
        monitor.start();
        until(() -> !readers.isEmpty());
        // Two toggles in a row: off, then on again before the first reader has stopped.
        monitor.toggle(); // off, and on again while the first reader pauses
        monitor.toggle();
        // Only threads that report after the restart are counted.
        readers.clear();
        // The readers run in real time, so the test sleeps in real time rather than advancing the
        // looper.
        Thread.sleep(1500);
        monitor.toggle();
        Thread.sleep(500);
        ShadowAudioRecord.clearSource();
        // Every level after the restart came from a single thread.
        assertEquals(1, new java.util.HashSet<>(readers).size());
    }

    // ---- helpers ----

    /** Me, signed in at home, about to control the partner, whose peach toy is bound on the server. */
    static UserInfo controller(UserInfo partner) {
        // Both calls run with the partner's token before signIn switches accounts, so the peach
        // belongs to the partner; the second call sets its type to taozi.
        call("v1/device/binddevice", partner.token, "name", "Peach", "deviceId", "aabbccddee02");
        call("v1/device/updatedevice", partner.token, "name", "Peach", "deviceId", "aabbccddee02", "type", "taozi");
        UserInfo me = signIn("Boss");
        // Home is opened as me before any control screen.
        open(MainActivity.class, null).get();
        return me;
    }

    /** The partner's phone: the same app signed in as the partner, its peach toy linked, in the session as the controlled side. */
    CtrlActivityV2 controlledSide(UserInfo partner, UserInfo controller) {
        // Closes the controller's screens and logs out, so the same process can act as the
        // partner's phone.
        closeAll();
        // Discards the messages still queued for the partner, so later reads start empty.
        relayDrain(partner);
        // Switches the signed-in account by saving the partner's info, not by signing in again.
        App.getInstance().saveUserInfo(partner);
        open(MainActivity.class, null).get();
        connect("SyraRo_Peachu", "AA:BB:CC:DD:EE:02");
        // Mode 2 is the controlled side; the channel is built controller first, giving the same
        // string the controller's screen uses.
        CtrlActivityV2 c = open(CtrlActivityV2.class, remote(account(partner, controller), 2, channel(controller, partner))).get();
        // Three seconds of settling after opening; the pause and clear leave the next toy write as
        // the first one recorded.
        run(3000);
        pause();
        BleManager.TOY_WRITES.clear();
        return c;
    }

    /** The remote control screen as the controller (mode 1), three seconds after it opened. */
    static ActivityController<CtrlActivityV2> controlling(UserInfo me, UserInfo partner) {
        // Mode 1 is the controller, and the channel puts me first.
        ActivityController<CtrlActivityV2> screen = open(CtrlActivityV2.class, remote(account(me, partner), 1, channel(me, partner)));
        run(3000);
        return screen;
    }

    /** The account the invitation screen hands over: looked up by invitation code. */
    static UserInfo.AccountBean account(UserInfo me, UserInfo other) {
        // Looked up with my token by the other account's invitation code; the JSON is parsed
        // straight into the account type.
        return new Gson().fromJson(call("v1/account/getaccountbyinvitecode", me.token, "inviteCode", other.account.inviteCode), UserInfo.AccountBean.class);
    }

    /**
     * The two uids joined by #, in order: uids 7 and 9 give "7#9", and "9#7" for the other order,
     * so callers must pass the controller first.
     */
    static String channel(UserInfo me, UserInfo other) {
        return me.account.uid + "#" + other.account.uid;
    }

    static CtrlActivityV2 openFromHome(MainActivity home) {
        pause(); // taps less than 300 ms apart count once
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the position is given in AutoSize mm units and converted to
        // pixels for this screen.
        home.findViewById(R.id.customClick).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                AutoSizeUtils.mm2px(home, 187), AutoSizeUtils.mm2px(home, 420), 0)); // the start area
        // The tap only records the start of the control screen, which is then opened from that
        // intent and given three seconds.
        CtrlActivityV2 ctrl = open(CtrlActivityV2.class, shadowOf(home).getNextStartedActivity()).get();
        run(3000);
        return ctrl;
    }

    static Dialog waitForDialog() {
        // The latest dialog may be an earlier one that was dismissed, so it must also be showing.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Animation frames come with the clock (run), so the games' endless animations leave the looper alone. */
    static void pausedFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * A missing key gives "" so predicates can call equals without a null check; a missing ext
     * object still fails.
     */
    static String ext(JsonObject m, String key) {
        JsonElement e = m.getAsJsonObject("ext").get(key);
        return e == null ? "" : e.getAsString();
    }

    /**
     * Exactly 400 px wide and at most 1920 px tall, then placed at the top left with its measured
     * height.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 400, v.getMeasuredHeight());
    }

    /** The toy takes no two writes within 150 ms of real time. */
    static void pause() {
        // SystemClock.sleep moves the simulated clock 200 ms and Thread.sleep waits 200 ms of real
        // time; the spacing needs both.
        SystemClock.sleep(200);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Everything the partner was sent and not yet read, once the app's requests are answered. */
    static List<JsonObject> sentSoFar(UserInfo partner) {
        // Requests still in flight are answered first, so their messages are counted.
        settle();
        // Messages already fetched but not matched come first, which keeps the arrival order.
        List<JsonObject> list = new ArrayList<>(inbox);
        inbox.clear();
        list.addAll(relayDrain(partner));
        return list;
    }

    /** The button shows its word again, not its loading ring. */
    static boolean labelShown(ScaleImageLoadingButton button) {
        // Looks only at the first TextView child; a button with no TextView counts as not showing
        // its label.
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof TextView) {
                return button.getChildAt(i).getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    static String progress(JsonObject m) {
        return ext(m, "ChatHardwareProgress");
    }

    /** The strengths the partner is sent, one a second for this many seconds. */
    static List<String> strengths(UserInfo partner, int seconds) {
        List<String> list = new ArrayList<>();
        for (int s = 0; s < seconds; s++) {
            // Takes the next message of any kind, so the caller must have consumed everything
            // before the strengths.
            list.add(progress(relayUntil(partner, m -> true)));
            run(1000);
        }
        return list;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible before any
        // test touches its views.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c;
    }

    /** The partner's IM client over the relay: messages the app sent it, in order; the first one that matches. */
    static final List<JsonObject> inbox = new ArrayList<>();

    static JsonObject relayUntil(UserInfo partner, Predicate<JsonObject> match) {
        // A one-element array because the lambda cannot assign a local variable.
        JsonObject[] got = new JsonObject[1];
        until(() -> {
            inbox.addAll(relayDrain(partner));
            while (!inbox.isEmpty()) {
                // Messages before the match are removed and lost, so a later wait cannot see them.
                JsonObject m = inbox.remove(0);
                if (match.test(m)) {
                    got[0] = m;
                    return true;
                }
            }
            return false;
        });
        // Never null: until throws if nothing matches within ten seconds.
        return got[0];
    }

    static List<JsonObject> relayDrain(UserInfo partner) {
        JsonObject q = new JsonObject();
        q.addProperty("uid", partner.account.uid);
        List<JsonObject> list = new ArrayList<>();
        // Posts {"uid": partner's uid} to the fetch stub and takes the elements of its data array,
        // in order.
        post("stub/im/fetch", null, q).getAsJsonArray("data").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }


    static Intent remote(UserInfo.AccountBean partner, int mode, String channel) {
        // The partner account, the mode (1 controls, 2 is controlled) and the channel, under the
        // keys the screens read.
        return new Intent(App.getInstance(), CtrlActivityV2.class).putExtra("EXTRA_OBJECT", partner)
                .putExtra("EXTRA_INT", mode).putExtra("EXTRA_STRING", channel);
    }

    /** Connects a simulated toy the way the link screen does. */
    static void connect(String name, String mac) {
        boolean[] done = {false};
        // Only onConnected ends the wait; a failed connection ends in until's timeout.
        BleController.getInstance().connectDevice(new BleDevice(name, mac), new BleController.ConnectCallback() {
            public void onConnected() { done[0] = true; }
            public void onConnecting() { }
            public void onDisconnected() { }
            public void onConnectFailed() { }
        });
        until(() -> done[0]);
    }

    /** A vertical drag on the panel from one strength to another (one unit = 1/250 of the screen height). */
    static void stroke(View panel, int from, int to) {
        // On a screen 2000 px tall a unit is 8 px, so 0 to 50 moves up (50 + 0.5) × 8 = 404 px;
        // the extra half unit keeps rounding from landing one strength short.
        float unit = panel.getResources().getDisplayMetrics().heightPixels / 250f;
        float x = 100, y = 300;
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move ends above the start point, since dragging up raises the strength.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - (to - from + 0.5f) * unit, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - (to - from + 0.5f) * unit, 0));
        // Runs the tasks the touch posted for the current moment.
        run(0);
    }

    static void swipe(View panel, float dx) {
        // Horizontal only: a negative dx drags left.
        float x = 200, y = 300;
        long t = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        run(0);
    }

    static List<String> writes() {
        List<String> list = new ArrayList<>();
        for (byte[] b : BleManager.TOY_WRITES) {
            // The first two bytes as unsigned decimals, since Java bytes are signed: a byte of -56
            // prints as 200.
            list.add((b[0] & 0xff) + "," + (b[1] & 0xff));
        }
        return list;
    }

    /** Like waitFor, but lets frames come: with paused frames a pending layout holds back the queue until the clock moves. */
    static void until(BooleanSupplier condition) {
        // Ten seconds of wall time, not simulated time, so the limit holds however far the looper
        // is advanced.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round advances the simulated clock 16 ms, and the real 10 ms sleep lets
            // background threads and network replies progress.
            run(16);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void run(long ms) {
        // Advances the main looper's clock and runs every task due in that span; run(0) runs only
        // the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
