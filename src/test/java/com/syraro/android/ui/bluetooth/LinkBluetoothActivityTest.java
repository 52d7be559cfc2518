package com.syraro.android.ui.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.HexUtil;
import com.syraro.android.utils.BleController;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.syraro.android.App;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;
import android.app.Activity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import java.util.ArrayList;
import java.util.List;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.ctrl.CtrlActivityV2;
import com.syraro.android.ui.home.InvitationActivity;
import com.syraro.android.ui.home.MainActivity;
import com.syraro.android.ui.user.UserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Linking a toy over the simulated radio, as a new user does it from the home screen. */
public class LinkBluetoothActivityTest extends AppTest {

    final List<ActivityController<?>> screens = new ArrayList<>();
    UserInfo me;
    MainActivity main;

    @Before
    public void newUserAtHome() {
        // frames come with the clock (run), so the link screen's endless search animation leaves idle() alone
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
        // a new account, stored as the app stores a login
        String email = "toy" + System.nanoTime() + "@test.org";
        call("v1/email/sendregsms", null, "email", email);
        me = new Gson().fromJson(call("v1/email/register", null, "email", email, "code", server.AppServer.lastCode(email),
                "password", CommonUtils.getMd5("secret1"), "nickname", "Toy", "gender", "1", "birthday", "19900101"), UserInfo.class);
        App.getInstance().saveUserInfo(me);
        main = open(MainActivity.class, null).get();
    }

