package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.LocaleList;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSAdBean;
import com.selnelia.histor.login.INSMSPhoneNumActivity;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.activities.HSWelcomeActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** M11: the splash screen's advertisement; there is no ad service, so the splash goes straight on. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        LocaleList.setDefault(new LocaleList(locale));
    }

    /** A phone set to mainland Chinese, where the splash shows an ad it has cached. */
    private void mainlandPhone() {
        AppFixture.app();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        LocaleList.setDefault(new LocaleList(Locale.SIMPLIFIED_CHINESE));
    }

    @Test
    public void noAdSoTheSplashGoesStraightOnAndCachesNone() throws Exception {
        mainlandPhone();
        HSWelcomeActivity splash = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.rl_ad).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.tv_skip).getVisibility());
        Intent next = AppFixture.nextStarted(splash, 5000);
        assertNotNull(next);
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedPreferencesUtil.getParam(splash, "LocalAdListBean", "none"));
    }

    @Test
    public void anAdCachedBeforeIsShownOnceAndSkipGoesOn() throws Exception {
        mainlandPhone();
        HSAdBean.DataBean.AdvertListBean ad = new HSAdBean.DataBean.AdvertListBean();
        ad.setTargetUrl("http://127.0.0.1:9/ad");
        SharedPreferencesUtil.setParam(AppFixture.app(), "LocalAdListBean", new Gson().toJson(ad));
        HSWelcomeActivity splash = Robolectric.buildActivity(HSWelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_ad).getVisibility());
        TextView skip = splash.findViewById(R.id.tv_skip);
        assertEquals(splash.getString(R.string.operation_jump) + " 3s", skip.getText().toString());
        assertEquals("the query finds no new ad", "", SharedPreferencesUtil.getParam(splash, "LocalAdListBean", "none"));
        skip.performClick();
        Intent next = AppFixture.nextStarted(splash, 5000);
        assertNotNull(next);
        assertEquals(INSMSPhoneNumActivity.class.getName(), next.getComponent().getClassName());
    }
}
