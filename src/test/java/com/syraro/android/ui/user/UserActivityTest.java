/*
 * Drives the profile screen, UserActivity, and the dialogs and screens it opens by clicking as a
 * user would, then checks each result in up to three places: on screen, in the login stored under
 * USER_INFO, and on the server through its v1 calls. Each test starts with signIn, which registers
 * a fresh account and loads the server's config into App before the activity is built. After a
 * click that sends a request, settle() is called before results are read. Server state is read
 * back by account(), which looks the user up by invitation code from a second account, and by
 * feedback(), which reads the server's stored list by reflection.
 */
package com.syraro.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syraro.android.App;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.models.ConfigModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.views.DatePickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The profile screen and the screens it opens, for a user registered on the server and stored as the app stores a login. */
public class UserActivityTest extends AppTest {

    @Test
    public void nicknameAndAvatarSavedAndShown() {
        // A new account per test keeps one test's saved fields out of another test's checks.
        UserInfo me = signIn("Ann");
        // setup() takes the activity through create, start and resume. settle() follows so that
        // whatever the screen started while resuming has run before any view is read.
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        ImageView shown = screen.findViewById(R.id.ivAvatar);
        assertNull(shown.getDrawable()); // no avatar chosen at registration
        screen.findViewById(R.id.ivAvatar).performClick();
        // getLatestDialog returns the dialog shown most recently, here the avatar picker the click
        // opened, and the later steps click inside it by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sbRight).performClick(); // the second avatar for her gender
        ((EditText) dialog.findViewById(R.id.edtNickname)).setText("Bea");
        // One confirm has to close the dialog and save both the nickname and the avatar; the
        // checks below read the server account, the stored login and the screen in turn.
        dialog.findViewById(R.id.sbDetermine).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // The expected URL is read from the config that signIn loaded, so the check follows the
        // list the server hands out rather than a fixed address.
        String avatar = App.getInstance().getConfig().avatarUrl.get(5).big;
        JsonObject saved = account(me);
        assertEquals("Bea", saved.get("nickname").getAsString());
        assertEquals(avatar, saved.get("avatar").getAsString());
        // The copy kept under USER_INFO must be updated as well as the server's; a mismatch here
        // means the saved login still holds the old avatar.
        assertEquals(avatar, PrefsUtils.getObject("USER_INFO", UserInfo.class).account.avatar);
        assertEquals("Bea", ((TextView) screen.findViewById(R.id.tvNickname)).getText().toString());
        waitFor(() -> shown.getDrawable() != null); // the chosen picture, fetched from the server
    }

    @Test
    public void swipedAvatarIsTheOneSaved() {
        UserInfo me = signIn("Ada");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        screen.findViewById(R.id.ivAvatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The main looper is idled so the dialog's pager has laid out its pages before the current
        // page is changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager2) dialog.findViewById(R.id.viewPagerAvatar)).setCurrentItem(2); // swiped to the third
        dialog.findViewById(R.id.sbDetermine).performClick();
        settle();
        // Index 2 matches the page set above: the saved avatar must be the one on the selected
        // page of the list getSexAvatar returns, not the page first shown.
        String avatar = CommonUtils.getSexAvatar("1", App.getInstance().getConfig().avatarUrl).get(2).big;
        assertEquals(avatar, account(me).get("avatar").getAsString());
    }

    @Test
    public void genderAndBirthdaySavedForAnAccountWithoutGender() {
        UserInfo me = signIn("Bo");
        me.account.gender = null; // as an account the server keeps without one
        // The changed UserInfo is saved through App before the activity is built, so the screen
        // starts from an account with no gender.
        App.getInstance().saveUserInfo(me);
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        // With no gender on the account, a tap on the avatar still opens a dialog. It is dismissed
        // and the looper idled so it is gone before the next dialog is looked up.
        screen.findViewById(R.id.ivAvatar).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // llUser opens the gender and birthday dialog; this test only picks llMale and confirms,
        // leaving the birthday as the picker starts.
        screen.findViewById(R.id.llUser).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.llMale).performClick();
        dialog.findViewById(R.id.tvDetermine).performClick();
        settle();
        // Picking llMale is expected to reach the server as the string "2".
        assertEquals("2", account(me).get("gender").getAsString());
    }

    @Test
    public void genderAndBirthdaySaved() {
        UserInfo me = signIn("Cid");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        screen.findViewById(R.id.llUser).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.llMale).performClick();
        // Any exception from setTime is wrapped in an AssertionError, so the test fails with it as
        // the cause.
        try {
            ((DatePickerView) dialog.findViewById(R.id.datePickerView)).setTime("1995-03-07 00:00:00");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        dialog.findViewById(R.id.tvDetermine).performClick();
        settle();
        JsonObject saved = account(me);
        assertEquals("2", saved.get("gender").getAsString());
        // The server keeps the timestamp exactly as set, while the screen shows born followed by
        // year.month.day without leading zeros: 1995-03-07 becomes 1995.3.7.
        assertEquals("1995-03-07 00:00:00", saved.get("birthday").getAsString());
        assertEquals(screen.getString(R.string.born) + "1995.3.7", ((TextView) screen.findViewById(R.id.tvBirthday)).getText().toString());
    }

