/*
 * Checks the app's first run from its launcher entry through to login. The launcher intent is
 * resolved and used to build the splash screen. The main looper then runs until the agreement
 * dialog shows, and the dialog's visible texts are collected. Those texts and a drawing of the
 * screen with the dialog are saved. The dialog's two links must each open the agreement page with
 * the right title. Agreeing must fetch the config, open the login screen and finish the splash.
 */
package com.syraro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.syraro.android.ui.home.SplashActivity;
import com.syraro.android.ui.other.UserAgreementActivity;
import com.syraro.android.ui.user.LoginCheckActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * Starts the app from its launcher as Android does (the manifest's App, then its launcher activity) and
 * saves what the first screen shows under target/ (first-screen.png and first-screen.txt); agreeing leads on to login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void firstRunShowsTheAgreementThenLogin() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's own package makes resolveActivity pick this app's
        // launcher entry. The same intent then starts the splash, as a tap on the icon would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The dialog can appear only after posted work runs, so waitFor keeps idling the main
        // looper until Robolectric has recorded one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        // The collected text doubles as the failure message, so a failing run shows what the
        // dialog actually said.
        assertTrue(texts.toString(), texts.toString().contains(app.getString(R.string.dialog_agree_agreed)));

        save(splash.getWindow().getDecorView(), dialog.getWindow().getDecorView(), texts);

        // its two links open the agreement, then the privacy policy
        TextView msg = dialog.findViewById(R.id.tvMsg);
        // The loop below takes span 0 as the agreement link and span 1 as the privacy link, so it
        // depends on the order getSpans returns them in.
        ClickableSpan[] links = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class);
        int[] titles = {R.string.user_agreement, R.string.privacy_policy};
        for (int i = 0; i < titles.length; i++) {
            links[i].onClick(msg);
            // next fails unless the very next started activity is the agreement page. It then
            // builds that page from the same intent, so the title the page read from it can be
            // checked.
            UserAgreementActivity page = next(splash, UserAgreementActivity.class);
            assertEquals(app.getString(titles[i]), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        }
        // agreeing fetches the config, then (nobody signed in) the login screen opens
        dialog.findViewById(R.id.tvDetermine).performClick();
        // Agreeing starts a request, and this waits until the app holds the config the server
        // returned.
        waitFor(() -> app.getConfig() != null);
        // Moves the main looper's clock on by one second, so tasks posted with delays up to then
        // run before the started screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(splash, LoginCheckActivity.class);
        assertTrue(splash.isFinishing());
    }

    /**
     * Walks the view tree depth first and writes one line per TextView that is shown and not
     * empty; buttons are TextViews and count too. For example, a title and two buttons give three
     * lines.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void save(View screen, View dialog, StringBuilder texts) throws Exception {
        // The canvas is a 1080 by 1920 portrait frame. The screen is measured to fill it exactly.
        // The dialog is given 4/5 of the width (864 px) and at most 1920 px of height.
        int w = 1080, h = 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : new View[]{screen, dialog}) {
            int dw = v == screen ? w : w * 4 / 5;
            v.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, v == screen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            canvas.save();
            // Centres each view. A dialog measured 864 by 600 is shifted by (108, 660), while the
            // full-size screen stays at (0, 0).
            canvas.translate((w - v.getMeasuredWidth()) / 2f, (h - v.getMeasuredHeight()) / 2f);
            if (v == dialog) {
                canvas.drawARGB(0, 0, 0, 0);
            }
            // The screen is drawn first and the dialog second, so the dialog lies on top.
            v.draw(canvas);
            canvas.restore();
        }
        // The path is relative, so the run's working directory must already contain target/;
        // otherwise FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/first-screen.txt", "UTF-8")) {
            out.print(texts);
        }
    }
}
