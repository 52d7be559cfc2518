package com.syraro.android.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syraro.android.ui.user.LoginCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A launcher intent that lands on a screen which is not its task's root (the task exists): the copy finishes at once and goes away. */
@RunWith(RobolectricTestRunner.class)
public class SuperBaseActivityTest {

    @Test
    public void launcherCopyOnAnExistingTaskFinishesAndIsDestroyed() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LoginCheckActivity> controller = Robolectric.buildActivity(LoginCheckActivity.class, launcher);
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