    @Test
    public void deviceRenamed() {
        UserInfo me = signIn("Dee");
        call("v1/device/binddevice", me.token, "deviceId", "AA:BB", "name", "Toy"); // as the link screen binds it
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        // The rename dialog must open filled with the bound name, Toy, before that name is
        // replaced.
        screen.findViewById(R.id.llDevice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Toy", ((EditText) dialog.findViewById(R.id.edtDeviceName)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edtDeviceName)).setText("Peach");
        dialog.findViewById(R.id.sbDetermine).performClick();
        settle();
        // The new name is checked both on the server through getmydevice and on the screen's own
        // label.
        assertEquals("Peach", call("v1/device/getmydevice", me.token).getAsJsonObject().get("name").getAsString());
        assertEquals("Peach", ((TextView) screen.findViewById(R.id.tvDeviceName)).getText().toString());
    }

    @Test
    public void inviteShieldToggledAndKept() {
        UserInfo me = signIn("Eve");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        screen.findViewById(R.id.ivRightAction).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ImageView status = settings.findViewById(R.id.ivShieldStatus);
        // getCreatedFromResId tells which mipmap the status image was loaded from; for a new
        // account the shield starts at a_shezhi_on.
        assertEquals(R.mipmap.a_shezhi_on, shadowOf(status.getDrawable()).getCreatedFromResId());
        settings.findViewById(R.id.rlShield).performClick();
        settle();
        assertEquals(R.mipmap.a_shezhi_off, shadowOf(status.getDrawable()).getCreatedFromResId());
        // The lookup body is built by hand with its param wrapper and sent with post(), so the
        // message in the reply can be read. A second account asks, as a partner would.
        JsonObject lookup = JsonParser.parseString("{\"param\":{\"inviteCode\":\"" + me.account.inviteCode + "\"}}").getAsJsonObject();
        // Once the icon shows a_shezhi_off, the server is expected to refuse invitation lookups
        // with this message.
        assertEquals("This user does not accept invitations", post("v1/account/getaccountbyinvitecode", newAccount("Seeker").token, lookup).get("message").getAsString());
        settings.dismiss();
        screen.findViewById(R.id.ivRightAction).performClick(); // the settings opened again
        ImageView reopened = ShadowDialog.getLatestDialog().findViewById(R.id.ivShieldStatus);
        // The reopened dialog must show the off state and not fall back to its starting icon.
        assertEquals(R.mipmap.a_shezhi_off, shadowOf(reopened.getDrawable()).getCreatedFromResId());

        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get(); // the next visit
        settle();
        again.findViewById(R.id.ivRightAction).performClick();
        ImageView kept = ShadowDialog.getLatestDialog().findViewById(R.id.ivShieldStatus);
        // A new activity instance still shows off, so the setting outlives the first screen and
        // its dialog.
        assertEquals(R.mipmap.a_shezhi_off, shadowOf(kept.getDrawable()).getCreatedFromResId());
    }

    /** Confirming a new language restarts the app (LocaleHelper.restartApp ends the process), so this stops at the question. */
    @Test
    public void languageChoiceAsksForRestart() {
        signIn("Lea");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        screen.findViewById(R.id.ivRightAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChangeLanguage).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        assertTrue(languages.findViewById(R.id.tvEnglish).isSelected()); // the language in use
        languages.findViewById(R.id.tvRussian).performClick();
        // message() reads the text of the question dialog that choosing Russian opened.
        assertEquals(screen.getString(R.string.need_restart), message());
    }

    @Test
    public void logoutBackToLogin() {
        UserInfo me = signIn("Fay");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        screen.findViewById(R.id.ivRightAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLogout).performClick();
        settle();
        // Logout must start LoginCheckActivity and finish the profile, so going back does not
        // return to it.
        assertEquals(LoginCheckActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(App.getInstance().isLogin());
        // Both the in-memory login and the stored USER_INFO must be cleared, and the server must
        // reject the old token.
        assertNull(PrefsUtils.getObject("USER_INFO", UserInfo.class));
        assertEquals(9999, post("v1/device/getmydevice", me.token, JsonParser.parseString("{\"param\":{}}").getAsJsonObject()).get("code").getAsInt()); // the token is gone
    }

    @Test
    public void achievementsListedEarnedOpaque() {
        UserInfo me = signIn("Gus");
        call("v1/account/chengjiu1", me.token, "type", "2"); // earned in the second mode
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        screen.findViewById(R.id.ivChengjiu).performClick();
        ChengjiuActivity list = next(screen, ChengjiuActivity.class);
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        // RecyclerView binds holders only for rows that are laid out. Measuring and laying out at
        // a height of 4000 px gives all eight rows a holder for findViewHolderForAdapterPosition.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 4000);
        assertEquals(8, recycler.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            ViewGroup item = (ViewGroup) recycler.findViewHolderForAdapterPosition(i).itemView;
            // Earning type "2" should make adapter position 1 fully opaque while the other seven
            // rows stay at half alpha; the delta of 0 demands exact values.
            assertEquals(i == 1 ? 1f : 0.5f, item.findViewById(R.id.llMatch).getAlpha(), 0);
        }
        // Position 1 carries the name Second mode, which ties the server's type to the row order.
        assertEquals("Second mode", ((TextView) recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvImgName)).getText().toString());
    }

    @Test
    public void feedbackStoredAndEmptyRefused() throws Exception {
        signIn("Hal");
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        screen.findViewById(R.id.ivLab).performClick();
        LabActivity lab = next(screen, LabActivity.class);
        lab.findViewById(R.id.tvSendMsg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.llUsers)).getChildAt(1).performClick(); // the second type
        ((EditText) dialog.findViewById(R.id.edtContent)).setText("It hums");
        dialog.findViewById(R.id.sbDetermine).performClick();
        settle();
        // The server's list is read directly, so the check sees what was stored and not only what
        // the screen reports.
        List<Map<String, Object>> kept = feedback();
        assertEquals(1, kept.size());
        assertEquals("It hums", kept.get(0).get("content"));
        // The second child of llUsers is expected to be sent as type "2".
        assertEquals("2", kept.get(0).get("type"));
        assertEquals(lab.getString(R.string.feedback_recorded), message());

        lab.findViewById(R.id.tvSendMsg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sbDetermine).performClick(); // nothing written
        settle();
        // The empty submission must add nothing and show type_here instead of the recorded
        // message.
        assertEquals(1, feedback().size());
        assertEquals(lab.getString(R.string.type_here), message());
    }

