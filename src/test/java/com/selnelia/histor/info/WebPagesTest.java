/*
 * Drives the about screen, HSWebViewActivity and CustomerServiceH5Activity on Robolectric, reading
 * what each WebView last loaded through its shadow. Page failures are fed to the WebViewClient
 * that the activity installed, in the order a real load reports them: started, error, finished.
 * The chat address comes from the persistent "servcieUrl" value, set before each chat screen is
 * built; without it the chat screen shows its error layout and loads nothing. The request and
 * error helpers build platform request and error objects, so the newer onReceivedError overload
 * can be called with a main-frame flag.
 */
package com.selnelia.histor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.activities.HSAboutUsActivity;
import com.selnelia.histor.ui.activities.HSWebViewActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.intel.activity.CustomerServiceH5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About us, the web page screen with retry and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        // Makes the application exist before any screen is built.
        AppFixture.app();
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreement() throws Exception {
        HSAboutUsActivity about = Robolectric.buildActivity(HSAboutUsActivity.class).setup().get();
        // The version label is the app_version string with the version appended; this build is
        // expected to report "2.0".
        assertEquals(about.getString(R.string.app_version) + "2.0",
                ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
        about.findViewById(R.id.rlProtocol).performClick();
        // The shadow records the intent instead of starting the screen, so the test builds the web
        // screen from that intent itself.
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(HSWebViewActivity.class.getName(), next.getComponent().getClassName());
        HSWebViewActivity page = Robolectric.buildActivity(HSWebViewActivity.class, next).setup().get();
        // The agreement screen must load the USER_PROTOCOL address into its WebView.
        assertEquals(HSWebViewActivity.USER_PROTOCOL, shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageOffersRetryWhichLoadsThePageAgain() {
        // The url and title extras give the page to open; the URL is used again below for the
        // retry check.
        Intent open = new Intent().putExtra("url", "http://127.0.0.1:9/survey").putExtra("title", "Survey");
        HSWebViewActivity page = Robolectric.buildActivity(HSWebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.wv);
        // the page load fails as WebView reports it
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:9/survey", null);
        // The older onReceivedError overload takes an error code, a description and the failing
        // URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "connection refused", "http://127.0.0.1:9/survey");
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlFail).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Loading another page first means the last URL can only be the survey again if Retry
        // loaded it.
        web.loadUrl("about:blank");
        page.findViewById(R.id.tvFailRetry).performClick();
        assertEquals("http://127.0.0.1:9/survey", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void customerServiceOpensTheSavedChatAddress() {
        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "servcieUrl", "http://127.0.0.1:9/chat");
        CustomerServiceH5Activity chat = Robolectric.buildActivity(CustomerServiceH5Activity.class).setup().get();
        assertEquals("http://127.0.0.1:9/chat", shadowOf((WebView) chat.findViewById(R.id.wb_service)).getLastLoadedUrl());
    }

    @Test
    public void customerServiceDownloadWithNoAppForItKeepsTheChat() {
        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "servcieUrl", "http://127.0.0.1:9/chat");
        CustomerServiceH5Activity chat = Robolectric.buildActivity(CustomerServiceH5Activity.class).setup().get();
        // no app on the phone takes the link, as Android reports it
        shadowOf(chat.getApplication()).checkActivities(true);
        WebView web = chat.findViewById(R.id.wb_service);
        // Arguments are URL, user agent, content disposition, MIME type and length: a 10-byte PDF
        // with an empty user agent and disposition.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:9/manual.pdf", "", "", "application/pdf", 10);
        // With no app able to take the link, the chat screen must not finish.
        assertFalse(chat.isFinishing());
    }

    @Test
    public void customerServiceRetryAfterAFailedLoadShowsTheChat() {
        String url = "http://127.0.0.1:9/chat";
        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "servcieUrl", url);
        CustomerServiceH5Activity chat = Robolectric.buildActivity(CustomerServiceH5Activity.class).setup().get();
        WebView web = chat.findViewById(R.id.wb_service);
        // the chat page loads, one of its pictures fails, as WebView reports it
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The failed picture is not for the main frame, so the page must stay visible once it
        // finishes.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url + "/logo.png", false), error());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        // the page itself fails, then Retry loads it
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // This time the failure is for the main frame, so the error layout replaces the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(url, true), error());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.error_layout).getVisibility());
        // After Retry, the test reports a new load with a start and a finish and no error in
        // between, which must bring the page back and hide the error layout.
        chat.findViewById(R.id.tv_reload).performClick();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.error_layout).getVisibility());
    }

    private static android.webkit.WebResourceRequest request(String url, boolean mainFrame) {
        // A GET request for the URL with no headers, no redirect and no gesture; only the
        // main-frame flag differs between calls.
        return new android.webkit.WebResourceRequest() {
            @Override public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private static android.webkit.WebResourceError error() {
        // One fixed error, code -6 with a description, used for both the picture failure and the
        // page failure.
        return new android.webkit.WebResourceError() {
            @Override public int getErrorCode() { return -6; }
            @Override public CharSequence getDescription() { return "connection refused"; }
        };
    }

    @Test
    public void customerServiceWithoutAnAddressShowsTheError() {
        CustomerServiceH5Activity chat = Robolectric.buildActivity(CustomerServiceH5Activity.class).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.error_layout).getVisibility());
        // With no address nothing was loaded, so the last loaded URL stays null.
        assertEquals(null, shadowOf((WebView) chat.findViewById(R.id.wb_service)).getLastLoadedUrl());
    }
}