    @After
    public void toysOff() {
        for (ActivityController<?> c : screens) {
            c.destroy(); // the home screen lets go of the toys
        }
        try {
            Thread.sleep(150); // they drop 100 ms later: the old screens hear it now, not in the next test
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        run(100);
        BleManager.getInstance().cancelScan();
        BleManager.setToys(BleManager.DEFAULT_TOYS);
        BleManager.setBatteryMillivolts(4100);
        BleManager.setFirmwareVersion(1);
        ShadowChoreographer.reset(); // frames as the other tests expect them
        EMClient.getInstance().logout(true, null); // the chat session ends with the user
    }

    @Test
    public void linksANewToy() {
        BleManager.setBatteryMillivolts(3700); // 40 %: two segments
        LinkBluetoothActivity link = openLinkScreen();
        tapRow(link, 2); // SyraRo_DreamBunny, still under its advertised name
        dialogButton(R.id.sbDetermine); // "we met on ..."
        ((EditText) shown(R.id.edtDeviceName).findViewById(R.id.edtDeviceName)).setText("Bunny");
        dialogButton(R.id.sbDetermine);
        run(2000);
        waitFor(() -> bound().size() == 1 && bound().get(0).getAsJsonObject().get("type").getAsString().equals("tuzi"));
        JsonObject toy = bound().get(0).getAsJsonObject();
        assertEquals("Bunny", toy.get("name").getAsString());
        assertEquals("aabbccddee03", toy.get("deviceId").getAsString());
        assertEquals("Bunny  " + link.getString(R.string.connected), link.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, link.rlConnectLayout.getVisibility());
        assertEquals(2, visibleSegments(link.llBatteryLayout));

        BleManager.TOY_WRITES.clear();
        link.ivNuLinkBle.performClick(); // unlinked right away: the bunny's own stop bytes
        dialogButton(R.id.tvDetermine);
        waitFor(() -> !BleController.getInstance().isConnected());
        assertEquals("00 00", HexUtil.formatHexString(BleManager.TOY_WRITES.get(0), true).trim());
    }

    @Test
    public void reconnectsAKnownToyThenDisconnects() {
        bindOnServer("Peach");
        LinkBluetoothActivity link = openLinkScreen();
        tapRow(link, 1); // known under its own name: no naming, straight on
        run(2000);
        assertTrue(BleController.getInstance().isConnected());
        assertEquals("Peach  " + link.getString(R.string.connected), link.tvTitle.getText().toString());
        link.ivInstruction.performClick(); // the manual of this model
        InstructionActivity manual = open(InstructionActivity.class, shadowOf(link).getNextStartedActivity()).get();
        assertEquals(16, manual.recyclerView.getAdapter().getItemCount());
        manual.finish();
        run(300); // (ButterKnife takes one click per frame)
        link.findViewById(R.id.ivStart).performClick(); // through the home screen: local control of this model
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent control = shadowOf(main).getNextStartedActivity();
        run(300); // (ButterKnife takes one click per frame)
        assertEquals(CtrlActivityV2.class.getName(), control.getComponent().getClassName());
        assertEquals("SyraRo_Peachu", control.getStringExtra("EXTRA_STRING"));
        link.ivStartRemoteControl.performClick(); // and the partner invitation
        run(300);
        assertEquals(InvitationActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());

        link.ivNuLinkBle.performClick();
        dialogButton(R.id.tvDetermine); // close_ble: yes
        waitFor(() -> !BleController.getInstance().isConnected());
        run(1600);
        assertTrue(link.isFinishing());
        // the day's counters reach the server
        await(() -> call("v1/account/getusagedata", me.token).getAsJsonObject().get("totalNumber").getAsInt() >= 1);
    }

    @Test
    public void nothingFoundOffersTheLogReport() {
        BleManager.setToys("");
        LinkBluetoothActivity link = openLinkScreen();
        run(25000); // the rest of the 30 s search
        assertEquals(link.getString(R.string.disconnected), link.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, link.rlNotFound.getVisibility());
        link.rlReportLog.performClick();
        run(1100);
        waitFor(() -> shown(R.id.tvFinish) != null);
        assertEquals(link.getString(R.string.fix_doing), ((TextView) shown(R.id.tvFinish).findViewById(R.id.tvMsg)).getText().toString());
    }

    @Test
    public void searchAnimationStopsWithTheScreen() {
        LinkBluetoothActivity link = openLinkScreen();
        link.finish();
        run(4000); // the round under way ends
        float[] still = {link.ivAnimWave.getScaleX(), link.ivImage1.getAlpha(), link.ivImage2.getAlpha(), link.ivImage3.getAlpha()};
        for (int i = 0; i < 16; i++) {
            run(250);
            assertTrue(java.util.Arrays.equals(still, new float[]{link.ivAnimWave.getScaleX(), link.ivImage1.getAlpha(),
                    link.ivImage2.getAlpha(), link.ivImage3.getAlpha()}));
        }
    }

    @Test
    public void firstDisconnectOfTheDayStartsTheDaysCounters() {
        PrefsUtils.putString("DAY", "2000年01月01日"); // yesterday's use
        PrefsUtils.putLong("TODAY_USE_COUNT", 7);
        PrefsUtils.putLong("TODAY_USE_TIME", 5000);
        bindOnServer("Peach");
        tapRow(openLinkScreen(), 1);
        run(2000);
        assertTrue(BleController.getInstance().isConnected());
        BleManager.getInstance().disconnectAllDevice();
        await(() -> PrefsUtils.getLong("TODAY_USE_COUNT", 0) == 1);
        assertTrue(PrefsUtils.getLong("TODAY_USE_TIME", 0) < 5000);
    }

    @Test
    public void firmwareUpdateSendsEveryBlockAndTheToyKeepsIt() {
        bindOnServer("Peach");
        LinkBluetoothActivity link = openLinkScreen();
        tapRow(link, 1);
        run(2000); // battery, then the toy's version (1) and the server's (3): the update is offered
        await(() -> shown(R.id.tvMsgTitle) != null);
        shown(R.id.tvMsgTitle).findViewById(R.id.tvDetermine).performClick(); // now_update
        await(() -> told(link.getString(R.string.update_success_please))); // (the toy then restarts: ble_unlink follows)
        assertEquals(64, BleManager.getOtaBlockCount()); // the server's image: 64 blocks of 16 bytes

        await(() -> !BleController.getInstance().isConnected());
        link.finish();
        PrefsUtils.putString("checkTimeData2", ""); // the next day: the link screen checks again
        tapRow(openLinkScreen(), 1);
        run(2000);
        settle();
        // the toy runs the server's version now: no update is offered
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tvMsgTitle) != null
                && ((TextView) d.findViewById(R.id.tvMsgTitle)).getText().toString().startsWith(link.getString(R.string.version))));
        UserActivity me = open(UserActivity.class, null).get();
        me.findViewById(R.id.ivRightAction).performClick();
        shown(R.id.lbUpdateBle).findViewById(R.id.lbUpdateBle).performClick();
        await(() -> told(me.getString(R.string.same_version)));
    }

    @Test
    public void levelBytesForEachModel() throws Exception {
        // mode 6 at 50 and 68 %, mode 9 at 50 %, then stop at 0: Pink_Punch scales above 36 (68 % is not
        // the 68 it wrote before), the others step 1..5 (mode 9: above 39)
        String[][] models = {{"Pink_Punch", "AA:BB:CC:DD:EE:01", "06 44 06 4f 09 44 09 00"},
                {"SyraRo_Peachu", "AA:BB:CC:DD:EE:02", "06 03 06 04 09 45 09 00"},
                {"SyraRo_DreamBunny", "AA:BB:CC:DD:EE:03", "06 03 06 04 09 45 09 00"},
                {"Pink_Punch", "AA:BB:CC:DD:EE:01", "06 44 06 4f 09 44 09 00"}}; // linked again after the others
        BleController ble = BleController.getInstance();
        for (String[] model : models) {
            ble.connectDevice(new BleDevice(model[0], model[1]), new BleController.ConnectCallback() {
                public void onConnected() { }
                public void onConnecting() { }
                public void onDisconnected() { }
                public void onConnectFailed() { }
            });
            run(0);
            ble.getDeviceName(); // as the home screen reads it when it opens the control screen
            BleManager.TOY_WRITES.clear();
            ble.writeTypeAndLevel(6, 50);
            Thread.sleep(160);
            ble.writeTypeAndLevel(6, 68);
            Thread.sleep(160);
            ble.writeTypeAndLevel(9, 50);
            Thread.sleep(50);
            ble.writeTypeAndLevel(9, 0);
            waitFor(() -> BleManager.TOY_WRITES.size() == 4);
            StringBuilder hex = new StringBuilder();
            for (byte[] w : BleManager.TOY_WRITES) {
                hex.append(HexUtil.formatHexString(w, true)).append(' ');
            }
            assertEquals(model[0], model[2], hex.toString().trim());
            BleManager.getInstance().disconnectAllDevice();
            waitFor(() -> !ble.isConnected());
            Thread.sleep(160);
        }
    }

    // ---- helpers ----
    /** The toy at AA:BB:CC:DD:EE:02 already bound to the account under a name of its own. */
    void bindOnServer(String name) {
        call("v1/device/binddevice", me.token, "name", name, "deviceId", "aabbccddee02");
        call("v1/device/updatedevice", me.token, "name", name, "deviceId", "aabbccddee02", "type", "taozi");
    }


    LinkBluetoothActivity openLinkScreen() {
        // the user allowed Bluetooth and location: the home screen opens the link screen
        main.onRequestPermissionsResult(1003, new String[]{Manifest.permission.BLUETOOTH_SCAN}, new int[]{0});
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LinkBluetoothActivity.class.getName(), intent.getComponent().getClassName());
        LinkBluetoothActivity link = open(LinkBluetoothActivity.class, intent).get();
        settle(); // the account's toys arrive well within the scan window
        run(6000); // one scan window
        return link;
    }

    static void tapRow(LinkBluetoothActivity link, int position) {
        RecyclerView list = link.deviceRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight()); // the rows as the screen lays them out
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sbLink).performClick();
        run(0);
    }

    static void dialogButton(int id) {
        shown(id).findViewById(id).performClick();
        run(0);
    }

    /** Whether a dialog told this message (it may be gone again). */
    static boolean told(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = d.findViewById(R.id.tvMsg);
            if (msg != null && msg.getText().toString().equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** The newest dialog on screen that holds this view. */
    static Dialog shown(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static int visibleSegments(LinearLayout battery) {
        int n = 0;
        for (int i = 0; i < battery.getChildCount(); i++) {
            n += battery.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** Lets ms of the app's clock pass, in small steps so that what each task posts runs in its turn. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run while the toy's radio and the server answer in real time (at most 20 s). */
    static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            run(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    JsonArray bound() {
        return call("v1/device/getdevicesbyuid", me.token).getAsJsonArray();
    }

    <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c;
    }

}
