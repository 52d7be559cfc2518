/*
 * Walks the sign-in, registration, password reset and account removal screens by tapping their
 * views. Accounts are created or checked directly on the server with api, as if from another
 * device. check and submit start from LoginCheckActivity with the box ticked. tap clicks a view
 * and then drains the main looper, and message reads and closes the showing notice dialog. An
 * account is written as "cc-mobile", such as "86-13910000001", or as an e-mail address; id turns
 * either form into request fields. Network failures come from pointing ApiConfig at DOWN, with the
 * host restored in finally blocks.
 */
package com.syraro.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.syraro.android.App;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.models.CountryModel;
import com.syraro.android.models.UserInfo;
import com.syraro.android.net.ApiConfig;
import com.syraro.android.ui.home.FastStartActivity;
import com.syraro.android.ui.home.MainActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;
import com.syraro.android.views.PassWordLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.AppServer;

/**
 * The account screens as a new user meets them, against the stand-in server (jobs 2-6 and 16). The login
 * screen shows only the e-mail row; phone entries go into the phone row the code keeps (hidden) for them.
 */
public class AccountTest extends AppTest {

    /**
     * Static counter, raised before each use, so accounts made in one test run do not collide; it
     * is not reset between tests.
     */
    static int serial;

    @Test
    public void checkRoutesToPasswordOrRegistration() {
        // Worked: with serial at 0 this gives "86-" + "139" + 10000001, that is "86-13910000001".
        String phone = "86-139" + (10000000 + ++serial);
        account(phone, "pw1");
        LoginInputPswActivity password = check(phone, LoginInputPswActivity.class);
        // substring(3) drops "86-", so the screen must show "+86", two spaces, then "13910000001".
        assertEquals("+86  " + phone.substring(3), text(password, R.id.tvPhoneNum));

        String email = "new" + ++serial + "@test.org";
        RegisterSmsActivity sms = check(email, RegisterSmsActivity.class);
        assertEquals(email, text(sms, R.id.tvPhoneNum));
        // The registration code goes to the address, so the server's record of it is polled.
        waitFor(() -> AppServer.lastCode(email) != null); // the code goes to the e-mail address
    }

    @Test
    public void countryPickWithSearch() {
        LoginCheckActivity login = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
        tap(login, R.id.lbCountryCode);
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        // The same start is also taken off the plain started-activity queue, so the later
        // next(login, …) reads the registration screen, not the country list.
        shadowOf(login).getNextStartedActivity();
        // 100 is the request code LoginCheckActivity uses for the country pick.
        assertEquals(100, pick.requestCode);
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, pick.intent).setup().get();
        RecyclerView list = countries.findViewById(R.id.recyclerView);
        // The list fills in the background; more than 20 rows shows it has loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        ((EditText) countries.findViewById(R.id.edtSearch)).setText("in"); // seven names hold it, two start with it
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // Lets the RecyclerView lay out its rows before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(text(list.getChildAt(0), R.id.tvName).startsWith("In"));
        ((EditText) countries.findViewById(R.id.edtSearch)).setText("KING");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("United Kingdom", text(list.getChildAt(0), R.id.tvName));
        list.getChildAt(0).performClick();
        assertTrue(countries.isFinishing());
        Intent result = shadowOf(countries).getResultIntent();
        assertEquals("44", ((CountryModel) result.getSerializableExtra("EXTRA_OBJECT")).code);
        // Robolectric does not deliver results itself, so the returned intent is handed to the
        // login screen by hand.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, result);

