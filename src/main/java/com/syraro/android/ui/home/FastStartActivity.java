package com.syraro.android.ui.home;

/**
 * Where LocaleHelper.restartApp lands after a language switch: the launch route of SplashActivity
 * (config request, then home or login), without being the launcher entry.
 */
public class FastStartActivity extends SplashActivity {
}
