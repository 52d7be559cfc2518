/*
 * Checks where SplashActivity sends a returning user who has accepted the agreement. It goes to
 * MainActivity while the session holds, and to LoginCheckActivity once a login from another device
 * has replaced the token. In that case the stored login is cleared. launch builds the launcher
 * screen and advances the main looper until the splash starts its next screen.
 */
package com.syraro.android.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.syraro.android.App;
import com.syraro.android.AppTest;
import com.syraro.android.models.UserInfo;
import com.syraro.android.ui.user.LoginCheckActivity;
import com.syraro.android.utils.CommonUtils;
import com.syraro.android.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Later launches (agreement accepted): home when signed in; back to login when the server answers 9999. */
public class SplashActivityTest extends AppTest {

    @Test
    public void signedInGoesHomeStaleTokenBackToLogin() {
        // Marks the agreement as accepted, so the splash goes on to check the login.
        PrefsUtils.putString("agreement", "yes");
        UserInfo me = MainActivityTest.signIn("Later");
        assertEquals(MainActivity.class.getName(), launch());

        // signed in on another phone: this phone's token is gone
        MainActivityTest.call("v1/email/login", null, "email", me.account.email, "password", CommonUtils.getMd5("secret1"));
        assertEquals(LoginCheckActivity.class.getName(), launch());
        // The stale session is dropped both from App and from the stored user info.
        assertFalse(App.getInstance().isLogin());
        assertNull(CommonUtils.getUserInfo());
    }

    /** Starts the launcher screen and answers the screen it opened. */
    static String launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        waitFor(() -> {
            // Each poll moves the main looper's clock on 100 ms, so work the splash posts with a
            // delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
