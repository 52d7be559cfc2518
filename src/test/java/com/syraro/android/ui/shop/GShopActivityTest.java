/*
 * Checks GShopActivity's banner ViewPager and its shop button. The banner starts at page 3 and
 * moves one page per three seconds of looper time, and the lit dot is indicator (page mod 3)+1.
 * The shop button opens WebActivity on the configured taobaoUrl.
 */
package com.syraro.android.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.syraro.android.App;
import com.syraro.android.AppTest;
import com.syraro.android.R;
import com.syraro.android.ui.other.WebActivity;
import com.syraro.android.ui.user.UserActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class GShopActivityTest extends AppTest {

    @Test
    public void pagerLoopsAndShopOpensItsWebPage() {
        UserActivityTest.signIn("Shopper"); // a user and the config, as the start leaves them
        GShopActivity shop = Robolectric.buildActivity(GShopActivity.class).setup().get();
        ViewPager pager = shop.findViewById(R.id.viewPager);
        // Worked: page 3 lights indicator1 (3 % 3 = 0), 4 lights indicator2, 5 lights indicator3,
        // and 6 lights indicator1 again.
        for (int page = 3; page <= 6; page++) { // turns by itself every three seconds, the dots following round
            assertEquals(page, pager.getCurrentItem());
            ImageView lit = shop.findViewById(new int[]{R.id.indicator1, R.id.indicator2, R.id.indicator3}[page % 3]);
            assertEquals(R.mipmap.v2_shop_in, shadowOf(lit.getDrawable()).getCreatedFromResId());
            // Advancing 3000 ms runs the pager's timer once, moving it to the next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        shop.findViewById(R.id.ivGoShop).performClick();
        WebActivity web = next(shop, WebActivity.class);
        // The expected address is read from the same App config the screen uses.
        String url = App.getInstance().getConfig().taobaoUrl;
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
