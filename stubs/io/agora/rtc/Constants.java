// Stand-in for Agora RTC v3 io.agora.rtc.Constants (the constants the app reads).
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