        // the picked code is the one the check sends
        submit(login, "7700" + (900000 + ++serial));
        next(login, RegisterSmsActivity.class);
        assertEquals("44", App.getInstance().getUserInfo().account.countryCode);
    }

    @Test
    public void phoneAndEmailLogin() {
        for (String who : new String[]{"86-138" + (10000000 + ++serial), "ann" + ++serial + "@test.org"}) {
            account(who, "secret1");
            LoginInputPswActivity password = check(who, LoginInputPswActivity.class);
            ((EditText) password.findViewById(R.id.edtPassword)).setText("secret1");
            tap(password, R.id.lbLogin);
            waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
            assertTrue(App.getInstance().isLogin());
            // For "86-13810000002" the expected mobile is "13810000002". An address has no '-', so
            // indexOf gives -1 and substring(0) keeps the whole address.
            assertEquals(who.substring(who.indexOf('-') + 1), who.contains("@") ? stored().account.email : stored().account.mobile);
        }
    }

    @Test
    public void registrationThroughToHome() {
        for (String who : new String[]{"bo" + ++serial + "@test.org", "86-137" + (10000000 + ++serial)}) {
            RegisterActivity register = registerUpToAvatar(who);
            Dialog avatarName = dialogWith(R.id.edtNickname);
            // One tap on sbRight moves the avatar choice one step; the assertion below expects it
            // to land on avatar_b5.png.
            tap(avatarName, R.id.sbRight);
            ((EditText) avatarName.findViewById(R.id.edtNickname)).setText("Bo");
            tap(avatarName, R.id.btnFinish);
            waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
            UserInfo me = stored();
            assertTrue(App.getInstance().isLogin());
            assertEquals("Bo", me.account.nickname);
            // "1" follows from picking llFemale in registerUpToAvatar.
            assertEquals("1", me.account.gender);
            assertTrue(me.account.avatar, me.account.avatar.endsWith("avatar_b5.png")); // second of the female avatars
            // Logs in with "pw123" from registerUpToAvatar, hashed the way the app sends it, on
            // v1/email for an address and on v1/account for a phone.
            assertEquals(0, api("v1/" + (who.contains("@") ? "email" : "account") + "/login", id(who, "password", CommonUtils.getMd5("pw123"))).get("code").getAsInt());
        }
    }

    @Test
    public void resetThenLoginWithTheNewPassword() {
        String email = "cy" + ++serial + "@test.org";
        account(email, "old123");
        LoginInputPswActivity password = check(email, LoginInputPswActivity.class);
        tap(password, R.id.tvForgetPsw);
        ForgetPasswordActivity forget = next(password, ForgetPasswordActivity.class);
        assertEquals(email, text(forget, R.id.tvPhoneEmail));
        tap(forget, R.id.slbGetSMS);
        // The code is read only after the countdown starts, so the server has issued it.
        waitFor(() -> !forget.findViewById(R.id.slbGetSMS).isEnabled()); // the 60 s countdown runs once the code is sent
        ((EditText) forget.findViewById(R.id.edtVCode)).setText(AppServer.lastCode(email));
        tap(forget, R.id.slbNext);
        SetNewPasswordActivity set = next(forget, SetNewPasswordActivity.class);
        ((EditText) set.findViewById(R.id.edtPassword)).setText("new456");
        tap(set, R.id.slbSet);
        assertEquals(set.getString(R.string.password_reset_successfully), message());
        next(set, LoginCheckActivity.class);

        for (String pw : new String[]{"old123", "new456"}) {
            LoginInputPswActivity again = check(email, LoginInputPswActivity.class);
            ((EditText) again.findViewById(R.id.edtPassword)).setText(pw);
            tap(again, R.id.lbLogin);
            if (pw.equals("old123")) {
                assertEquals("Wrong password", message());
                // No screen is started after a refused login.
                assertNull(shadowOf(again).getNextStartedActivity());
            } else {
                waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
                assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void accountRemoval() {
        String email = "dee" + ++serial + "@test.org";
        account(email, "pw1");
        // The user is saved into the app straight from a server login, skipping the login screens.
        App.getInstance().saveUserInfo(new Gson().fromJson(api("v1/email/login", id(email, "password", CommonUtils.getMd5("pw1"))).get("data"), UserInfo.class));
        UserLogoffActivity logoff = Robolectric.buildActivity(UserLogoffActivity.class).setup().get();
        // "Ann" is the nickname account() gives; its appearance shows the screen has loaded the
        // user.
        waitFor(() -> text(logoff, R.id.tvUserText).contains("Ann"));
        tap(logoff, R.id.tvSendLogoffCode); // box not ticked: stays on the first page
        assertEquals(View.INVISIBLE, logoff.findViewById(R.id.llSMSPage).getVisibility());
        ((CheckBox) logoff.findViewById(R.id.checkbox)).setChecked(true);
        tap(logoff, R.id.tvSendLogoffCode);
        assertEquals(View.VISIBLE, logoff.findViewById(R.id.llSMSPage).getVisibility());
        // The code was sent once the countdown text ends in "S".
        waitFor(() -> text(logoff, R.id.tvSendMsgTime).endsWith("S"));

        tap(logoff, R.id.tvOtherType); // or a request to the service
        assertEquals(logoff.getString(R.string.logoff_by_server), message());

        typeCode(logoff.findViewById(R.id.codeLayout), AppServer.lastCode(email));
        // Entering the right code enables the removal button.
        assertTrue(logoff.findViewById(R.id.tvSendLogoff).isEnabled());
        tap(logoff, R.id.tvSendLogoff);
        Dialog done = dialogWith(R.id.tvFinish);
        assertEquals(logoff.getString(R.string.logoff_logoff_success), text(done.findViewById(R.id.tvMsg), R.id.tvMsg));
        assertEquals(1, api("v1/email/checkisregister", id(email)).get("code").getAsInt()); // gone from the server
        // OK restarts the app and ends the process (System.exit): kept from ending the test run
        SecurityManager before = System.getSecurityManager();
        // While this manager is installed, checkPermission allows everything. checkExit throws, so
        // System.exit unwinds as a SecurityException that the catch below absorbs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            tap(done, R.id.tvFinish);
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later tests run under the previous manager.
            System.setSecurityManager(before);
        }
        // The saved user is cleared before the exit is attempted.
        assertNull(stored());
        Intent restart = shadowOf(logoff).getNextStartedActivity();
        assertEquals(FastStartActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK on the restart intent removes the old screens from the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void loginCheckRefusals() {
        LoginCheckActivity login = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
        tap(login, R.id.lbSubmit);
        assertEquals(login.getString(R.string.please_check_on), message());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        tap(login, R.id.lbSubmit);
        assertEquals(login.getString(R.string.phone_no), message());
        ((EditText) login.findViewById(R.id.edtPhoneNum)).setText("13900000000");
        ((EditText) login.findViewById(R.id.edtEmail)).setText("a@test.org");
        tap(login, R.id.lbSubmit);
        assertEquals(login.getString(R.string.only_one_accent), message());
        ((EditText) login.findViewById(R.id.edtPhoneNum)).setText("");
        ((EditText) login.findViewById(R.id.edtEmail)).setText("not-an-email");
        tap(login, R.id.lbSubmit); // the server refuses the check (-1): its message is shown
        assertEquals("Please enter a valid e-mail address", message());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongOrMissingCodesAndPasswords() {
        String email = "eve" + ++serial + "@test.org";
        RegisterSmsActivity sms = check(email, RegisterSmsActivity.class);
        waitFor(() -> sms.findViewById(R.id.btnNext).isEnabled());
        PassWordLayout code = sms.findViewById(R.id.pswLayout);
        // Two digits are refused locally with error_code, before any request.
        typeCode(code, "12");
        tap(sms, R.id.btnNext);
        assertEquals(sms.getString(R.string.error_code), message());
        // wrong() gives a code different from the real one, so the server refuses it.
        typeCode(code, wrong(AppServer.lastCode(email)));
        assertEquals("The verification code is wrong", message()); // the server's refusal
        assertNull(shadowOf(sms).getNextStartedActivity());
        typeCode(code, AppServer.lastCode(email));
        // The right code moves on to the next screen without a tap on btnNext.
        waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
        RegisterActivity register = next(sms, RegisterActivity.class);
        // Registering without a password is refused with set_password.
        tap(register, R.id.btnRegister);
        assertEquals(register.getString(R.string.set_password), message());

        String known = "fay" + ++serial + "@test.org";
        account(known, "pw1");
        LoginInputPswActivity password = check(known, LoginInputPswActivity.class);
        tap(password, R.id.tvForgetPsw);
        ForgetPasswordActivity forget = next(password, ForgetPasswordActivity.class);
        tap(forget, R.id.slbNext);
        assertEquals(forget.getString(R.string.pl_enter_verification_code), message());
        tap(forget, R.id.slbGetSMS);
        waitFor(() -> !forget.findViewById(R.id.slbGetSMS).isEnabled());
        ((EditText) forget.findViewById(R.id.edtVCode)).setText(wrong(AppServer.lastCode(known)));
        // A wrong code still reaches SetNewPasswordActivity; the server only checks it when the
        // new password is set.
        tap(forget, R.id.slbNext);
        SetNewPasswordActivity set = next(forget, SetNewPasswordActivity.class);
        tap(set, R.id.slbSet);
        assertEquals(set.getString(R.string.enter_new_password), message());
        ((EditText) set.findViewById(R.id.edtPassword)).setText("new456");
        tap(set, R.id.slbSet);
        assertEquals("The verification code is wrong", message());
        // The old password still logs in, so the refused reset changed nothing.
        assertEquals(0, api("v1/email/login", id(known, "password", CommonUtils.getMd5("pw1"))).get("code").getAsInt());
    }

    @Test
    public void savedMobileDoesNotBlockEmail() {
        PrefsUtils.putString("mobile", "13900000000"); // kept by a password reset on a phone account
        String email = "gil" + ++serial + "@test.org";
        RegisterSmsActivity sms = check(email, RegisterSmsActivity.class);
        assertEquals(email, text(sms, R.id.tvPhoneNum));
    }

    @Test
    public void networkFailuresAreShownAndLeaveAWayOn() {
        String host = ApiConfig.getInstance().host;
        try {
            // e-mail login
            String known = "hal" + ++serial + "@test.org";
            account(known, "pw1");
            LoginInputPswActivity password = check(known, LoginInputPswActivity.class);
            ((EditText) password.findViewById(R.id.edtPassword)).setText("pw1");
            ApiConfig.getInstance().setHost(DOWN);
            tap(password, R.id.lbLogin);
            assertTrue(message().contains("127.0.0.1"));
            assertNull(shadowOf(password).getNextStartedActivity());
            ApiConfig.getInstance().setHost(host);

            // the registration code, by e-mail and by phone: resend is offered again
            for (String who : new String[]{"ivo" + ++serial + "@test.org", "86-136" + (10000000 + ++serial)}) {
                LoginCheckActivity login = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
                // The check runs against the working host; only the code request of the new
                // RegisterSmsActivity meets DOWN.
                submit(login, who.contains("@") ? who : who.substring(who.indexOf('-') + 1));
                ApiConfig.getInstance().setHost(DOWN);
                RegisterSmsActivity sms = next(login, RegisterSmsActivity.class);
                assertTrue(message().contains("127.0.0.1"));
                assertEquals(View.VISIBLE, sms.findViewById(R.id.btnResendSms).getVisibility());
                ApiConfig.getInstance().setHost(host);
                tap(sms, R.id.btnResendSms);
                // btnNext becomes enabled once the resent code has gone out.
                waitFor(() -> sms.findViewById(R.id.btnNext).isEnabled()); // sent this time
            }

            // the account removal code
            String email = "joy" + ++serial + "@test.org";
            account(email, "pw1");
            App.getInstance().saveUserInfo(new Gson().fromJson(api("v1/email/login", id(email, "password", CommonUtils.getMd5("pw1"))).get("data"), UserInfo.class));
            UserLogoffActivity logoff = Robolectric.buildActivity(UserLogoffActivity.class).setup().get();
            // Lets the screen finish loading the user before the host goes down.
            settle();
            ((CheckBox) logoff.findViewById(R.id.checkbox)).setChecked(true);
            ApiConfig.getInstance().setHost(DOWN);
            tap(logoff, R.id.tvSendLogoffCode);
            assertTrue(message().contains("127.0.0.1"));
            // The resend control stays enabled after the failure, so the user can ask again.
            assertTrue(logoff.findViewById(R.id.tvSendMsgTime).isEnabled());
            ApiConfig.getInstance().setHost(host);
            tap(logoff, R.id.tvSendMsgTime);
            waitFor(() -> text(logoff, R.id.tvSendMsgTime).endsWith("S")); // sent: the countdown runs
        } finally {
            ApiConfig.getInstance().setHost(host);
        }
    }

    @Test
    public void registrationRefusedOrItsLoginFailing() {
        String host = ApiConfig.getInstance().host;
        try {
            // refused: the account was registered elsewhere while the form was filled in
            for (String who : new String[]{"kit" + ++serial + "@test.org", "86-135" + (10000000 + ++serial)}) {
                RegisterActivity register = registerUpToAvatar(who);
                Dialog avatarName = dialogWith(R.id.btnFinish);
                // The same account is registered from outside after the form was filled, so the
                // app's register request is refused.
                account(who, "other1");
                tap(avatarName, R.id.btnFinish);
                settle();
                assertFalse(avatarName.isShowing());
                assertEquals("This account is already registered", toast());
                // The entered user info is kept, but the app is not logged in.
                assertTrue(App.getInstance().getUserInfo() != null && !App.getInstance().isLogin());
                assertNull(shadowOf(register).getNextStartedActivity());
            }

            // registered, but the automatic login after it fails on the network
            for (String who : new String[]{"lou" + ++serial + "@test.org", "86-134" + (10000000 + ++serial)}) {
                RegisterActivity register = registerUpToAvatar(who);
                dialogWith(R.id.btnFinish).findViewById(R.id.btnFinish).performClick();
                // The register request has already left with the working host, so it succeeds; the
                // login that follows meets DOWN.
                ApiConfig.getInstance().setHost(DOWN); // the register request is on its way
                waitFor(() -> toast().contains("127.0.0.1"));
                assertNull(shadowOf(register).getNextStartedActivity());
                ApiConfig.getInstance().setHost(host);
            }
        } finally {
            ApiConfig.getInstance().setHost(host);
        }
    }

    /** Registration of a new account up to its avatar and nickname step, nickname entered. */
    static RegisterActivity registerUpToAvatar(String who) {
        // Goes from the login check to the code screen, enters the server's code, sets "pw123",
        // picks female in the gender dialog and types "Kit" in the nickname dialog. It stops
        // before finishing, so callers can change the avatar or the server state first.
        RegisterSmsActivity sms = check(who, RegisterSmsActivity.class);
        waitFor(() -> sms.findViewById(R.id.btnNext).isEnabled());
        typeCode(sms.findViewById(R.id.pswLayout), AppServer.lastCode(who));
        waitFor(() -> shadowOf(sms).peekNextStartedActivity() != null);
        RegisterActivity register = next(sms, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.edtPassword)).setText("pw123");
        tap(register, R.id.btnRegister);
        Dialog genderBirth = dialogWith(R.id.llFemale);
        tap(genderBirth, R.id.llFemale);
        tap(genderBirth, R.id.btnNext);
        // 200 ms lets the gender dialog give way to the avatar and nickname dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) dialogWith(R.id.edtNickname).findViewById(R.id.edtNickname)).setText("Kit");
        return register;
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns "" when no toast has been shown; otherwise the text of the toast's R.id.message
        // view.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The login screen with the box ticked and one account entered (phone "cc-mobile" on the default +86, or e-mail). */
    static <T extends Activity> T check(String who, Class<T> expected) {
        LoginCheckActivity login = Robolectric.buildActivity(LoginCheckActivity.class).setup().get();
        // A phone is entered without its country part; "86-139…" becomes "139…".
        submit(login, who.contains("@") ? who : who.substring(who.indexOf('-') + 1));
        return next(login, expected);
    }

    /**
     * Ticks the box, fills the e-mail or the phone field, taps submit and waits until a screen has
     * been started. The start stays queued for the caller.
     */
    static void submit(LoginCheckActivity login, String who) {
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) login.findViewById(who.contains("@") ? R.id.edtEmail : R.id.edtPhoneNum)).setText(who);
        tap(login, R.id.lbSubmit);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
    }

    /** A tap, then the main looper runs (a user's next tap comes later; ButterKnife's debouncing re-arms there). */
    static void tap(Object in, int id) {
        (in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String wrong(String code) {
        // Returns a code that differs from the given one: "1234" gives "4321", anything else gives
        // "1234".
        return code.equals("1234") ? "4321" : "1234";
    }

    static void typeCode(PassWordLayout layout, String code) {
        // The whole code is set on each EditText child of the layout.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof EditText) {
                ((EditText) layout.getChildAt(i)).setText(code);
            }
        }
    }

    static String text(Object in, int id) {
        // For an Activity the id is looked up in it. A View that has the id itself is used
        // directly, so text(d.findViewById(R.id.tvMsg), R.id.tvMsg) works; otherwise the View's
        // children are searched.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).getId() == id ? (View) in : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static Dialog dialogWith(int viewId) {
        // Same polling as MainActivityTest.waitForDialog: the newest dialog, showing, containing
        // viewId.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog now showing, which is then closed with its button. */
    static String message() {
        Dialog d = dialogWith(R.id.tvMsg);
        String msg = text(d.findViewById(R.id.tvMsg), R.id.tvMsg);
        // Closing the dialog lets the next message() wait for a new notice instead of returning
        // this one again.
        tap(d, R.id.tvFinish);
        return msg;
    }

    static UserInfo stored() {
        // The saved user as CommonUtils reads it; null once it has been cleared.
        return CommonUtils.getUserInfo();
    }

    /** An account registered on the server from elsewhere, nickname Ann. */
    static void account(String who, String password) {
        // An address has no mobile, so it is sent as "".
        String mobile = who.contains("@") ? "" : who.substring(who.indexOf('-') + 1);
        String kind = who.contains("@") ? "v1/email/" : "v1/account/";
        // The registration token is an MD5 of the mobile between two fixed strings. The code the
        // server then issues is read back and sent with the MD5 of the password.
        assertEquals(0, api(kind + "sendregsms", id(who, "regSmsToken", CommonUtils.getMd5("ymm" + mobile + "yby"))).get("code").getAsInt());
        assertEquals(0, api(kind + "register", id(who, "code", AppServer.lastCode(who), "password", CommonUtils.getMd5(password),
                "nickname", "Ann", "gender", "1", "birthday", "19900101")).get("code").getAsInt());
    }

    static String[] id(String who, String... more) {
        // Worked: "86-13910000001" gives countryCode "86" and mobile "13910000001", and an address
        // gives email; the extra pairs are appended after these.
        String[] id = who.contains("@") ? new String[]{"email", who} : new String[]{"countryCode", who.substring(0, who.indexOf('-')), "mobile", who.substring(who.indexOf('-') + 1)};
        String[] all = new String[id.length + more.length];
        System.arraycopy(id, 0, all, 0, id.length);
        System.arraycopy(more, 0, all, id.length, more.length);
        return all;
    }

    /** A plain call to the stand-in server from another device; its whole answer. */
    static JsonObject api(String path, String... kv) {
        JsonObject param = new JsonObject();
        // kv holds key-value pairs; an odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            param.addProperty(kv[i], kv[i + 1]);
        }
        JsonObject body = new JsonObject();
        // The fields go under "param" in the JSON body.
        body.add("param", param);
        Request request = new Request.Builder().url(ApiConfig.getInstance().getBaseUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // A synchronous call on OkGo's shared client. The response is closed by
        // try-with-resources, and any failure becomes a RuntimeException that fails the test.
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