    @Test
    public void usageTotalsShown() {
        UserInfo me = signIn("Ivy");
        call("v1/account/setusagedata", me.token, "counter", "3", "time", "600"); // as the toy's session reports it
        // The same count, 3, is put in prefs under TODAY_USE_COUNT as well as reported to the
        // server.
        PrefsUtils.putLong("TODAY_USE_COUNT", 3L);
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        screen.findViewById(R.id.ivRecord).performClick();
        RecordActivity record = next(screen, RecordActivity.class);
        settle();
        assertEquals("3", ((TextView) record.findViewById(R.id.tvTodayUseCount)).getText().toString());
        assertEquals("3" + record.getString(R.string.times), ((TextView) record.findViewById(R.id.tvMonthUseCount)).getText().toString());
        // The time of 600 is expected to show as 10 min, that is 600 / 60, with two spaces before
        // the unit. With a single session the month total and the longest session are equal.
        assertEquals("10  min", ((TextView) record.findViewById(R.id.tvMonthUseTime)).getText().toString());
        assertEquals("10  min", ((TextView) record.findViewById(R.id.tvMaxUseTime)).getText().toString());
    }

    /**
     * Returns the text in tvMsg of the latest dialog, failing first if that dialog is no longer
     * showing.
     */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.tvMsg)).getText().toString();
    }

    /**
     * Reads the static feedback field of server.AppServer by reflection; setAccessible lets the
     * test read it whatever its access, and get(null) works because the field is static.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> feedback() throws Exception {
        java.lang.reflect.Field f = server.AppServer.class.getDeclaredField("feedback");
        f.setAccessible(true);
        return (List<Map<String, Object>>) f.get(null);
    }

    /** A new account signed in as the app stores a login, with the server's config. */
    public static UserInfo signIn(String nickname) {
        // Hides AppTest.signIn, which has the same signature: it calls that method and then loads
        // the server's getconfig reply into App, where the avatar dialogs and the expected URLs
        // read it.
        UserInfo me = AppTest.signIn(nickname);
        App.getInstance().setConfig(new Gson().fromJson(call("v1/system/getconfig", null), ConfigModel.ConfigBean.class));
        return me;
    }

    /** The account as the server keeps it. */
    /** The account as a partner's phone finds it by its invitation code. */
    static JsonObject account(UserInfo me) {
        // Each call registers another account named Seeker to do the lookup, so the user's own
        // token is not used. The value that call returns is taken as the account object.
        return call("v1/account/getaccountbyinvitecode", newAccount("Seeker").token, "inviteCode", me.account.inviteCode).getAsJsonObject();
    }

}
